/*
 * Wraps one network camera as a state holder around the static CamLib calls: request methods check
 * the status fields, then pass the stored uid handle to CamLib and return its code or an ERROR_*
 * value. Results come back through the *Callback methods, which update the status fields and
 * forward each event to the attached CamMsgListener as an android.os.Message. startConnect must
 * run first, since it creates the uid handle that every later call uses, and stopConnect deletes
 * it. Live and recorded audio play through AudioThread, fed by audioDataCallback, while
 * SpeakThread records the microphone and sends it with CamLib.speak. Decoded frames become Bitmaps
 * on the attached MySurfaceView3, and snapShot saves the next frame to a file.
 */
package com.solbevex.camlib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Message;

import com.Torlalia.MyApplication;
import com.solbevex.log.MyLog;
import com.solbevex.notification.NSNotificationCenter;
import com.solbevex.utils.CamUtils;
import com.solbevex.view.MySurfaceView3;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

@SuppressLint({ "InlinedApi", "NewApi" })
public class Ipcamera {
	// Model
	public int model; // 设备型号
	public int mode;

	// Camera initialize config
	public String id = ""; // IPCamera的id(ID/UID)
	public String alias = ""; // 设备别名
	public String host = ""; // IPCamera的lan地址
	public int port = 0; // IPCamera的lan端口
	public int ssl = 0; // IPCamera是否安全连接
	public String user = ""; // IPCamera用户帐号
	public String pwd = ""; // IPCamera用户密码
	public String key = null; // IPCamera的传输密钥
	public byte reconnectable;
	public int recon_interval;
	public String ddns_host = ""; // IPCamera的ddns ip
	public int ddns_port; // IPCamera的ddns 端口
	// Handle returned by CamLib.newCamera in startConnect and passed to every CamLib call; a new
	// handle is made on each connect.
	public int uid;
	// Set from the error argument of cameraStatusChangedCallback when the status becomes
	// CONNECTED, and reset to 0 otherwise.
	public int group;

	public int lan_status; // IPCamera网络状况
	public int internet_mode; // IPCamera的上网方式
	public int stream; // 视频流格式
	// Updated by setAudioBuffer before the library call, so it holds the last requested value
	// whatever CamLib returns.
	public int buffer_time = 100; // 缓存时间，单位ms
	public int video_speed = 15; // 视频帧率，默认为15帧

	// Query information
	public CamParaments params; // 配置参数
	// Both params and props are set to null on each connect, so the first get...ResultCallback
	// after that parses the reply into them instead of forwarding it.
	public CamProperties props; // 设备属性参数
	public CamSearchedInfo wifi_info; // WIFI搜索参数

	// Camera status
	public int camera_status; // IPCamera连接状态
	// Video, audio, speak, record and play_record status use the CAMERA STATUS values:
	// DISCONNECTED (0) when idle and PLAYING (2) when running.
	public int video_status; // 视频连接状态
	public int audio_status; // 监听状态
	public int speak_status; // 对讲状态
	public int record_status; // 录像状态
	public int alarm_status; // 报警消息
	public int play_record_status; // 录像播放状态
	public int disk_status; // SD卡状态
	public int disk_capability; // SD卡容量
	public int wifi_signal_level; // Wifi信号强度
	public int temperature; // 温度
	// Holds ERROR_OK after a positive error report, or else the raw value passed to
	// cameraStatusChangedCallback.
	public int error;

	/******************************************** ERROR ********************************************************/
	public static final int ERROR_UNKNOWN = -1;
	// All failures are negative; callbacks treat any positive error argument as success.
	public static final int ERROR_OK = 0;
	public static final int ERROR_NO_IMPLEMENT = -2;
	public static final int ERROR_INTERNAL = -3;
	public static final int ERROR_BLOCKED = -4;
	public static final int ERROR_OUT_OF_RANGE = -5;
	public static final int ERROR_BAD_PARAM = -6;
	public static final int ERROR_BAD_STATUS = -7;
	public static final int ERROR_BAD_ID = -8;
	public static final int ERROR_BAD_PACKET = -9;
	public static final int ERROR_CONN_ABORTED = -10;
	public static final int ERROR_CONN_CLOSED = -11;
	public static final int ERROR_CONN_FAILED = -12;
	public static final int ERROR_CONN_TIMEOUT = -13;
	public static final int ERROR_DEVICE_BAD_AUTH = -14;
	public static final int ERROR_DEVICE_TOO_MANY_SESSIONS = -15;
	public static final int ERROR_DEVICE_INTERNAL = -16;
	public static final int ERROR_DEVICE_BAD_PARAM = -17;
	public static final int ERROR_DEVICE_FORBIDDEN = -18;
	public static final int ERROR_DEVICE_OPERATION_FAIL = -19;
	public static final int ERROR_DEVICE_BAD_STATUS = -20;
	public static final int ERROR_DEVICE_UNKNOWN = -21;
	public static final int ERROR_REQ_TIMEOUT = -22;
	public static final int ERROR_DOUBLE_REQUEST = -23;

	/******************************************** DISK STATUS ****************************************************/
	public static final int DISK_ERROR = -1;
	public static final int DISK_NORMAL = 0;

