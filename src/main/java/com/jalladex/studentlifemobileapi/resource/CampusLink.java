/*
 * Holds one campus-guide link as read from JSON and answers questions about it. The getters pull
 * ids, id lists and codes out of link_params; each accepts numbers and numeric text alike, and
 * returns null or an empty list when its key is missing. parseCampusLink builds the same shape
 * from a text link, so links from the server and from text are read through the same getters. The
 * nested enums give the numeric link types and the internal pages, and
 * CampusLinkAppInternalURLS.matches tells which page a link opens.
 */
package com.jalladex.studentlifemobileapi.resource;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.tuple.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A link of the campus guide: a web page, another app, or a page of this app (an internal link,
 * link_url "app://<page>" with its parameters in link_params).
 */
public class CampusLink extends AbstractResource {

	public static final String INTERNAL_SCHEME = "app://";

	public int id;
	public String name;
	public String description;
	public String img_url;
	public int link_type;
	public String link_url;
	public JSONObject link_params;
	public boolean open_in_browser;

	public CampusLink() {
	}

	/** A web link. */
	public CampusLink(String name, String url) {
		// Only the name, URL and link type are set. link_params stays null, so every param getter
		// answers null or an empty list.
		this.name = name;
		this.link_url = url;
		this.link_type = CampusLinkType.TYPE_HTTP.code;
	}

	public String getRawLinkURL() {
		return this.link_url;
	}

	public String getWebLinkUrl() {
		// Returns a trimmed copy; getRawLinkURL returns the text exactly as stored.
		return this.link_url == null ? null : this.link_url.trim();
	}

	@Nullable
	public Integer getIdFromLinkParams() {
		// A number 12.9 gives 12, and the text " 12 " gives 12. Text such as "abc" or "12.5", or a
		// missing key, gives null.
		return toInteger(param("id"));
	}

	@Nullable
	public String getStringIdFromLinkParams() {
		// Any JSON value becomes text here, so a numeric id 12 gives "12".
		Object id = param("id");
		return id == null ? null : id.toString();
	}

	@NonNull
	public List<Integer> getIdListFromLinkParams() {
		return toIntegerList(param("ids"));
	}

	@NonNull
	public List<Integer> getCategoryIdListFromLinkParams() {
		return toIntegerList(param("category_ids"));
	}

	/** Categories to leave out. */
	@NonNull
	public List<Integer> getXCategoryIdListFromLinkParams() {
		return toIntegerList(param("x_category_ids"));
	}

	/** Null when the link names no services. */
	@Nullable
	public List<Integer> getServiceIdsFromLinkParams() {
		// Unlike the other list getters, this one answers null for a missing key. A missing key
		// and a key that holds no valid ids can therefore be told apart: null versus an empty
		// list.
		Object ids = param("service_ids");
		return ids == null ? null : toIntegerList(ids);
	}

	@Nullable
	public Integer getIntegrationExtraDataId() {
		return toInteger(param("integration_extra_data_id"));
	}

	/** The check-in code a check-in link carries. */
	@Nullable
	public String getAttendVerificationData() {
		Object data = param("attend_verification_data");
		return data == null ? null : data.toString();
	}

	/** The Android package of an external app and its store page, or null without a package. */
	@Nullable
	public Pair<String, String> getExternalAppData() {
		Object appId = param("app_id");
		if (appId == null) {
			return null;
		}
		Object storeUrl = param("store_url");
		// The store page may be null even when a package is given.
		return new Pair<>(appId.toString(), storeUrl == null ? null : storeUrl.toString());
	}

	/**
	 * Reads an internal link written as text ("app://store?id=12&category_ids=1,2", as a QR code
	 * holds it). Null when the text is no internal link.
	 */
	@Nullable
	public static CampusLink parseCampusLink(@Nullable String text) {
		// The scheme check is case-sensitive, while the page name is matched ignoring case.
		if (text == null || !text.startsWith(INTERNAL_SCHEME)) {
			return null;
		}
		int query = text.indexOf('?');
		String url = query < 0 ? text : text.substring(0, query);
		if (CampusLinkAppInternalURLS.fromUrl(url) == null) {
			return null;
		}
		CampusLink link = new CampusLink();
		link.link_type = CampusLinkType.TYPE_APP_INTERNAL.code;
		link.link_url = url;
		link.link_params = new JSONObject();
		if (query >= 0) {
			for (String pair : text.substring(query + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq <= 0) {
					continue;
				}
				try {
					link.link_params.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
				} catch (JSONException e) {
					return null;
				}
			}
		}
		return link;
	}

