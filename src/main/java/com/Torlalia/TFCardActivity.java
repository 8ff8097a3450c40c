/*
 * Lists the video files on one camera's TF card, grouped by day, and lets the user open or delete
 * each file. onCreate picks the camera from MyApplication.cameraList by the "position" extra, then
 * startFreshList clears the lists and posts GET_TFCARD_FILE to the handler. The handler shows the
 * progress dialog and starts a background thread that fetches files through CgiNetUtils, sorts
 * them newest first and fills the parallel groupHeader/childrenItems lists. That thread then posts
 * FRESH_LIST_VIEW or TFCARD_FILE_EMPTY back to the handler, which binds the adapter or shows the
 * empty tip. The per-row "more" button stores the row's file in curFile, and the QuickAction menu
 * then opens or deletes that file.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.jsonbean.TFFileBean;
import com.solbevex.log.MyLog;
import com.solbevex.utils.ConstantValue;
import com.solbevex.view.ActionItem;
import com.solbevex.view.QuickAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * TF卡管理界面 支持浏览TF卡中视频并且管理 1.浏览：按日期分组显示所有文件 2.管理：点击文件列表项的更多按钮，可对该视频文件进行操作。
 * 
 */
@SuppressLint("NewApi")
public class TFCardActivity extends Activity {
	/**
	 * Indexed directly by Calendar.DAY_OF_WEEK of a file's start time when building labels for the
	 * last week.
	 */
	String[] weeks = null; // 星期名称
	/**
	 * Parallel to childrenItems: groupHeader.get(i) is the day label for the file list at
	 * childrenItems.get(i).
	 */
	private ArrayList<String> groupHeader = new ArrayList<String>();
	private ArrayList<ArrayList<TFFileBean>> childrenItems = new ArrayList<ArrayList<TFFileBean>>();
	FileExpandableListAdapter fileListAdapter;
	ExpandableListView fileListView; // 列表view
	ProgressDialog progressView; // 等待界面

	public final int CAM_DELETE_ID = 21; // 删除item的id
	public final int CAM_OPEN_ID = 22; // 打开item的id
	QuickAction window; // 操作选择框

	/**
	 * Alarm names indexed by flag: entry 0 is used for a zero flag, entry i+1 for flag bit i.
	 */
	String[] alarmType = null;

	/**
	 * Message codes for handler; background threads post them so list and dialog changes run on
	 * the thread that created handler.
	 */
	public final static int GET_TFCARD_FILE = 0; // 获取TF卡中的视频
	public final static int FRESH_LIST_VIEW = 1; // 刷新列表
	public final static int DEL_TFCARD_FILE = 2; // 删除TF卡视频
	public final static int TFCARD_FILE_EMPTY = 3; // 获取视频列表失败或为空

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			this.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;

