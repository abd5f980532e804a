/*
 * Plain data read from JSON by field name; a string field stays null when its key is missing.
 */
package com.jalladex.studentlifemobileapi.resource;

import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;

/** An article (a rich-text resource page). */
public class ArticleResource extends AbstractResource {

	public int id;
	public String title;
	public String content_excerpt;
	public String cover_image_url;
	public ReadyRichText content;
}
