/*
 * Waits a fixed two seconds and then reads MyApplication.camSearchList, which this class never
 * fills. An empty list swaps the waiting layout for a tip and a refresh button; any entries open
 * CamAddGuideStep4 and close this screen. Refresh shows the waiting layout again and schedules
 * another check.
 */
package com.Torlalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** 等待摄像机搜索结果
 *
 */
public class CamAddGuideStep3 extends Activity{
	
	public final int REFRESH = 0;
	public final int REFRESH_OVER = 1;
	public final int SEARCH_TIME=2000;
	
	RelativeLayout dialogLayout;
	Button refresh;
	TextView tipTx;

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH: 
				//重新搜索
				dialogLayout.setVisibility(View.VISIBLE);
				tipTx.setVisibility(View.GONE);
				refresh.setVisibility(View.GONE);
				break;
			case REFRESH_OVER:
				//搜索结束
				if(MyApplication.camSearchList.size() == 0){
					dialogLayout.setVisibility(View.GONE);
					tipTx.setVisibility(View.VISIBLE);
					refresh.setVisibility(View.VISIBLE);
				}else{
					//进入下一流程
					Intent i = new Intent(CamAddGuideStep3.this,CamAddGuideStep4.class);
					i.putExtras(getIntent());
					startActivity(i);
					CamAddGuideStep3.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					CamAddGuideStep3.this.finish();
				} 
				break;
			default:
				break;
			}
			
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searching);
		
		refresh = (Button)findViewById(R.id.btn_refresh);
		tipTx = (TextView)findViewById(R.id.no_searched_content_tip);
		tipTx.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		
		dialogLayout = (RelativeLayout)findViewById(R.id.dialog_layout);

		// Gives the search that fills the list SEARCH_TIME ms before the result is read.
		handler.sendEmptyMessageDelayed(REFRESH_OVER, SEARCH_TIME);
		
	}
	
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.search_title_back:
				finish();
				break;

			case R.id.btn_refresh:
				// The refresh button is shown only after a check ends with no cameras, so no
				// earlier REFRESH_OVER is still pending here.
				handler.sendEmptyMessage(REFRESH);
				handler.sendEmptyMessageDelayed(REFRESH_OVER, SEARCH_TIME);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending check from opening Step4 after this screen has been closed.
		handler.removeMessages(REFRESH_OVER);
	}
}
