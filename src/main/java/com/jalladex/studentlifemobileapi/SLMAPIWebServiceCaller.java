/*
 * Every request, synchronous or not, goes through executeRaw. It builds the URL from the base, the
 * path and the query, adds the key and token headers, sends any body and reads back the status and
 * text. execute, executeList and upload then parse that text into resources through
 * ResourceFactory and wrap everything in an SLMAPIRequestResult. The asynchronous methods only
 * move that work onto one shared pool of daemon threads and pass the result to complete. The user
 * token and the trial-expired action are volatile, so any thread may set them and the next request
 * sees the new value; the base URL and key are fixed at construction.
 */
package com.jalladex.studentlifemobileapi;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.WlOverrides;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The web-service client: HTTP (HttpURLConnection) against the API URL and key of the app's
 * settings (WlOverrides). A resource class maps to the path of its name in snake case
 * (CampusLink: "campus_link"); one resource is "path/id". Query parameters go in the URL, bodies
 * are JSON. The synchronous methods (execute, executeList) run on the calling thread; the others
 * run the request on a worker thread and call the callback's requestCompleted on that worker
 * thread. See notes/api-client.md.
 */
public class SLMAPIWebServiceCaller {

	/**
	 * executeRaw sets the key header whenever a key was configured, and sets the token header only
	 * while a token is set.
	 */
	public static final String API_KEY_HEADER = "X-Api-Key";
	public static final String USER_TOKEN_HEADER = "X-User-Token";
	/**
	 * These are milliseconds. A timeout surfaces as an IOException from executeRaw; when it
	 * happens before the status arrives, execute turns it into a result with code -1.
	 */
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	/**
	 * Numbers the worker threads for their names, SLMAPI-1, SLMAPI-2 and so on, counting every
	 * thread the pool has ever made.
	 */
	private static final AtomicInteger THREAD_COUNT = new AtomicInteger();
	/**
	 * Shared by every client instance and by runAsync. A cached pool starts a new thread whenever
	 * none is idle, so concurrent requests are not queued. Daemon threads do not keep the JVM from
	 * exiting.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "SLMAPI-" + THREAD_COUNT.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	});

	@NonNull
	private final String apiUrl;
	@Nullable
	private final String apiKey;
	@Nullable
	private volatile String userToken;
	@Nullable
	private volatile Runnable trialExpiredAction;

	/**
	 * Reads the base URL and key from the app's settings once, into final fields. Settings changed
	 * later reach only clients built afterwards.
	 */
	public SLMAPIWebServiceCaller(@NonNull Context context) {
		this(WlOverrides.getApiUrl(context), WlOverrides.getApiKey(context));
	}

	public SLMAPIWebServiceCaller(@NonNull String apiUrl, @Nullable String apiKey) {
		// Only one trailing slash is dropped. Because buildUrl adds a slash before a path that
		// lacks one, a base ending in '/' joined with the path "user" still gives a single slash
		// between them.
		this.apiUrl = apiUrl.endsWith("/") ? apiUrl.substring(0, apiUrl.length() - 1) : apiUrl;
		this.apiKey = apiKey;
	}

	@NonNull
	public String getApiUrl() {
		return this.apiUrl;
	}

	@Nullable
	public String getApiKey() {
		return this.apiKey;
	}

	/** The signed-in user's session token (Session.id), sent with every request; null when signed out. */
	public void setUserToken(@Nullable String userToken) {
		this.userToken = userToken;
	}

	@Nullable
	public String getUserToken() {
		return this.userToken;
	}

	/** Run on the request's thread when the server refuses a request signed with the user's token: "trial_expired". */
	public void setTrialExpiredAction(@Nullable Runnable action) {
		this.trialExpiredAction = action;
	}

	/** The URL path of a resource class: its simple name in snake case (SchoolPersona: "school_persona"). */
	@NonNull
	public static String getResourcePath(@NonNull Class<?> type) {
		// The regex inserts an underscore only between a lower-case letter or digit and a capital.
		// So UserCalendar gives user_calendar, while a run of capitals stays joined: SLMAPIFoo
		// gives slmapifoo.
		return type.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(java.util.Locale.ROOT);
	}

	/** The resource path followed by the given segments: path(User.class, 5) is "user/5". */
	@NonNull
	public static String path(@NonNull Class<?> type, @NonNull Object... segments) {
		StringBuilder sb = new StringBuilder(getResourcePath(type));
		for (Object segment : segments) {
			// Each segment is URL-encoded on its own, so a segment holding '/' or a space stays
			// inside that segment. For example, path(User.class, "a b") gives "user/a%20b".
			sb.append('/').append(encode(String.valueOf(segment)));
		}
		return sb.toString();
	}

