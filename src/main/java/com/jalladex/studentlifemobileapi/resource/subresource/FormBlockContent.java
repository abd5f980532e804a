package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

/** A choice of a form block. */
public class FormBlockContent extends AbstractResource {

	public int id;
	public String text;
}
