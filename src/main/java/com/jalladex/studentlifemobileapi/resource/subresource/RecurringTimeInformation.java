/*
 * Holds the day and the start and end times of one slot, as the web service sends them.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

/** One weekly slot of a recurring user event: a day code (see UserEvent) and seconds from midnight. */
public class RecurringTimeInformation extends AbstractResource {

	public int recurring_day_of_week;
	/**
	 * Seconds from midnight, e.g. 9:30 is 34200.
	 */
	public int recurring_start_time;
	public int recurring_end_time;
}
