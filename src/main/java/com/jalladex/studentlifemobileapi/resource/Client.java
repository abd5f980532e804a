/*
 * Holds one client's branding and update settings plus its schools and school groups, and derives
 * from them what the app shows. School lists are split by is_sandbox into production and sandbox
 * lists, built anew on each call. The static branding helpers accept a null Client and return null
 * for it, so callers need not check first.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.SchoolGroup;

import java.util.ArrayList;
import java.util.List;

/** A client (the institution an app is made for) with its schools. */
public class Client extends AbstractResource {

	public int id;
	public String name;
	public String branding_name;
	public String branding_logo_url;
	public String branding_color;
	public String branding_color_dark;
	public String privacy_policy_url;
	public boolean has_login_button_on_welcome_page;
	public boolean has_update;
	public boolean is_update_mandatory;
	public String update_prompt_title;
	public String update_prompt_message;
	/**
	 * Never null, so the filters iterate it without a check; an empty list gives empty results.
	 */
	@NonNull
	public List<SimpleSchool> schools = new ArrayList<>();
	@NonNull
	public List<SchoolGroup> school_groups = new ArrayList<>();

	public String getRawName() {
		return this.name;
	}

	@NonNull
	public List<SimpleSchool> getProdSchools() {
		return filterSchools(false);
	}

	@NonNull
	public List<SimpleSchool> getSandboxSchools() {
		return filterSchools(true);
	}

	@Nullable
	public SimpleSchool getFirstSandboxSchool() {
		List<SimpleSchool> sandbox = getSandboxSchools();
		// Builds the full sandbox list only to read its first entry.
		return sandbox.isEmpty() ? null : sandbox.get(0);
	}

	@Nullable
	public SchoolGroup getFirstProdSchoolGroup() {
		// Picks the first non-sandbox group in list order, or null if there is none.
		for (SchoolGroup group : this.school_groups) {
			if (!group.is_sandbox) {
				return group;
			}
		}
		return null;
	}

	@NonNull
	private List<SimpleSchool> filterSchools(boolean sandbox) {
		List<SimpleSchool> result = new ArrayList<>();
		for (SimpleSchool school : this.schools) {
			if (school.is_sandbox == sandbox) {
				result.add(school);
			}
		}
		return result;
	}

	@Nullable
	public static String getBrandingColor(@Nullable Client client, boolean darkTheme) {
		if (client == null) {
			return null;
		}
		// Dark theme falls back to branding_color when branding_color_dark is null.
		return darkTheme && client.branding_color_dark != null ? client.branding_color_dark : client.branding_color;
	}

	/** Sandbox mode shows the plain client name, so testers see which client they are in. */
	@Nullable
	public static String getBrandingName(@Nullable Client client, boolean sandbox) {
		if (client == null) {
			return null;
		}
		return sandbox || client.branding_name == null ? client.name : client.branding_name;
	}

	@Nullable
	public static String getBrandingLogoURL(@Nullable Client client, boolean sandbox) {
		// Sandbox mode never gets a logo, even when one is set.
		return client == null || sandbox ? null : client.branding_logo_url;
	}
}
