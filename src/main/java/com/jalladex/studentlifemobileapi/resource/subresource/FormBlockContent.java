/*
 * Holds one answer choice of a form block: its id, its text and where choosing it leads.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

/** A choice of a form block. */
public class FormBlockContent extends AbstractResource {

	public int id;
	public String text;
	/** The block this choice leads to; null to follow the block's own next_form_block_id. */
	public Integer next_form_block_id;
}
