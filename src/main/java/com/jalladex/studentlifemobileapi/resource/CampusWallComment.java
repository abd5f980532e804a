/*
 * Adds to the shared wall comment fields only the id of the campus thread it belongs to.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A comment on a campus wall thread. */
public class CampusWallComment extends WallComment {

	public int campus_thread_id;
}
