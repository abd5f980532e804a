/*
 * Holds what a link preview shows, as the web service sends it.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

/** A link preview: the page's address, title, description and image. */
public class MetadataInformation extends AbstractResource {

	public String url;
	public String title;
	public String description;
	public String image_url;
}
