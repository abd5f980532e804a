/*
 * Holds one department, major or minor; the concentrations list starts empty rather than null.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import java.util.ArrayList;
import java.util.List;

/** A department, major or minor of a curriculum, with its concentrations. */
public class SubCurriculum extends AbstractResource {

	public String name;
	@NonNull
	public List<String> concentrations = new ArrayList<>();
}
