/*
 * Describes one service of an integration: its name, image, school, whether it shows on the
 * profile and its configuration.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A service an integration offers (extra_data_type picks the page; HTML5 apps run from config_data). */
public class IntegrationExtraData extends AbstractResource {

	/**
	 * Checked with contains; the wrapper keeps the list from being changed at run time.
	 */
	public static final List<Integer> EXTRA_DATA_HTML5_APP_TYPES = Collections.unmodifiableList(Arrays.asList(4, 5));

	public int id;
	public String short_name;
	public String img_url;
	public int school_id;
	public boolean show_on_profile;
	public int extra_data_type;
	public String config_data;
}
