/*
 * Lists the cameras found by the search so one can be picked to continue setup. Each time the
 * screen resumes, infoList is refilled from MyApplication.camSearchList, and the adapter reads
 * only infoList. Tapping a row opens CamAddGuideStep5 with that camera and the incoming extras,
 * and the refresh button reopens the search screen. Each row has an arrow that toggles a details
 * panel, and the adapter keeps at most one panel open by remembering the last row toggled.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.camlib.CamSearchedInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class CamAddGuideStep4 extends Activity{
	/**
	 * Holds the same camera objects as MyApplication.camSearchList, not copies, so changes made
	 * while binding rows also show up there.
	 */
	private List<CamSearchedInfo> infoList = Collections.synchronizedList(new ArrayList<CamSearchedInfo>());
	SearchedInfoListAdapter adapter;
	ListView list;
	
	MyApplication app;
	String[] yesOrNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_searchedlist);
		
		app = (MyApplication) getApplication();
		app.addActivity(this);

		// Entry 0 is shown for a nonzero flag and entry 1 for a zero flag in the details fields
		// below.
		yesOrNo = getResources().getStringArray(R.array.yes_or_no);
		
		list = (ListView)findViewById(R.id.searched_list);
		adapter = new SearchedInfoListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(CamAddGuideStep4.this,CamAddGuideStep5.class);
				// position indexes infoList, which is the same list and order the adapter draws
				// from.
				i.putExtra("searched_info", (Serializable) infoList.get(position));
				i.putExtras(getIntent());
				startActivity(i);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		
	}
	
	// 公共响应
    public void onClick(View v){
    	switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// This screen is not finished, so it stays below the search screen.
		case R.id.title_refresh:
			//重新搜索
			Intent i = new Intent(CamAddGuideStep4.this,CamAddGuideStep3.class);
			i.putExtras(getIntent());
			startActivity(i);
			break;
		default:
			break;
		}
    	overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	
		// Runs on every resume, so a list left while another screen was on top shows the current
		// search results when the user comes back.
		freshSearchedList();
	}
	
	private void freshSearchedList() {
		// The first notify shows an empty list before refilling; the second one shows the refilled
		// rows.
		infoList.clear();
		adapter.notifyDataSetChanged();
		for(CamSearchedInfo info : MyApplication.camSearchList) {
			infoList.add(info);
		}
		adapter.notifyDataSetChanged();
	}
	
	class SearchedInfoListAdapter extends BaseAdapter{
		 
		private LayoutInflater infoInflater = null;
		/**
		 * The row whose details were toggled last, used to close its panel when another row is
		 * toggled.
		 */
		private InfoViewHolder curHolder = null;
		
		public SearchedInfoListAdapter (Context context) {
			infoInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int id) {
			// The row position is used as the id.
			return id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view gets its holder built once and stored as its tag; recycled views
			// reuse it.
			if(convertView==null){
				convertView = infoInflater.inflate(R.layout.searched_list_info, null);
				final InfoViewHolder curDetailHolder = new InfoViewHolder();
				curDetailHolder.aliasText = (TextView) convertView.findViewById(R.id.cam_searched_alias);
				curDetailHolder.idText = (TextView) convertView.findViewById(R.id.cam_searched_id);
				curDetailHolder.image = (ImageView) convertView.findViewById(R.id.up_down);
				// 展开布局
				curDetailHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id.search_list_detail_info_layout);
				curDetailHolder.firmwareText = (TextView) convertView.findViewById(R.id.search_firmware);
				curDetailHolder.httpsText = (TextView) convertView.findViewById(R.id.search_https);
				curDetailHolder.ipText = (TextView) convertView.findViewById(R.id.search_ip);
				curDetailHolder.modelText = (TextView) convertView.findViewById(R.id.search_model);
				curDetailHolder.modeText = (TextView) convertView.findViewById(R.id.search_idtype);
				curDetailHolder.portText = (TextView) convertView.findViewById(R.id.search_port);
				curDetailHolder.samenetText = (TextView) convertView.findViewById(R.id.search_samesubnet);
				curDetailHolder.webversionText = (TextView) convertView.findViewById(R.id.search_webversion);
				
				convertView.setTag(curDetailHolder);
			}
			final InfoViewHolder detailHolder = (InfoViewHolder) convertView.getTag();
			// Each bind starts collapsed, so a recycled view never keeps the open panel of the
			// camera it showed before.
			detailHolder.detailLayout.setVisibility(View.GONE);
			
			// An empty name is replaced with the no_name text in the shared camera object too, so
			// later screens get that name.
			if(infoList.get(position).name.length()==0){
				infoList.get(position).name = getString(R.string.no_name);
				detailHolder.aliasText.setText(getString(R.string.no_name));
			}else{
				detailHolder.aliasText.setText(infoList.get(position).name);
			}
			detailHolder.idText.setText(infoList.get(position).id);
			
			// The listener is replaced on each bind so it always toggles the holder of the row now
			// shown.
			detailHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(detailHolder.detailLayout.getVisibility()==View.VISIBLE){
						detailHolder.detailLayout.setVisibility(View.GONE);
					}else{
						detailHolder.detailLayout.setVisibility(View.VISIBLE);
					}
					
					// The two panels are compared by their toString text; if the tapped row is not
					// the one toggled last, that earlier panel is closed.
					if(curHolder!=null && !curHolder.detailLayout.toString().equals(detailHolder.detailLayout.toString()))
						curHolder.detailLayout.setVisibility(View.GONE);
					
					curHolder = detailHolder;
				}
			});
			
			// 详细信息
            detailHolder.firmwareText.setText(infoList.get(position).firmware_version );
            
            if(infoList.get(position).https_flag == 0)
            	detailHolder.httpsText.setText(yesOrNo[1]);
            else 
            	detailHolder.httpsText.setText(yesOrNo[0]);
            
            detailHolder.ipText.setText(infoList.get(position).currect_ip);
            
            // model must be a valid index into R.array.camModel, or binding the row throws.
            detailHolder.modelText.setText( ""+ getResources().getStringArray(R.array.camModel)[infoList.get(position).model]);
            
            // The port int is turned into text because setText with an int is taken as a string
            // resource id.
            detailHolder.portText.setText(""+ infoList.get(position).port);
            
            if(infoList.get(position).same_subnet == 0)
            	detailHolder.samenetText.setText(yesOrNo[1]);
            else
            	detailHolder.samenetText.setText(yesOrNo[0]);
            
            // id_type is shown in the mode field with the same zero-is-entry-1 rule.
            if(infoList.get(position).id_type == 0)
            	detailHolder.modeText.setText(yesOrNo[1]);
            else
            	detailHolder.modeText.setText(yesOrNo[0]);
            
            detailHolder.webversionText.setText(infoList.get(position).web_version);
            
			return convertView;
		}
		
		/**
		 * Caches the row's child views so getView does not look them up again on each bind.
		 */
		public final class InfoViewHolder{
			private TextView aliasText;
			private TextView idText;
			private ImageView image;
			private LinearLayout detailLayout;
			private TextView modelText;
			private TextView httpsText;
			private TextView portText;
			private TextView modeText;
			private TextView ipText;
			private TextView firmwareText;
			private TextView webversionText;
			private TextView samenetText;
		}
	}
	
}
