/*
 * Collects the camera login name and password, titles the screen from the guide type it was
 * started with, and opens the next guide screen chosen by that type. The guide type comes from the
 * "guide" extra and defaults to GUIDE_AP. The name, the password and all incoming extras go to the
 * next screen.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solbevex.utils.ConstantValue;

@SuppressLint("NewApi")
public class CamAddGuideStep5 extends Activity {
	EditText userEdit;
	EditText pwdEdit;
	int guideType;
	TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cam_add_guide_5);
        userEdit = (EditText) findViewById(R.id.user);
        pwdEdit = (EditText) findViewById(R.id.pwd);
        Intent i=getIntent();
        // guideType also indexes the guidetitle array below, so any value passed in must be a
        // valid index into that array.
        guideType=i.getIntExtra("guide", ConstantValue.GUIDE_AP);
       
        tvTitle=(TextView) findViewById(R.id.guide_title);
        tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);
    }

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.guide_home_back:
				Intent i=new Intent(this,CamAddWaysActivity.class);
				startActivity(i);
				finish();
				break;
			case R.id.btn_last_step:
				finish();
				break;
			case R.id.btn_next_step:
				String user=userEdit.getText().toString();
				String pwd=pwdEdit.getText().toString();
				// Only the user name must be non-empty; an empty password is accepted.
				if(user.length()<1){
					Toast.makeText(this, getString(R.string.input_user_tip_text), Toast.LENGTH_SHORT).show();
					return;
				}
				// GUIDE_AP leads to Step6, GUIDE_LINE to Step6_2, and any other type to Step10.
				if(guideType==ConstantValue.GUIDE_AP){
					i=new Intent(this,CamAddGuideStep6.class);
				}else if(guideType==ConstantValue.GUIDE_LINE){
					i=new Intent(this,CamAddGuideStep6_2.class);
				}else{
					i=new Intent(this,CamAddGuideStep10.class);
				}
				// The WPS guide extra is overwritten by putExtras below if the incoming intent
				// already carries a guide extra.
				i.putExtra("guide", ConstantValue.GUIDE_WPS);
				i.putExtra("user", user);
				i.putExtra("pwd", pwd);
				// putExtras copies every incoming extra, so incoming "user" or "pwd" keys would
				// also replace the values typed here.
				i.putExtras(getIntent());
				startActivity(i);
				break;
		}
		// The early return for an empty name skips this transition; every other click reaches it.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
