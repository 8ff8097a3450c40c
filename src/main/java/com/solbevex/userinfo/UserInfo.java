/*
 * Holds a user's email and password as package-private fields, with no methods.
 */
package com.solbevex.userinfo;

public class UserInfo {
	String email;
	String pwd;
}
