/*
 * Plain data holder for a form's header only; its blocks come separately as FormBlock objects.
 */
package com.jalladex.studentlifemobileapi.resource;

/** A form the user fills block by block, from init_form_block_id on. */
public class Form extends AbstractResource {

	public int id;
	public String name;
	public int init_form_block_id;
	public boolean is_confirmation_required;
}
