/*
 * Shows a bundled settings or alarm HTML page in a WebView for one saved camera, chosen by the
 * "position" extra. That camera's login and address are exposed to the page's JavaScript as
 * "client". Load progress appears in the title and a progress bar, and Back steps through page
 * history before closing the screen.
 */
package com.Torlalia;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.log.MyLog;

import java.util.Locale;

public class MyWebView extends Activity{
	private WebView mwebView;
	ProgressBar progressBar;
	int desIntent;
	String  url;
	String URL_HEAD = "file:///android_asset/app/";
	int camPos;
	Ipcamera cam;
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		setContentView(R.layout.webview);

		// The extras must be present, and position must be a valid index into
		// MyApplication.cameraList.
		desIntent = getIntent().getExtras().getInt("intent");
		camPos = getIntent().getExtras().getInt("position");
		cam = MyApplication.cameraList.get(camPos);
		MyLog.p("language ------->"+cam);
		// Any other intent value leaves url null.
		switch (desIntent) {
		case CamListActivity.CAM_SET_ID:
			url = URL_HEAD+"setting.html";
			break;
		case CamListActivity.CAM_GUARD_ID:
			url = URL_HEAD+"alarming.html";
			break;
		default:
			break;
		}
		MyLog.p("url ------->"+url);
		mwebView = (WebView)findViewById(R.id.wv);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		mwebView.getSettings().setJavaScriptEnabled(true);
		// The camera's values are copied once here, so later changes to cam are not seen by the
		// page.
		WebAppInterface jsPara = new WebAppInterface(cam.user, cam.pwd, cam.ssl, cam.host, cam.port);
		mwebView.addJavascriptInterface(jsPara, "client");
		mwebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		mwebView.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public void onProgressChanged(WebView view, int newProgress) {
		        MyWebView.this.setTitle("页面加载中，请稍候..." + newProgress + "%");
		        // setProgress uses a 0 to 10000 scale. For example, 45 percent becomes 4500.
		        MyWebView.this.setProgress(newProgress * 100);
		        if (newProgress == 100) {
		        	MyWebView.this.setTitle(R.string.app_name);
		        	progressBar.setVisibility(View.GONE);
		        }
		    }
		});
		mwebView.loadUrl(url);
	}

	public class WebAppInterface{ 
		public String user;
		public String pwd;
		public int ssl;
		public String host;
		public int port;
		public WebAppInterface(String user,String pwd,int ssl,String host,int port){
			this.user = user;
			this.pwd = pwd;
			this.ssl = ssl;
			this.host = host;
			this.port = port;
		}
		public String getQueryString(){
			String lng = Locale.getDefault().getLanguage();
			// user and pwd are URL-encoded; host is not. For example, a French locale gives
			// lng=en, since only "zh" is kept.
			String query = "?user="+Uri.encode(user)+"&pwd="+Uri.encode(pwd)+"&ssl="+ssl+"&host="+host+"&port="+port
					+"&lng="+("zh".equals(lng)?"zh":"en");
			return query;
		}
	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MyLog.p(event);
		// When there is no page history, the screen finishes, and the key is still passed to
		// super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(mwebView.canGoBack()==true){
				mwebView.goBack();
				return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}


}
