/*
 * Shows the network chosen in Step6 with its name underlined, takes its key, and opens Step8 with
 * the key, the key type and all incoming extras. auth 0 hides the key input. auth 2 shows a radio
 * group that sets keyType to 0 or 1. Any other auth value shows the key input without the group.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.jsonbean.CamSearchedWifiInfo;
import com.solbevex.log.MyLog;

@SuppressLint("NewApi")
public class CamAddGuideStep7 extends Activity {
	CamSearchedInfo info;
	TextView ssidText;
	int guideType;
	EditText pwdEdit;
	ProgressDialog progressView;
	TextView tvTitle;
	RadioGroup keyTypeGroup;
	/**
	 * Starts at 0 and changes only through the radio group, so networks without auth 2 always send
	 * 0.
	 */
	int keyType=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cam_add_guide_7);
        Intent i = getIntent();
        CamSearchedWifiInfo wifi=(CamSearchedWifiInfo)i.getExtras().get("wifi");
        MyLog.p(wifi);
        ssidText=(TextView) findViewById(R.id.the_wifi_choosed);
        pwdEdit=(EditText) findViewById(R.id.pwd);
        info=(CamSearchedInfo) getIntent().getExtras().get("searched_info");
        guideType=getIntent().getExtras().getInt("guide");
        
        tvTitle=(TextView) findViewById(R.id.guide_title);
        // getInt returns 0 when "guide" is missing, and the value must index guidetitle.
        tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);
        
        keyTypeGroup=(RadioGroup) findViewById(R.id.rgkeyType);
        String name;
        // An empty SSID is shown as the no_name string.
        if(wifi.ssid.length()>=1){
        	name=wifi.ssid;
        }else{
        	name=getString(R.string.no_name);
        }
        
        StringBuffer sb=new StringBuffer();
		sb.append(getString(R.string.the_wifi_choosed));
		// start and end bracket only the network name. For example, a 10-character prefix and the
		// name "Home" give start 10 and end 14, so only "Home" is underlined.
		int start=sb.length();
		sb.append(name);
		int end=sb.length();
		sb.append(getString(R.string.the_wifi_choosed_tip));
		SpannableString ss=new SpannableString(sb);
		UnderlineSpan span=new UnderlineSpan();
		ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssidText.setText(ss);
        if(wifi.auth==0){ //开放
        	findViewById(R.id.inputWifiPwdLayout).setVisibility(View.GONE);
		}else if(wifi.auth==2){	//wpa
			keyTypeGroup.setVisibility(View.VISIBLE);
			keyTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId){
					case R.id.radio0:
						keyType=0;
						break;
					case R.id.radio1:
						keyType=1;
						break;
					}
				}
				
			});
		}
    }

	public void onClick(View v) {
		Intent i=null;
		switch (v.getId()) {
			case R.id.guide_home_back:
				i=new Intent(this,CamAddWaysActivity.class);
				startActivity(i);
				finish();
				break;
			case R.id.btn_last_step:
				finish();
				break;
			case R.id.btn_next_step:
				String pwd=pwdEdit.getText().toString();
				// An empty password is refused unless the input is hidden for an open network.
				if(pwd.length()>0 || findViewById(R.id.inputWifiPwdLayout).getVisibility()==View.GONE){
					i=new Intent(this,CamAddGuideStep8.class);
					i.putExtra("wifi_pwd", pwd);
					i.putExtra("key_type", keyType);
					// Incoming extras are copied last, so incoming "wifi_pwd" or "key_type" keys
					// would replace the values set above.
					i.putExtras(getIntent());
					startActivity(i);
				}else{
					Toast.makeText(this,getString(R.string.wifi_key_tip), Toast.LENGTH_LONG).show();
				}
				break;
		}
		// Also runs when the empty-key toast is shown.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