	/******************************************** REFLECT ********************************************************/
	public static final int SET_CAMERA_NET = 201;
	public static final int CAMERAS_SEARCH = 200;
	public static final String SEARCHING_EVENT = "searched event";
	public static final int DISK_SPACE_WARNING = 202;
	public static final int RECORD_COMPLETED = 203;

	/******************************************** ALARM TYPE *****************************************************/
	public static final int ALARM_NONE = 0;
	public static final int ALARM_DETECT = 1; // 移动报警
	public static final int ALARM_TRIGGER = 2;// 传感器报警
	public static final int ALARM_SOUND = 3; // 声音报警

	/******************************************** CAMERA STATUS **************************************************/
	public static final int STOP = 0; // 停止状态
	// Connection states reported by cameraStatusChangedCallback; STOP means no handle is connected
	// and is the only state that startConnect accepts.
	public static final int REQUESTING = 1; // 链接中
	public static final int VERIFYING = 2;// 验证中
	// PLAYING and VERIFYING share the value 2, so a camera_status of 2 matches both names.
	public static final int PLAYING = 2; // 播放视频中
	public static final int CONNECTED = 3; // 已连接上
	public static final int CONFAIL = 6; // 连接失败

	/******************************************** VIDEO STATUS **************************************************/
	public static final int DISCONNECTED = 0; // 视频断开链接
	// DISCONNECTED and CONNECTING share values with STOP and REQUESTING, so the two sets can be
	// compared with each other.
	public static final int CONNECTING = 1; // 视频链接中

	public static final int P2P_CONNECTING = 4; // P2P穿透中
	public static final int P2P_CONFAIL = 5; // P2P穿透失败

	/******************************************** NET STATUS *****************************************************/
	public static final int NET_NONE = 0; // 未链接
	public static final int NET_LAN = 1; // 内网
	public static final int NET_P2P = 2; // P2P穿透
	public static final int NET_DDNS = 3;// DDNS连接

	/******************************************** MONITOR ACTION **************************************************/
	public static final int VIDEO_PERMISSION = 1;
	// Each value is a separate bit (1, 8, 16, 32), so the permissions can be combined with a
	// bitwise OR.
	public static final int AUDIO_PERMISSION = 8;
	public static final int SPEAK_PERMISSION = 16;
	public static final int CONTROL_PERMISSION = 32;

	public MySurfaceView3 surface;
	// Allows one PTZ request in flight; ptzControl clears it and only ptzControlResultCallback
	// sets it again.
	private boolean ptz_control_ok = true;
	// Last source frame size seen by videoDataCallback, reported as the video size in camera
	// statistics.
	private int srcWidth;
	private int srcHeight;

	// audio
	private AudioThread audioThread = null;

	// speak
	private SpeakThread speakThread = null;

	// picture record
	private boolean isSnapshoting = false;

	// frame
	private int videoFrames = 0;

	public Ipcamera() {
	}

	// Stores the connection settings only; nothing connects until startConnect is called.
	public Ipcamera(int model, int mode, String id, String alias, String host, int port, int ssl, String user,
			String pwd, String key) {
		super();
		this.model = model;
		this.mode = mode;
		this.id = id;
		this.alias = alias;
		this.host = host;
		this.port = port;
		this.ssl = ssl;
		this.user = user;
		this.pwd = pwd;
		this.key = key;
	}

	@Override
	public String toString() {
		// Some fields are joined with no label between them, so id follows mode directly and pwd
		// follows user.
		return "Ipcamera [model=" + model + ", mode=" + mode + "" + id + ", alias=" + alias + ", host=" + host
				+ ", port=" + port + ", ssl=" + ssl + ", user=" + user + "" + pwd + ", key=" + key + ", reconnectable="
				+ reconnectable + ", recon_interval=" + recon_interval + "" + ddns_host + "" + ddns_port + ", uid="
				+ uid + ", group=" + group + ", lan_status=" + lan_status + ", internet_mode=" + internet_mode
				+ ", stream=" + stream + ", buffer_time=" + buffer_time + ", video_speed=" + video_speed + ", params="
				+ params + ", props=" + props + ", wifi_info=" + wifi_info + ", camera_status=" + camera_status
				+ ", video_status=" + video_status + ", audio_status=" + audio_status + ", speak_status=" + speak_status
				+ ", record_status=" + record_status + ", alarm_status=" + alarm_status + "]";
	}

	// Locks the current listener object while replacing it; when no listener is set, the new one
	// is assigned without a lock.
	public void attachListener(CamMsgListener msgListener) {
		if (this.listener != null) {
			synchronized (this.listener) {
				this.listener = msgListener;
			}
		} else {
			this.listener = msgListener;
		}
	}

	// Clearing the field makes every msgSend overload skip delivery until a listener is attached
	// again.
	public void detachListener() {
		if (this.listener != null) {
			synchronized (this.listener) {
				this.listener = null;
			}
		}
	}

	// Same pattern as attachListener: the old view, if any, is the lock object held during the
	// swap.
	public void attachSurfaceView(MySurfaceView3 view) {
		if (this.surface != null) {
			synchronized (this.surface) {
				this.surface = view;
			}
		} else {
			this.surface = view;
		}
	}

