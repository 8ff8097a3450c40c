/*
 * Carries a camera's stream, picture and flip settings. CgiNetUtils.getCamParaments fills it with
 * Gson from the get_params.cgi JSON reply, matching JSON keys to field names, so renaming a field
 * stops it from being filled.
 */
package com.solbevex.camlib;

public class CamParaments {
	/**
	 * Package-private, but Gson still sets it because Gson fills non-public fields; it stays an
	 * empty string when the reply has no id key.
	 */
	String id = "";
	public int stream1_resolution;
	public int stream1_codec;
	public int stream2_resolution;
	public int stream2_codec;
	public int stream3_resolution;
	public int stream3_codec;
	public int stream4_resolution;
	public int stream4_codec;
	public int brightness;
	public int contrast;
	public int hue;
	public int saturation;
	public int sharpness;
	public int flip;
	public int resolution;

	@Override
	public String toString() {
		return "CamParaments [id=" + id + ", stream1_resolution="
				+ stream1_resolution + ", stream1_codec=" + stream1_codec
				+ ", stream2_resolution=" + stream2_resolution
				+ ", stream2_codec=" + stream2_codec + ", stream3_resolution="
				+ stream3_resolution + ", stream3_codec=" + stream3_codec
				+ ", stream4_resolution=" + stream4_resolution
				+ ", stream4_codec=" + stream4_codec + ", brightness="
				+ brightness + ", contrast=" + contrast + ", hue=" + hue
				+ ", saturation=" + saturation + ", sharpness=" + sharpness
				+ ", flip=" + flip + ", resolution=" + resolution + "]";
	}

}
