/*
 * Serializable record of a camera found by the search: id, name, address, versions, netmask,
 * gateway, port and flags. It travels in Intent extras such as "searched_info"; strings start
 * empty and ints start at 0.
 */
package com.solbevex.camlib;

import java.io.Serializable;

/** A camera found by the LAN search; filled in by the camera library. */
public class CamSearchedInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id = "";
	public String name = "";
	public String currect_ip = "";
	public String firmware_version = "";
	public String web_version = "";
	public String netmask = "";
	public String gateway = "";
	public int port;
	public int id_type;
	public int model;
	public int same_subnet;
	public int dhcp_flag;
	public byte https_flag;

	@Override
	public String toString() {
		return "CamSearchedInfo [id=" + id + ", name=" + name + ", currect_ip=" + currect_ip + ", port=" + port + "]";
	}
}
