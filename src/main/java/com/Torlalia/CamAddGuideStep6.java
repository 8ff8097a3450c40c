/*
 * Logs in to the camera over its CGI interface, asks it for the Wi-Fi networks it can see, and
 * lists them sorted with WifiSignalStrengthCmp. searchWifi does the network work on a background
 * thread and posts one of four codes to handler. handler then switches between the loading panel,
 * the list and a failure panel with a matching tip. wifiInfo is assigned only in handler and backs
 * both the adapter and item clicks. Tapping a row opens Step7 with that network and all incoming
 * extras. The refresh button runs the search again.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.jsonbean.CamSearchedWifiInfo;
import com.solbevex.jsonbean.GetCamSearchedWifi;
import com.solbevex.log.MyLog;
import com.solbevex.utils.ConstantValue;
import com.solbevex.utils.WifiSignalStrengthCmp;

import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class CamAddGuideStep6 extends Activity {
	ListView list;
	CamSearchedInfo info;
	RelativeLayout searchFailLayout;
	RelativeLayout dialogLayout;
	WifiListAdapter wifiAdapter;
	/**
	 * Message codes posted by the search thread and switched on in handler.
	 */
	public final int SEARCH_OK=0;
	public final int SEARCH_FAIL=1;
	public final int CAM_OFFLINE=2;
	public final int CAM_TIMEOUT=3;
	String user=null;
	String pwd=null;
	/**
	 * Stays null until the first SEARCH_OK, and the adapter is only created after that.
	 */
	List<CamSearchedWifiInfo> wifiInfo;
	TextView tvTitle;
	TextView tip;
	int guideType;
	/**
	 * Written on the search thread and holds the camera's last reply.
	 */
	GetCamSearchedWifi getwifiRe;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cam_add_guide_6);
        tip=(TextView) findViewById(R.id.no_searched_content_tip);
        dialogLayout=(RelativeLayout) findViewById(R.id.dialog_layout);
        searchFailLayout=(RelativeLayout) findViewById(R.id.search_failed_layout);
        
        //get user and pwd
        user=getIntent().getExtras().getString("user");
        pwd=getIntent().getExtras().getString("pwd");
        // May be missing from the extras; a null value makes the search report CAM_OFFLINE.
        info=(CamSearchedInfo) getIntent().getExtras().get("searched_info");
        guideType=getIntent().getExtras().getInt("guide");
        
        tvTitle=(TextView) findViewById(R.id.guide_title);
        tvTitle.setText(getString(R.string.select_router));
        
        //show the searched wifi list
        list=(ListView) findViewById(R.id.searched_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,long id) {
				// pos indexes wifiInfo directly, which matches getItemId returning the position.
				CamSearchedWifiInfo wifi=wifiInfo.get(pos);
				Intent i=new Intent(CamAddGuideStep6.this,CamAddGuideStep7.class);
				i.putExtra("wifi", wifi);
				// Copies user, pwd, searched_info, guide and any other incoming extras to Step7,
				// along with the chosen network.
				i.putExtras(getIntent());
				startActivity(i);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
        });
        searchWifi();
    }
	
	private void searchWifi(){
		// Each search, including a refresh, starts by showing the loading panel and hiding the
		// failure panel.
		dialogLayout.setVisibility(View.VISIBLE);
		searchFailLayout.setVisibility(View.GONE);
		new Thread(){
			@Override
			public void run() {
				if(info==null){
					handler.sendEmptyMessage(CAM_OFFLINE);
					return;
				}
				// The credentials are checked first; a false result is reported as SEARCH_FAIL,
				// which handler shows as a wrong user or password.
				boolean loginRe=CgiNetUtils.checkUser(info.currect_ip,info.port, user, pwd);
				if(!loginRe){	//用户名或密码错误
					handler.sendEmptyMessage(SEARCH_FAIL);
					return;
				}
				
				if(info!=null){
					getwifiRe=CgiNetUtils.getCamSearchedWifi(info.currect_ip,info.port, user, pwd);
					// Only a non-null reply with error 0 counts as success; a null reply or any
					// non-zero error is reported as CAM_TIMEOUT.
					if(getwifiRe!=null&&getwifiRe.error==0){
						// Sorted here and handed to the UI thread, which sets it as wifiInfo for
						// the adapter.
						WifiSignalStrengthCmp comp=new WifiSignalStrengthCmp();
						Collections.sort(getwifiRe.ap, comp);
						MyLog.p(getwifiRe.ap.size());
						// The sorted list travels in msg.obj, so the UI thread takes it without
						// reading getwifiRe.
						handler.obtainMessage(SEARCH_OK, getwifiRe.ap).sendToTarget();
					}else{
						handler.sendEmptyMessage(CAM_TIMEOUT);						
					}
					
				}else{
					handler.sendEmptyMessage(CAM_OFFLINE);
				}
			}
		}.start();
	}
	
	/**
	 * Built with the no-argument Handler constructor while the activity is being created, so it is
	 * tied to the main looper. handleMessage therefore runs on the UI thread, where views may be
	 * touched.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SEARCH_OK:	//搜索到wifi路由
				// A new adapter is set on each success, so a refresh shows only the latest list.
				wifiInfo=(List<CamSearchedWifiInfo>) msg.obj;
				dialogLayout.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				wifiAdapter=new WifiListAdapter(CamAddGuideStep6.this);
				list.setAdapter(wifiAdapter);
		        wifiAdapter.notifyDataSetChanged();
				break;
			case SEARCH_FAIL:	//用户名密码错误
				dialogLayout.setVisibility(View.GONE);
		        searchFailLayout.setVisibility(View.VISIBLE);
		        tip.setText(getString(R.string.user_pwd_error));
				break;
			case CAM_OFFLINE:	//设备无法连接
				dialogLayout.setVisibility(View.GONE);
		        searchFailLayout.setVisibility(View.VISIBLE);
		        // The cable guide gets the offline tip; the others get the no-router tip.
		        if(guideType==ConstantValue.GUIDE_LINE){
		        	tip.setText(getString(R.string.cam_add_offline));
		        }else{
		        	tip.setText(getString(R.string.ap_guide_step4_nowifi));	//搜索不到路由
		        }
		        
				break;
			case CAM_TIMEOUT:	//设备超时，没有响应
				dialogLayout.setVisibility(View.GONE);
		        searchFailLayout.setVisibility(View.VISIBLE);
		        tip.setText(getString(R.string.wifi_searching_timeout));
				break;
		}
		}
		
	};
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.guide_home_back:
				finish();
				break;
			case R.id.btn_refresh:
				searchWifi();
				break;
		}
	}
	/**
	 * Reads the activity's wifiInfo field directly rather than a list of its own. getCount would
	 * fail if wifiInfo were null, so the adapter must only be created after SEARCH_OK.
	 */
	class WifiListAdapter extends BaseAdapter{

		/** Inflater to use for this adapter */
	    private LayoutInflater infoInflater = null;
	    
	    	public WifiListAdapter(Context context) {
            this.infoInflater = LayoutInflater.from(context);
	    	}
		    @Override
			public int getCount() {
				return wifiInfo.size();
			}
	
			@Override
			public Object getItem(int position) {
				return wifiInfo.get(position);
			}
	
			@Override
			public long getItemId(int position) {
				return position;
			}
	
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CamSearchedWifiInfo curWifi=wifiInfo.get(position);
		        ViewHolder viewHolder;
		        // Rows are inflated once and reused, and their views are cached in a ViewHolder
		        // stored as the row's tag.
		        if (convertView == null) {
		            convertView = infoInflater.inflate(R.layout.wifi_list_item, null);
		
		            viewHolder = new ViewHolder();
		            viewHolder.ssidText = (TextView)convertView.findViewById(R.id.ssidText);
		            viewHolder.rssiText = (TextView)convertView.findViewById(R.id.rssiText);
		            convertView.setTag(viewHolder);
		        }else {
		            viewHolder = (ViewHolder)convertView.getTag();
		        }
		        viewHolder.ssidText.setText(curWifi.ssid);
		        // Appending "" turns rssi into text, so setText shows the value itself.
		        viewHolder.rssiText.setText(curWifi.rssi+"");
		        return convertView;
			}
		
		    public final class ViewHolder {
	            private TextView ssidText;
	            private TextView rssiText;
	        }
    }
}