	// ========================================================================
	// Synchronous requests (calling thread)
	// ========================================================================

	/**
	 * One request whose answer is one resource (a JSON object; the text itself for
	 * PlainTextResource). Never throws: a failed connection gives code -1 and the exception.
	 */
	@NonNull
	public <T extends AbstractResource> SLMAPIRequestResult<T> execute(@NonNull String method, @NonNull String path, @Nullable Map<String, ?> params, @Nullable Object body, @NonNull Class<T> type) {
		SLMAPIHTTPRequestResponse response = null;
		try {
			response = executeRaw(method, path, params, toBody(body), "application/json; charset=utf-8");
			T resource = null;
			// A PlainTextResource is parsed even from a missing or empty body, as "". Any other
			// type gets a null resource from a 2xx answer without text, such as a 204. Non-2xx
			// answers are never parsed, which leaves the code and body for the caller to inspect.
			if (response.isSuccess() && (type == PlainTextResource.class || (response.responseBody != null && !response.responseBody.isEmpty()))) {
				resource = ResourceFactory.parseResource(type, response.responseBody == null ? "" : response.responseBody);
			}
			return new SLMAPIRequestResult<>(resource, response, null);
		} catch (IOException | JSONException | RuntimeException e) {
			// A failure after the answer arrived, such as unparsable JSON, keeps that answer
			// beside the exception. Only a failure before the answer (no connection, a timeout, a
			// malformed URL) yields the -1 response with a null body.
			return new SLMAPIRequestResult<>(null, response != null ? response : new SLMAPIHTTPRequestResponse(-1, null), e);
		}
	}

	/** One request whose answer is a list of resources (a JSON array). */
	@NonNull
	public <T extends AbstractResource> SLMAPIRequestResult<ResourcesListResource<T>> executeList(@NonNull String method, @NonNull String path, @Nullable Map<String, ?> params, @Nullable Object body, @NonNull Class<T> elementType) {
		SLMAPIHTTPRequestResponse response = null;
		try {
			response = executeRaw(method, path, params, toBody(body), "application/json; charset=utf-8");
			ResourcesListResource<T> resource = null;
			// A 2xx answer with an empty body fails here, because new JSONArray("") throws. The
			// result then carries the response and that JSONException instead of an empty list.
			if (response.isSuccess() && response.responseBody != null) {
				resource = ResourceFactory.createResourcesList(elementType, new JSONArray(response.responseBody));
			}
			return new SLMAPIRequestResult<>(resource, response, null);
		} catch (IOException | JSONException | RuntimeException e) {
			return new SLMAPIRequestResult<>(null, response != null ? response : new SLMAPIHTTPRequestResponse(-1, null), e);
		}
	}

