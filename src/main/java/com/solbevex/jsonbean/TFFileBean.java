/*
 * Serializable record of a name, a long size, start and end times, and an int flag.
 */
package com.solbevex.jsonbean;

import java.io.Serializable;

public class TFFileBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public long size;
	public long start_time;
	public long end_time;
	public int flag;
}
