/*
 * Describes one school system integration: which data kinds it offers, the prompt texts shown
 * while signing in, and the request cycles in client_auth. isNoAuth tells whether sign-in is
 * skipped because auth_method is AUTH_METHOD_NONE.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.jalladex.studentlifemobileapi.resource.subresource.RequestCycleA;

import java.util.ArrayList;
import java.util.List;

/** An integration with a school system (courses, events, user data), and how the user signs in to it. */
public class IntegrationData extends AbstractResource {

	public static final int AUTH_METHOD_NONE = 0;

	public int id;
	public String integration_short_name;
	public String img_url;
	/** AUTH_METHOD_NONE, 1: username and password, 2: password only, dropped when refused. */
	public int auth_method;
	@NonNull
	public List<RequestCycleA> client_auth = new ArrayList<>();
	public String app_username_prompt;
	public String app_credential_prompt_text;
	public String app_add_account_prompt_text;
	public String app_sync_prompt_text;
	public boolean has_user_data;
	public boolean has_user_event_data;
	public boolean has_course_data;
	public boolean has_grade_data;
	public boolean has_finance_data;
	@NonNull
	public List<IntegrationExtraData> extra_data = new ArrayList<>();

	public boolean isNoAuth() {
		// Only 0 counts as no auth; it returns false for any other value, including ones outside
		// the documented codes.
		return this.auth_method == AUTH_METHOD_NONE;
	}
}
