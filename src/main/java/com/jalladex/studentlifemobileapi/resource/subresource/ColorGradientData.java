/*
 * Describes a gradient as a list of colour strings and an angle.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import java.util.ArrayList;
import java.util.List;

/** A colour gradient: colours ("#rrggbb") and an angle in degrees. */
public class ColorGradientData extends AbstractResource {

	/**
	 * Starts empty rather than null, so it can be looped over straight away.
	 */
	@NonNull
	public List<String> colors = new ArrayList<>();
	public int angle;
}
