/*
 * Offers a yes/no choice. Yes opens Step6 with guide set to GUIDE_LINE, unless the incoming extras
 * already carry a guide. No opens Step10. Both paths forward all incoming extras. onCreate only
 * reads the user name and searched camera info in order to log them.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.log.MyLog;
import com.solbevex.utils.ConstantValue;

@SuppressLint("NewApi")
public class CamAddGuideStep6_2 extends Activity {
	CamSearchedInfo camInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cam_add_guide_6_2);
        String user=getIntent().getExtras().getString("user");
        camInfo=(CamSearchedInfo) getIntent().getExtras().get("searched_info");
        MyLog.p(user+camInfo);
    }
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.btn_yes:
				Intent i=new Intent(this,CamAddGuideStep6.class);
				// The cable guide extra is overwritten by putExtras below if the incoming intent
				// already has a guide extra.
				i.putExtra("guide", ConstantValue.GUIDE_LINE);
				i.putExtras(getIntent());
				startActivity(i);
				break;
			case R.id.btn_no:
				i=new Intent(this,CamAddGuideStep10.class);
				i.putExtras(getIntent());
				startActivity(i);
				break;
			default:
				break;
		}
		// Runs after every click, including back and unmatched views.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
