/*
 * Lists each camera in MyApplication.cameraList with counts of its stored pictures and videos, and
 * lets the user open or delete a camera's files. onResume refills the adapter from the shared list
 * each time. Each row's "more" area shows a QuickAction popup and records the row position in
 * curPos, which the popup's open and delete actions then read. Opening goes to CamFilesActivity
 * with the camera id when CamUtils reports at least one file. Deleting removes the files in that
 * camera's DCIM folder and rebuilds the list.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.utils.CamUtils;
import com.solbevex.view.ActionItem;
import com.solbevex.view.QuickAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**摄像机文件列表*/
@SuppressLint("NewApi")
public class CamFileListActivity extends Activity {

	ListView fileListView;
	FileListAdapter fileListAdapter;
	public List<Ipcamera> camList = new ArrayList<Ipcamera>();
	/**
	 * Action ids passed to each ActionItem and returned to OnClickQuickAction, where they select
	 * delete or open.
	 */
	final public int CAM_DELETE_ID = 21;
	final public int CAM_OPEN_ID = 22;
	QuickAction window;
	Ipcamera curCam;
	/**
	 * Written by a row's "more" click. The popup actions fire after that click, so they see that
	 * row's position.
	 */
	int curPos;
	File parentFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filelist);
		initWidget();
	}
	
	private void initWidget() {
        
		fileListAdapter = new FileListAdapter(this);
		fileListView = (ListView) findViewById(R.id.filelist);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// The row position is used directly as an index into cameraList. This
						// matches because freshList gives the adapter that same list.
						openFile(position);
						
					}
		});
		
		initQuickAction();
	}
	
	private void openFile(int pos){
		Ipcamera curCam = MyApplication.cameraList.get(pos);
		if(curCam != null && curCam.id != null){
			// Counts with a null extension. A result of zero shows a toast instead of opening an
			// empty file screen.
			int fCount = CamUtils.getFileTotalNum(curCam.id, null);
			if(fCount == 0){
				CamUtils.showShortToast(this, getString(R.string.no_file_tip));
				return;
			}
			Intent i = new Intent(this, CamFilesActivity.class);
			i.putExtra("id", curCam.id);
			startActivity(i);
			getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}else{
			Toast.makeText(this, "Invalide ID", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void deleteFile(int pos){
		Ipcamera curCam = MyApplication.cameraList.get(pos);
		
		// The folder path is built from the camera id. listFiles returns null when that path is
		// missing or is not a directory, which leads to the toast branch.
		parentFile = new File("/mnt/sdcard/DCIM/OMGuard Lite/" + curCam.id);
		File[] files = parentFile.listFiles();
		if(files != null){
			for(File file : files){
				// Only direct entries are removed. A subdirectory is deleted only if it is already
				// empty, as File.delete requires, and failed deletes are not reported.
				file.delete();
			}
			// Rebuilding the list recomputes the per-row counts, so the deleted files disappear
			// from the numbers.
			freshList();
		}else{
			CamUtils.showShortToast(this, getString(R.string.no_file_tip));
		}
		
	}
	

    private void freshList() {
    	// Clearing and resetting the adapter makes the ListView drop its existing rows and bind
    	// every row again. This is how getView recomputes the file counts.
    	fileListView.setAdapter(null);
		fileListAdapter.setList(MyApplication.cameraList);
		fileListView.setAdapter(fileListAdapter);
		fileListAdapter.notifyDataSetChanged();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		freshList();
	}
	
	private void initQuickAction() {
		window = new QuickAction(this);
		ActionItem deleteItem = new ActionItem(this, getResources().getString(
				R.string.item_delete), CAM_DELETE_ID,
				R.drawable.setting_delete);
		
		ActionItem openItem = new ActionItem(this, getResources().getString(
                R.string.item_enter), CAM_OPEN_ID,
                R.drawable.setting_open);
		
		window.addQuickActionItem(openItem);
		window.addQuickActionItem(deleteItem);
		window.setOnClickQuickActionListener(new QuickAction.OnClickQuickActionListener() {

			@Override
			public void OnClickQuickAction(int actionId) {
				switch (actionId) {
				case CAM_DELETE_ID:
					deleteFile(curPos);
					break;
				case CAM_OPEN_ID:
					openFile(curPos);
					break;
				}
			}
		});
	}


	private class FileListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Ipcamera> list;
		/**
		 * One holder field shared by all rows and reassigned on every getView call, so it is only
		 * valid within that call.
		 */
		ViewHolder holder;
		
		public void setList(List<Ipcamera> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public FileListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int count = 0;
			if (list != null) {
				count = list.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			if (list != null) {
				o = list.get(position);
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each bind recomputes counts from storage with four getFileTotalNum calls. The video
			// count is the sum of .avi, .mov and .3gp, so 2 avi, 1 mov and 0 3gp show "(\t3\t)".
			Ipcamera cam = list.get(position);
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.camera_file_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.camlist_item_img);
				holder.alias = (TextView) convertView.findViewById(R.id.camlist_item_alias);
				holder.id = (TextView) convertView.findViewById(R.id.camlist_item_id);
				holder.picNum = (TextView) convertView.findViewById(R.id.pic_file_num);
				holder.videoNum = (TextView) convertView.findViewById(R.id.video_file_num);
				holder.eventLayout = (FrameLayout) convertView.findViewById(R.id.camlist_item_more);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			if(holder != null){
				holder.alias.setText(cam.alias);
				holder.id.setText(cam.id);
			
				Bitmap b = null;
				b = CamUtils.getIconPicture(cam.id);

				int pNum = CamUtils.getFileTotalNum(cam.id, ".jpg");
				holder.picNum.setText("(\t" + pNum + "\t)");
				
				int vNum = CamUtils.getFileTotalNum(cam.id, ".avi");
				int mNum = CamUtils.getFileTotalNum(cam.id, ".mov");
				int gNum = CamUtils.getFileTotalNum(cam.id, ".3gp");
				holder.videoNum.setText("(\t" + (vNum + mNum + gNum) + "\t)");
				
				// Falls back to the bundled default icon when no icon picture is found for the id.
				if(b != null){
					holder.img.setImageBitmap(b);
				}else {
					holder.img.setImageResource(R.drawable.camera_default);
				}
					
		  		// A new listener is set on every bind, so a recycled row captures its current
		  		// position rather than the one it was first built for.
		  		holder.eventLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						window.show(v);
						curPos = position;
					}
				});
			}
			return convertView;
		}

		public final class ViewHolder {
			public ImageView img;
			public TextView alias, id, picNum, videoNum;
			public FrameLayout eventLayout;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Super is never called, so this activity does no default key handling, including back.
		// Returning false reports every key as unhandled.
		return false;
	}

}