	public void detachSurfaceView() {
		if (this.surface != null) {
			// The last frame shown, if the view has one, is saved as the camera's icon under its
			// id before the view is released.
			Bitmap b = this.surface.getBitmap();
			if (b != null) {
				CamUtils.saveIconPicture(b, this.id);
			}

			synchronized (this.surface) {
				this.surface = null;
			}
		}
	}

	// Rejected unless camera_status is STOP. The method does not change camera_status itself; the
	// new state arrives through cameraStatusChangedCallback.
	public int startConnect(boolean reconnectable, int reconnectInterval) {
		if (camera_status != STOP) {
			return ERROR_BAD_STATUS;
		}
		MyLog.p("start connecting------");
		// A new library handle is created here, so stopConnect must delete it before the next
		// connect.
		this.uid = CamLib.newCamera(this);

		// The LAN route from lan_status, host and port is registered before connectCamera so the
		// connect can use it.
		CamLib.setCamLan(this.uid, lan_status, this.host, this.port);
		// The boolean is passed as 1 or 0; the reconnectable and recon_interval fields are not
		// read here.
		return CamLib.connectCamera(this.uid, (reconnectable) ? 1 : 0, reconnectInterval);
	}

	public int setCamLan(int lan, String host, int port) {
		return CamLib.setCamLan(this.uid, lan, host, port);
	}

	// Disconnects, resets the monitored values, reports STOP to the listener, then deletes the
	// handle and returns the result of that delete.
	public int stopConnect() {
		if (this.camera_status == STOP) {
			return ERROR_BAD_STATUS;
		}

		CamLib.disconnectCamera(this.uid);

		this.alarm_status = ALARM_NONE;
		this.error = ERROR_OK;

		this.group = 0;
		this.temperature = 0;
		this.disk_status = DISK_NORMAL;
		this.disk_capability = 0;
		this.wifi_signal_level = 0;

		// Set locally before notifying, so a listener that reads camera_status during the message
		// already sees STOP.
		this.camera_status = STOP;
		msgSend(CAMERA_STATUS_CHANGED, STOP);

		return CamLib.deleteCamera(this.uid);
	}

	// Needs a connected camera with video idle; video_status changes only when
	// videoStatusChangedCallback reports the new state.
	public int playVideo(int stream) {
		if (this.camera_status != CONNECTED || this.video_status != DISCONNECTED) {
			return ERROR_BAD_STATUS;
		}

		return CamLib.playVideo(this.uid, stream);
	}

	public int stopVideo() {
		if (this.camera_status != CONNECTED || this.video_status == DISCONNECTED) {
			return ERROR_BAD_STATUS;
		}

		// Marked idle before the library call, so a second stopVideo returns ERROR_BAD_STATUS
		// without waiting for the callback.
		this.video_status = DISCONNECTED;
		return CamLib.stopVideo(this.uid);
	}

	// Accepted only while video is playing.
	public int alterResolution(int width, int height) {
		if ((this.camera_status != CONNECTED) || (this.video_status != PLAYING)) {
			return ERROR_BAD_STATUS;
		}

		return CamLib.alterResolution(this.uid, width, height);
	}

	// Recording needs live video; record_status becomes PLAYING only when recordResultCallback
	// reports a positive result.
	public int startRecord(int id, int format, String path) {
		if ((this.video_status != PLAYING) || (this.record_status != DISCONNECTED)) {
			return ERROR_BAD_STATUS;
		}

		return CamLib.startRecord(this.uid, id, format, path);
	}

	// Like stopVideo, the status is cleared before the library call.
	public int stopRecord(int id) {
		if ((this.video_status != PLAYING) || (this.record_status == DISCONNECTED)) {
			return ERROR_BAD_STATUS;
		}

		this.record_status = DISCONNECTED;
		return CamLib.stopRecord(this.uid, id);
	}

	// Checks only audio_status, not camera_status; AudioThread is started later by
	// audioStatusChangedCallback when PLAYING is reported.
	public int playAudio(int buffer_ms) {
		if (this.audio_status != DISCONNECTED) {
			return ERROR_BAD_STATUS;
		}

		return CamLib.playAudio(this.uid, buffer_ms);
	}

	public int setAudioBuffer(int buffer_ms) {
		if (this.camera_status != CONNECTED) {
			return ERROR_BAD_STATUS;
		}

		this.buffer_time = buffer_ms;
		return CamLib.setAudioBuffer(this.uid, buffer_ms);
	}

	public int stopAudio() {
		if ((this.camera_status != CONNECTED) || (this.audio_status == DISCONNECTED)) {
			return ERROR_BAD_STATUS;
		}

		this.audio_status = DISCONNECTED;
		return CamLib.stopAudio(this.uid);
	}

	// SpeakThread is created in speakStatusChangedCallback once PLAYING is reported, not here.
	public int startSpeak(int buffer_ms) {
		if ((this.camera_status != CONNECTED) || (this.speak_status != DISCONNECTED)) {
			return ERROR_BAD_STATUS;
		}

		return CamLib.startSpeak(this.uid, buffer_ms);
	}

	public int stopSpeak() {
		if ((this.camera_status != CONNECTED) || (this.speak_status == DISCONNECTED)) {
			return ERROR_BAD_STATUS;
		}

		// Cleared before the library call; the capture thread stops when the DISCONNECTED callback
		// arrives.
		this.speak_status = DISCONNECTED;
		return CamLib.stopSpeak(this.uid);
	}

