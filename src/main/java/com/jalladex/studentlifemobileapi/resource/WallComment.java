/*
 * Reuses every field of WallPost for a comment and adds a getter for its id.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A comment on a wall post. */
public class WallComment extends WallPost {

	public int getId() {
		return this.id;
	}
}
