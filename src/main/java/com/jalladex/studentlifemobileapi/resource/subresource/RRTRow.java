/*
 * Holds one row of ReadyRichText as the web service sends it.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

/** A row of rich text: its text and alignment ("left", "right", else centered). */
public class RRTRow extends AbstractResource {

	public String text;
	public String align;
}