	@Nullable
	private Object param(@NonNull String key) {
		// isNull is true both for a missing key and for JSON null, so the getters treat the two
		// alike.
		if (this.link_params == null || this.link_params.isNull(key)) {
			return null;
		}
		return this.link_params.opt(key);
	}

	@Nullable
	private static Integer toInteger(@Nullable Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				// Text must be a plain integer after trimming, so "12.0" gives null.
				return Integer.valueOf(value.toString().trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/** A JSON array or a comma-separated text of ids; items that are no ids are skipped. */
	@NonNull
	private static List<Integer> toIntegerList(@Nullable Object value) {
		List<Integer> ids = new ArrayList<>();
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				Integer id = toInteger(array.opt(i));
				if (id != null) {
					ids.add(id);
				}
			}
		} else if (value != null) {
			// Parts that fail to parse are dropped, so "1, x,3" gives [1, 3]; toInteger's trim
			// removes the spaces.
			for (String part : value.toString().split(",")) {
				Integer id = toInteger(part);
				if (id != null) {
					ids.add(id);
				}
			}
		}
		return ids;
	}

	public enum CampusLinkType {
		/**
		 * The codes stored in link_type. A code outside 1 to 6 matches no constant.
		 */
		TYPE_HTTP(1),
		TYPE_APP_INTERNAL(2),
		TYPE_APP_EXTERNAL(3),
		TYPE_AND_APP(4),
		TYPE_IOS_APP(5),
		TYPE_EXTERNAL_WEB_APP(6);

		public final int code;

		CampusLinkType(int code) {
			this.code = code;
		}

		public boolean isType(int linkType) {
			return this.code == linkType;
		}

		public static boolean isType(int linkType, @NonNull CampusLinkType... types) {
			// True when the code equals any of the listed types; with no types given, it answers
			// false.
			for (CampusLinkType type : types) {
				if (type.isType(linkType)) {
					return true;
				}
			}
			return false;
		}
	}

	/** The pages an internal link can open; the link_url of each is "app://" and its name in lower case. */
	public enum CampusLinkAppInternalURLS {
		ACADEMIC_CALENDARS_LIST, ACTIVITIES, ADVISORS_LIST, CAMERA_QR, CAMPAIGNS, CAMPUS_LINK_LIST,
		CAMPUS_POI_LIST, CAMPUS_POI_LIST_DINING, CAMPUS_SECURITY, CAMPUS_SECURITY_SERVICE, CAMPUS_SERVICE,
		CAMPUS_SERVICE_LIST, CAMPUS_TOUR_LIST, CHECK_IN_CAMPUS_EVENT, CHECK_IN_SERVICE_PROVIDER,
		CHECK_IN_USER_EVENT, COURSES, COURSE_MATERIAL_LIST, DEALS, EVENTS, FINANCES, FRIENDS, GRADES, GROUPS,
		INTEGRATION, INT_FOLLET_BOOKSTORE, INT_NATIVE_ENROLLMENT, INT_WEB_DIRECTORY, JOBS, LINKS,
		OPEN_HEALTH_PASS, ORIENTATION, POSTS, SCHOOL_CAMPAIGN, SEARCH_COURSES, SEARCH_EXAMS,
		START_FORM_RESPONSE, STORE, STORE_LIST, SUBSCRIBABLE_CALENDAR, TIMETABLE, UPCOMING_EVENTS,
		USER_ORIENTATION_CALENDAR_LIST, VIEW_COMMUNITY_CHANNEL, VIEW_RESOURCE;

		@NonNull
		public String getUrl() {
			return INTERNAL_SCHEME + name().toLowerCase(Locale.ROOT);
		}

		public boolean matches(@Nullable CampusLink link) {
			return link != null && link.link_url != null && CampusLinkType.TYPE_APP_INTERNAL.isType(link.link_type)
					&& getUrl().equalsIgnoreCase(link.link_url.trim());
		}

		@Nullable
		static CampusLinkAppInternalURLS fromUrl(@NonNull String url) {
			// A linear scan over all constants. Unlike matches, it does not trim the URL.
			for (CampusLinkAppInternalURLS value : values()) {
				if (value.getUrl().equalsIgnoreCase(url)) {
					return value;
				}
			}
			return null;
		}
	}
}
