/*
 * Holds one row of the device's calendar list as CalendarProvider reads or creates it; id is the
 * row id that the event and calendar calls take.
 */
package app.ui.device.calendar;

/**
 * A calendar of the device (a row of CalendarContract.Calendars).
 */
public class CalendarInfo {

	public final long id;
	public final String name;
	public final String displayName;
	public final String owner;
	public final int color;

	public CalendarInfo(long id, String name, String displayName, String owner, int color) {
		this.id = id;
		this.name = name;
		this.displayName = displayName;
		this.owner = owner;
		this.color = color;
	}
}