	// The parameter, property and status requests need a connected camera; their replies come back
	// through the matching result callbacks.
	public int setParams(byte[] con, int len) {
		if (this.camera_status != CONNECTED) {
			return ERROR_BAD_STATUS;
		}

		return CamLib.setParams(this.uid, con, len);
	}

	public int getParams(byte[] con, int len) {
		if (this.camera_status != CONNECTED) {
			return ERROR_BAD_STATUS;
		}

		return CamLib.getParams(this.uid, con, len);
	}

	public int getProperties(byte[] con, int len) {
		if (this.camera_status != CONNECTED) {
			return ERROR_BAD_STATUS;
		}

		return CamLib.getProperties(this.uid, con, len);
	}

	public int monitorStatus(byte[] con, int len) {
		if (this.camera_status != CONNECTED) {
			return ERROR_BAD_STATUS;
		}

		return CamLib.monitorStatus(this.uid, con, len);
	}

	public int snapShot() {

		// Live video or recording playback must be running so that frames keep arriving for
		// videoDataCallback to save.
		if (this.camera_status != CONNECTED || (this.video_status != PLAYING && this.play_record_status != PLAYING)) {
			return ERROR_BAD_STATUS;
		}

		// the next decoded frame is saved as a picture
		isSnapshoting = true;

		// ERROR_OK only means the request was queued; the file is written when the next frame
		// reaches videoDataCallback with a surface attached.
		return ERROR_OK;
	}

	public int ptzControl(int cmd, int para) {
		if (this.camera_status != CONNECTED || this.ptz_control_ok == false) {
			return ERROR_BAD_STATUS;
		}

		// Cleared before the call, so a second PTZ command returns ERROR_BAD_STATUS until
		// ptzControlResultCallback runs.
		this.ptz_control_ok = false;
		return CamLib.ptzControl(this.uid, cmd, para);
	}

	public int openSerial() {
		if (this.camera_status != CONNECTED) {
			return ERROR_BAD_STATUS;
		}

		return CamLib.openSerial(this.uid);
	}

	public int closeSerial() {
		if (this.camera_status != CONNECTED) {
			return ERROR_BAD_STATUS;
		}

		return CamLib.closeSerial(this.uid);
	}

	public int serialWrite(byte[] con, int len) {

		if (this.camera_status != CONNECTED) {
			return ERROR_BAD_STATUS;
		}

		return CamLib.serialWriteData(this.uid, con, len);
	}

	public int serialRead() {
		if (this.camera_status != CONNECTED) {
			return ERROR_BAD_STATUS;
		}

		return CamLib.serialReadData(this.uid);
	}

	// Accepted only while video is playing.
	public int setVideoPerformange(int talk, int notalk) {
		if (this.camera_status != CONNECTED || this.video_status != PLAYING) {
			return ERROR_BAD_STATUS;
		}

		return CamLib.setVideoPerformange(this.uid, talk, notalk);
	}

	// ---------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------
	public static final int CAMERA_STATUS_CHANGED = 0; // 相机链接状态发生变化
	// These values go into Message.what; arg1 and arg2 carry the status and error, or the length,
	// depending on which msgSend overload is used.
	public static final int VIDEO_STATUS_CHANGED = 1; // 视频状态发生变化
	public static final int AUDIO_STATUS_CHANGED = 2; // 耳麦监听状态发生变化
	public static final int SPEAK_STATUS_CHANGED = 3; // 对讲状态发生变化

	public static final int VIDEO_DATA = 4; // 视频数据

	public static final int AUDIO_DATA = 5; // 音频数据

	public static final int CLIENT_VIDEO_STATISTIC = 6; // 本地视频统计

	public static final int RECORD_STATUS_CHANGE = 7; // 录像状态发生变化
	public static final int PLAY_RECORD_STATUS_CHANGE = 8; // 播放录像状态发生变化
	public static final int P2P_CONNECT_STATUS_CHANGED = 9; // 获取p2p的状态

	// Sent by monitoredStatusChangedCallback with the current alarm_status as arg1, whichever key
	// changed.
	public static final int MONITORED_STATUS_CHANGED = 100;

	public static final int CAMERA_STATISTIC = 101;
	public static final int SET_PARAMETERS_RESULT = 102;
	public static final int GET_PARAMETERS_RESULT = 103;
	public static final int GET_PROPERTIES_RESULT = 104;
	public static final int MONITORED_STATUS_RESULT = 105;
	public static final int PTZ_CONTROL_RESULT = 106;

	// Plays 8000 Hz mono 16-bit PCM chunks queued by audioDataCallback. init must succeed before
	// start, because run uses the track that init creates.
	class AudioThread extends Thread {
		/**
		 * A fair bounded queue of 20 chunks; audioDataCallback waits at most 1 ms, and a chunk is
		 * dropped when the queue is full.
		 */
		ArrayBlockingQueue<byte[]> audioData = new ArrayBlockingQueue<byte[]>(20, true);
		private AudioTrack track;
		private boolean isPlaying = false;
		/**
		 * Poll timeout, so the loop sees isPlaying go false within about 20 ms even when no data
		 * arrives.
		 */
		private final int TIMEOUT = 20; // 20ms
		private final int SAMPLERATE = 8000;

