/*
 * Holds the starting address of a request cycle; RequestCycleA adds matching to it.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

/** A web request cycle the app runs for an integration: the page it starts from. */
public class RequestCycleI extends AbstractResource {

	public String url;
}
