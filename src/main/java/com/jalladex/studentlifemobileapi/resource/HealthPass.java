/*
 * Plain data holder for the pass state, with its colours as a ColorGradientData; valid_for is an
 * int of seconds, so it tops out near 68 years.
 */
package com.jalladex.studentlifemobileapi.resource;

import com.jalladex.studentlifemobileapi.resource.subresource.ColorGradientData;

/** The user's health pass: its state (name, label, icon, colours) and how long it stays valid. */
public class HealthPass extends AbstractResource {

	public String name;
	public String label;
	public String description;
	public String icon_url;
	public boolean is_default;
	/** Seconds. */
	public int valid_for;
	public ColorGradientData color_gradient_data;
}
