/*
 * Drives a sign-in screen. The account, password and optional code fields decide when the login
 * button is enabled. A background thread sends the credentials through CgiNetUtils.login, and the
 * handler turns the numeric result into navigation to MainActivity, a code prompt or a toast.
 * Saved name and password are read from the "account_info" preferences at start-up and written
 * back after a successful login, according to the two checkboxes. The session id in sid is set
 * from each login reply, appended to the code image URL and passed to MainActivity in the "sid"
 * extra.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.internet.NetUtils;
import com.solbevex.jsonbean.LoginResult;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;

@SuppressLint("NewApi")
public class LoginActivity extends Activity implements View.OnClickListener {
	ImageView pwdClear, usernameClear;
	CheckBox nameRemember, pwdRemember;
	/**
	 * Shared between the UI thread and the login thread. account and pwd are overwritten from the
	 * fields on each login, and sid holds the id from the latest login reply; it is null until one
	 * arrives.
	 */
	String account, pwd, sid;
	WebView webView;
	Button enterBtn, loginBtn, registerBtn;
	EditText accountEdit, pwdEdit, codeEdit;
	RelativeLayout verifyTextLayout;
	/**
	 * Result codes compared against LoginResult.result in the handler; any value of zero or more
	 * counts as success, not only LOGIN_SUCCESS itself.
	 */
	final int LOGIN_SUCCESS = 0;// 登陆成功
	final int LOGIN_ERROR = -1;// 登陆失败
	final int NEED_VERIFY = -3;//需要验证码
	/**
	 * Bounds for the number appended to the code image URL. refreshCode scales Math.random() by
	 * their difference, 65534, and rounds, giving values from 0 to 65534.
	 */
	final int RANDOM_MAX = 65535;
	final int RANDOM_MIN = 1;
	
	@Override
	@SuppressLint("CommitPrefEdits")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initWidget();
	}

	private void initWidget() {
		nameRemember = (CheckBox) findViewById(R.id.name_remember);
		pwdRemember = (CheckBox) findViewById(R.id.passward_remember);
		verifyTextLayout = (RelativeLayout) findViewById(R.id.login_verify_layout);
		// The code row stays hidden until the server answers NEED_VERIFY.
		verifyTextLayout.setVisibility(View.GONE);
		pwdClear = (ImageView) findViewById(R.id.login_password_clear);
		usernameClear = (ImageView) findViewById(R.id.login_username_clear);
		enterBtn = (Button) findViewById(R.id.enter_btn);
		registerBtn = (Button) findViewById(R.id.register_btn);
		loginBtn = (Button) findViewById(R.id.login_btn);
		// Only the background is set here; clickability is changed later by loginActionEnable and
		// loginActionDisable.
		loginBtn.setBackgroundResource(R.drawable.button_red_dis);
		webView = (WebView) findViewById(R.id.login_verify_webview);
		accountEdit = (EditText) findViewById(R.id.login_username);
		// The listener bodies read pwdEdit, which is assigned further down, so the setText calls
		// that fill the fields are placed after that assignment.
		accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && accountEdit.getText().toString().length() > 0) {
					usernameClear.setVisibility(View.VISIBLE);
					if (pwdEdit.getText().toString().length() > 0)
						loginActionEnable();
					else
						loginActionDisable();
				} else {
					usernameClear.setVisibility(View.INVISIBLE);
					loginActionDisable();
				}
			}
		});
		accountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enables login when the password is also non-empty but otherwise leaves the
				// button as it is; only an empty account disables it here.
				if (s.length() > 0) {
					usernameClear.setVisibility(View.VISIBLE);
					if (pwdEdit.getText().length() > 0) {
						loginActionEnable();
					}
				} else {
					usernameClear.setVisibility(View.INVISIBLE);
					loginActionDisable();
				}
			}
		});
		pwdEdit = (EditText) findViewById(R.id.login_password);
		pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && pwdEdit.getText().toString().length() > 0) {
					pwdClear.setVisibility(View.VISIBLE);
					if (accountEdit.getText().toString().length() > 0)
						loginActionEnable();
					else
						loginActionDisable();
				} else {
					pwdClear.setVisibility(View.INVISIBLE);
					loginActionDisable();
				}
			}
		});
		pwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Looks only at the password length, so text here enables login whatever the
				// account field holds.
				if (s.length() > 0) {
					pwdClear.setVisibility(View.VISIBLE);
					loginActionEnable();
				} else {
					pwdClear.setVisibility(View.INVISIBLE);
					loginActionDisable();
				}
			}
		});
		codeEdit = (EditText) findViewById(R.id.login_verify);
		codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// With the code field focused, login is enabled only when all three fields are
				// non-empty; losing focus always disables it.
				if (hasFocus && pwdEdit.getText().toString().length() > 0
						&& accountEdit.getText().toString().length() > 0
						&& codeEdit.getText().toString().length() > 0)
					loginActionEnable();
				else
					loginActionDisable();
			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && accountEdit.getText().toString().length() > 0
						&& pwdEdit.getText().toString().length() > 0) {
					loginActionEnable();
				} else {
					loginActionDisable();
				}
			}
		});
		// Stored values come back through CamUtils.xorChars; the "accout" key spelling must match
		// the one written in the handler.
		SharedPreferences sp = getSharedPreferences("account_info",
				Context.MODE_PRIVATE);
		account = CamUtils.xorChars(sp.getString("accout", ""));
		pwd = CamUtils.xorChars(sp.getString("pwd", ""));
		if (account != null) {
			accountEdit.setText(account);
			pwdEdit.setText(pwd);
		}
		// Defaults when nothing is saved yet: remember the username, not the password.
		boolean remName = sp.getBoolean("remeber_username", true);
		boolean remPwd = sp.getBoolean("remeber_pwd", false);
		MyLog.p("remName="+remName);
		MyLog.p("remPwd="+remPwd);
		nameRemember.setChecked(remName);
		pwdRemember.setChecked(remPwd);
		pwdClear.setOnClickListener(this);
		usernameClear.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		enterBtn.setOnClickListener(this);
		// Tapping the code image loads a fresh one; returning false lets the WebView still handle
		// the touch itself.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					refreshCode();
				}
				return false;
			}
		});
	}

	private void loginActionEnable() {

		loginBtn.setBackgroundResource(R.drawable.login_button_selector);
		loginBtn.setClickable(true);
	}

	private void loginActionDisable() {

		loginBtn.setBackgroundResource(R.drawable.button_red_dis);
		loginBtn.setClickable(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_username_clear:
			accountClear();
			break;
		case R.id.login_password_clear:
			pwdClear();
			break;
		case R.id.login_btn:
			userLogin();
			break;
		case R.id.enter_btn:
			noAccountEnter();
			break;
		default:
			break;

		}
	}

	private void noAccountEnter() {
		Intent i = new Intent(this, MainActivity.class);
		// sid may still be null here when no login reply has arrived yet.
		i.putExtra("sid", sid);
		startActivity(i);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		finish();
	}

	private void refreshCode() {
		MyLog.p("refreshCode---------");
		// Example: Math.random() of 0.5 gives round(32767.0) = 32767, so the URL ends in sid +
		// "&32767", making each reload a different URL.
		int random = (int) Math.round(Math.random()*(RANDOM_MAX-RANDOM_MIN));
		webView.loadUrl(CgiNetUtils.CGI_VERIFY_HEAD + sid + "&" + random);
	}

	/** 账号清空 **/
	private void accountClear() {
		accountEdit.setText(null);
		usernameClear.setVisibility(View.INVISIBLE);
		loginActionDisable();
	}

	/** 密码清空 **/
	private void pwdClear() {
		pwdEdit.setText(null);
		pwdClear.setVisibility(View.INVISIBLE);
		loginActionDisable();
	}
	private void userLogin() {
		// The network call runs on a new thread; results reach the UI only through handler, as a
		// message whose what field is the server's result code.
		new Thread() {

			public void run() {
				account = accountEdit.getText().toString();
				pwd = pwdEdit.getText().toString();
				String verify_code = codeEdit.getText().toString(); 
				String json  = null; 
				// Without a typed code, the request is sent with a null code and a null sid, so
				// the session id is passed only once a code has been asked for.
				if(verify_code.length()!=0)
					json = CgiNetUtils.login(account,pwd,verify_code,sid);
				else
					json = CgiNetUtils.login(account,pwd,null,null); 
				// A null reply sends no message, so the screen stays as it is with no feedback.
				if (json != null) {
					Gson gson = new Gson();
					LoginResult result = gson.fromJson(json, LoginResult.class);
					// sid is stored before the message is posted, so refreshCode and the
					// MainActivity intent see the new id.
					sid = result.sid;
					handler.sendEmptyMessage(result.result);
				}}
		}.start();
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int result = msg.what;
			if (result >= LOGIN_SUCCESS) {
				SharedPreferences sp = getSharedPreferences("account_info",
						Context.MODE_PRIVATE);
				String user = accountEdit.getText().toString();
				String pwd = pwdEdit.getText().toString();
				SharedPreferences.Editor editor = sp.edit();
				// Unchecked boxes store empty strings, which replace any earlier saved values
				// instead of keeping them.
				String suser = nameRemember.isChecked() ? CamUtils.xorChars(user) : "";
				String spwd = pwdRemember.isChecked() ? CamUtils.xorChars(pwd) : "";
				editor.putString("accout", suser);
				editor.putString("pwd",spwd);
				editor.putBoolean("remeber_username",
						nameRemember.isChecked());
				editor.putBoolean("remeber_pwd",
						pwdRemember.isChecked());
				// commit writes synchronously, so the preferences are stored before MainActivity
				// starts and this activity finishes.
				editor.commit();
				Intent i = new Intent(LoginActivity.this, MainActivity.class);
				i.putExtra("sid", sid);
				startActivity(i);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				finish();
			} else if (result == NEED_VERIFY) {
				// Shows the code row and loads its first image; the next userLogin then sends the
				// typed code together with this sid.
				verifyTextLayout.setVisibility(View.VISIBLE);
				refreshCode();
			} else {
				Toast.makeText(LoginActivity.this, "", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	public void setNetworkDialog(Context context) { // 无wifi或网络提醒
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.HoloAlertDialog));
		builder.setTitle(R.string.network_set_tip);
		builder.setMessage(getString(R.string.network_unavailable_tip));
		builder.setPositiveButton(getString(R.string.set),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						// Above SDK 10, the wireless-settings action is used; older devices get an
						// explicit intent to the Settings app's WirelessSettings screen.
						if (Build.VERSION.SDK_INT > 10) {
							intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);

						} else {
							intent = new Intent();
							ComponentName comp = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(comp);
							intent.setAction("android.intent.action.VIEW");
						}
						startActivity(intent);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.show();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The network prompt is checked on every resume, so it reappears each time the user
		// returns without a connection.
		if (!NetUtils.isConn(getApplicationContext()))
			setNetworkDialog(this);
		Bundle b = getIntent().getExtras();
		// Extras carrying "accout" and "pwd" fill the fields and log in at once; replacing the
		// extras with null stops the next resume from logging in again.
		if(b!=null){
			String account = b.getString("accout");
			String pwd = b.getString("pwd");
			pwdEdit.setText(pwd);
			accountEdit.setText(account);
			userLogin();
			getIntent().replaceExtras((Bundle) null);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	

}
