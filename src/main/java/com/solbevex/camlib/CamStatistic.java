/*
 * Six public int counts of video size, frames shown and bytes received; all start at zero.
 */
package com.solbevex.camlib;

public class CamStatistic {
	public int video_width;
	public int video_height;
	public int video_frames_show;
	public int video_bytes_recved;
	public int audio_samples_recved;
	public int audio_bytes_recved;
}
