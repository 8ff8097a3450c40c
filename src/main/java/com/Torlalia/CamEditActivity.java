/*
 * Edit form for one camera, chosen from MyApplication.cameraList by the "position" extra.
 * initWidget fills the fields from that Ipcamera, makes the id read-only and sets the
 * connection-mode section. Listeners on the radio group and the DDNS checkbox keep internet_mode
 * and the DDNS fields in step with the user's choice. saveAction validates the input and rejects
 * an unchanged form. It writes the values onto the same Ipcamera object, passes it to app.editCam,
 * then opens MainActivity and finishes.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.utils.CamUtils;

/**编辑摄像机信息,名字，id，用户密码等*/
@SuppressLint("NewApi")
public class CamEditActivity extends Activity {

	/**
	 * Hold the values read in saveAction between validation and the write-back onto cam.
	 */
	String alias = "", id = "", user = "", pwd = "", ddnsHost = "";
	/**
	 * internet_mode is replaced with cam.internet_mode in initWidget and then follows the radio
	 * group.
	 */
	int camPos, same_subnet, model, internet_mode = 0, ddns_port, ssl = 0, idtype;
	MyApplication app;
	String ddnsPort;
	RelativeLayout ddnsTipLayout, idLayout, conmodeLayout;
	CheckBox ddnsTipBox;
	LinearLayout ddnsLayout;
	TextView idText;
	CheckBox sslBox;
	Button saveBtn;
	EditText aliasEdit, userEdit, pwdEdit, idEdit, ddnsNameEdit, ddnsPortEdit;
	Ipcamera cam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_save);
		
		app = (MyApplication) getApplication();
		camPos = getIntent().getExtras().getInt("position");
		cam = MyApplication.cameraList.get(camPos);
		
		System.out.println(cam);
		initWidget();
	}

	private void initWidget() {

		aliasEdit = (EditText) findViewById(R.id.alias);
		userEdit = (EditText) findViewById(R.id.user);
		pwdEdit = (EditText) findViewById(R.id.pwd);
		idEdit = (EditText) findViewById(R.id.id);
		idText = (TextView) findViewById(R.id.idText);
		ddnsNameEdit = (EditText) findViewById(R.id.ddns_name);
		ddnsPortEdit = (EditText) findViewById(R.id.ddns_port);

		ddnsLayout = (LinearLayout) findViewById(R.id.ddns_layout);
		ddnsTipLayout = (RelativeLayout) findViewById(R.id.ddnstip_layout);
		idLayout = (RelativeLayout) findViewById(R.id.id_layout);
		conmodeLayout = (RelativeLayout) findViewById(R.id.conmode_layout);
		saveBtn = (Button) findViewById(R.id.save_btn);
		sslBox = (CheckBox) findViewById(R.id.ssl_box);
		// Not clickable, so the box only shows cam.ssl. saveAction never writes ssl.
		sslBox.setClickable(false);
		
		ddnsTipBox = (CheckBox) findViewById(R.id.ddns_tip_box);
		// Besides showing or hiding the DDNS fields, a checked box makes saveAction require and
		// store a host and port, whatever the mode.
		ddnsTipBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ddnsLayout.setVisibility(View.VISIBLE);
				} else {
					ddnsLayout.setVisibility(View.GONE);
				}
			}
		});
		
		RadioGroup conMode = (RadioGroup) findViewById(R.id.conGroup);
		// Registered before the conMode.check calls below, so the initial check already runs this
		// code and sets internet_mode and visibility. The DDNS case does not change idLayout.
		conMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.p2pCon:
					internet_mode = Ipcamera.NET_P2P;
					ddnsLayout.setVisibility(View.GONE);
					idLayout.setVisibility(View.VISIBLE);
					idText.setText(getString(R.string.id_text));
					break;
				case R.id.ddnsCon:
					internet_mode = Ipcamera.NET_DDNS;
				
					ddnsLayout.setVisibility(View.VISIBLE);
					idText.setText(getString(R.string.id_text_optional));
					break;
				}
			}
			
		});

		aliasEdit.setText(cam.alias);
		idEdit.setText(cam.id);
		// A null key listener blocks typing, and saveAction reads id but never writes it back.
		idEdit.setKeyListener(null);
		userEdit.setText(cam.user);
		pwdEdit.setText(cam.pwd);
		
		internet_mode = cam.internet_mode;
		// A mode that is neither DDNS nor P2P hides the mode selector and the DDNS fields, so
		// internet_mode keeps the loaded value.
		if (cam.internet_mode == Ipcamera.NET_DDNS) {
			conMode.check(R.id.ddnsCon);
			ddnsNameEdit.setText(cam.ddns_host);
			ddnsPortEdit.setText(String.valueOf(cam.ddns_port));
		} else if (cam.internet_mode == Ipcamera.NET_P2P) {
			conMode.check(R.id.p2pCon);
			ddnsTipLayout.setVisibility(View.GONE);
			ddnsLayout.setVisibility(View.GONE);
		} else {
			conmodeLayout.setVisibility(View.GONE);
			ddnsLayout.setVisibility(View.GONE);
		}
		
		// The box is checked only for ssl == 1. Any other value leaves the layout default.
		if(cam.ssl == 1){
			sslBox.setChecked(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Dispatched by view id. Back closes without saving, and save runs the validation path.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.save_btn:
			saveAction();
			break;
		}
	}
	
	private void saveAction(){
		
		// The checks run in this order: alias, user, then DDNS host and port. The first failure
		// shows a toast and returns before cam is touched. An empty password is accepted.
		alias = aliasEdit.getText().toString();
		if(alias.equals("")){
			CamUtils.showShortToast(this, getString(R.string.input_alias_tip));
			return;
		}
		
		user = userEdit.getText().toString();
		if(user.equals("")){
			CamUtils.showShortToast(this, getString(R.string.input_name_tip));
			return;
		}
		
		id = idEdit.getText().toString();
		if(internet_mode == Ipcamera.NET_DDNS || ddnsTipBox.isChecked()){
			ddnsHost = ddnsNameEdit.getText().toString();
			ddnsPort = ddnsPortEdit.getText().toString();
			// The port must be 1 to 9 digits, so it stays below Integer.MAX_VALUE and
			// Integer.valueOf cannot overflow. For example, "8080" passes, while "", "80a" and
			// "1234567890" show the host/port toast.
			if(ddnsHost.equals("") || !ddnsPort.matches("\\d{1,9}")){
				CamUtils.showShortToast(this, getString(R.string.input_host_port_tip));
				return;
			}
			ddns_port = Integer.valueOf(ddnsPort);
		}
		
		pwd = pwdEdit.getText().toString();
		
		//检查是否所有的参数都没修改
		if(alias.equals(cam.alias) && user.equals(cam.user) && pwd.equals(cam.pwd) 
				&& internet_mode == cam.internet_mode && ddnsHost.equals(cam.ddns_host) && ddns_port == cam.ddns_port){
			CamUtils.showShortToast(this, getString(R.string.no_params_modify));
			return;
		}
		
		//设置参数
		cam.alias = alias;
		cam.user = user;
		cam.pwd = pwd;
		cam.internet_mode = internet_mode;
		// Host and port are written whenever they were required above.
		if(internet_mode == Ipcamera.NET_DDNS || ddnsTipBox.isChecked()){
			cam.ddns_host = ddnsHost;
			cam.ddns_port = ddns_port;
		}

		System.out.println("OK ");
		// editCam receives the object already stored in cameraList and already changed by the
		// assignments above.
		app.editCam(cam);
		
		// After saving, MainActivity is started and this form finishes.
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		finish();
	
	}
	

}
