/*
 * Plain data holder for one campaign; campus_link is the CampusLink object the campaign points to.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A campaign the school runs (a drive, a challenge ...), with dates (epoch seconds) and a link. */
public class SchoolCampaign extends AbstractResource {

	public int id;
	public String title;
	public String description;
	public String image_url;
	public long start_epoch;
	public long end_epoch;
	public CampusLink campus_link;
}
