/*
 * Plain public-field data holder for one campus service. Its contact fields are raw strings,
 * category_id is a bare int, and the boolean records whether attendance at the service is logged.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A campus service (a store that serves students), possibly logging who attends. */
public class CampusService extends AbstractResource {

	public int id;
	public String name;
	public String description;
	public String logo_url;
	public String address;
	public String phone;
	public String email;
	public String website;
	public int category_id;
	public boolean has_service_provider_attendance_log;
}
