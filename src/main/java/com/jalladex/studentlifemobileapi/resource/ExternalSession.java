/*
 * Holds only the session id string that the external app receives.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A session for an external web app; its id is given to the app as its user token. */
public class ExternalSession extends AbstractResource {

	public String id;
}
