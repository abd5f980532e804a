/*
 * Extends a request cycle with the match rule and the source of the password used at sign-in.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

/**
 * A sign-in request cycle: the page at url is watched until the response field match_field matches
 * match_str; temp_password says where the password is then read from.
 */
public class RequestCycleA extends RequestCycleI {

	public String match_field;
	public String match_str;
	public String temp_password;
}
