/*
 * Holds one block of a form with its choices and the link to the block after it. block_type is an
 * uncoded int, and custom_action is an optional CampusLink.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.subresource.FormBlockContent;

import java.util.ArrayList;
import java.util.List;

/** A block (question or message) of a form; its contents are the choices. */
public class FormBlock extends AbstractResource {

	public int id;
	public String text;
	public int block_type;
	public boolean is_terminal;
	/** The block that follows, unless the choice picked names another; null after a terminal block. */
	public Integer next_form_block_id;
	public CampusLink custom_action;
	/**
	 * Never null; an empty list means the block offers no choices.
	 */
	@NonNull
	public List<FormBlockContent> form_block_content_list = new ArrayList<>();
}
