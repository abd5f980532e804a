/*
 * Holds one school group: its id, its name and its sandbox flag.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

/** A group of a client's schools. */
public class SchoolGroup extends AbstractResource {

	public int id;
	public String name;
	/** True for a sandbox (test) group. */
	public boolean is_sandbox;
}
