/*
 * Reads the camera address, login, chosen network, key and key type from the extras. onCreate
 * starts a background thread that sends these to the camera through setCamWifi. The result of that
 * call is not checked, so the buttons behave the same whether it succeeded or not. Next opens
 * Step9 with the network, the camera info and all incoming extras.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.jsonbean.CamSearchedWifiInfo;
import com.solbevex.log.MyLog;
import com.solbevex.utils.ConstantValue;

public class CamAddGuideStep8 extends Activity {
	CamSearchedWifiInfo wifi;
	CamSearchedInfo cam;
	String user=null;
	String pwd=null;
	String wifiPwd=null;
	int guideType;
	TextView tvTitle;
	int keyType;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cam_add_guide_8);
        wifi=(CamSearchedWifiInfo)getIntent().getExtras().get("wifi");
        user=getIntent().getExtras().getString("user");
        pwd=getIntent().getExtras().getString("pwd");
        // Falls back to -1 when "key_type" is absent; Step7 always sets it.
        keyType=getIntent().getIntExtra("key_type", -1);
        wifiPwd=getIntent().getExtras().getString("wifi_pwd");
        guideType=getIntent().getExtras().getInt("guide");
        tvTitle=(TextView) findViewById(R.id.guide_title);
        tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);
        // The cable guide replaces the step text with the reboot text.
        if(guideType==ConstantValue.GUIDE_LINE){
        	TextView tv=(TextView) findViewById(R.id.guide_step8_text);
        	tv.setText(getString(R.string.cam_add_line_reboot_text));
        }
        MyLog.p(wifi+user);
        cam=(CamSearchedInfo) getIntent().getExtras().get("searched_info");
        // The network call runs off the main thread. A new thread starts each time onCreate runs,
        // for example after the activity is recreated.
        new Thread(){
        	@Override
        	public void run(){
        		CgiNetUtils.setCamWifi(cam.currect_ip, cam.port, user, pwd, wifi, wifiPwd, keyType);
        	}
        }.start();
    }

	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.guide_home_back:
				Intent i=new Intent(this,CamAddWaysActivity.class);
				startActivity(i);
				finish();
				break;
			case R.id.btn_last_step:
				this.finish();
				break;
			case R.id.btn_next_step:
				i=new Intent(this,CamAddGuideStep9.class);
				i.putExtra("wifi", wifi);
				// Incoming extras copied next use the same keys, so they replace these two values.
				i.putExtra("searched_info", cam);
				i.putExtras(getIntent());
				startActivity(i);
				break;
		}
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
