/*
 * Holds a public int result and a String sid, both unset by default.
 */
package com.solbevex.jsonbean;

public class LoginResult {
	public int result;
	public String sid;
}
