/*
 * Describes a camera's capabilities and limits. Gson fills it in CgiNetUtils.getCamProperties from
 * the get_properties.cgi JSON reply, matching keys to field names, and any field missing from the
 * reply stays 0.
 */
package com.solbevex.camlib;

public class CamProperties {
	public int model;
	public int mic;
	public int speaker;
	public int ptz;
	public int wireless;
	public int sensor;
	public int max_streams_number;
	public int resolution_capability;
	/**
	 * Each picture setting from brightness through flip has its own min, max and default field,
	 * always in that order.
	 */
	public int brightness_min;
	public int brightness_max;
	public int brightness_default;
	public int contrast_min;
	public int contrast_max;
	public int contrast_default;
	public int hue_min;
	public int hue_max;
	public int hue_default;
	public int saturation_min;
	public int saturation_max;
	public int saturation_default;
	public int sharpness_min;
	public int sharpness_max;
	public int sharpness_default;
	public int flip_min;
	public int flip_max;
	public int flip_default;
	public int temperature;
	public int humidity;

	/**
	 * The text includes the min and max fields but none of the default fields.
	 */
	@Override
	public String toString() {
		return "CamProperties [model=" + model + ", mic=" + mic + ", speaker="
				+ speaker + ", ptz=" + ptz + ", wireless=" + wireless
				+ ", sensor=" + sensor + ", max_streams_number="
				+ max_streams_number + ", resolution_capability="
				+ resolution_capability + ", brightness_min=" + brightness_min
				+ ", brightness_max=" + brightness_max + ", contrast_min="
				+ contrast_min + ", contrast_max=" + contrast_max + ", hue_min="
				+ hue_min + ", hue_max=" + hue_max + ", saturation_min="
				+ saturation_min + ", saturation_max=" + saturation_max
				+ ", sharpness_min=" + sharpness_min + ", sharpness_max="
				+ sharpness_max + ", flip_min=" + flip_min + ", flip_max="
				+ flip_max + ", temperature=" + temperature + ", humidity="
				+ humidity + "]";
	}

}
