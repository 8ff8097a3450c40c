/*
 * Shows whether the phone is on Wi-Fi and, if so, which network, then picks the next screen. With
 * the AP guide and exactly one entry in MyApplication.camSearchList it skips straight to
 * CamAddGuideStep5 with that entry; otherwise it opens the search screen CamAddGuideStep3. The
 * incoming extras are passed along in both cases.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.solbevex.internet.NetUtils;
import com.solbevex.utils.ConstantValue;

/** 检测连接状态
 *
 */
@SuppressLint("NewApi")
public class CamAddGuideStep2 extends Activity{
	
	TextView tvTitle;   //方案
	TextView tvGuide;   //指引文本
	int guideType;      //方案类型 0 AP, 1 WPS, 2 Line

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_add_guide_1);
		
		// Falls back to the AP guide when no "guide" extra is present.
		guideType = getIntent().getIntExtra("guide", ConstantValue.GUIDE_AP);
		
		initWidget();
	}

	private void initWidget() {
		tvTitle = (TextView)findViewById(R.id.guide_title);
		tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);

		tvGuide = (TextView)findViewById(R.id.guide_text);
		// Underlines only the SSID part of the tip.
		boolean isWifiCon = NetUtils.isWifiConn(this);
		if(isWifiCon){
			String tx = getString(R.string.wifi_check_con_tip);
			// start is taken before the SSID is appended and end after it, so a 12 character
			// prefix and a 6 character SSID give the span 12 to 18.
			int start = tx.length();
			tx += NetUtils.getCurWifiSSID(this);
			int end = tx.length();
			tx += getString(R.string.wifi_same_tip);
			SpannableString s = new SpannableString(tx);
			s.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvGuide.setText(s);
		}else{
			tvGuide.setText(getString(R.string.wifi_check_discon_tip));
		}
	}
	

	public void onClick(View v){
		switch (v.getId()) {
		// Unlike the other buttons, this one opens the ways screen without finishing this one.
		case R.id.guide_home_back:
			Intent i = new Intent(CamAddGuideStep2.this,CamAddWaysActivity.class);
			startActivity(i);
			break;
			
		case R.id.btn_wifiset:
			// 进入wifi设置
        	if(Build.VERSION.SDK_INT>14)
        		startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        	else
        	    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        	// Finishing here means that, back from settings, the user lands on the screen below
        	// instead of a stale Wi-Fi check.
        	finish();
			break;
			
		case R.id.btn_last_step:
			finish();
			break;
			
		case R.id.btn_next_step:
			Intent j ;
			// The single-camera shortcut applies only to AP; WPS and wired guides, or zero or
			// several cameras, always go through the search screen.
			if(guideType == ConstantValue.GUIDE_AP && MyApplication.camSearchList.size() == 1){
				// 如果是AP方式 并且只搜索到一个需要激活的摄像机 直接激活
				j = new Intent(CamAddGuideStep2.this,CamAddGuideStep5.class);
				j.putExtra("searched_info", MyApplication.camSearchList.get(0));
			}else{
				j = new Intent(CamAddGuideStep2.this,CamAddGuideStep3.class);
			}
			// The incoming extras are added after searched_info, so guide and any other values
			// reach the next screen.
			j.putExtras(getIntent());
			startActivity(j);
			break;

		default:
			break;
		}
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
}
