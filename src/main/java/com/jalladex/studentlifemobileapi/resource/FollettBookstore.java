/*
 * Holds the target url and the form body to post there, both as strings.
 */
package com.jalladex.studentlifemobileapi.resource;

/** The bookstore's order page for the user's courses: where to post which form data. */
public class FollettBookstore extends AbstractResource {

	public String url;
	public String post_data;
}