		default:
			break;
		}
	}

	/**
	 * Created as an activity field, so it is bound to the looper of the thread that builds the
	 * activity, and messages from worker threads are handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TFCARD_FILE:
				// The dialog is shown before the fetch thread starts and is dismissed by
				// FRESH_LIST_VIEW or TFCARD_FILE_EMPTY.
				progressView.show();
				getTFFiles();
				break;
			case FRESH_LIST_VIEW:
				progressView.dismiss();
				freshListView();
				break;
			case DEL_TFCARD_FILE:
				delTFFile();
				break;
			case TFCARD_FILE_EMPTY:
				showGetListFailView();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tfcard);
		camPos = getIntent().getIntExtra("position", 0);
		// Throws if position is outside cameraList, since get is called without a range check.
		cam = MyApplication.cameraList.get(camPos); // 获取操作对象
		// Must be loaded before startFreshList, because the fetch thread reads weeks when
		// labelling files.
		weeks = this.getResources().getStringArray(R.array.week_days); // 获取星期名称
		// Runs before startFreshList, which needs fileListView and progressView to exist.
		initWidget(); // 初始化TF Card界面UI
		alarmType = this.getResources().getStringArray(R.array.alarmType); // 获取报警事件类型
		startFreshList(); // 显示视频列表
	}

	private void initWidget() {
		progressView = new ProgressDialog(this);
		progressView.setMessage(this.getString(R.string.loading_waiting_tip));

		// 获取UI资源
		fileListView = (ExpandableListView) findViewById(R.id.filelist);
		fileListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the click, so date groups stay expanded and
						// cannot be collapsed by tapping.
						return true;
					}
				});
		fileListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Opens the player with the tapped file, passing camPos so the player can
						// find the same camera.
						curFile = childrenItems.get(groupPosition).get(
								childPosition);
						Intent i = new Intent(TFCardActivity.this,
								TFCardVideoView.class);
						i.putExtra("position", camPos);
						i.putExtra("tf_file", curFile);
						startActivity(i);
						return false;
					}
				});

		// The menu is built once here; its listener acts on whatever file curFile holds when an
		// item is tapped.
		initQuickAction(); // 初始化操作菜单 删除、打开
	}

	// 刷新视频列表
	private void startFreshList() {
		// The lists must be cleared before a reload, or getTFFiles would add to the old groups and
		// duplicate labels would be skipped. No adapter reads them until freshListView.
		fileListView.setAdapter((ExpandableListAdapter) null);
		groupHeader.clear();
		childrenItems.clear();
		handler.sendEmptyMessage(GET_TFCARD_FILE); // 获取TF卡视频
	}

	private void freshListView() {
		// A new adapter is built on each refresh; it holds the same list objects, not copies.
		fileListAdapter = new FileExpandableListAdapter(groupHeader,
				childrenItems, this);
		fileListView.setAdapter(fileListAdapter);
		fileListAdapter.notifyDataSetChanged();
		// Every group is expanded because group clicks are consumed, so there is no other way to
		// open them.
		for (int i = 0; i < fileListAdapter.getGroupCount(); i++) { // 展开日期列表
			fileListView.expandGroup(i);
		}
	}

	// 获取TFCard失败，加载失败界面
	private void showGetListFailView() {
		progressView.dismiss(); // 隐藏等待界面
		fileListView.setVisibility(View.GONE);
		findViewById(R.id.no_file_tip).setVisibility(View.VISIBLE);
	}

	// 删除TF视频
	public void delTFFile() {
		new Thread() {
			public void run() {
				// Uses curFile, set by the row's more button before the menu could be shown.
				CgiNetUtils.delTFFile(cam, curFile.name);
				// The shared lists are cleared on the UI thread, which the adapter reads them on.
				runOnUiThread(new Runnable() {
					public void run() {
						startFreshList();// 刷新视频列表
					}
				});
			}
		}.start();
	}

	// 获取TF视频
	public void getTFFiles() {
		new Thread() {
			public void run() {
				// A null or empty result is treated as failure and reaches TFCARD_FILE_EMPTY
				// below.
				List<TFFileBean> files = CgiNetUtils.getTFFiles(cam);
				if (files != null && files.size() > 0) {
					// Newest first, so files from one day form one unbroken run and each label is
					// met as a single block.
					Collections.sort(files, new FileComparator()); // 按时间排序
					// Current time, compared with each file's start to choose a relative label.
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					ArrayList<TFFileBean> daysFile = null;
					for (int i = 0; i < files.size(); i++) {
						TFFileBean cur = files.get(i);
						MyLog.p(cur);
						Calendar time = Calendar.getInstance();
						// start_time is in seconds; multiplying by 1000L converts to milliseconds
						// without int overflow.
						time.setTimeInMillis(cur.start_time * 1000L);
						StringBuffer s = new StringBuffer();
						// Example with today at day-of-year 100: day 100 gives today, 99 gives
						// yesterday, 95 gives a weekday name, 90 gives "M-D", and any other year
						// gives "YYYY-M-D".
						if (time.get(Calendar.YEAR) == calendar
								.get(Calendar.YEAR)) { // 是同一年
							if (time.get(Calendar.DAY_OF_YEAR) == calendar
									.get(Calendar.DAY_OF_YEAR)) {
								s.append(getString(R.string.today));
							} else if (calendar.get(Calendar.DAY_OF_YEAR)
									- time.get(Calendar.DAY_OF_YEAR) == 1) {
								s.append(getString(R.string.yesterday));
							} else if (calendar.get(Calendar.DAY_OF_YEAR)
									- time.get(Calendar.DAY_OF_YEAR) < 7) {
								s.append(weeks[time.get(Calendar.DAY_OF_WEEK)]);
							} else {
								s.append(new StringBuilder().append(
										time.get(Calendar.MONTH) + 1)
										.append("-")
										.append(time.get(Calendar.DAY_OF_MONTH))
										.toString());
							}
						} else {
							s.append(new StringBuilder()
									.append(time.get(Calendar.YEAR)).append("-")
									.append(time.get(Calendar.MONTH) + 1)
									.append("-")
									.append(time.get(Calendar.DAY_OF_MONTH))
									.toString());
						}
						MyLog.p(s.toString());

						String day = s.toString();
						// A new label starts a new child list; files with a label already seen are
						// appended to the current list in daysFile.
						if (!groupHeader.contains(day)) {
							daysFile = new ArrayList<TFFileBean>();
							groupHeader.add(day); // 增加分组标题
						}
						daysFile.add(cur);
						// The list is added once, when its first file goes in; later files reuse
						// the same list object.
						if (!childrenItems.contains(daysFile)) {
							childrenItems.add(daysFile);
						}
					}
					handler.sendEmptyMessage(FRESH_LIST_VIEW);
					// Returns so the empty message below is sent only when no files came back.
					return;
				}
				handler.sendEmptyMessage(TFCARD_FILE_EMPTY);
			}
		}.start();
	}

	/**
	 * Orders by start_time descending; equal times compare as 0, and Collections.sort is stable,
	 * so they keep their fetched order.
	 */
	private static class FileComparator implements Comparator<TFFileBean> {
		@Override
		public int compare(TFFileBean file1, TFFileBean file2) {
			// 按开始时间倒序
			if (file1.start_time < file2.start_time) {
				return 1;
			} else if (file1.start_time > file2.start_time) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	private class FileExpandableListAdapter extends BaseExpandableListAdapter {
		private ArrayList<String> groupData;
		ArrayList<ArrayList<TFFileBean>> childData;
		private LayoutInflater inflater;

		private FileExpandableListAdapter(ArrayList<String> group,
				ArrayList<ArrayList<TFFileBean>> child, Context context) {
			groupData = group;
			childData = child;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Every id is 0 and hasStableIds is false, so the list view cannot rely on ids to
			// track rows.
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Row views are reused, so text and checked state are set on every bind, not only
				// on inflate.
				convertView = inflater.inflate(R.layout.row, null);
			}
			((CheckedTextView) convertView).setText(groupData.get(groupPosition));

			((CheckedTextView) convertView).setChecked(false);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The file is captured as final so the more-button listener below refers to this row's
			// file even after the view is reused.
			final TFFileBean cur = childData.get(groupPosition).get(
					childPosition);
			ViewHolder holder;
			// ViewHolder caches the child views in the row's tag so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.camera_medie_file_item,
						null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.file_img);
				holder.name = (TextView) convertView
						.findViewById(R.id.file_name);
				holder.size = (TextView) convertView
						.findViewById(R.id.file_size);

				holder.alarm = (TextView) convertView
						.findViewById(R.id.alarm_type);
				holder.alarm.setVisibility(View.VISIBLE);

				holder.time = (TextView) convertView
						.findViewById(R.id.file_time);
				holder.time.setVisibility(View.VISIBLE);

				holder.eventLayout = (FrameLayout) convertView
						.findViewById(R.id.camlist_item_more);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder != null) {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"HH:mm:ss");
				Date curDate = new Date(cur.start_time * 1000L);
				String Standby = formatter.format(curDate);
				holder.name.setText(Standby);
				String size = "";
				// Sizes below ConstantValue.SIZE_M are shown in whole KB by integer division (2048
				// becomes "2KB"); larger ones in whole units of SIZE_M with "M", the remainder
				// dropped.
				if (cur.size < ConstantValue.SIZE_M) {
					size = cur.size / 1024 + "KB";
				} else {
					size = cur.size / ConstantValue.SIZE_M + "M";
				}
				holder.size.setText(size);
				// Duration in seconds, end minus start, formatted as HH:MM:SS.
				holder.time.setText(convert((int) (cur.end_time - cur.start_time)));
				holder.alarm.setText(getAlarmType(cur.flag));
				holder.img.setImageResource(R.drawable.files_video);
				// The listener is set again on each bind so a reused row points at its current
				// file.
				holder.eventLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						curFile = cur;
						window.show(v);
					}
				});
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public final class ViewHolder {
			public ImageView img;
			public TextView name;
			public TextView alarm;
			public TextView size;
			public TextView time;
			public FrameLayout eventLayout;
		}
	}

	/**
	 * Maps bits 0 through 6 of flag to alarmType[1..7], joined with commas; a flag of 0 gives
	 * alarmType[0]. Example: 0x05 has bits 0 and 2 set and gives alarmType[1] + "," +
	 * alarmType[3].
	 */
	private String getAlarmType(int flag) {
		if (flag > 0) {
			StringBuffer s = new StringBuffer();
			for (int i = 0; i < 7; i++) {
				if (((flag >> i) & 0x01) != 0) {
					s.append(alarmType[i + 1]);
					s.append(",");
				}
			}
			// Drops the comma appended after the last name.
			return s.substring(0, s.length() - 1);
		} else {
			return alarmType[flag];
		}
	}

	Ipcamera cam; // 当前操作的camera对象
	int camPos; // 当前操作的对象在camera列表中的位置
	/**
	 * Set by the child click and by the more button; read by delete and open.
	 */
	TFFileBean curFile; // 当前操作的文件

	/**
	 * Single-bit alarm flags; bit 0x01 is i = 0 in getAlarmType, so it maps to alarmType[1].
	 */
	public static int STATUS_ALARM_NONE = 0x00;
	public static int STATUS_ALARM_MOTIONDETECT = 0x01;
	public static int STATUS_ALARM_TRIGGER = 0x02;
	public static int STATUS_ALARM_SOUNDDETECT = 0x04;
	public static int STATUS_ALARM_TEMPERATURE = 0x08;
	public static int STATUS_ALARM_HUMIDITY = 0x10;
	public static int STATUS_ALARM_COMM = 0x20;

	// 转成时间字符串
	public static String convert(int second) {
		int s = second % 60;
		int m = second / 60;
		int d = m % 60;
		int h = m / 60;

		StringBuffer timeSize = new StringBuffer();
		if (h < 10) {
			timeSize.append("0");
		}
		timeSize.append(h);
		timeSize.append(":");
		if (d < 10) {
			timeSize.append("0");
		}
		timeSize.append(d);
		timeSize.append(":");
		if (s < 10) {
			timeSize.append("0");
		}
		timeSize.append(s);
		return timeSize.toString();
	}

	// 初始化操作选择菜单
	private void initQuickAction() {
		window = new QuickAction(this);
		ActionItem delete = new ActionItem(this, getResources().getString(
				R.string.item_delete), CAM_DELETE_ID,
				R.drawable.setting_delete);
		ActionItem open = new ActionItem(this, getResources().getString(
				R.string.item_open), CAM_OPEN_ID, R.drawable.setting_open);

		// Items are added in this order, so open comes before delete in the menu.
		window.addQuickActionItem(open);
		window.addQuickActionItem(delete);

		window.setOnClickQuickActionListener(new QuickAction.OnClickQuickActionListener() {
			public void OnClickQuickAction(int actionId) {
				switch (actionId) {
				// Deletion goes through the handler, which starts a thread that deletes curFile on
				// the camera and then reloads the list.
				case CAM_DELETE_ID:
					handler.sendEmptyMessage(DEL_TFCARD_FILE);
					break;
				case CAM_OPEN_ID:
					Intent i = new Intent(TFCardActivity.this,
							TFCardVideoView.class);
					i.putExtra("position", camPos);
					i.putExtra("tf_file", curFile);
					startActivity(i);
					break;
				}
			}
		});
	}
}
