/*
 * A network entry with ssid, rssi, auth, encrypt and type; Serializable, so it can be passed as
 * the "wifi" extra.
 */
package com.solbevex.jsonbean;

import java.io.Serializable;

public class CamSearchedWifiInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ssid;
	public int rssi;
	public int auth;
	public int encrypt;
	public int type;
}
