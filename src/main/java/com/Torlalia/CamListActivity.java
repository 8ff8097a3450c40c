/*
 * Shows the shared camera list below an "add camera" header row, and opens the camera, settings,
 * event or edit screens from a row tap or a per-row quick action menu. Each row is drawn by the
 * inner adapter straight from MyApplication.cameraList, so refreshState only has to fetch off the
 * UI thread and then call notifyDataSetChanged. onResume registers the broadcast receiver and
 * attaches this activity as listener on every camera, and onPause undoes both, so camera messages
 * reach cameraMsg only while the activity is resumed. A camera's connection state decides whether
 * a tap opens a screen or shows why it cannot be reached.
 */
package com.Torlalia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.solbevex.camera.CameraBean;
import com.solbevex.camlib.CamLib;
import com.solbevex.camlib.CamMsgListener;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;
import com.solbevex.view.ActionItem;
import com.solbevex.view.QuickAction;

import java.util.List;
import java.util.Set;

@TargetApi(5)
public class CamListActivity extends InstrumentedActivity implements TagAliasCallback, CamMsgListener {
	ListView camListView;
	ProgressDialog progressView;
	CamListAdapter camListAdapter;
	private View addCamView;
	int scrolledX;
	int scrolledY;
	/**
	 * Action ids shared by the quick action items and connectAction; connectAction builds an
	 * intent only for the open, settings, guard and TF ids.
	 */
	public static final int CAM_EDIT_ID = 20;
	public static final int CAM_DELETE_ID = 21;
	public static final int CAM_OPEN_ID = 22;
	public static final int CAM_SET_ID = 23;
	public static final int CAM_GUARD_ID = 24;
	public static final int CAM_TF_ID = 25;
	/**
	 * Broadcast action and extra keys read by receivedBroadcast.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Static, so it is shared by all instances; set true in onResume and false in onPause.
	 */
	public static boolean isForeground = false;
	QuickAction window;
	MyApplication app;
	/**
	 * Camera whose quick action menu was opened last; the menu callback acts on this one, not on a
	 * captured value.
	 */
	Ipcamera curCam;

