/*
 * Wraps a list of CameraBean in its one public field, data.
 */
package com.solbevex.jsonbean;

import com.solbevex.camera.CameraBean;

import java.util.List;

public class GetCamListResult {
	public List<CameraBean> data;
}
