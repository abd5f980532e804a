/*
 * Bundles a completed response: the form header, every block of the form, and the answers, each
 * matched to its block by form_block_id.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** A user's response to a form: the form with its blocks and the answers given. */
public class FormResponse extends AbstractResource {

	public int id;
	public Form form;
	public String form_name;
	@NonNull
	public List<FormBlock> form_block_list = new ArrayList<>();
	@NonNull
	public List<FormBlockResponse> form_block_response_list = new ArrayList<>();
	/** Epoch seconds. */
	public long response_completed_epoch;
	public int collection_method;
	/**
	 * Boxed so that it can be null when no terminal block is recorded.
	 */
	public Integer terminal_form_block_id;
}