	/**
	 * Forwards every received intent to receivedBroadcast; it is registered in onResume and
	 * unregistered in onPause.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			receivedBroadcast(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camlist);
		app = (MyApplication) getApplication();
		initWidget();
		// Sets alias "1" with no tags; the outcome arrives later through gotResult.
		JPushInterface.setAliasAndTags(getApplicationContext(), "1", null, this);
	}

	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// High priority places this receiver ahead of lower-priority receivers for ordered
		// broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		filter.addAction("com.broadcast.state.fresh");
		registerReceiver(mMessageReceiver, filter);
	}

	public void unRegisterReceiver() {
		unregisterReceiver(mMessageReceiver);
	}

	private void receivedBroadcast(Intent i) {
		// Only the message action does anything: it logs the message and, when they are non-empty,
		// the extras.
		if (MESSAGE_RECEIVED_ACTION.equals(i.getAction())) {
			String message = i.getStringExtra(KEY_MESSAGE);
			String extras = i.getStringExtra(KEY_EXTRAS);
			StringBuilder showMsg = new StringBuilder();
			showMsg.append("message : " + message + "\n");
			if (extras != null && extras.length() != 0) {
				showMsg.append(KEY_EXTRAS + " : " + extras + "\n");

			}
			MyLog.p("MessageReceive ----------->" + showMsg.toString());
		} else if ("com.broadcast.state.fresh".equals(i.getAction())) {
		}

	}

	private void initWidget() {
		progressView = new ProgressDialog(this);
		progressView.setMessage("searching ... ");
		// The header is added before setAdapter because older platform versions wrap the adapter
		// at that point and reject later headers.
		addCamView = getLayoutInflater().inflate(R.layout.add_cam_item, null);
		camListView = (ListView) findViewById(R.id.camlist);
		camListView.addHeaderView(addCamView);
		camListAdapter = new CamListAdapter(this);
		// The adapter keeps a reference to the shared list rather than a copy, so changes to
		// cameraList show up after notifyDataSetChanged.
		camListAdapter.setList(MyApplication.cameraList);
		camListView.setAdapter(camListAdapter);
		camListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the "add camera" header
				if (position == 0) {
					Intent i = new Intent(CamListActivity.this, CamAddWaysActivity.class);
					startActivity(i);
					// The transition is applied to the parent activity, so this screen must run
					// embedded in one.
					getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				} else if (MyApplication.cameraList.size() > 0) {
					// The header shifts positions by one: tapping position 2 opens camera index 1.
					connectAction(position - 1, CAM_OPEN_ID);
				}
			}
		});
		camListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll offsets are recorded only once scrolling settles.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrolledX = camListView.getScrollX();
					scrolledY = camListView.getScrollY();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void iconViewDialog(Bitmap b) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View v = LayoutInflater.from(this).inflate(R.layout.icon_view_dialog, null);
		ImageView bitmapView = (ImageView) v.findViewById(R.id.zoom_image_view);
		bitmapView.setImageResource(R.drawable.bottom_more);
		builder.setView(v);
		builder.show();
	}

	/**
	 * Builds the reason a camera cannot be opened from its status and its error code.
	 */
	private void connectFailDialog(Ipcamera cam) {
		int status = cam.camera_status;
		int error = cam.error;
		String sStatus = "";
		switch (status) {
			case Ipcamera.STOP:
				// The error is negated to index the array, so it must be zero or negative and
				// within the array size; error -2 picks entry 2.
				sStatus = getString(R.string.connecting_fail_tip) + getResources().getStringArray(R.array.errors)[-error];
				break;
			case Ipcamera.P2P_CONFAIL:
				// Same negation as above, but against the p2p error array.
				sStatus = getString(R.string.p2p_connecting_fail_tip) + getResources().getStringArray(R.array.p2perrors)[-error];
				break;
			case Ipcamera.REQUESTING:
				sStatus = getString(R.string.connecting_status);
				break;
			case Ipcamera.VERIFYING:
				sStatus = getString(R.string.verifying_status);
				break;
			case Ipcamera.CONFAIL:
				sStatus = getString(R.string.connecting_fail_tip) + getResources().getStringArray(R.array.errors)[-error];
				break;
			case Ipcamera.P2P_CONNECTING:
				sStatus = getString(R.string.p2pconnecting_status);
				break;
			// Any other status, such as CONNECTED, leaves the text empty.
			default:
				break;
		}
		// Only a STOP failure with ERROR_DEVICE_BAD_AUTH offers a dialog that leads to the edit
		// screen, appending the hint to change user and password; every other status is shown as a
		// long toast.
		if (status == Ipcamera.STOP && error == Ipcamera.ERROR_DEVICE_BAD_AUTH) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.connecting_status_title));
			sStatus += "\n" + getString(R.string.modify_user_pwd_text);
			builder.setMessage(sStatus);
			builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					editCam(cam);
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			builder.show();
		} else {
			CamUtils.showLongToast(this, sStatus);
		}
	}

	/**
	 * pos is an index into cameraList, not a ListView position. Any status other than CONNECTED
	 * shows the failure reason instead of navigating.
	 */
	private void connectAction(int pos, int intent) {

		Ipcamera cam = MyApplication.cameraList.get(pos);
		if (cam.camera_status != Ipcamera.CONNECTED) {
			connectFailDialog(cam);
		} else {
			Intent i = null;
			if (intent == CAM_SET_ID || intent == CAM_GUARD_ID) {
				i = new Intent(CamListActivity.this, MyWebView.class);
				// Settings and guard both open MyWebView and are told apart by the "intent" extra.
				i.putExtra("intent", intent);
			} else if (intent == CAM_OPEN_ID) {
				i = new Intent(CamListActivity.this, MeixinVideo.class);
			} else if (intent == CAM_TF_ID) {
				i = new Intent(CamListActivity.this, TFCardActivity.class);
			}
			// Each target screen receives the camera's list index under "position".
			i.putExtra("position", pos);
			startActivity(i);
			getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	/**
	 * Can be called from any thread, since all UI work is posted with runOnUiThread. The progress
	 * dialog appears only when a session id exists, but dismissing it and redrawing always happen.
	 */
	protected void refreshState() {
		if (MainActivity.mSid != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressView.show();
				}
			});
		}
		new Thread() {
			// This is a field of the anonymous thread so the posted Runnable can read it after the
			// fetch.
			List<CameraBean> camTemList = null;

			@Override
			public void run() {
				if (MainActivity.mSid != null)
					camTemList = CgiNetUtils.getCamList(MainActivity.mSid);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (camTemList != null) {
						}
						progressView.dismiss();
						// Redraws the rows from cameraList's current contents, which picks up
						// status changes made on the camera objects.
						camListAdapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	/**
	 * The popup is rebuilt on every open so the Events item follows the camera's current
	 * disk_status: it is shown when the status is above 0 or exactly -2.
	 */
	private void initQuickAction(Ipcamera cam) {
		window = new QuickAction(this);
		ActionItem delete = new ActionItem(this, getResources().getString(R.string.item_delete), CAM_DELETE_ID, R.drawable.setting_delete);
		ActionItem manage = new ActionItem(this, getResources().getString(R.string.item_edit), CAM_EDIT_ID, R.drawable.setting_pencil);
		ActionItem set = new ActionItem(this, getResources().getString(R.string.item_advance_set), CAM_SET_ID, R.drawable.setting_manage);
		if (cam.disk_status > 0 || cam.disk_status==-2) {
			ActionItem open = new ActionItem(this, "Events", CAM_TF_ID, R.drawable.setting_tf);
			window.addQuickActionItem(open);
		}
		window.addQuickActionItem(set);
		window.addQuickActionItem(manage);
		window.addQuickActionItem(delete);
		window.setOnClickQuickActionListener(new QuickAction.OnClickQuickActionListener() {
			public void OnClickQuickAction(int actionId) {
				// Each action looks up curCam's index at click time, so it stays correct after
				// earlier deletions have shifted the list.
				int pos;
				switch (actionId) {
					case CAM_EDIT_ID:
						editCam(curCam);
						break;
					case CAM_DELETE_ID:
						app.delCam(curCam);
						// The refresh makes the deleted row disappear.
						refreshState();
						break;
					case CAM_OPEN_ID:
						pos = MyApplication.cameraList.indexOf(curCam);
						connectAction(pos, CAM_OPEN_ID);
						break;
					case CAM_SET_ID:
						pos = MyApplication.cameraList.indexOf(curCam);
						connectAction(pos, CAM_SET_ID);
						break;
					case CAM_GUARD_ID:
						pos = MyApplication.cameraList.indexOf(curCam);
						connectAction(pos, CAM_GUARD_ID);
						break;
					case CAM_TF_ID:
						pos = MyApplication.cameraList.indexOf(curCam);
						connectAction(pos, CAM_TF_ID);
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * The edit screen receives the camera's current list index under "position"; indexOf gives -1
	 * if the camera is no longer listed.
	 */
	private void editCam(Ipcamera cam) {
		int pos = MyApplication.cameraList.indexOf(cam);
		Intent i = new Intent(CamListActivity.this, CamEditActivity.class);
		i.putExtra("position", pos);
		startActivity(i);
	}

	void test(Ipcamera cam) {
		System.out.println("setcamera ");
		int re = CamLib.setCamNet(cam.id, cam.user, cam.pwd, (byte) 1, (byte) 0, "192.168.0.112", 81, "255.255.255.0", "192.168.0.1", "8.8.8.8", "4.4.4.4", 10);
		System.out.println("setcamera  OK re= " + re);
	}

	/**
	 * Adapter with one row per camera in the shared list; the ListView adds the header row itself.
	 */
	private class CamListAdapter extends BaseAdapter {
		private List<Ipcamera> list;
		private LayoutInflater mInflater;

		public void setList(List<Ipcamera> list) {
			this.list = list;
		}

		public CamListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A list that was never set counts as empty.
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
			final Ipcamera cam = list.get(position);

			ViewHolder holder = null;
			// View holder pattern: each freshly inflated row looks up its children once and stores
			// them in its tag for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.camera_list_item1, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.camlist_item_img);
				holder.title = (TextView) convertView.findViewById(R.id.camlist_item_name);
				holder.info = (TextView) convertView.findViewById(R.id.camlist_item_info);
				holder.camStatus = (ImageView) convertView.findViewById(R.id.camlist_camera_status);
				holder.alarmStatus = (ImageView) convertView.findViewById(R.id.camlist_alarm_status);
				holder.diskStatus = (ImageView) convertView.findViewById(R.id.camlist_disk_status);
				holder.wifiStatus = (ImageView) convertView.findViewById(R.id.camlist_wifi_status);
				holder.diskInfo = (TextView) convertView.findViewById(R.id.camlist_disk_info);
				holder.eventLayout = (FrameLayout) convertView.findViewById(R.id.camlist_item_more);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows keep their previous visibility and images, so every branch below sets
			// its views explicitly.
			if (holder != null) {
				holder.title.setText(cam.alias);
				holder.info.setText(cam.id);
				int statusSrcId;
				// Requesting, verifying and P2P connecting count as still connecting, and STOP with
				// no error as plainly offline; any other combination is drawn as failed.
				if (cam.camera_status == Ipcamera.REQUESTING || cam.camera_status == Ipcamera.VERIFYING
						|| cam.camera_status == Ipcamera.P2P_CONNECTING) {
					statusSrcId = R.drawable.camera_connecting;
				} else if (cam.camera_status == Ipcamera.CONNECTED) {
					statusSrcId = R.drawable.camera_online;
				} else if (cam.camera_status == Ipcamera.STOP && cam.error == Ipcamera.ERROR_OK) {
					statusSrcId = R.drawable.camera_offline;
				} else {
					statusSrcId = R.drawable.camera_failed;
				}
				// An offline camera shows no status icon at all.
				if (statusSrcId == R.drawable.camera_offline) {
					holder.camStatus.setVisibility(View.GONE);
				} else {
					if (holder.camStatus.getVisibility() != View.VISIBLE)
						holder.camStatus.setVisibility(View.VISIBLE);
					holder.camStatus.setImageResource(statusSrcId);
				}
				if (cam.alarm_status == Ipcamera.ALARM_NONE) {
					holder.alarmStatus.setVisibility(View.GONE);
				} else {
					holder.alarmStatus.setVisibility(View.VISIBLE);
				}
				// A status of zero or more hides the disk warning icon, and the free/total text
				// appears only when both status and capacity are positive; a negative status shows
				// the icon instead.
				if (cam.disk_status >= 0) {
					holder.diskStatus.setVisibility(View.GONE);
					if(cam.disk_status>0 && cam.disk_capability>0){
						holder.diskInfo.setVisibility(View.VISIBLE);
						holder.diskInfo.setText(getDiskInfo(cam.disk_status, cam.disk_capability));
					}
					else{
						holder.diskInfo.setVisibility(View.GONE);
					}
					
				} else {
					holder.diskStatus.setVisibility(View.VISIBLE);
					holder.diskInfo.setVisibility(View.GONE);

				}
				// Level 0 hides the icon; otherwise the thresholds apply, so 45 shows wifi_50 and
				// 80 shows wifi_100.
				if (cam.wifi_signal_level == 0) {
					holder.wifiStatus.setVisibility(View.GONE);
				} else {
					if (cam.wifi_signal_level < 30) {
						holder.wifiStatus.setImageResource(R.drawable.wifi_30);
						holder.wifiStatus.setVisibility(View.VISIBLE);
					} else if (cam.wifi_signal_level < 50) {
						holder.wifiStatus.setImageResource(R.drawable.wifi_50);
						holder.wifiStatus.setVisibility(View.VISIBLE);
					} else if (cam.wifi_signal_level < 80) {
						holder.wifiStatus.setImageResource(R.drawable.wifi_80);
						holder.wifiStatus.setVisibility(View.VISIBLE);
					} else {
						holder.wifiStatus.setImageResource(R.drawable.wifi_100);
						holder.wifiStatus.setVisibility(View.VISIBLE);
					}
				}
				Bitmap b = CamUtils.getIconPicture(cam.id);
				if (b != null) {
					holder.img.setImageBitmap(b);
				} else {
					holder.img.setImageResource(R.drawable.camera_default);
				}

				// The listener is reset on every bind so a recycled row acts on the camera it now
				// shows. curCam is set before the user can pick an action.
				holder.eventLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initQuickAction(cam);
						window.show(v);
						curCam = cam;
					}
				});
			}
			return convertView;
		}

		public final class ViewHolder {
			public ImageView img;
			public TextView title;
			public TextView info;
			public ImageView camStatus;
			public ImageView alarmStatus;
			public ImageView diskStatus;
			public ImageView wifiStatus;
			public TextView diskInfo;
			public FrameLayout eventLayout;
		}
	}

	@Override
	protected void onResume() {
		isForeground = true;
		// The receiver and camera listeners are paired with their removal in onPause, so each
		// registration is undone exactly once.
		registerReceiver();
		super.onResume();
		// The list is refreshed on every return so changes made on other screens show up.
		refreshState();
		attachListeners();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		unregisterReceiver(mMessageReceiver);
		detachListeners();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * disk_usage is treated as the used percentage, and capacity as 1024ths of the "G" unit shown.
	 * For 25 and 2048: total 2.0, free 0.75 × 2.0 = 1.5, giving "1.5G/2.0G".
	 */
	private String getDiskInfo(int disk_usage, int disk_capability) {
		double total = (disk_capability / 1024.0);
		double free = (100 - disk_usage) * 0.01 * total;
		return String.format("%.1f", free) + "G/" + String.format("%.1f", total) + "G";
	}

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {

		String logs ;
		switch (code) {
		case 0:
			logs = "Set tag and alias success, alias = " + alias + "; tags = " + tags;
			Log.i("gotresult", logs);
			break;
		default:
			logs = "Failed with errorCode = " + code + " " + alias + "; tags = " + tags;
			Log.e("gotresult", logs);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Only cameras present in the list at resume time are attached.
	 */
	private void attachListeners() {
		for (Ipcamera cam : MyApplication.cameraList) {
			cam.attachListener(this);
		}
	}

	private void detachListeners() {
		for (Ipcamera cam : MyApplication.cameraList) {
			cam.detachListener();
		}
	}

	@Override
	public void cameraMsg(Message content) {
		// Status and monitored-status messages from any attached camera trigger a full refresh;
		// other codes are ignored.
		switch (content.what) {
			case Ipcamera.CAMERA_STATUS_CHANGED:
			case Ipcamera.MONITORED_STATUS_CHANGED:
				refreshState();
				break;
		}
	}
}
