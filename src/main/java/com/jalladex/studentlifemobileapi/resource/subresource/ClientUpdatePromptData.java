/*
 * Reads the update prompt's title and message from a Client; the class has no fields of its own.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.Client;

/** The texts of the "update the app" prompt a client sets. */
public class ClientUpdatePromptData extends AbstractResource {

	@Nullable
	public static String getPromptTitle(@Nullable Client client) {
		// A null client gives null, so callers can pass an absent client without checking it
		// first.
		return client == null ? null : client.update_prompt_title;
	}

	@Nullable
	public static String getPromptMessage(@Nullable Client client) {
		return client == null ? null : client.update_prompt_message;
	}
}
