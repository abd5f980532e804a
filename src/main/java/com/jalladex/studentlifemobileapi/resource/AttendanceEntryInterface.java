/*
 * Declares only the nested AttendanceMethod enum. A field of that type is converted by constant
 * name.
 */
package com.jalladex.studentlifemobileapi.resource;

/** An attendance record: a check-in at an event or a service provider. */
public interface AttendanceEntryInterface {

	/** How the check-in was made. */
	enum AttendanceMethod {
		DEEP_LINK,
		QR_USER
	}
}
