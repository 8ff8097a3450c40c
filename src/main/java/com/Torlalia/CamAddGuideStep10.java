/*
 * Checks whether the camera chosen earlier has appeared in MyApplication.camSearchList, polling
 * through the handler with growing delays. A match opens CamAddSaveActivity with the found entry,
 * and after the last failed check a failure tip replaces the waiting layout. onDestroy drops any
 * pending check.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.log.MyLog;

import java.util.Iterator;

/** 检测连接状态
 *
 */
@SuppressLint("NewApi")
public class CamAddGuideStep10 extends Activity{

	TextView tvTitle;   //方案
	RelativeLayout dialogLayout;
	TextView tip;
	
	CamSearchedInfo camInfo;
	int guideType;
	
	public final int SEARCH_OK = 0;
	
	/**
	 * Delay before the next check. It grows by 2000 after each miss, so checks run about 2, 6, 12,
	 * 20, 30 and 42 seconds after start, and the tip appears after the sixth.
	 */
	public int waiting_time = 2000;
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_OK:
				// 在搜索列表中查找该摄像机
				boolean findIt=false;
				Iterator<CamSearchedInfo> iterator = MyApplication.camSearchList.iterator();
				while (iterator.hasNext()) {
					CamSearchedInfo info = iterator.next();
					// Cameras are matched by id only, and the list entry, not the one received, is
					// passed on as searched_info.
					if (info.id.equals(camInfo.id)) {
						MyLog.p(info);
						Intent i = new Intent(CamAddGuideStep10.this,CamAddSaveActivity.class);
						i.putExtras(getIntent());
						i.putExtra("munual_add", false);
						i.putExtra("searched_info", info);
						startActivity(i);
						finish();
						findIt = true;
						break;
					}
				}
				if(!findIt) {
					// 检测camera为空 继续检测
					if( waiting_time <= 10000){
						// 超时时间不超过10S 还可以再次检查
						waiting_time += 2000;
						handler.sendEmptyMessageDelayed(SEARCH_OK, waiting_time);
					}else{
						dialogLayout.setVisibility(View.GONE);
						tip.setText(getString(R.string.cam_searching_fail));
						tip.setVisibility(View.VISIBLE);
					}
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
		setContentView(R.layout.cam_add_guide_10);

		// Needs a searched_info extra, else camInfo is null and the first check throws on
		// camInfo.id.
		camInfo = (CamSearchedInfo)getIntent().getExtras().get("searched_info");
		MyLog.p(camInfo);
		
		guideType = getIntent().getExtras().getInt("guide");

		//顶部TITLE
		tvTitle = (TextView)findViewById(R.id.guide_title);
		tvTitle.setText(getResources().getStringArray(R.array.guidetitle)[guideType]);
	
		dialogLayout = (RelativeLayout)findViewById(R.id.dialog_layout);
		tip = (TextView)findViewById(R.id.check_fail_tip);
		tip.setVisibility(View.GONE);
		
		handler.sendEmptyMessageDelayed(SEARCH_OK, waiting_time);
	}

	public void onClick(View v){
		switch (v.getId()) {
		case R.id.guide_home_back:
			finish();
			break;
		default:
			break;
		}
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, a pending check could still open the save screen after the user left.
		handler.removeMessages(SEARCH_OK);
	}
}
