/*
 * Guides the user through a fixed sequence of instruction texts for one camera-adding method, one
 * text at a time, then opens CamAddGuideStep2. The "guide" extra selects both the title and a row
 * of stepId, and curStep indexes that row as the last and next buttons move it. On the last AP
 * text the Wi-Fi settings button becomes visible. The incoming extras are passed on, so the next
 * screen sees the same guide type.
 */
package com.Torlalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solbevex.utils.ConstantValue;

public class CamAddGuideStep1 extends Activity{
	
	TextView tvTitle;   //方案
	TextView tvGuide;   //指引文本
	Button wifiSet;
	int guideType;      //方案类型 0 AP, 1 WPS, 2 Line
	int[] curSteps;     
	int curStep= 0;     //当前流程
	int steps=0;       //当前流程共有步骤
	/**
	 * Rows are indexed by guideType: row 0 has two texts, row 1 six and row 2 two, so a guide
	 * value outside 0..2 makes onCreate throw on the lookup.
	 */
	int[][] stepId = { {R.string.ap_guide_step2,R.string.ap_guide_step3},
	 				   {R.string.wps_guide_step1,R.string.wps_guide_step2,
				        R.string.wps_guide_step3,R.string.wps_guide_step4,
				        R.string.wps_guide_step5,R.string.wps_guide_step6}, 
				        {R.string.cam_add_line_guide_1,R.string.cam_add_line_guide_2}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_add_guide_1);
		
		guideType = getIntent().getIntExtra("guide", ConstantValue.GUIDE_AP);
		curSteps = stepId[guideType];
		steps = curSteps.length;
		
		initWidget();
	}

	private void initWidget() {
		tvTitle = (TextView)findViewById(R.id.guide_title);
		tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);

		tvGuide = (TextView)findViewById(R.id.guide_text);
		tvGuide.setText(getString(curSteps[curStep]));
		
		wifiSet =  (Button)findViewById(R.id.btn_wifiset);
		wifiSet.setVisibility(View.GONE);
		
	}
	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.guide_home_back:
			Intent i = new Intent(CamAddGuideStep1.this,CamAddWaysActivity.class);
			startActivity(i);
			finish();
			break;
			
		case R.id.btn_wifiset:
			// 进入wifi设置
        	if(Build.VERSION.SDK_INT>14)
        		startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        	else
        	    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			break;
			
		case R.id.btn_last_step:
			// At the first text, last step closes this screen instead of moving to index -1.
			if(curStep == 0){
				finish();
			}else{
				curStep -= 1;
				tvGuide.setText(getString(curSteps[curStep]));
			}
			break;
			
		case R.id.btn_next_step:
			curStep += 1;
			// Stepping past the end puts curStep back, so it stays a valid index if the user
			// returns: with two steps it goes 1 to 2 and back to 1, and Step2 opens on top without
			// finishing this screen.
			if(curStep == steps){
				curStep -= 1;
				//进入下一个流程
				Intent j = new Intent(CamAddGuideStep1.this,CamAddGuideStep2.class);
				j.putExtras(getIntent());
				startActivity(j);
			}else{
				tvGuide.setText(getString(curSteps[curStep]));
				// The button is revealed only for AP on its last text and is never hidden again,
				// so going back keeps it visible.
				if( guideType == ConstantValue.GUIDE_AP && curStep == steps-1 ){
					wifiSet.setVisibility(View.VISIBLE);
				}
			}
			break;

		default:
			break;
		}
		// Runs for every click, including ids with no case.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
}
