/*
 * Declares the Java entry points of a native camera library: setup and teardown, camera creation
 * and connection, search, pan-tilt control, video and audio playback, two-way speech, recording
 * and replay, parameter and network settings, and a serial port. Every method is static native, so
 * the class keeps no Java state and all work and results come from the loaded library. Most
 * methods address a camera by an int id, while newCamera takes an Ipcamera and returns an int.
 */
package com.solbevex.camlib;

public class CamLib {
	static {
		System.loadLibrary("camlib");
	}

	public static native int initIpcamLib(Integer max_cams_number,
			Integer max_threads_number, String workpath, String tempath,
			int would_use_imcoming, int debug);

	public static native void deinitIpcamLib();

	public static native int newCamera(Ipcamera info);

	public static native int deleteCamera(int id);

	public static native int setAudioBuffer(int id, int buffernum);

	public static native int connectCamera(int id, int connect_times, int retry_wait_time);

	public static native int disconnectCamera(int id);

	public static native int startSearchCam();

	public static native int stopSearchCam();

	public static native int ptzControl(int id, int cmd, int speed);

	public static native int playVideo(int id, int showtime);

	public static native int stopVideo(int id);

	public static native int playAudio(int id, int showtime);

	public static native int stopAudio(int id);

	public static native int startSpeak(int id, int auto);

	public static native int stopSpeak(int id);

	public static native int speak(int id, byte[] PCMBuffer);

	public static native int alterResolution(int id, int stream_id,
			int resolution);

	public static native int setVideoPerformange(int id, int stream_id,
			int bight_heigh);

	public static native int monitorStatus(int id, byte[] buf, int buf_len);

	public static native int startRecord(int id, int recordtype,
			int record_length_ms, String filename);

	public static native int stopRecord(int id, int recordtype);

	public static native int playRecord(int id, int connect_times,
			int retry_wait_time, String filename, int start_secs,
			int show_video);

	public static native int continuePlayRecord(int id);

	public static native int pausePlayRecord(int id);

	public static native void stopPlayRecord(int id);

	public static native int getParams(int id, byte[] buf, int buf_len);

	public static native int setParams(int id, byte[] buf, int buf_len);

	public static native int getProperties(int id, byte[] buf, int buf_len);

	public static native int setCamLan(int id, int dhcp, String ipaddr,
			int ipaddr_bits);

	public static native int setCamNet(String dns1, String dns2,
			String ddns_host, byte ddns_enable, byte ddns_type,
			String ddns_domain, int port, String ddns_user, String ddns_pwd,
			String pppoe_user, String pppoe_pwd, int mtu_values);

	public static native int openSerial(int baud);

	public static native int closeSerial(int fd);

	public static native int serialReadData(int fd);

	public static native int serialWriteData(int fd, byte[] buf, int buf_len);
}
