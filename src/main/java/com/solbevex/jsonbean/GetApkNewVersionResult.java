/*
 * Pairs an int error with an ApkVersionInfo held in data.
 */
package com.solbevex.jsonbean;

public class GetApkNewVersionResult {
	public int error;
	public ApkVersionInfo data;
}