		/**
		 * Returns false when the AudioTrack cannot be created or started; callers then drop the
		 * thread without starting it.
		 */
		public boolean init() {
			try {
				// The track buffer is the platform minimum for this format, which keeps playback
				// latency low.
				int bufsize = AudioTrack.getMinBufferSize(SAMPLERATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);

				track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLERATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufsize, AudioTrack.MODE_STREAM);

				track.play();

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			// Set only after play succeeded, so run keeps looping only when a working track
			// exists.
			isPlaying = true;
			return true;
		}

		/**
		 * Empties pending chunks and ends the loop; the track itself is stopped and released by
		 * run once the loop exits.
		 */
		public void deinit() {
			audioData.clear();
			isPlaying = false;
		}

		@Override
		public void run() {
			// A null poll result, after a timeout or an interrupt, just loops again.
			while (isPlaying) {
				byte[] data = null;
				try {
					// The blocking poll waits at most TIMEOUT ms.
					data = audioData.poll(TIMEOUT, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (data != null) {
					track.write(data, 0, data.length);
				}
			}

			// Cleanup runs on this thread, so callers join it to be sure the track is released.
			track.stop();
			track.release();
			track = null;
		}
	};

	// Records microphone PCM and sends it to the camera with CamLib.speak using the outer uid. As
	// with AudioThread, init must succeed before start.
	class SpeakThread extends Thread {
		private AudioRecord audioRecord = null;
		/**
		 * Size of each chunk sent; the whole array is passed to CamLib.speak whatever count read
		 * returns.
		 */
		private byte[] buffer;
		public boolean isCapturing = false;

		@Override
		public void run() {
			// Recording starts on this thread, and the loop runs until deinit clears isCapturing.
			audioRecord.startRecording();
			while (isCapturing) {
				// Blocks until the buffer is filled, which gives the send rhythm: 640 bytes is 320
				// samples, or 40 ms at 8000 Hz.
				audioRecord.read(buffer, 0, buffer.length);
				CamLib.speak(uid, buffer);
			}

			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}

		public void deinit() {
			isCapturing = false;
		}

		/**
		 * Builds the AudioRecord at 8000 Hz mono 16-bit and returns false when construction
		 * throws.
		 */
		public boolean init() {

			int frequency = 8000;
			int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
			int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

			try {
				buffer = new byte[640];
				// Twice the platform minimum, giving headroom when a read is late.
				int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding) * 2;

				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration,
						audioEncoding, bufferSize);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			isCapturing = true;
			return true;
		}
	}

	// Applies a connection state change. On CONNECTED it stores the error argument as group and
	// asks for properties, parameters and monitored status; on any other state it resets the
	// monitored values. It then records the error and notifies the listener.
	public void cameraStatusChangedCallback(int status, int error) {
		System.out.println("cameraStatusChangedCallback is " + status + "error is " + error + "host & port=" + host
				+ port);
		// Must be assigned before the requests below, because each of them returns
		// ERROR_BAD_STATUS unless camera_status is CONNECTED.
		this.camera_status = status;
		if (this.camera_status == CONNECTED) {
			// On a successful connect the error argument carries a value that is stored in group.
			this.group = error;
			// Nulling these makes the next parameter and property replies be parsed into new
			// objects rather than forwarded.
			this.params = null;
			this.props = null;
			// Null buffers with length 0 are passed; the data comes back later through
			// getPropsResultCallback and getParamsResultCallback.
			getProperties(null, 0);
			getParams(null, 0);
			// An empty request body; its result arrives in monitorStatusResultCallback.
			String s = "";
			monitorStatus(s.getBytes(), s.length());
		} else {
			this.group = 0;
			this.alarm_status = ALARM_NONE;
			this.disk_status = DISK_NORMAL;
			this.disk_capability = 0;
			this.wifi_signal_level = 0;
			this.temperature = 0;
		}
		// For example, error 5 is stored as ERROR_OK (0) and error -12 as ERROR_CONN_FAILED.
		this.error = (error > 0) ? ERROR_OK : error;
		msgSend(CAMERA_STATUS_CHANGED, status, error);
	}

	// The listener is notified before video_status is updated, so it still sees the old value
	// while handling the message.
	public void videoStatusChangedCallback(int status, int error) {
		System.out.println("videoStatusChangedCallback is " + status + "error is " + error);
		// arg1 is the new status and arg2 the error code.
		msgSend(VIDEO_STATUS_CHANGED, status, error);
		this.video_status = status;
	}

