/*
 * Plain data holder for one check-in together with its feedback; it counts as an attendance entry
 * by implementing AttendanceEntryInterface, and attendance_method is kept as a raw string.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A user's check-in at a campus event (time in epoch seconds) and the feedback given on it (rating 0 = none). */
public class EventAttendance extends AbstractResource implements AttendanceEntryInterface {

	public int id;
	public int event_id;
	public int user_id;
	public String attendance_method;
	public long time;
	public int feedback_rating;
	public String feedback_text;
}
