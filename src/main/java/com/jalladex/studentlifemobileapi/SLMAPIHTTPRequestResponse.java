/*
 * An immutable pair of HTTP status and body text, built by the web-service client, with checks
 * that classify the answer.
 */
package com.jalladex.studentlifemobileapi;

import androidx.annotation.Nullable;

/**
 * The raw answer of one HTTP request to the web service: its status code (-1 when no answer
 * arrived) and its body as text.
 */
public class SLMAPIHTTPRequestResponse {

	/** Body the server sends with a 409 when a form response was already completed. */
	public static final String FORM_RESPONSE_ALREADY_COMPLETED = "form_response_already_completed";

	public final int responseCode;
	@Nullable
	public final String responseBody;

	public SLMAPIHTTPRequestResponse(int responseCode, @Nullable String responseBody) {
		this.responseCode = responseCode;
		this.responseBody = responseBody;
	}

	/**
	 * Any 2xx counts as success, so a 204 with a null body is a success. The code -1 and every
	 * 3xx, 4xx and 5xx are not.
	 */
	public boolean isSuccess() {
		return this.responseCode >= 200 && this.responseCode < 300;
	}

	public static boolean isFormResponseAlreadyCompletedError(int responseCode, @Nullable String responseBody) {
		// The body is trimmed before the comparison, so a trailing newline after the marker still
		// matches. A null body never matches.
		return responseCode == 409 && FORM_RESPONSE_ALREADY_COMPLETED.equals(responseBody == null ? null : responseBody.trim());
	}

	@Override
	public String toString() {
		return this.responseCode + " " + this.responseBody;
	}
}
