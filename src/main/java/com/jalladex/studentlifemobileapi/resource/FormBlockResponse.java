/*
 * Holds the answer to one block, keyed by form_block_id.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** The answer to one form block: the choices picked, or the text (or image address) given. */
public class FormBlockResponse extends AbstractResource {

	public int form_block_id;
	@NonNull
	public List<Integer> response_form_block_content_ids = new ArrayList<>();
	public String response_data;

	/**
	 * The no-argument constructor leaves form_block_id at 0.
	 */
	public FormBlockResponse() {
	}

	public FormBlockResponse(int form_block_id) {
		this.form_block_id = form_block_id;
	}
}
