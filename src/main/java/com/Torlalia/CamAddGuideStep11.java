/*
 * Tells the user why the camera could not join the router, based on the dhcp_flag of the searched
 * camera passed in. When the flag is 0 it also offers a button that sends the camera network
 * settings with DHCP requested, using the user and pwd extras. Next reopens the connection check
 * in CamAddGuideStep10 with the same extras.
 */
package com.Torlalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.log.MyLog;

/** 摄像机接入路由器 失败说明
 *
 */
public class CamAddGuideStep11 extends Activity{
	
	TextView tvTitle;   //方案
	TextView tip;
	Button dhcpSetBtn;
	
	int guideType;
	
	CamSearchedInfo camInfo;
	String user;
	String pwd;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_add_guide_11);
		
		camInfo = (CamSearchedInfo)getIntent().getExtras().get("searched_info");
		user = (String)getIntent().getExtras().get("user");
		pwd = (String)getIntent().getExtras().get("pwd");
		
		guideType = getIntent().getExtras().getInt("guide");

		//顶部TITLE
		tvTitle = (TextView)findViewById(R.id.guide_title);
		tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);

		MyLog.p(camInfo+user+pwd);		
		
		tip = (TextView)findViewById(R.id.check_fail_tip);
		dhcpSetBtn = (Button)findViewById(R.id.btn_set_hdcp);
		dhcpSetBtn.setVisibility(View.GONE);
		// dhcp_flag 0 means DHCP is off, and only then is the set button shown; any other value is
		// reported as the phone and camera being on different subnets.
		if( camInfo.dhcp_flag == 0){
			// 未开启dhcp
			tip.setText(getString(R.string.cam_not_open_dhcp));
			dhcpSetBtn.setVisibility(View.VISIBLE);
		}else{
			//不在同一子网内
			tip.setText(getString(R.string.cam_not_in_same_subnet));
		}

	}

	public void onClick(View v){
		switch (v.getId()) {
		case R.id.guide_home_back:
			Intent i = new Intent(CamAddGuideStep11.this,CamAddWaysActivity.class);
			startActivity(i);
			finish();
			break;
		// Retry closes this screen and returns to the one below it on the stack.
		case R.id.btn_last_step:
			// 重试
			finish();
			break;
			
		case R.id.btn_next_step:
			// Every incoming extra, including searched_info, user and pwd, is copied, so Step10
			// repeats the check for the same camera.
			Intent j = new Intent(CamAddGuideStep11.this,CamAddGuideStep10.class);
			j.putExtras(getIntent());
			startActivity(j);
			finish();
			break;
			
		// Passes 1 as the DHCP byte and otherwise sends back the camera's current https flag, IP,
		// port, netmask and gateway from camInfo; the screen stays unchanged after the call.
		case R.id.btn_set_hdcp:
			//开启DHCP
			CamLib.setCamNet(camInfo.id, user, pwd, (byte) 1, camInfo.https_flag, camInfo.currect_ip, camInfo.port, camInfo.netmask, camInfo.gateway, "8.8.8.8", "4.4.4.4", 10);
			break;
		default:
			break;
		}
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
}
