/*
 * Lists the photo and video files in one camera's folder on external storage and lets the user
 * open or delete them. onCreate builds the folder path from the "id" extra, and onResume fills the
 * shared files array through freshList. The adapter draws rows from that array, and both a row tap
 * and the QuickAction menu index into it. A row's menu button stores its position in curPos before
 * showing the menu, so open or delete acts on that row, and a delete lists the folder again.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.log.MyLog;
import com.solbevex.view.ActionItem;
import com.solbevex.view.QuickAction;

import java.io.File;
import java.io.FileFilter;

@SuppressLint("NewApi")
public class CamFilesActivity extends Activity {
	ListView		fileListView;
	FileListAdapter	fileListAdapter;
	Ipcamera		curCam;
	File			parentFile;
	File[]			files;
	/**
	 * Row index set when a row's menu button is tapped; the QuickAction handler reads it to pick
	 * the file.
	 */
	int				curPos;
	QuickAction		window;
	/**
	 * Both ids are constant final fields, which lets them serve as case labels in the QuickAction
	 * switch.
	 */
	public final int	CAM_DELETE_ID	= 21;
	public final int	CAM_OPEN_ID		= 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_files);
		String id = getIntent().getExtras().getString("id");
		// The files array is not read here; onResume fills it, and the lifecycle runs onResume
		// after onCreate and each time the screen returns, so changes made elsewhere show up.
		parentFile = new File("/mnt/sdcard/DCIM/OMGuard Lite/" + id);
		initWidget();
	}

	private void initWidget() {
		fileListAdapter = new FileListAdapter(this);

		fileListView = (ListView) findViewById(R.id.filelist);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openFile(position);
			}
		});
		initQuickAction();
	}

	/**
	 * Pictures go to any app that views images through a file URI; every other accepted file
	 * (.3gp, .mov, .avi) goes to the in-app player with its path as the "path" extra.
	 */
	private void openFile(int pos) {
		File file = files[pos];

		// Lowercased as the filter does, so a name ending in ".JPG" opens as a picture too.
		if (file.getName().toLowerCase().contains(".jpg")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri mUri = Uri.parse("file://" + file.getAbsolutePath());
			intent.setDataAndType(mUri, "image/*");
			startActivity(intent);
		} else {
			Intent intent = new Intent(CamFilesActivity.this, MyVideoPlayer.class);
			intent.putExtra("path", file.getAbsolutePath());
			startActivity(intent);
		}
	}

	private void deleteFile(int pos) {
		File file = files[pos];
		// The result of delete is only logged, and the folder is reread either way, so a failed
		// delete leaves the row in place.
		boolean re = file.delete();
		MyLog.p(re + " files = " + files.length);
		freshList();
	}

	private void initQuickAction() {
		window = new QuickAction(this);
		ActionItem delete = new ActionItem(this, getResources().getString(R.string.item_delete), CAM_DELETE_ID, R.drawable.setting_delete);
		ActionItem open = new ActionItem(this, getResources().getString(R.string.item_open), CAM_OPEN_ID, R.drawable.setting_open);
		window.addQuickActionItem(open);
		window.addQuickActionItem(delete);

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

	private void freshList() {
		// Detaching the adapter before setting the new array and then reattaching it makes the
		// list rebuild every row instead of reusing views from the old listing.
		fileListView.setAdapter(null);
		// listFiles returns null when the folder is missing or unreadable; getCount and getItem
		// treat null as an empty list.
		files = parentFile.listFiles(fileFilter);
		fileListAdapter.setList(files);
		fileListView.setAdapter(fileListAdapter);
		fileListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		freshList();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				// Called after finish so the closing screen slides out to the right instead of
				// using the default transition.
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			default:
				break;
		}
	}

	/**
	 * Shows one row per file in the array given to setList; the holder field is overwritten on
	 * each getView call, so it only refers to the row being bound.
	 */
	private class FileListAdapter extends BaseAdapter {
		private File[]	list;
		ViewHolder		holder;

		public void setList(File[] list) {
			this.list = list;
			notifyDataSetChanged();
		}

		private LayoutInflater	mInflater;

		public FileListAdapter(Context context) { // 获取view上下文
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			int count = 0;
			if (list != null) {
				count = list.length;
			}
			return count;
		}

		public Object getItem(int position) {
			Object o = null;
			if (list != null) {
				o = list[position];
			}
			return o;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			File file = list[position];
			if (convertView == null) { // convertView 是原始view
				convertView = mInflater.inflate(R.layout.camera_medie_file_item, null); // 加载自定义的xml布局
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.file_img);
				holder.name = (TextView) convertView.findViewById(R.id.file_name);
				holder.size = (TextView) convertView.findViewById(R.id.file_size);
				holder.eventLayout = (FrameLayout) convertView.findViewById(R.id.camlist_item_more);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder != null) {
				String name = file.getName();
				holder.name.setText(name);
				// Integer division rounds down: 1536 bytes shows as "1KB", and a file under 1024
				// bytes as "0KB".
				holder.size.setText(file.length() / 1024 + "KB");
				Bitmap b = null;
				if (name.toLowerCase().contains(".jpg")) {
					// The whole image is decoded as the thumbnail; if decoding yields null, no
					// bitmap is set.
					b = BitmapFactory.decodeFile(file.getAbsolutePath());
				} else {
					MyLog.p(file.getAbsolutePath());
					holder.img.setImageResource(R.drawable.files_video);
					MyLog.p(b);
				}
				if (b != null) {
					holder.img.setImageBitmap(b);
				}
				// A fresh listener on each bind captures this position, so a recycled row reports
				// its current index.
				holder.eventLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						curPos = position;
						window.show(v);
					}
				});
			}
			return convertView;
		}

		/**
		 * Holds the child views of one list row.
		 */
		public final class ViewHolder {
			public ImageView	img;
			public TextView		name;
			public TextView		size;
			public FrameLayout	eventLayout;
		}

	}

	FileFilter	fileFilter	= new FileFilter() {
								@Override
								public boolean accept(File file) {
									String tmp = file.getName().toLowerCase();
									// Suffix matching ignores case: "CLIP.AVI" becomes "clip.avi"
									// and is kept, while any name without one of these four
									// endings is dropped.
									return tmp.endsWith(".3gp") || tmp.endsWith(".jpg") || tmp.endsWith(".mov") || tmp.endsWith(".avi");
								}
							};
}