	/** Sends the request and reads the answer; throws only when no answer arrived. */
	@NonNull
	public SLMAPIHTTPRequestResponse executeRaw(@NonNull String method, @NonNull String path, @Nullable Map<String, ?> params, @Nullable byte[] body, @Nullable String contentType) throws IOException {
		// The URL is built before the try, so a malformed base URL fails here as a
		// MalformedURLException, an IOException, before any connection exists.
		HttpURLConnection connection = (HttpURLConnection) new URL(buildUrl(path, params)).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setUseCaches(false);
			connection.setRequestProperty("Accept", "application/json");
			if (this.apiKey != null) {
				connection.setRequestProperty(API_KEY_HEADER, this.apiKey);
			}
			// The volatile token is read once, so the header sent and the trial-expired check
			// below use the same value even if setUserToken runs in the meantime.
			String token = this.userToken;
			if (token != null) {
				connection.setRequestProperty(USER_TOKEN_HEADER, token);
			}
			// Only requests with a body open the output stream. Fixed-length streaming announces
			// the exact byte count, so the body is sent without chunking. A null contentType falls
			// back to application/octet-stream.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType != null ? contentType : "application/octet-stream");
				connection.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			// getResponseCode blocks until the status line arrives. Statuses of 400 and above are
			// read from the error stream, which may be null when the server sent no body;
			// responseBody is then null.
			int code = connection.getResponseCode();
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			SLMAPIHTTPRequestResponse response = new SLMAPIHTTPRequestResponse(code, in == null ? null : readText(in));
			Runnable trialExpired = this.trialExpiredAction;
			// The action runs on this thread before the response is returned. It runs only for a
			// request that carried a token, and only when the body is exactly trial_expired, with
			// nothing around it.
			if (trialExpired != null && token != null && code == 403 && "trial_expired".equals(response.responseBody)) {
				trialExpired.run();
			}
			return response;
		} finally {
			// Disconnecting in finally releases the connection on every path, including a failed
			// write or a failed read.
			connection.disconnect();
		}
	}

	// ========================================================================
	// Asynchronous requests (worker thread; the callback runs there)
	// ========================================================================

	public <T extends AbstractResource> void get(@NonNull String path, @Nullable Map<String, ?> params, @NonNull Class<T> type, @Nullable AbstractRequestCallBack<? super T> callback) {
		// Returns at once. The request and then the callback run on a pool thread, not on the
		// caller's thread.
		executeAsync("GET", path, params, null, type, callback);
	}

	public <T extends AbstractResource> void getList(@NonNull String path, @Nullable Map<String, ?> params, @NonNull Class<T> elementType, @Nullable AbstractRequestCallBack<? super ResourcesListResource<T>> callback) {
		executeListAsync("GET", path, params, null, elementType, callback);
	}

	/** Creates: body is a JSONObject, JSONArray, resource or collection of resources. */
	public <T extends AbstractResource> void post(@NonNull String path, @Nullable Object body, @NonNull Class<T> type, @Nullable AbstractRequestCallBack<? super T> callback) {
		executeAsync("POST", path, null, body, type, callback);
	}

	/** Creates several at once (body: a JSON array or collection); the answer is the created list. */
	public <T extends AbstractResource> void postList(@NonNull String path, @Nullable Object body, @NonNull Class<T> elementType, @Nullable AbstractRequestCallBack<? super ResourcesListResource<T>> callback) {
		executeListAsync("POST", path, null, body, elementType, callback);
	}

	/** Updates: only the fields present in the body change. */
	public <T extends AbstractResource> void put(@NonNull String path, @Nullable Object body, @NonNull Class<T> type, @Nullable AbstractRequestCallBack<? super T> callback) {
		executeAsync("PUT", path, null, body, type, callback);
	}

	public <T extends AbstractResource> void delete(@NonNull String path, @Nullable Map<String, ?> params, @NonNull Class<T> type, @Nullable AbstractRequestCallBack<? super T> callback) {
		// Like get, params go into the query string; a DELETE never sends a body.
		executeAsync("DELETE", path, params, null, type, callback);
	}

	/** Sends raw bytes (such as a JPEG) as the body of a POST; the answer is one resource. */
	public <T extends AbstractResource> void upload(@NonNull final String path, @NonNull final byte[] data, @NonNull final String contentType, @NonNull final Class<T> type, @Nullable final AbstractRequestCallBack<? super T> callback) {
		// Unlike execute, this parses any non-null 2xx body, even an empty one. The bytes are sent
		// unchanged, under the given content type.
		EXECUTOR.execute(() -> {
			SLMAPIRequestResult<T> result;
			SLMAPIHTTPRequestResponse response = null;
			try {
				response = executeRaw("POST", path, null, data, contentType);
				T resource = response.isSuccess() && response.responseBody != null ? ResourceFactory.parseResource(type, response.responseBody) : null;
				result = new SLMAPIRequestResult<>(resource, response, null);
			} catch (IOException | JSONException | RuntimeException e) {
				result = new SLMAPIRequestResult<>(null, response != null ? response : new SLMAPIHTTPRequestResponse(-1, null), e);
			}
			complete(callback, result);
		});
	}

	public <T extends AbstractResource> void executeAsync(@NonNull final String method, @NonNull final String path, @Nullable final Map<String, ?> params, @Nullable final Object body, @NonNull final Class<T> type, @Nullable final AbstractRequestCallBack<? super T> callback) {
		// execute turns every IOException, JSONException and runtime exception into a result, so
		// the callback is still called when the request fails.
		EXECUTOR.execute(() -> complete(callback, execute(method, path, params, body, type)));
	}

	public <T extends AbstractResource> void executeListAsync(@NonNull final String method, @NonNull final String path, @Nullable final Map<String, ?> params, @Nullable final Object body, @NonNull final Class<T> elementType, @Nullable final AbstractRequestCallBack<? super ResourcesListResource<T>> callback) {
		EXECUTOR.execute(() -> complete(callback, executeList(method, path, params, body, elementType)));
	}

	/** Runs work on the client's worker threads (for requests made of several calls). */
	public static void runAsync(@NonNull Runnable work) {
		// Runs on the same pool as the requests, so the work can call execute synchronously for
		// each step without blocking the caller.
		EXECUTOR.execute(work);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void complete(@Nullable AbstractRequestCallBack callback, @NonNull SLMAPIRequestResult result) {
		// Raw types let one helper take any pairing of result and callback. With a null callback
		// the result is simply dropped.
		if (callback != null) {
			callback.requestCompleted(result);
		}
	}

	// ========================================================================
	// Helpers
	// ========================================================================

	@NonNull
	private String buildUrl(@NonNull String path, @Nullable Map<String, ?> params) {
		StringBuilder url = new StringBuilder(this.apiUrl);
		if (!path.startsWith("/")) {
			url.append('/');
		}
		url.append(path);
		if (params != null) {
			// The separator starts as '&' when the path already holds a query, so the params
			// extend it. Entries follow the map's iteration order, and entries with a null value
			// are skipped. Example: path "event" with ids [1, 2] and q "a b" gives
			// base/event?ids=1%2C2&q=a%20b.
			char separator = path.contains("?") ? '&' : '?';
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				url.append(separator).append(encode(entry.getKey())).append('=').append(encode(paramText(entry.getValue())));
				separator = '&';
			}
		}
		return url.toString();
	}

	/** A collection or array becomes its items joined by commas (the server reads "any of"). */
	@NonNull
	private static String paramText(@NonNull Object value) {
		// A collection is first copied to an array so both go through one join. Array.get boxes
		// primitive items, so int[]{3, 4} gives "3,4", and an empty list gives an empty value,
		// "key=".
		if (value instanceof Collection) {
			value = ((Collection<?>) value).toArray();
		}
		if (value.getClass().isArray()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < Array.getLength(value); i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(Array.get(value, i));
			}
			return sb.toString();
		}
		return String.valueOf(value);
	}

	@Nullable
	private static byte[] toBody(@Nullable Object body) throws JSONException {
		if (body == null) {
			return null;
		}
		// Resources and collections convert through AbstractResource.toJSONValue, and a Map
		// becomes a JSONObject. Anything else, such as a JSONObject, JSONArray or string, is sent
		// as its toString text. The bytes are UTF-8, matching the charset named in the content
		// type.
		Object json = body instanceof AbstractResource || body instanceof Collection ? AbstractResource.toJSONValue(body)
				: body instanceof Map ? new JSONObject((Map<?, ?>) body) : body;
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	@NonNull
	private static String encode(@NonNull String text) {
		try {
			// URLEncoder writes a space as '+' and a literal '+' as %2B, so this replace turns
			// only spaces into %20, which path segments need too. Every Java platform must support
			// UTF-8.
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@NonNull
	private static String readText(@NonNull InputStream in) throws IOException {
		// The try-with-resources closes the given stream. The loop stops at end of stream, when
		// read returns -1. Decoding happens only after all bytes have arrived, so a multibyte
		// UTF-8 character split across two reads stays intact.
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = input.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** A request's outcome: the parsed resource (null on failure), the raw HTTP answer and the error, if any. */
	public static class SLMAPIRequestResult<T> {

		@Nullable
		public final T resource;
		@Nullable
		public final SLMAPIHTTPRequestResponse rawHttpResponse;
		@Nullable
		public final Exception exception;

		public SLMAPIRequestResult(@Nullable T resource, @Nullable SLMAPIHTTPRequestResponse rawHttpResponse, @Nullable Exception exception) {
			this.resource = resource;
			this.rawHttpResponse = rawHttpResponse;
			this.exception = exception;
		}

		/** The HTTP status, -1 when no answer arrived. */
		public int getHttpResponseCode() {
			// The instance form answers -1 when there is no raw answer. The static
			// getHttpResponseCode answers null in that case and also for a null result.
			return this.rawHttpResponse == null ? -1 : this.rawHttpResponse.responseCode;
		}

		@Nullable
		public String getHttpResponseBody() {
			return this.rawHttpResponse == null ? null : this.rawHttpResponse.responseBody;
		}

		@Nullable
		public static <T> T getResource(@Nullable SLMAPIRequestResult<T> result) {
			return result == null ? null : result.resource;
		}

		@Nullable
		public static Integer getHttpResponseCode(@Nullable SLMAPIRequestResult<?> result) {
			return result == null || result.rawHttpResponse == null ? null : result.rawHttpResponse.responseCode;
		}

		@Nullable
		public static String getHttpResponseBody(@Nullable SLMAPIRequestResult<?> result) {
			return result == null ? null : result.getHttpResponseBody();
		}

		@Override
		public String toString() {
			// Example: "SLMAPIRequestResult[404 not found, null]". The exception is appended only
			// when one was caught.
			return "SLMAPIRequestResult[" + this.rawHttpResponse + ", " + this.resource + (this.exception != null ? ", " + this.exception : "") + "]";
		}
	}
}
