/*
 * Turns a push notification's bundle into typed fields at construction, failing early on a bad
 * number. It pulls a category out of the extra JSON when asked.
 */
package com.jalladex.controller.service.notification;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The data of a push notification, read from its bundle: "type", and when present "id",
 * "group_id", "chat_id", "user_id" and "extra_data" (a JSON text). Numbers may come as numbers
 * or as text.
 */
public class NotificationPayload {

	public final int type;
	@Nullable public final Integer id;
	@Nullable public final Integer groupId;
	@Nullable public final Integer chatId;
	@Nullable public final Integer userId;
	@Nullable private final String extraData;

	/**
	 * @throws NumberFormatException when "type" is missing or a value is not a number
	 */
	public NotificationPayload(@NonNull Bundle bundle) {
		// Read first, so a bundle without a type fails before anything else is read.
		Integer t = readInt(bundle, "type");
		if (t == null) {
			throw new NumberFormatException("notification without type");
		}
		this.type = t;
		this.id = readInt(bundle, "id");
		this.groupId = readInt(bundle, "group_id");
		this.chatId = readInt(bundle, "chat_id");
		this.userId = readInt(bundle, "user_id");
		Object extra = bundle.get("extra_data");
		// Kept as text whatever its type, and parsed only by getCategory.
		this.extraData = extra == null ? null : extra.toString();
	}

	@Nullable
	private static Integer readInt(@NonNull Bundle bundle, @NonNull String key) {
		Object value = bundle.get(key);
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			// A Long or Double is narrowed, so 3.9 gives 3.
			return ((Number) value).intValue();
		}
		// Text is trimmed before parsing: " 42 " gives 42, and "4a" throws.
		return Integer.parseInt(value.toString().trim());
	}

	@Nullable
	public String getExtraData() {
		return extraData;
	}

	/**
	 * The "category" number in the extra data, null when there is none.
	 */
	@Nullable
	public static Integer getCategory(@Nullable String extraData) {
		if (extraData == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(extraData);
			return json.has("category") ? json.getInt("category") : null;
		} catch (Exception e) {
			// Malformed JSON and a category that is not a number both give null.
			return null;
		}
	}
}
