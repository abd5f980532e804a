/*
 * Plain data holder for one attendance entry; activity_type holds the code of a
 * UnifiedAttendanceLogType, and obj_id the id of the object checked in at.
 */
package com.jalladex.studentlifemobileapi.resource;

/** An entry of the user's attendance log: a check-in of one of the UnifiedAttendanceLogType kinds. */
public class UnifiedAttendanceLog extends AbstractResource {

	public int id;
	public int activity_type;
	public int obj_id;
	public String name;
	public long check_in_time_epoch;

	/**
	 * No lookup from code to constant is given here, so activity_type must be compared against
	 * code directly.
	 */
	public enum UnifiedAttendanceLogType {
		ATTENDANCE_ACTIVITY_TYPE_STORE(1),
		ATTENDANCE_ACTIVITY_TYPE_CAMPUS_SERVICE(2),
		ATTENDANCE_ACTIVITY_TYPE_SERVICE_PROVIDER(3);

		/** The value of activity_type. */
		public final int code;

		UnifiedAttendanceLogType(int code) {
			this.code = code;
		}
	}
}
