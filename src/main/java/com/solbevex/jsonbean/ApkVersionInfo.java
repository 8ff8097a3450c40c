/*
 * Two public strings, html and bin; Serializable, so the object can go into an Intent extra.
 */
package com.solbevex.jsonbean;

import java.io.Serializable;

public class ApkVersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String html;
	public String bin;
}
