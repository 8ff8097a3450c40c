/*
 * Tells the user the camera's network name, underlined inside a guide sentence. Offers buttons to
 * open the system settings, go back, return to the add screen, or open Step10 with all incoming
 * extras.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.solbevex.jsonbean.CamSearchedWifiInfo;

@SuppressLint("NewApi")
public class CamAddGuideStep9 extends Activity {
	CamSearchedWifiInfo wifi;
	int guideType;
	TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cam_add_guide_9);
        wifi=(CamSearchedWifiInfo)getIntent().getExtras().get("wifi");
        guideType=getIntent().getExtras().getInt("guide");
        
        tvTitle=(TextView) findViewById(R.id.guide_title);
        tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);
        
        String text;
        text=getString(R.string.cam_ssid_is);
		// start and end bracket the SSID. For example, a prefix of 8 characters and the SSID
		// "Cam1" underline positions 8 to 12. Here an empty SSID is not replaced, so the span
		// would be empty.
		int start=text.length();
		text+=wifi.ssid;
		int end=text.length();
		text+=getString(R.string.guide_step9);

		SpannableString ss = new SpannableString(text);
		UnderlineSpan span=new UnderlineSpan();
		ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView tv2=(TextView) findViewById(R.id.step_guide_9);
		tv2.setText(ss);
    }

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.guide_home_back:
				Intent i=new Intent(this,CamAddWaysActivity.class);
				startActivity(i);
				finish();
				break;
			case R.id.btn_wifiset:
				// Above API 14 the general settings screen opens; at 14 or below the wireless
				// settings screen opens.
				if(Build.VERSION.SDK_INT > 14){	//android版本是否高于API 14
					Intent intent=new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				}else{
					Intent intent=new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
				
				break;
			case R.id.btn_last_step:
				this.finish();
				break;
			case R.id.btn_next_step:
				Intent intent=new Intent(this,CamAddGuideStep10.class);
				intent.putExtras(getIntent());
				startActivity(intent);
				break;
		}
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