	// Notifies the listener, records the status, then stops and joins AudioThread on DISCONNECTED
	// or creates and starts one on PLAYING.
	public void audioStatusChangedCallback(int status, int error) {
		System.out.println("audioStatusChangedCallback is " + status + "error is " + error);
		msgSend(AUDIO_STATUS_CHANGED, status, error);
		this.audio_status = status;

		// join blocks this callback until the thread has released its AudioTrack, at most about
		// one poll timeout plus one write.
		if (status == DISCONNECTED) {
			if (this.audioThread != null) {
				this.audioThread.deinit();

				try {
					this.audioThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				this.audioThread = null;
			}
		} else if (status == PLAYING) {
			// If init fails the field is left null, so audioDataCallback drops incoming audio.
			this.audioThread = new AudioThread();
			if (this.audioThread.init()) {
				this.audioThread.start();
			} else {
				this.audioThread = null;
			}
		}
	}

	// Same flow as audioStatusChangedCallback, applied to the microphone SpeakThread.
	public void speakStatusChangedCallback(int status, int error) {
		System.out.println("speakStatusChangedCallback is " + status + "error is " + error);
		msgSend(SPEAK_STATUS_CHANGED, status, error);
		this.speak_status = status;

		if (status == DISCONNECTED) {
			if (this.speakThread != null) {
				this.speakThread.deinit();

				try {
					this.speakThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				this.speakThread = null;
			}
		} else if (status == PLAYING) {
			// If init fails the field is left null, and no microphone data is sent.
			this.speakThread = new SpeakThread();
			if (this.speakThread.init()) {
				this.speakThread.start();
			} else {
				this.speakThread = null;
			}
		}
	}

	// A positive error value marks recording as running (PLAYING); zero or a negative value marks
	// it DISCONNECTED.
	public void recordResultCallback(int error) {
		System.out.println("recordResultCallback -> " + error);
		// record_status controls whether startRecord or stopRecord is accepted next.
		if (error > 0) {
			this.record_status = PLAYING;
		} else {
			this.record_status = DISCONNECTED;
		}

		msgSend(RECORD_STATUS_CHANGE, error);
	}

	// Only forwards the code to the listener; the stored params are not refreshed here.
	public void setParamsResultCallback(int error) {
		System.out.println("setParamsResultCallback -> " + error);
		msgSend(SET_PARAMETERS_RESULT, error);
	}

	// Clearing the one-at-a-time guard here lets the next ptzControl through, whatever the result.
	public void ptzControlResultCallback(int error) {
		System.out.println("ptzControlResultCallback -> " + error);
		this.ptz_control_ok = true;
		msgSend(PTZ_CONTROL_RESULT, error);
	}

	public void monitorStatusResultCallback(int error) {
		msgSend(MONITORED_STATUS_RESULT, error);
		System.out.println("monitorStatusResultCallback -> " + error);
	}

	// The first reply with data after a connect fills params and is not sent to the listener;
	// later replies, or ones with len 0, go to the listener with the raw bytes.
	public void getParamsResultCallback(byte[] con, int len) {
		System.out.println("getParamsResultCallback -> len= " + len);
		// params is null only right after cameraStatusChangedCallback cleared it, or before any
		// connect.
		if (this.params == null && len > 0) {
			initParaments(con);
			System.out.println(params);
		} else {
			// arg1 carries len and obj the byte array as received.
			msgSend(GET_PARAMETERS_RESULT, len, con);
		}
	}

	// Same first-reply rule as getParamsResultCallback, applied to props.
	public void getPropsResultCallback(byte[] con, int len) {
		if (this.props == null && len > 0) {
			initProperties(con);
			System.out.println(props);
		} else {
			msgSend(GET_PROPERTIES_RESULT, len, con);
		}
	}

	// Applies one status update of the form key=value, such as disk=-1, which sets disk_status to
	// DISK_ERROR. The listener is then told the current alarm_status.
	public void monitoredStatusChangedCallback(byte[] con, int len) {

		System.out.println("monitoredStatusChangedCallback -> len=" + len);
		System.out.println("monitoredStatusChangedCallback -> len=" + new String(con));

		// An empty report leaves all values unchanged but still notifies the listener.
		if (len > 0) {
			// Text with no '=' or more than one '=' gives a length other than 2 and is ignored.
			String[] s = (new String(con)).split("=");
			// Unknown keys are ignored; a value that is not an integer makes Integer.parseInt
			// throw NumberFormatException.
			if (s.length == 2) {
				if ("alarm".equals(s[0])) {
					this.alarm_status = Integer.parseInt(s[1]);
				} else if ("disk".equals(s[0])) {
					this.disk_status = Integer.parseInt(s[1]);
				} else if ("wifi_signal_level".equals(s[0])) {
					this.wifi_signal_level = Integer.parseInt(s[1]);
				} else if ("disk_capability".equals(s[0])) {
					this.disk_capability = Integer.parseInt(s[1]);
				} else if ("temperature".equals(s[0])) {
					this.temperature = Integer.parseInt(s[1]);
				}
			}
		}

		// Sent for every report, even when the key was not alarm.
		msgSend(MONITORED_STATUS_CHANGED, alarm_status, 0);
	}

	// The command value becomes Message.what, so the listener tells serial events apart by that
	// value.
	public void serialCallback(int command, int len, byte[] con) {
		System.out.println("serialCallback ->cmd= " + command + "len =" + len);
		if (len > 0) {
			System.out.println("serialCallback ->data= " + new String(con));
		}
		msgSend(command, len, con);
	}

	// The playback controls call CamLib directly, without the status checks the live calls use.
	public int playRecord(int record_type, int stream, String path, int buffer_ms, int time) {
		return CamLib.playRecord(this.uid, record_type, stream, path, buffer_ms, time);
	}

	public int pausePlayRecord() {
		return CamLib.pausePlayRecord(this.uid);
	}

	public int continuePlayRecord() {
		return CamLib.continuePlayRecord(this.uid);
	}

	public void stopPlayRecord() {
		CamLib.stopPlayRecord(this.uid);
	}

	// Tracks recording playback status and shares AudioThread with live audio: DISCONNECTED stops
	// and joins it, and PLAYING starts one only when none exists.
	public void playRecordStatusChangedCallback(int status, int error) {
		System.out.println("playRecordStatusChangedCallback is " + status + "error is " + error);

		msgSend(PLAY_RECORD_STATUS_CHANGE, status, error);
		this.play_record_status = status;

		if (status == DISCONNECTED) {
			if (audioThread != null) {
				audioThread.deinit();

				try {
					audioThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				audioThread = null;
			}
		} else if (status == PLAYING && audioThread == null) {
			// The audioThread == null guard keeps a running player thread in use instead of
			// starting a second one.
			audioThread = new AudioThread();
			if (audioThread.init()) {
				audioThread.start();
			} else {
				audioThread = null;
			}
		}
	}

	// Draws one decoded frame: dest_w by dest_h ARGB pixels become a Bitmap for the attached
	// surface, and a pending snapshot is saved from the same Bitmap.
	public void videoDataCallback(int dest_w, int dest_h, int src_w, int src_h, int[] buffer) {
		if (this.surface != null) {
			// Counts only frames that arrive while a surface is attached; the count only grows and
			// is reported by cameraStatisticCallback.
			videoFrames++;
			// Stores the source size for statistics; the displayed Bitmap uses the destination
			// size.
			if (this.srcWidth != src_w || this.srcHeight != src_h) {
				this.srcWidth = src_w;
				this.srcHeight = src_h;
			}

			// Bitmap.createBitmap needs at least dest_w * dest_h ints in buffer, for example 640 *
			// 480 = 307200.
			Bitmap b = Bitmap.createBitmap(buffer, dest_w, dest_h, Bitmap.Config.ARGB_8888);
			// Reading the field once into a local means the view checked for null is the same one
			// that receives the bitmap.
			MySurfaceView3 view = this.surface;
			if (b != null && view != null) {
				view.setBitmap(b);
			}
			// 拍照代码快
			if (this.isSnapshoting) {
				// Cleared first, so only one frame is saved for each snapShot call.
				this.isSnapshoting = false;
				// The file name is built from the current time with a .jpg suffix and saved under
				// the camera id.
				String picFile = CamUtils.curTimeToFileName(".jpg");
				CamUtils.savePicture(b, this.id, picFile);
			}
		}
	}

	// Queues a PCM chunk for AudioThread; chunks are dropped when no thread is running or the
	// queue stays full for 1 ms. The width, height and size arguments are not used.
	public void audioDataCallback(int dest_w, int dest_h, byte[] buffer, int size) {
		if (this.audioThread != null) {
			try {
				// The return value of offer is ignored, so a full queue silently drops the chunk.
				this.audioThread.audioData.offer(buffer, 1, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// Packs a CamStatistic with the stored frame size and frame count plus the byte counts passed
	// in, and delivers it straight to the listener.
	public void cameraStatisticCallback(int bytes_rece, int bytes_rece_out, int bytes_audio, int bytes_send_out_8,
			int audioSendBytes2, int audioSendBytes) {
		CamMsgListener l = listener;
		if (l != null) {
			CamStatistic statistic = new CamStatistic();
			statistic.video_width = srcWidth;
			statistic.video_height = srcHeight;
			statistic.video_frames_show = videoFrames;
			statistic.video_bytes_recved = bytes_rece;
			statistic.audio_bytes_recved = bytes_audio;
			// Audio is 16-bit PCM, two bytes per sample, so 16000 bytes is 8000 samples, one
			// second at 8000 Hz.
			statistic.audio_samples_recved = bytes_audio / 2;
			Message m = new Message();
			m.what = CAMERA_STATISTIC;
			m.obj = statistic;
			l.cameraMsg(m);
		}
	}

	// Read once into a local in each sender, so the null check and the call use the same reference
	// even if the field changes in between.
	public CamMsgListener listener;

	// The one-argument form carries a status or an error in arg1 only.
	private void msgSend(int what, int arg1) {
		CamMsgListener l = listener;
		if (l != null) {
			Message m = new Message();
			m.what = what;
			m.arg1 = arg1;
			l.cameraMsg(m);
		}
	}

	private void msgSend(int what, int arg1, int arg2) {
		CamMsgListener l = listener;
		if (l != null) {
			Message m = new Message();
			m.what = what;
			m.arg1 = arg1;
			m.arg2 = arg2;
			l.cameraMsg(m);
		}
	}

	// Used for byte payloads: arg1 holds the length and obj the array as received.
	private void msgSend(int what, int len, byte[] con) {
		CamMsgListener l = listener;
		if (l != null) {
			Message m = new Message();
			m.what = what;
			m.arg1 = len;
			m.obj = con;
			l.cameraMsg(m);
		}
	}

	// Parses a reply of NUL-separated key=value entries, for example "brightness=50\0contrast=40",
	// into a new CamParaments. It also overwrites this.id with the id the camera reports.
	private void initParaments(byte[] con) {

		// An entry whose value contains '=' splits into more than two parts and is skipped; for a
		// repeated key the last entry wins.
		String[] s = (new String(con)).split("\0");
		HashMap<String, String> proMap = new HashMap<String, String>();

		for (String s1 : s) {
			// Only entries with exactly one '=' go into the map.
			String[] s11 = s1.split("=");
			if (s11.length == 2) {
				proMap.put(s11[0], s11[1]);
			}
		}

		params = new CamParaments();
		params.brightness = Integer.valueOf(proMap.get("brightness"));
		params.contrast = Integer.valueOf(proMap.get("contrast"));
		params.flip = Integer.valueOf(proMap.get("flip"));
		params.hue = Integer.valueOf(proMap.get("hue"));
		params.id = proMap.get("id");
		// The reference comparison just overwrites the field with the reported id whenever the two
		// objects differ.
		if (this.id != params.id) {
			this.id = params.id;
		}

		// resolution is the only parameter that may be missing or non-numeric; every other
		// Integer.valueOf here throws NumberFormatException on a missing key.
		try {
			params.resolution = Integer.valueOf(proMap.get("resolution"));
		} catch (NumberFormatException e) {
		}

		params.saturation = Integer.valueOf(proMap.get("saturation"));
		params.sharpness = Integer.valueOf(proMap.get("sharpness"));
		params.stream1_codec = Integer.valueOf(proMap.get("stream1_codec"));
		params.stream1_resolution = Integer.valueOf(proMap.get("stream1_resolution"));
		params.stream2_codec = Integer.valueOf(proMap.get("stream2_codec"));
		params.stream2_resolution = Integer.valueOf(proMap.get("stream2_resolution"));
		params.stream3_codec = Integer.valueOf(proMap.get("stream3_codec"));
		params.stream3_resolution = Integer.valueOf(proMap.get("stream3_resolution"));
		params.stream4_codec = Integer.valueOf(proMap.get("stream4_codec"));
		params.stream4_resolution = Integer.valueOf(proMap.get("stream4_resolution"));

		MyLog.p(params);
	}

	// Parses the property reply in the same NUL-separated key=value format into a new
	// CamProperties, and overwrites this.model with the reported model.
	private void initProperties(byte[] con) {
		String[] s = (new String(con)).split("\0");
		HashMap<String, String> proMap = new HashMap<String, String>();

		for (String s1 : s) {
			String[] s11 = s1.split("=");
			if (s11.length == 2) {
				proMap.put(s11[0], s11[1]);
			}
		}

		props = new CamProperties();
		props.brightness_max = Integer.valueOf(proMap.get("brightness_max"));
		props.brightness_min = Integer.valueOf(proMap.get("brightness_min"));
		props.brightness_default = Integer.valueOf(proMap.get("brightness_default"));

		props.contrast_max = Integer.valueOf(proMap.get("contrast_max"));
		props.contrast_min = Integer.valueOf(proMap.get("contrast_min"));
		props.contrast_default = Integer.valueOf(proMap.get("contrast_default"));

		props.flip_max = Integer.valueOf(proMap.get("flip_max"));
		props.flip_min = Integer.valueOf(proMap.get("flip_min"));
		props.flip_default = Integer.valueOf(proMap.get("flip_default"));

		props.hue_max = Integer.valueOf(proMap.get("hue_max"));
		props.hue_min = Integer.valueOf(proMap.get("hue_min"));
		props.hue_default = Integer.valueOf(proMap.get("hue_default"));

		props.humidity = Integer.valueOf(proMap.get("humidity"));
		props.max_streams_number = Integer.valueOf(proMap.get("max_streams_number"));
		props.model = Integer.valueOf(proMap.get("model"));
		// The camera's reported model replaces whatever model was set when the object was built.
		if (this.model != props.model) {
			this.model = props.model;
		}

		props.ptz = Integer.valueOf(proMap.get("ptz"));

		props.saturation_max = Integer.valueOf(proMap.get("saturation_max"));
		props.saturation_min = Integer.valueOf(proMap.get("saturation_min"));
		props.saturation_default = Integer.valueOf(proMap.get("saturation_default"));

		props.sharpness_max = Integer.valueOf(proMap.get("sharpness_max"));
		props.sharpness_min = Integer.valueOf(proMap.get("sharpness_min"));
		props.sharpness_default = Integer.valueOf(proMap.get("sharpness_default"));

		// mic, sensor, speaker and resolution_capability may be absent; the first one that fails
		// to parse leaves it and the ones after it unset.
		try {
			props.mic = Integer.valueOf(proMap.get("mic"));
			props.sensor = Integer.valueOf(proMap.get("sensor"));
			props.speaker = Integer.valueOf(proMap.get("speaker"));
			props.resolution_capability = Integer.valueOf(proMap.get("resolution_capability"));
		} catch (NumberFormatException e) {
		}

		props.temperature = Integer.valueOf(proMap.get("temperature"));
		props.wireless = Integer.valueOf(proMap.get("wireless"));

		MyLog.p(props);
	}

	// Shared by all cameras and synchronized on the class, so search results are applied one at a
	// time.
	public static synchronized void searchResultCallback(int cmd, CamSearchedInfo info) {

		MyApplication.searchedCamChange(cmd, info);
		// Posts SEARCHING_EVENT with no payload; observers read the results from MyApplication,
		// which was updated just before.
		NSNotificationCenter.defaultCenter().postNotification(SEARCHING_EVENT, null);
		MyLog.p(" cmd = " + cmd + " ,Info = " + info);

	}
}
