/*
 * Plain data holder for one check-in; it counts as an attendance entry by implementing
 * AttendanceEntryInterface without overriding anything here.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A check-in at a campus service provider. */
public class CampusServiceProviderScan extends AbstractResource implements AttendanceEntryInterface {

	public int id;
	public int service_provider_id;
	public String service_provider_name;
}
