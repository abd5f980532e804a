/*
 * Pairs the token string in id with the signed-in user's numeric id.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A signed-in session; its id is the token sent with each request. */
public class Session extends AbstractResource {

	public String id;
	public int user_id;
}
