/*
 * Holds an int error and a list of CamSearchedWifiInfo in ap.
 */
package com.solbevex.jsonbean;

import java.util.List;

public class GetCamSearchedWifi {
	public int error;
	public List<CamSearchedWifiInfo> ap;
}
