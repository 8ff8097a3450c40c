/*
 * Shows connection progress for one camera from the shared list, then forwards to the screen the
 * caller chose. onCreate reads the "intent" and "position" extras, registers itself as the
 * camera's message listener and posts CONNECT after 500 ms. Camera messages arrive through
 * cameraMsg and are re-sent to the handler, which updates the status text and views. A CONNECTED
 * status queues CONNECT_OK, which opens the video or web view for the same position and finishes
 * this screen. Failure states show an error text and a reconnect button, and leaving by back
 * detaches the listener, drops a pending CONNECT and stops the connection.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevex.camlib.CamMsgListener;
import com.solbevex.camlib.Ipcamera;

/**
 * 连接状态页面
 */
@SuppressLint("NewApi")
public class CamConnectingActivity extends Activity implements CamMsgListener {

	static int count = 0;
	
	/**
	 * Handler message codes. They share one switch with Ipcamera.CAMERA_STATUS_CHANGED, so a new
	 * code must differ from that value and from these.
	 */
	final public int CONNECT = 400;
	final public int CONNECT_OK = 401;
	final public int CONNECT_Test_CLOSE = 402;
	final public int CONNECT_Test_OPEN = 403;
	
	/**
	 * Created as a field of the activity, so handleMessage runs on the thread that built the
	 * activity. All view updates for camera events go through here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A status change: arg1 is the state and arg2 a non-positive error code for the
			// failure states.
			case Ipcamera.CAMERA_STATUS_CHANGED:
				statusChange(msg);
				break;
			case CONNECT:

				// The delayed start posted by onCreate. It uses the same arguments as the
				// reconnect paths.
				cam.startConnect(false, 1);
				
				break;
				
			case CONNECT_OK:
				connectedAction();
				break;
				
			case CONNECT_Test_CLOSE:
				int ret = cam.stopConnect();
				cam.startConnect(false, 1);
				System.out.println("stopConnect re=%d" + ret);
				break;
				
			case CONNECT_Test_OPEN:
				int ret2 = cam.startConnect(false, 1);
				System.out.println("startConnect re=" + ret2);
				
				if(ret2 < 0){
					dialogLayout.setVisibility(View.GONE);
					connectFailTip.setVisibility(View.VISIBLE);
					recon.setVisibility(View.VISIBLE);
					// A negative return code is negated to index the error array, so ret2 = -3
					// shows errors[3] after the failure prefix.
					connectFailTip.setText(getString(R.string.connecting_fail_tip) + getResources().getStringArray(R.array.errors)[-ret2]);
				}
				break;
			}
		}
	};

	Ipcamera cam;
	
	TextView connectTip, connectFailTip;
	RelativeLayout dialogLayout;
	int desIntent, camPos;
	Button recon;
	
	ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connecting);

		// Both extras are required: "intent" chooses the destination in connectedAction, and
		// "position" indexes MyApplication.cameraList.
		desIntent = getIntent().getExtras().getInt("intent");
		camPos = getIntent().getExtras().getInt("position");
		
		cam = MyApplication.cameraList.get(camPos);
		// The listener is attached before any connect is started, so the first status messages are
		// delivered here.
		cam.attachListener(this);
		
		System.out.println("cam = " + cam);
		
		initWidget();
		// Posted after initWidget because the handler's status and failure cases use the views
		// found there.
		handler.sendEmptyMessageDelayed(CONNECT, 500);
	}

	private void initWidget() {
		connectTip = (TextView) findViewById(R.id.tip);
		connectFailTip = (TextView) findViewById(R.id.connecting_fail_tip);
		connectFailTip.setVisibility(View.GONE);
		recon = (Button) findViewById(R.id.btn_recon);
		recon.setVisibility(View.GONE);
		back = (ImageView)findViewById(R.id.connect_title_back);
		dialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
	}

	private void connectedAction() {
		Intent i = null;
		// Only the open, set and guard ids set i; any other value leaves it null and the putExtra
		// below throws.
		switch (desIntent) {
		case CamListActivity.CAM_OPEN_ID:
			i = new Intent(this, MeixinVideo.class);
			break;
		case CamListActivity.CAM_SET_ID:
			i = new Intent(this, MyWebView.class);
			i.putExtra("intent", desIntent);
			break;
		case CamListActivity.CAM_GUARD_ID:
			i = new Intent(this, MyWebView.class);
			i.putExtra("intent", desIntent);
			break;
		}
		// The next screen receives the same list position, so it reads the same Ipcamera.
		i.putExtra("position", camPos);
		startActivity(i);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		// Finishing removes this screen from the back stack, so going back from the destination
		// skips it.
		finish();
	}

	private void statusChange(Message msg) {
		// CONNECTED is the only state that leaves this screen, by queuing CONNECT_OK instead of
		// calling connectedAction directly.
		if (msg.arg1 == Ipcamera.P2P_CONNECTING) {
			connectTip.setText(getString(R.string.p2pconnecting_status));
		} else if (msg.arg1 == Ipcamera.CONNECTED) {
			connectTip.setText(getString(R.string.connected_status));
			handler.sendEmptyMessage(CONNECT_OK);
		} else if (msg.arg1 == Ipcamera.VERIFYING) {
			connectTip.setText(getString(R.string.verifying_status));
		} else if (msg.arg1 == Ipcamera.REQUESTING) {
			connectTip.setText(getString(R.string.connecting_status));
		} else if (msg.arg1 == Ipcamera.STOP) {
			// STOP and P2P_CONFAIL are failures: the progress dialog is swapped for the failure text
			// and reconnect button, and the arg2 error code is negated to index the matching error
			// array.
			dialogLayout.setVisibility(View.GONE);
			connectFailTip.setVisibility(View.VISIBLE);
			recon.setVisibility(View.VISIBLE);
			connectFailTip.setText(getString(R.string.connecting_fail_tip) + getResources().getStringArray(R.array.errors)[-msg.arg2]);
		}else if(msg.arg1 == Ipcamera.P2P_CONFAIL){
			dialogLayout.setVisibility(View.GONE);
			connectFailTip.setVisibility(View.VISIBLE);
			recon.setVisibility(View.VISIBLE);
			connectFailTip.setText(getString(R.string.p2p_connecting_fail_tip) + getResources().getStringArray(R.array.p2perrors)[-msg.arg2]);
		}

	}

	/**
	 * Dispatched by view id. Reconnect stops the current attempt, brings back the progress dialog,
	 * hides the failure views and starts again with the same arguments as CONNECT.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connect_title_back:
			exitActivity();
			break;
		case R.id.btn_recon:
			cam.stopConnect();
			dialogLayout.setVisibility(View.VISIBLE);
			connectFailTip.setVisibility(View.GONE);
			recon.setVisibility(View.GONE);
			cam.startConnect(false, 1);
			break;
		}
	}

	
    private void exitActivity(){
    	// Detaching the listener and removing CONNECT before stopping stops a delayed start from
    	// running while the screen is closing.
    	cam.detachListener();
		handler.removeMessages(CONNECT);
		cam.stopConnect();
		this.finish();
    }
    
    @Override
	public void cameraMsg(Message msg) {
		// The camera's message is handed to the handler unchanged, so all status handling happens
		// in handleMessage.
		handler.sendMessage(msg);
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
		}
		return super.onKeyDown(keyCode, event);
	}


}
