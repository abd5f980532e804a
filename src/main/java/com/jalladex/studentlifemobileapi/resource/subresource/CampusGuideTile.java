/*
 * Holds one guide tile: its id, its name, its image address and the campus link it points to.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.CampusLink;

/** A tile of the campus guide or of the home page's featured row. */
public class CampusGuideTile extends AbstractResource {

	public int id;
	public String name;
	public String img_url;
	public CampusLink link;
}
