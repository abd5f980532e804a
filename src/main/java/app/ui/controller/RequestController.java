/*
 * Turns the pages' requests into calls on the web-service client and routes every answer back
 * through one delivery path. Single calls go through send, sendList, get and getList, which use
 * the client's asynchronous methods with a wrapper from onUi. Composite operations (sign-in,
 * friends, blocks, inbox, forms, favorites) are written as a Work that chains blocking client
 * calls and hands its outcome to deliver. deliver and onUiThread put the result on the main
 * thread, whatever callback type it has. The shared state is the service reference and the active
 * flag, both volatile because worker threads read them; setActive with a service must come before
 * any request.
 */
package app.ui.controller;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.account.AccountManagerImpl;

import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.UserSessionService;
import com.jalladex.controller.service.data.calendars.api.requests.CalendarRequest;
import com.jalladex.controller.service.data.calendarsync.requests.userevent.CreateEventRequest;
import com.jalladex.controller.service.data.calendarsync.requests.userevent.UpdateEventRequest;
import com.jalladex.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.Advisor;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.ArticleResource;
import com.jalladex.studentlifemobileapi.resource.AttendanceEntryInterface.AttendanceMethod;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.CampusPOICategory;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.CampusServiceCategory;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProviderScan;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.UserNotification;
import com.jalladex.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.studentlifemobileapi.resource.SchoolCampaign;
import com.jalladex.studentlifemobileapi.resource.Deal;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.EventAttendance;
import com.jalladex.studentlifemobileapi.resource.ExternalSession;
import com.jalladex.studentlifemobileapi.resource.FollettBookstore;
import com.jalladex.studentlifemobileapi.resource.Form;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.jalladex.studentlifemobileapi.resource.FormResponse;
import com.jalladex.studentlifemobileapi.resource.FriendRequest;
import com.jalladex.studentlifemobileapi.resource.Grade;
import com.jalladex.studentlifemobileapi.resource.HealthPass;
import com.jalladex.studentlifemobileapi.resource.JobListing;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.studentlifemobileapi.resource.Search;
import com.jalladex.studentlifemobileapi.resource.Session;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.SocialPostCategory;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.studentlifemobileapi.resource.UploadedImage;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserChatMessage;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.studentlifemobileapi.resource.UserFinance;
import com.jalladex.studentlifemobileapi.resource.UserInbox;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.jalladex.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.ErrorResult;
import com.jalladex.utils.tuple.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The web-service requests of the pages, over the client of the REService
 * ({@link SLMAPIWebServiceCaller}, signed with the user's session token). Every result is handed
 * to its callback on the UI thread; a request made while the controller is inactive, or without
 * a service, fails at once with code -1. Resources live under the path of their class
 * (SLMAPIWebServiceCaller.getResourcePath); lists are filtered with field=value parameters and
 * paged with offset and limit.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class RequestController extends BaseController {

	// Posts deliveries to the main thread's looper when they are made from another thread; built
	// once with the controller and reused by every delivery.
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	// Source of the client and of the user session. It is volatile because setActive and clear can
	// run while Work bodies read it from other threads. Readers copy it into a local first, so a
	// concurrent clear cannot null it between the check and the use.
	@Nullable
	private volatile REService reService;
	// false until a service is bound: a controller that was just built refuses every request until
	// setActive(REService) is called.
	private volatile boolean active = false;

	RequestController(AppController appController, AccountManagerImpl accountManager) {
		super(appController, accountManager);
	}

	// region lifecycle

	/**
	 * Binds the controller to the service whose session signs the requests.
	 */
	void setActive(@Nullable REService reService) {
		// The flag follows the reference: binding null deactivates the controller, and binding a
		// service activates it.
		this.reService = reService;
		this.active = reService != null;
	}

	/**
	 * An inactive controller sends no more requests.
	 */
	void setActive(boolean active) {
		// A true argument only takes effect while a service is bound, so the flag never claims
		// activity with no service behind it. false keeps the service for a later setActive(true).
		this.active = active && reService != null;
	}

	/**
	 * Forgets the service: no request goes out after this.
	 */
	void clear() {
		// Both writes are needed. caller() checks the flag and the reference, but userSession()
		// checks only the reference, so clearing the reference also stops the session reads
		// (myUserId, getSession).
		this.reService = null;
		this.active = false;
	}

	/**
	 * @return the signed-in user's session, null for a guest or without a service
	 */
	@Nullable
	public Session getSession() {
		// Read once into a local, because the volatile field may be cleared by another thread
		// between the null check and the call.
		REService service = reService;
		return service == null ? null : service.getUserSessionService().getSession();
	}

	// endregion

	// region plumbing

	@Nullable
	private SLMAPIWebServiceCaller caller() {
		// A new client is made for each call. A null result is the signal that send, sendList and
		// background use to fail with code -1 instead of sending.
		REService service = reService;
		return (!active || service == null) ? null : service.createWebServiceCaller();
	}

	@Nullable
	private UserSessionService userSession() {
		// Unlike caller(), this ignores the active flag: the session stays readable while the
		// controller is inactive, as long as a service is bound.
		REService service = reService;
		return service == null ? null : service.getUserSessionService();
	}

	// -1 stands for no session. updateMe, deleteAccount and getUser test for it, while the list
	// filters pass it on unchanged as the user_id value.
	private int myUserId() {
		UserSessionService session = userSession();
		return session == null ? -1 : session.getUserId();
	}

	@Nullable
	private String myUserName() {
		// null when there is no session or no current user. postComment and postCampusWallThread
		// send it as user_name, where body turns null into JSON null.
		UserSessionService session = userSession();
		return session == null || session.getCurrentUser() == null ? null : session.getCurrentUser().username;
	}

	@Nullable
	private Integer selectedSchoolId() {
		// null when no service is bound. Used as a query value, the school filter then drops out
		// of the request.
		UserSessionService session = userSession();
		return session == null ? null : session.getSelectedSchoolId();
	}

	@NonNull
	private static String path(@NonNull Class<?> type, @NonNull Object... segments) {
		// Builds a resource path with the segments appended, as in path(User.class, 12) for one
		// user; the exact format is the client's.
		return SLMAPIWebServiceCaller.path(type, segments);
	}

	@NonNull
	private static String path(@NonNull Class<?> type) {
		// The collection path of a resource class, used by the list requests and by the POSTs that
		// create a resource.
		return SLMAPIWebServiceCaller.getResourcePath(type);
	}

	/**
	 * Query parameters from key, value pairs; null values are left out by the client.
	 */
	@NonNull
	private static Map<String, Object> params(Object... keysAndValues) {
		// A LinkedHashMap keeps the parameters in the order they were given.
		Map<String, Object> map = new LinkedHashMap<>();
		// Walks the arguments in pairs. An odd trailing key has no value and is dropped, so
		// params("a", 1, "b") gives {a=1}. A key that is not a String fails the cast.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@NonNull
	private static JSONObject body(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
				// Unlike params, a null value is kept and written as JSON null, so the key is sent
				// with null rather than left out.
				json.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			// A JSONException from put (for example a NaN or infinite number) becomes unchecked.
			// It is thrown on the calling thread rather than delivered to a callback.
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	@NonNull
	private static <T> SLMAPIRequestResult<T> failure() {
		// The result a request gets when it cannot be sent: no resource, HTTP code -1 with no
		// body, and no exception.
		return new SLMAPIRequestResult<>(null, new SLMAPIHTTPRequestResponse(-1, null), null);
	}

	private void onUiThread(@NonNull Runnable runnable) {
		// On the main thread the runnable runs before this method returns. A callback can
		// therefore fire synchronously inside the call that started the request, as when send is
		// called while inactive.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			// From any other thread the runnable is queued. Posts made from one thread run in the
			// order they were made.
			uiHandler.post(runnable);
		}
	}

	/**
	 * Hands the result to the callback on the UI thread: to an AbstractRequestCallBack as its
	 * request's result, to a ResultCallback or ResultCallback2 as its result.
	 */
	private void deliver(@Nullable final Object callback, @Nullable final Object result) {
		// A null callback means the caller wants no answer, and nothing is posted.
		if (callback == null) {
			return;
		}
		onUiThread(new Runnable() {
			@Override
			public void run() {
				// Dispatch goes by type: anything that is neither an AbstractRequestCallBack nor a
				// ResultCallback is cast to ResultCallback2.
				if (callback instanceof AbstractRequestCallBack) {
					((AbstractRequestCallBack) callback).requestCompleted((SLMAPIRequestResult) result);
				} else if (callback instanceof ResultCallback) {
					((ResultCallback) callback).result(result);
				} else {
					((ResultCallback2) callback).result(result);
				}
			}
		});
	}

	/**
	 * The callback given to the client: it hands the result over on the UI thread.
	 */
	@NonNull
	private AbstractRequestCallBack onUi(@Nullable final AbstractRequestCallBack callback) {
		// A wrapper is returned even for a null callback, so the client always has one to call;
		// deliver handles the null later.
		return new AbstractRequestCallBack() {
			@Override
			public void requestCompleted(@NonNull SLMAPIRequestResult result) {
				// The base class handles the result first, before it is queued for the caller's
				// callback.
				super.requestCompleted(result);
				deliver(callback, result);
			}
		};
	}

	// The shape that every single-request method shares: look for a client, then send once. A
	// missing client is delivered as a failure, never thrown.
	private void send(@NonNull String method, @NonNull String path, @Nullable Map<String, ?> params, @Nullable Object body, @NonNull Class<? extends AbstractResource> type, @Nullable AbstractRequestCallBack callback) {
		SLMAPIWebServiceCaller caller = caller();
		if (caller == null) {
			deliver(callback, failure());
			return;
		}
		// The raw Class cast lets the bounded type reach the client's generic method, so the
		// result type depends on the caller's callback matching the type.
		caller.executeAsync(method, path, params, body, (Class) type, onUi(callback));
	}

	private void sendList(@NonNull String method, @NonNull String path, @Nullable Map<String, ?> params, @Nullable Object body, @NonNull Class<? extends AbstractResource> elementType, @Nullable AbstractRequestCallBack callback) {
		SLMAPIWebServiceCaller caller = caller();
		if (caller == null) {
			deliver(callback, failure());
			return;
		}
		// executeListAsync yields a ResourcesListResource of elementType, which is why list
		// callbacks are typed ResourcesListResource<T>.
		caller.executeListAsync(method, path, params, body, (Class) elementType, onUi(callback));
	}

	private void get(@NonNull String path, @NonNull Class<? extends AbstractResource> type, @Nullable AbstractRequestCallBack callback) {
		// A GET of one resource by its full path, with no parameters and no body.
		send("GET", path, null, null, type, callback);
	}

	private void getList(@NonNull Class<? extends AbstractResource> elementType, @Nullable Map<String, ?> params, @Nullable AbstractRequestCallBack callback) {
		// Lists always go to the collection path of the element class; filtering and paging come
		// only from params.
		sendList("GET", path(elementType), params, null, elementType, callback);
	}

	/**
	 * Runs blocking work off the UI thread; without a client it gets null.
	 */
	private interface Work {
		/**
		 * caller is null only when background found no client. The two-argument background never
		 * passes that null on to its work.
		 */
		void run(@Nullable SLMAPIWebServiceCaller caller);
	}

	private void background(@NonNull final Work work) {
		// The client is taken on the calling thread, so the active check happens when the request
		// is made, not when the work starts.
		final SLMAPIWebServiceCaller caller = caller();
		if (caller == null) {
			// No request goes out: the work fails at once, on the calling thread.
			work.run(null);
			return;
		}
		// Every request of a Work uses this captured client. A multi-step operation therefore
		// keeps the same client even if the controller is cleared while it runs.
		SLMAPIWebServiceCaller.runAsync(new Runnable() {
			@Override
			public void run() {
				work.run(caller);
			}
		});
	}

	/**
	 * As background, but without a client the callback gets the failure at once instead.
	 */
	private void background(@Nullable final Object callback, @NonNull final Work work) {
		background(new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// This branch is why Work bodies passed to this overload call the client without a
				// null check.
				if (caller == null) {
					deliver(callback, failure());
				} else {
					work.run(caller);
				}
			}
		});
	}

	/**
	 * The first element of a list request, as a one-resource result with the list's HTTP answer.
	 */
	@NonNull
	private static <T extends AbstractResource> SLMAPIRequestResult<T> first(@NonNull SLMAPIRequestResult<ResourcesListResource<T>> list) {
		ResourcesListResource<T> resources = list.resource;
		// Only the first element is kept; any further matches are dropped.
		T item = (resources == null || resources.resourcesList == null || resources.resourcesList.isEmpty()) ? null : resources.resourcesList.get(0);
		SLMAPIHTTPRequestResponse response = list.rawHttpResponse;
		// A list that arrived but is empty has its 200 replaced by 404 "not_found", so callers see
		// a missing resource as an error. A list request that failed (resource null) keeps its own
		// HTTP answer and exception.
		if (item == null && resources != null) {
			response = new SLMAPIHTTPRequestResponse(404, "not_found");
		}
		return new SLMAPIRequestResult<>(item, response, list.exception);
	}

	/**
	 * Fetches the first resource of a filtered list and hands it to the callback.
	 */
	private <T extends AbstractResource> void getFirst(@NonNull final Class<T> type, @Nullable final Map<String, ?> params, @Nullable final AbstractRequestCallBack callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// Runs a blocking executeList on the worker so that the first element can be
				// picked before delivery. caller is non-null here because this goes through
				// background(callback, work).
				deliver(callback, first(caller.executeList("GET", path(type), params, null, type)));
			}
		});
	}

	@Nullable
	private static <T> List<T> listOf(@Nullable SLMAPIRequestResult<ResourcesListResource<T>> result) {
		// A failed request gives null, which callers treat as failure. An empty list stays an
		// empty list.
		return (result == null || result.resource == null) ? null : result.resource.resourcesList;
	}

	// endregion

	// region session: sign-in, sign-up, verification

	/**
	 * Signs in: the session's token, then the user, go to the user session. Wrong credentials
	 * are reported to the session listeners as service event 1, an ended trial (403
	 * "trial_expired") as 4, an account of another school than the one picked as 5, or as 6 with
	 * the school when it has its own app; no answer as a network error.
	 */
	public void signIn(@NonNull final String email, @NonNull final String password) {
		// Without a service nothing happens at all: no listener is told, and the session is not
		// marked as signing in.
		final UserSessionService session = userSession();
		if (session == null) {
			return;
		}
		// the email a password reset goes to (MainView's wrong-credentials dialog)
		appController.cachedEmail = email;
		// Read on the calling thread before the work starts, so the comparison uses the school and
		// persona chosen at the time of the attempt.
		final Integer pickedSchoolId = appController.getAppSettings().getSelectedSchool();
		final SchoolPersona pickedPersona = appController.getAppSettings().getCurrentPersona();
		// The session is marked before the work runs. Each branch of the UI step below then
		// reports back to the session.
		session.setSigningIn();
		background(new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				final Session newSession;
				final User user;
				boolean newAccount = false;
				School userSchool = null;
				// -1 stays when no client was found, and the UI step reads that as a network
				// error.
				int code = -1;
				String refusal = null;
				if (caller == null) {
					newSession = null;
					user = null;
				} else {
					// The credentials go in the body of a session POST. The answer's code and body
					// are kept even on failure, for the refusal checks below.
					SLMAPIRequestResult<Session> sessionResult = caller.execute("POST", path(Session.class), null, body("email", email, "password", password), Session.class);
					code = sessionResult.getHttpResponseCode();
					refusal = sessionResult.getHttpResponseBody();
					newSession = sessionResult.resource;
					if (newSession != null) {
						// The client's later calls carry the new session's token, and the user is
						// fetched with it.
						caller.setUserToken(newSession.id);
						User fetched = caller.execute("GET", path(User.class, newSession.user_id), null, null, User.class).resource;
						// A new account (no persona yet) takes the persona picked before the sign-up, on the server too.
						newAccount = fetched != null && fetched.school_persona_id == 0;
						// The persona PUT is made only for a new account whose picked persona
						// belongs to the user's school. Otherwise the fetched user is used as it
						// is. A failed PUT leaves user null.
						user = newAccount && pickedPersona != null && pickedPersona.school_id == fetched.school_id
								? caller.execute("PUT", path(User.class, fetched.id), null, body("school_persona_id", pickedPersona.id), User.class).resource : fetched;
						// The user's own school is fetched only when it differs from the one
						// picked. Its app_url_android decides between event 6 and event 5.
						if (user != null && pickedSchoolId != null && user.school_id != pickedSchoolId) {
							userSchool = caller.execute("GET", path(School.class, user.school_id), null, null, School.class).resource;
						}
					} else {
						user = null;
					}
				}
				final int httpCode = code;
				final boolean needsOnboarding = newAccount;
				// Matches only a 403 whose body is exactly trial_expired.
				final boolean trialExpired = httpCode == 403 && "trial_expired".equals(refusal);
				// Recomputed from user, so a school mismatch is reported even when fetching that
				// school failed; otherSchoolData is then null and the event is 5.
				final boolean otherSchool = user != null && pickedSchoolId != null && user.school_id != pickedSchoolId;
				final School otherSchoolData = userSchool;
				onUiThread(new Runnable() {
					@Override
					public void run() {
						// The order matters: a school mismatch wins over a good session, so the
						// user is not signed in to a school other than the one picked.
						if (otherSchool) {
							session.onServiceEvent(otherSchoolData != null && !StringUtils.isEmpty(otherSchoolData.app_url_android) ? 6 : 5, otherSchoolData);
						} else if (newSession != null && user != null) {
							session.signIn(newSession, user, needsOnboarding);
						} else if (httpCode == -1) {
							session.onNetworkError();
							session.signOut();
						} else {
							// Any other case is reported as wrong credentials (1) unless it was
							// the trial refusal (4). This includes a good session whose user fetch
							// failed, because that keeps the session POST's code.
							session.onServiceEvent(trialExpired ? 4 : 1, null);
						}
					}
				});
			}
		});
	}

	/**
	 * Signs in with the temporary password given at registration.
	 */
	public void signInWithTempPassword(@NonNull String email, @NonNull String password) {
		// Makes the same session POST as signIn; the temporary password needs nothing different.
		signIn(email, password);
	}

	/**
	 * Creates the account (the server checks the email and the school's email suffixes).
	 */
	public void signUp(int schoolId, @NonNull String email, @NonNull String password, @Nullable String firstName, @Nullable String lastName, @Nullable AbstractRequestCallBack<User> callback) {
		// Names may be null and are then sent as JSON null rather than left out.
		send("POST", path(User.class), null, body("school_id", schoolId, "email", email, "password", password, "firstname", firstName, "lastname", lastName), User.class, callback);
	}

	/**
	 * Asks the server to send the verification link again.
	 */
	public void requestVerification(@Nullable String email, @Nullable AbstractRequestCallBack<PlainTextResource> callback) {
		// The path is a plain string, not the path of a resource class, and the answer is read as
		// plain text.
		send("POST", "verification_email", null, body("email", email), PlainTextResource.class, callback);
	}

	/**
	 * Asks the server to email a password reset link.
	 */
	public void requestPasswordReset(@Nullable String email, @Nullable AbstractRequestCallBack<PlainTextResource> callback) {
		// Same shape as requestVerification; a null email is sent as JSON null.
		send("POST", "password_reset", null, body("email", email), PlainTextResource.class, callback);
	}

	/**
	 * The signed-in user's account at another school (same email).
	 */
	public void getUserForSchool(int schoolId, int selectedSchoolId, @Nullable AbstractRequestCallBack<User> callback) {
		UserSessionService session = userSession();
		User user = session == null ? null : session.getUser();
		if (user == null) {
			deliver(callback, failure());
			return;
		}
		// Matches by school and the current user's email. A signed-out user fails at once with -1,
		// and no match gives a 404 through first.
		getFirst(User.class, params("school_id", schoolId, "email", user.email), callback);
	}

	// endregion

	// region client, school and configuration

	/**
	 * The client (by id, else that of the school) and its integrations. A client whose data says
	 * "is_app_disabled" goes to disabledCallback instead.
	 */
	public void loadClientIntegrations(@Nullable final Integer clientId, @Nullable final Integer schoolId, @Nullable final ResultCallback<Void> disabledCallback, @Nullable final ResultCallback<Pair<Client, List<IntegrationData>>> callback) {
		// The Work handles a null client itself and delivers null, because this callback takes the
		// data and not a request result.
		background(new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				if (caller == null) {
					deliver(callback, null);
					return;
				}
				Integer id = clientId;
				// With no client id, the school is fetched only to read its client_id.
				if (id == null && schoolId != null) {
					School school = caller.execute("GET", path(School.class, schoolId), null, null, School.class).resource;
					id = school == null ? null : school.client_id;
				}
				if (id == null) {
					deliver(callback, null);
					return;
				}
				Client client = null;
				boolean disabled = false;
				try {
					// Fetched raw, not as a resource, so that is_app_disabled can be read from the
					// JSON before ResourceFactory builds the Client.
					SLMAPIHTTPRequestResponse response = caller.executeRaw("GET", path(Client.class, id), null, null, null);
					if (response.isSuccess()) {
						JSONObject json = new JSONObject(response.responseBody);
						disabled = json.optBoolean("is_app_disabled", false);
						client = ResourceFactory.createResource(Client.class, json);
					}
				} catch (Exception e) {
					// Any failure in the request or in parsing leaves client null, which ends in a
					// null result just below.
					e.printStackTrace();
				}
				if (client == null) {
					deliver(callback, null);
					return;
				}
				// A disabled client reaches only disabledCallback; callback is then never called.
				if (disabled) {
					deliver(disabledCallback, null);
					return;
				}
				// A failed integrations request is not treated as an error: the client still
				// arrives, with an empty list.
				List<IntegrationData> integrations = listOf(caller.executeList("GET", path(IntegrationData.class), params("client_id", id), null, IntegrationData.class));
				deliver(callback, new Pair<>(client, integrations == null ? new ArrayList<IntegrationData>() : integrations));
			}
		});
	}

	/**
	 * Same as {@link #loadClientIntegrations}.
	 */
	public void getClientWithIntegrationData(@Nullable Integer clientId, @Nullable Integer schoolId, @Nullable ResultCallback<Void> disabledCallback, @Nullable ResultCallback<Pair<Client, List<IntegrationData>>> callback) {
		loadClientIntegrations(clientId, schoolId, disabledCallback, callback);
	}

	/**
	 * The school and its personas; null when either can't be had.
	 */
	public void loadSchool(final int schoolId, @Nullable final ResultCallback<Pair<School, List<SchoolPersona>>> callback) {
		background(new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// The school is fetched first, and personas are requested only when it exists. A
				// failure of either gives a single null.
				School school = caller == null ? null : caller.execute("GET", path(School.class, schoolId), null, null, School.class).resource;
				List<SchoolPersona> personas = school == null ? null : listOf(caller.executeList("GET", path(SchoolPersona.class), params("school_id", schoolId), null, SchoolPersona.class));
				deliver(callback, school == null || personas == null ? null : new Pair<>(school, personas));
			}
		});
	}

	/**
	 * The personas of a school: the first one (the default) and all of them; an empty list when
	 * they can't be had.
	 */
	public void getSchoolPersonas(final int schoolId, @Nullable final ResultCallback2<Pair<SchoolPersona, List<SchoolPersona>>> callback) {
		background(new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// Failures become an empty list, so the callback cannot tell a failure from a
				// school with no personas. The first persona in the server's order counts as the
				// default.
				List<SchoolPersona> personas = caller == null ? null : listOf(caller.executeList("GET", path(SchoolPersona.class), params("school_id", schoolId), null, SchoolPersona.class));
				if (personas == null) {
					personas = Collections.emptyList();
				}
				// Example: personas [A, B] give (A, [A, B]); no personas give (null, []).
				deliver(callback, new Pair<>(personas.isEmpty() ? null : personas.get(0), personas));
			}
		});
	}

	public void fetchSchoolById(int schoolId, @Nullable AbstractRequestCallBack<School> callback) {
		get(path(School.class, schoolId), School.class, callback);
	}

	/**
	 * A school from another environment (the developer console's white-label choice).
	 */
	public void getSchool(@NonNull String apiUrl, @Nullable String apiKey, int schoolId, @Nullable AbstractRequestCallBack<School> callback) {
		// Uses a client built from the given address and key instead of caller(). It neither
		// checks the active flag nor carries the user's session token.
		new SLMAPIWebServiceCaller(apiUrl, apiKey).get(path(School.class, schoolId), null, School.class, onUi(callback));
	}

	/**
	 * The personas of a school, as a list resource.
	 */
	public void fetchResourcesList(int schoolId, @Nullable AbstractRequestCallBack<? extends ResourcesListResource> callback) {
		// The personas of the school arrive as a raw ResourcesListResource of SchoolPersona.
		getList(SchoolPersona.class, params("school_id", schoolId), callback);
	}

	public void searchSchools(@Nullable String query, @Nullable AbstractRequestCallBack<ResourcesListResource<School>> callback) {
		// A null query sends no search parameter.
		getList(School.class, params("search", query), callback);
	}

	/**
	 * The app configuration of the client.
	 */
	public void fetchConfiguration(@Nullable Integer clientId, @Nullable AbstractRequestCallBack<AppConfiguration> callback) {
		// The first configuration that matches the client id. A null id sends no filter, and an
		// empty answer turns into a 404.
		getFirst(AppConfiguration.class, params("client_id", clientId), callback);
	}

	public void fetchServices(@NonNull List<Integer> serviceIds, @Nullable AbstractRequestCallBack<ResourcesListResource<CampusService>> callback) {
		// The whole id list goes as one parameter value; how a list is encoded is up to the
		// client.
		getList(CampusService.class, params("id", serviceIds), callback);
	}

	public void fetchSocialCategories(@Nullable AbstractRequestCallBack<ResourcesListResource<SocialPostCategory>> callback) {
		getList(SocialPostCategory.class, params("school_id", selectedSchoolId()), callback);
	}

	/**
	 * The campus link behind a deep link's path ("/campus_link/12" and the like).
	 */
	public void fetchResource(@NonNull String resourcePath, @Nullable AbstractRequestCallBack<CampusLink> callback) {
		String relative = resourcePath;
		// Strips every leading slash, so "//campus_link/12" becomes "campus_link/12" and the path
		// is relative like the resource paths.
		while (relative.startsWith("/")) {
			relative = relative.substring(1);
		}
		// asked at the user's school: a link of another school answers 404 with that school's id
		send("GET", relative, params("school_id", selectedSchoolId()), null, CampusLink.class, callback);
	}

	// endregion

	// region attendance

	/**
	 * Checks the user in at the campus event whose id the code holds; the event comes back with
	 * the answer of the check-in.
	 */
	public void submitEventAttendance(@NonNull AttendanceMethod method, @Nullable String code, @Nullable AbstractRequestCallBack<Event> callback) {
		// The event is read from Event's own path, and the check-in is posted to event_attendance
		// with the event_id field.
		checkIn(Event.class, "event_attendance", "event_id", method, code, callback);
	}

	/**
	 * Checks the user in at the user event whose id the code holds.
	 */
	public void submitUserEventAttendance(@NonNull AttendanceMethod method, @Nullable String code, @Nullable AbstractRequestCallBack<UserEvent> callback) {
		// Same flow as submitEventAttendance, with the user-event paths and the user_event_id
		// field.
		checkIn(UserEvent.class, "user_event_attendance", "user_event_id", method, code, callback);
	}

	/**
	 * Records a scan at the service provider (store) whose id the code holds.
	 */
	public void submitServiceProviderScan(@NonNull final AttendanceMethod method, @Nullable final String code, @Nullable final AbstractRequestCallBack<CampusServiceProviderScan> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// The code must be a plain integer after trimming. Anything else is reported as a
				// 404 without sending a request.
				Integer providerId = parseId(code);
				if (providerId == null) {
					deliver(callback, notFound());
					return;
				}
				// The store must exist, because its name is copied into the scan record; a missing
				// store is also a 404.
				Store store = caller.execute("GET", path(Store.class, providerId), null, null, Store.class).resource;
				if (store == null) {
					deliver(callback, notFound());
					return;
				}
				// The time goes in seconds since the epoch, and the method as its enum name.
				deliver(callback, caller.execute("POST", path(CampusServiceProviderScan.class), null,
						body("service_provider_id", providerId, "service_provider_name", store.name, "user_id", myUserId(), "attendance_method", method.name(), "time", System.currentTimeMillis() / 1000),
						CampusServiceProviderScan.class));
			}
		});
	}

	private <T extends AbstractResource> void checkIn(@NonNull final Class<T> type, @NonNull final String attendancePath, @NonNull final String idField, @NonNull final AttendanceMethod method, @Nullable final String code, @Nullable final AbstractRequestCallBack<T> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				Integer id = parseId(code);
				if (id == null) {
					deliver(callback, notFound());
					return;
				}
				// A failed or missing target is passed on unchanged, so its own HTTP code reaches
				// the callback and no check-in is posted.
				SLMAPIRequestResult<T> target = caller.execute("GET", path(type, id), null, null, type);
				if (target.resource == null) {
					deliver(callback, target);
					return;
				}
				SLMAPIHTTPRequestResponse checkIn;
				try {
					// Posted raw as UTF-8 JSON bytes, because the attendance path has no resource
					// class. The check-in's answer body is not parsed.
					checkIn = caller.executeRaw("POST", attendancePath, null,
							body(idField, id, "user_id", myUserId(), "attendance_method", method.name(), "time", System.currentTimeMillis() / 1000).toString().getBytes("UTF-8"), "application/json");
				} catch (Exception e) {
					// A failure to encode or to send is delivered as code -1, carrying the
					// exception.
					deliver(callback, new SLMAPIRequestResult<T>(null, new SLMAPIHTTPRequestResponse(-1, null), e));
					return;
				}
				// The callback gets the target resource only when the check-in succeeded, and
				// always with the check-in's HTTP answer. A refused check-in gives a null resource
				// with the server's code.
				deliver(callback, new SLMAPIRequestResult<>(checkIn.isSuccess() ? target.resource : null, checkIn, null));
			}
		});
	}

	@Nullable
	private static Integer parseId(@Nullable String code) {
		try {
			// Examples: " 42 " gives 42; "4x", "" or a value beyond int range throw
			// NumberFormatException and give null.
			return code == null ? null : Integer.valueOf(code.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@NonNull
	private static <T> SLMAPIRequestResult<T> notFound() {
		// The same 404 "not_found" that first builds for an empty list, so callers see one shape
		// for a missing resource.
		return new SLMAPIRequestResult<>(null, new SLMAPIHTTPRequestResponse(404, "not_found"), null);
	}

	// endregion

	/**
	 * The signed-in user's friends (accepted requests either way) whose text matches, from the
	 * 1-based offset on.
	 */
	public void getFriends(final int offset, final int limit, @Nullable final String search, @Nullable final AbstractRequestCallBack<ResourcesListResource<User>> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				int me = myUserId();
				// Reads the accepted requests in both directions: those the user sent and those
				// the user received. Both lists must arrive, or the whole call fails with -1.
				List<FriendRequest> sent = listOf(caller.executeList("GET", path(FriendRequest.class), params("user_id", me, "accepted", true), null, FriendRequest.class));
				List<FriendRequest> received = listOf(caller.executeList("GET", path(FriendRequest.class), params("friend_user_id", me, "accepted", true), null, FriendRequest.class));
				if (sent == null || received == null) {
					deliver(callback, failure());
					return;
				}
				List<Integer> friendIds = new ArrayList<>();
				// The friend is the other side of each request: friend_user_id of a sent request,
				// user_id of a received one.
				for (FriendRequest request : sent) {
					friendIds.add(request.friend_user_id);
				}
				for (FriendRequest request : received) {
					friendIds.add(request.user_id);
				}
				// With no friends, no user request is made; the callback gets an empty list with a
				// 200 built here.
				if (friendIds.isEmpty()) {
					deliver(callback, new SLMAPIRequestResult<>(new ResourcesListResource<>(new ArrayList<User>()), new SLMAPIHTTPRequestResponse(200, null), null));
					return;
				}
				// Search and paging are applied by the server over the friend ids; offsetOf turns
				// a 1-based offset of 1 into 0.
				deliver(callback, caller.executeList("GET", path(User.class), params("id", friendIds, "search", search, "offset", offsetOf(offset), "limit", limit), null, User.class));
			}
		});
	}

	// region users, friends and blocks

	/**
	 * The user; another user comes with the signed-in user's friendship and block state.
	 */
	public void getUser(final int userId, @Nullable final AbstractRequestCallBack<User> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				SLMAPIRequestResult<User> result = caller.execute("GET", path(User.class, userId), null, null, User.class);
				int me = myUserId();
				User user = result.resource;
				// The relationship flags are computed only for a signed-in user looking at someone
				// else; the user's own profile and guest views keep the server's values.
				if (user != null && me != -1 && userId != me) {
					List<FriendRequest> sent = listOf(caller.executeList("GET", path(FriendRequest.class), params("user_id", me, "friend_user_id", userId), null, FriendRequest.class));
					List<FriendRequest> received = listOf(caller.executeList("GET", path(FriendRequest.class), params("user_id", userId, "friend_user_id", me), null, FriendRequest.class));
					// A failed block lookup gives null, which reads as not blocked.
					org.json.JSONArray blocks = rawList(caller, USER_BLOCK_PATH, params("user_id", me, "blocked_user_id", userId));
					// The flags are reset before the loop because the loop ORs values into them.
					user.is_friend = false;
					user.pending_friend_request_sent = false;
					user.pending_friend_request_received = false;
					for (List<FriendRequest> requests : java.util.Arrays.asList(sent, received)) {
						// A failed lookup (null) counts as no requests in that direction.
						for (FriendRequest request : requests == null ? new ArrayList<FriendRequest>() : requests) {
							user.is_friend |= request.accepted;
							// requests == sent compares list identity to tell the directions
							// apart. An open request the user sent sets
							// pending_friend_request_sent, an open one received sets the other
							// flag, and an accepted one in either list makes them friends.
							user.pending_friend_request_sent |= !request.accepted && requests == sent;
							user.pending_friend_request_received |= !request.accepted && requests == received;
						}
					}
					user.is_blocked = blocks != null && blocks.length() > 0;
				}
				// The original result is delivered, carrying the changed user and the user GET's
				// HTTP answer.
				deliver(callback, result);
			}
		});
	}

	/**
	 * Users of the selected school whose text matches.
	 */
	public void searchUsers(@Nullable String search, @Nullable AbstractRequestCallBack<ResourcesListResource<User>> callback) {
		getList(User.class, params("search", search, "school_id", selectedSchoolId()), callback);
	}

	/**
	 * Users of the selected school whose text matches, without the excluded user, from the start-th
	 * (1 for the first) to the end-th.
	 */
	public void searchUsers(@Nullable final String search, final int excludedUserId, final int start, final int end, @Nullable final AbstractRequestCallBack<ResourcesListResource<User>> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// The whole matching list is fetched, then filtered and cut here, because the
				// exclusion is not sent to the server as a filter.
				SLMAPIRequestResult<ResourcesListResource<User>> result = caller.executeList("GET", path(User.class), params("search", search, "school_id", selectedSchoolId()), null, User.class);
				List<User> users = listOf(result);
				if (users != null) {
					List<User> kept = new ArrayList<>();
					for (User user : users) {
						if (user.id != excludedUserId) {
							kept.add(user);
						}
					}
					// start and end are 1-based and inclusive, and the bounds are clamped. Start
					// 1, end 20 over 5 kept users gives all five; start 3, end 5 gives the third
					// to fifth. Start 0 acts as 1, and an end below start gives an empty page.
					int from = Math.min(Math.max(0, start - 1), kept.size());
					int to = Math.min(Math.max(from, end), kept.size());
					// The page is a copy of the sublist, so it does not share the filtered list;
					// the original result's exception is dropped.
					result = new SLMAPIRequestResult<>(new ResourcesListResource<>(new ArrayList<>(kept.subList(from, to))), result.rawHttpResponse, null);
				}
				deliver(callback, result);
			}
		});
	}

	/**
	 * Members of a group, leaders (highest member type) first, from the start-th (1 for the first)
	 * to the end-th.
	 */
	public void getGroupMembers(int groupId, int start, int end, @Nullable AbstractRequestCallBack<ResourcesListResource<User>> callback) {
		// The window becomes server paging: start 11, end 20 gives offset 10 and limit 10, and an
		// end before start gives limit 0.
		int offset = Math.max(0, start - 1);
		getList(User.class, params("group_ids", groupId, "sort", "-member_type", "offset", offset, "limit", Math.max(0, end - offset)), callback);
	}

	public void blockUser(final int userId, @Nullable final AbstractRequestCallBack<User> callback) {
		setBlocked(userId, true, callback);
	}

	public void unblockUser(final int userId, @Nullable final AbstractRequestCallBack<User> callback) {
		setBlocked(userId, false, callback);
	}

	/**
	 * Adds or removes the signed-in user's block record of the user; the user comes back with
	 * is_blocked set, or the server's refusal when it does not take the change.
	 */
	private void setBlocked(final int userId, final boolean blocked, @Nullable final AbstractRequestCallBack<User> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// The current block records between the two users are read first, and the change
				// is worked out from them.
				org.json.JSONArray blocks = rawList(caller, USER_BLOCK_PATH, params("user_id", myUserId(), "blocked_user_id", userId));
				if (blocks == null) {
					deliver(callback, failure());
					return;
				}
				SLMAPIHTTPRequestResponse response = null;
				try {
					// Blocking posts a record only when none exists. Blocking twice therefore
					// sends nothing, and the null response counts as success.
					if (blocked && blocks.length() == 0) {
						response = caller.executeRaw("POST", USER_BLOCK_PATH, null, body("user_id", myUserId(), "blocked_user_id", userId).toString().getBytes("UTF-8"), "application/json");
					} else if (!blocked) {
						// Unblocking deletes every record and stops after the first refused
						// delete; with no records the response stays null.
						for (int i = 0; i < blocks.length() && (response == null || response.isSuccess()); i++) {
							// Each record's id is read from the raw JSON, because user_block has
							// no resource class.
							response = caller.executeRaw("DELETE", USER_BLOCK_PATH + "/" + blocks.getJSONObject(i).getInt("id"), null, null, null);
						}
					}
				} catch (Exception e) {
					// A malformed record or a send failure is reported as -1, carrying the
					// exception.
					deliver(callback, new SLMAPIRequestResult<User>(null, new SLMAPIHTTPRequestResponse(-1, null), e));
					return;
				}
				// Only a refused request is an error; a null response means nothing had to change.
				if (response != null && !response.isSuccess()) {
					deliver(callback, new SLMAPIRequestResult<User>(null, response, null));
					return;
				}
				SLMAPIRequestResult<User> user = caller.execute("GET", path(User.class, userId), null, null, User.class);
				if (user.resource != null) {
					// is_blocked is set from the requested state, not read from the user the
					// server returned.
					user.resource.is_blocked = blocked;
				}
				deliver(callback, user);
			}
		});
	}

	/**
	 * The users the signed-in user blocked.
	 */
	public void getBlockedUsers(@Nullable final AbstractRequestCallBack<ResourcesListResource<User>> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// All of the signed-in user's block records are read, then one user GET is made
				// per record, in order, on the worker.
				org.json.JSONArray blocks = rawList(caller, USER_BLOCK_PATH, params("user_id", myUserId()));
				if (blocks == null) {
					deliver(callback, failure());
					return;
				}
				List<User> users = new ArrayList<>();
				for (int i = 0; i < blocks.length(); i++) {
					// A record without blocked_user_id asks for user 0, optInt's default. Users
					// that cannot be fetched are left out.
					User user = caller.execute("GET", path(User.class, blocks.optJSONObject(i).optInt("blocked_user_id")), null, null, User.class).resource;
					if (user != null) {
						user.is_blocked = true;
						users.add(user);
					}
				}
				// The 200 here is built locally, even when some users were skipped.
				deliver(callback, new SLMAPIRequestResult<>(new ResourcesListResource<>(users), new SLMAPIHTTPRequestResponse(200, null), null));
			}
		});
	}

	// Path of the block records, which are read and written as raw JSON through rawList and
	// executeRaw.
	private static final String USER_BLOCK_PATH = "user_block";

	/**
	 * The stored records of a path that has no resource class, as JSON; null when they can't be had.
	 */
	@Nullable
	private static org.json.JSONArray rawList(@NonNull SLMAPIWebServiceCaller caller, @NonNull String listPath, @Nullable Map<String, ?> params) {
		try {
			// Any exception, such as a failed request or a body that is not a JSON array, gives
			// null, the same as a refused request.
			SLMAPIHTTPRequestResponse response = caller.executeRaw("GET", listPath, params, null, null);
			return response.isSuccess() ? new org.json.JSONArray(response.responseBody) : null;
		} catch (Exception e) {
			return null;
		}
	}

	public void addFriend(int userId, @Nullable AbstractRequestCallBack<FriendRequest> callback) {
		// Creates an open request from the signed-in user. accepted false keeps it pending until
		// respondToFriendRequest accepts it.
		send("POST", path(FriendRequest.class), null, body("user_id", myUserId(), "friend_user_id", userId, "accepted", false), FriendRequest.class, callback);
	}

	/**
	 * Accepts or declines the friend request the user sent to the signed-in user.
	 */
	public void respondToFriendRequest(final int fromUserId, final boolean accept, @Nullable final AbstractRequestCallBack<FriendRequest> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// The request must go from the other user to the signed-in one. If there is none,
				// the 404 from first is passed on as it is.
				SLMAPIRequestResult<FriendRequest> request = first(caller.executeList("GET", path(FriendRequest.class), params("user_id", fromUserId, "friend_user_id", myUserId()), null, FriendRequest.class));
				if (request.resource == null) {
					deliver(callback, request);
					return;
				}
				// Accepting updates the record; declining deletes it.
				deliver(callback, accept
						? caller.execute("PUT", path(FriendRequest.class, request.resource.id), null, body("accepted", true), FriendRequest.class)
						: caller.execute("DELETE", path(FriendRequest.class, request.resource.id), null, null, FriendRequest.class));
			}
		});
	}

	/**
	 * Ends the friendship (or pending request) with the user; the user comes back.
	 */
	public void removeFriend(final int userId, @Nullable final AbstractRequestCallBack<User> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				int me = myUserId();
				List<FriendRequest> requests = new ArrayList<>();
				// Both directions are gathered, so this ends an accepted friendship and also
				// cancels a pending request in either direction.
				List<FriendRequest> sent = listOf(caller.executeList("GET", path(FriendRequest.class), params("user_id", me, "friend_user_id", userId), null, FriendRequest.class));
				List<FriendRequest> received = listOf(caller.executeList("GET", path(FriendRequest.class), params("user_id", userId, "friend_user_id", me), null, FriendRequest.class));
				if (sent != null) {
					requests.addAll(sent);
				}
				if (received != null) {
					requests.addAll(received);
				}
				for (FriendRequest request : requests) {
					// Each delete's answer is ignored, and the loop goes on even if one fails.
					caller.execute("DELETE", path(FriendRequest.class, request.id), null, null, FriendRequest.class);
				}
				SLMAPIRequestResult<User> user = caller.execute("GET", path(User.class, userId), null, null, User.class);
				if (user.resource != null) {
					// is_friend is cleared locally, whatever the deletes returned.
					user.resource.is_friend = false;
				}
				deliver(callback, user);
			}
		});
	}

	// endregion

	// region the signed-in user's account

	/**
	 * Changes fields of the signed-in user; the user session gets the updated user.
	 */
	private void updateMe(@NonNull JSONObject changes, @Nullable final AbstractRequestCallBack<User> callback) {
		// The user id is captured before sending, so the check in the callback can detect a change
		// of user between the request and the answer.
		final int me = myUserId();
		if (me == -1) {
			deliver(callback, failure());
			return;
		}
		// This wrapper's requestCompleted runs through onUi on the UI thread, so deliver below
		// runs the callback straight away.
		send("PUT", path(User.class, me), null, changes, User.class, new AbstractRequestCallBack<User>() {
			@Override
			public void requestCompleted(@NonNull SLMAPIRequestResult<User> result) {
				super.requestCompleted(result);
				UserSessionService session = userSession();
				// The session takes the answer only when the same user is still signed in; after a
				// sign-out or a switch of user it is left alone.
				if (result.resource != null && session != null && session.getUserId() == me) {
					session.updateUser(result.resource);
				}
				deliver(callback, result);
			}
		});
	}

	public void updateFirstName(@Nullable String firstName, @Nullable AbstractRequestCallBack<User> callback) {
		updateMe(body("firstname", firstName), callback);
	}

	public void updateLastName(@Nullable String lastName, @Nullable AbstractRequestCallBack<User> callback) {
		updateMe(body("lastname", lastName), callback);
	}

	public void updateBio(@Nullable String bio, @Nullable AbstractRequestCallBack<User> callback) {
		// The bio is stored in the looking_for field.
		updateMe(body("looking_for", bio), callback);
	}

	/**
	 * The user's persona, with its school (a persona of another school moves the user there).
	 */
	public void updateSchoolPersona(int personaId, int schoolId, @Nullable AbstractRequestCallBack<User> callback) {
		// Persona and school go together in one PUT, so the user's school follows the persona's.
		updateMe(body("school_persona_id", personaId, "school_id", schoolId), callback);
	}

	public void changeUserSchool(int schoolId, @Nullable AbstractRequestCallBack<User> callback) {
		updateMe(body("school_id", schoolId), callback);
	}

	/**
	 * 1 shows the user's groups on the profile, 0 hides them.
	 */
	public void setPrivacyGroupsVisible(int visible) {
		// Any value other than 1 hides the groups. No callback is given, so the answer only
		// updates the session.
		updateMe(body("is_membership_visible", visible == 1), null);
	}

	/**
	 * Changes the password once the current one is checked (a 403 "password" when wrong).
	 */
	public void changePassword(@NonNull final String currentPassword, @NonNull final String newPassword, @Nullable final AbstractRequestCallBack<User> callback) {
		UserSessionService session = userSession();
		// The current user's email is taken before the work starts; a signed-out user fails at
		// once.
		final User user = session == null ? null : session.getUser();
		if (user == null) {
			deliver(callback, failure());
			return;
		}
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// The current password is checked by signing in with it, which creates a second
				// session.
				SLMAPIRequestResult<Session> check = caller.execute("POST", path(Session.class), null, body("email", user.email, "password", currentPassword), Session.class);
				if (check.resource == null) {
					// A refused check passes on the session POST's answer, such as the 403 named
					// in the method comment.
					deliver(callback, new SLMAPIRequestResult<User>(null, check.rawHttpResponse, check.exception));
					return;
				}
				// The check's session is deleted again at once and the answer is ignored; the new
				// password is sent whatever that DELETE returns.
				caller.execute("DELETE", path(Session.class, check.resource.id), null, null, Session.class);
				// updateMe runs from the UI thread, where its session update and delivery happen
				// directly.
				onUiThread(new Runnable() {
					@Override
					public void run() {
						updateMe(body("password", newPassword), callback);
					}
				});
			}
		});
	}

	public void updateGroupVisibility(int groupId, boolean visible, @Nullable AbstractRequestCallBack<SocialGroup> callback) {
		// Changes membership visibility for one group, whereas setPrivacyGroupsVisible changes it
		// for the user as a whole.
		send("PUT", path(SocialGroup.class, groupId), null, body("is_membership_visible", visible), SocialGroup.class, callback);
	}

	/**
	 * Deletes the signed-in user's account, with the reason given; cascade also removes what the
	 * user posted.
	 */
	public void deleteAccount(@Nullable String reason, boolean cascade, @Nullable AbstractRequestCallBack<User> callback) {
		int me = myUserId();
		if (me == -1) {
			deliver(callback, failure());
			return;
		}
		// reason and cascade go as query parameters of the DELETE; a null reason is left out.
		send("DELETE", path(User.class, me), params("reason", reason, "cascade", cascade), null, User.class, callback);
	}

	/**
	 * Uploads a picture: turned by rotationDegrees, cut to its centre square when cropToSquare.
	 */
	public void uploadImage(final int imageType, @NonNull final Bitmap bitmap, final int rotationDegrees, final boolean cropToSquare, @Nullable final AbstractRequestCallBack<UploadedImage> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				Bitmap image = bitmap;
				// Rotation creates a new bitmap through the matrix, with filtering on; a zero
				// angle keeps the given bitmap.
				if (rotationDegrees != 0) {
					android.graphics.Matrix matrix = new android.graphics.Matrix();
					matrix.postRotate(rotationDegrees);
					image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
				}
				if (cropToSquare) {
					// The crop comes after the rotation, so the square is taken from the turned
					// picture. Example: 400x300 gives size 300, taken from x 50 and y 0.
					int size = Math.min(image.getWidth(), image.getHeight());
					image = Bitmap.createBitmap(image, (image.getWidth() - size) / 2, (image.getHeight() - size) / 2, size, size);
				}
				try {
					// Sent raw as JPEG bytes, with the image type as a query parameter. Only a
					// successful answer is parsed into an UploadedImage.
					SLMAPIHTTPRequestResponse response = caller.executeRaw("POST", path(UploadedImage.class), params("type", imageType), jpeg(image), "image/jpeg");
					UploadedImage uploaded = response.isSuccess() ? ResourceFactory.parseResource(UploadedImage.class, response.responseBody) : null;
					deliver(callback, new SLMAPIRequestResult<>(uploaded, response, null));
				} catch (Exception e) {
					// A parsing or send failure gives -1, carrying the exception.
					deliver(callback, new SLMAPIRequestResult<UploadedImage>(null, new SLMAPIHTTPRequestResponse(-1, null), e));
				}
			}
		});
	}

	/**
	 * Uploads the picture and makes it the signed-in user's avatar; true once both are done.
	 */
	public void uploadUserProfilePicture(@NonNull Bitmap bitmap, boolean cropToSquare, @Nullable ResultCallback2<Boolean> callback) {
		uploadUserPicture(bitmap, cropToSquare, true, callback);
	}

	/**
	 * Uploads the picture and makes it the signed-in user's cover; true once both are done.
	 */
	public void uploadUserCoverPicture(@NonNull Bitmap bitmap, @Nullable ResultCallback2<Boolean> callback) {
		uploadUserPicture(bitmap, false, false, callback);
	}

	private void uploadUserPicture(@NonNull Bitmap bitmap, boolean cropToSquare, final boolean avatar, @Nullable final ResultCallback2<Boolean> callback) {
		// Image type 1 is used for both the avatar and the cover, and no rotation is applied.
		uploadImage(1, bitmap, 0, cropToSquare, new AbstractRequestCallBack<UploadedImage>() {
			@Override
			protected void requestResult(@Nullable UploadedImage image) {
				if (image == null) {
					deliver(callback, false);
					return;
				}
				// When the upload has no thumbnail URL, avatar_thumb_url falls back to the full
				// image URL. A cover sets only cover_photo_url.
				updateMe(avatar ? body("avatar_url", image.image_url, "avatar_thumb_url", image.thumb_url == null ? image.image_url : image.thumb_url) : body("cover_photo_url", image.image_url), new AbstractRequestCallBack<User>() {
					@Override
					protected void requestResult(@Nullable User user) {
						// true only when the user update came back with a user; a failed upload
						// gives false before any update is sent.
						deliver(callback, user != null);
					}
				});
			}
		});
	}

	@NonNull
	private static byte[] jpeg(@NonNull Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90 of 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	// endregion

	// region chat

	@NonNull
	private static List<Integer> participants(int userA, int userB) {
		// Sorted ascending, so both users send the same participant list: (9, 4) gives [4, 9].
		return userA < userB ? java.util.Arrays.asList(userA, userB) : java.util.Arrays.asList(userB, userA);
	}

	@NonNull
	private static String conversationKey(int userA, int userB) {
		// A key that does not depend on order: (7, 3) and (3, 7) both give "3-7", so both users
		// read the same conversation.
		return Math.min(userA, userB) + "-" + Math.max(userA, userB);
	}

	/**
	 * The messages between the signed-in user and another, latest first, from the start-th (1 for
	 * the latest) to the end-th. None is marked read.
	 */
	public void getUserChatMessages(int otherUserId, int start, int end, @Nullable AbstractRequestCallBack<ResourcesListResource<UserChatMessage>> callback) {
		getUserChatMessages(otherUserId, start, end, false, callback);
	}

	/**
	 * The same; markRead (the chat shows them): those of the other user among them are marked read.
	 */
	public void getUserChatMessages(final int otherUserId, final int start, final int end, final boolean markRead, @Nullable final AbstractRequestCallBack<ResourcesListResource<UserChatMessage>> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// Every message of the conversation is fetched; ordering and paging happen here.
				SLMAPIRequestResult<ResourcesListResource<UserChatMessage>> result = caller.executeList("GET", path(UserChatMessage.class), params("conversation", conversationKey(myUserId(), otherUserId)), null, UserChatMessage.class);
				List<UserChatMessage> messages = listOf(result);
				if (messages != null) {
					List<UserChatMessage> sorted = new ArrayList<>(messages);
					// Latest first by time. Messages with the same time keep the server's order,
					// because Collections.sort is stable.
					Collections.sort(sorted, (a, b) -> Long.compare(b.time, a.time));
					// Same 1-based inclusive window as searchUsers: start 1, end 30 gives the 30
					// latest messages.
					int from = Math.min(Math.max(0, start - 1), sorted.size());
					int to = Math.min(Math.max(from, end), sorted.size());
					result = new SLMAPIRequestResult<>(new ResourcesListResource<>(new ArrayList<>(sorted.subList(from, to))), result.rawHttpResponse, null);
					for (UserChatMessage message : result.resource.resourcesList) {
						// Only the other user's unread messages within the returned page are
						// marked, with one PUT each and the answers ignored. The returned objects
						// still show read as false.
						if (markRead && message.user_id == otherUserId && !message.read) {
							caller.execute("PUT", path(UserChatMessage.class, message.id), null, body("read", true), UserChatMessage.class);
						}
					}
				}
				deliver(callback, result);
			}
		});
	}

	/**
	 * Sends the message (text and/or image_url, with the sender's message_ref_id) to another user.
	 */
	public void sendUserChatMessage(int otherUserId, @NonNull UserChatMessage message, @Nullable AbstractRequestCallBack<UserChatMessage> callback) {
		int me = myUserId();
		JSONObject json;
		try {
			json = message.toJSONObject();
			// Sender, receiver, conversation key and participants overwrite whatever the message's
			// own JSON carried.
			json.put("user_id", me);
			json.put("to_user_id", otherUserId);
			json.put("conversation", conversationKey(me, otherUserId));
			json.put("participant_ids", new org.json.JSONArray(participants(me, otherUserId)));
			// A message without a time is stamped with the current time in seconds; a message that
			// has a time keeps it.
			if (message.time <= 0) {
				json.put("time", System.currentTimeMillis() / 1000);
			}
		} catch (JSONException e) {
			// Thrown on the calling thread, before any request is made.
			throw new IllegalArgumentException(e);
		}
		send("POST", path(UserChatMessage.class), null, json, UserChatMessage.class, callback);
	}

	public void deleteUserChatMessage(int messageId, @Nullable AbstractRequestCallBack<UserChatMessage> callback) {
		send("DELETE", path(UserChatMessage.class, messageId), null, null, UserChatMessage.class, callback);
	}

	/**
	 * Deletes every message between the signed-in user and another.
	 */
	public void deleteUserChat(final int otherUserId, @Nullable final AbstractRequestCallBack<UserChatMessage> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// The conversation's messages are deleted one by one on the worker.
				List<UserChatMessage> messages = listOf(caller.executeList("GET", path(UserChatMessage.class), params("conversation", conversationKey(myUserId(), otherUserId)), null, UserChatMessage.class));
				if (messages == null) {
					deliver(callback, failure());
					return;
				}
				// Starts as a 200 with no resource built here, which an empty conversation gets as
				// its answer.
				SLMAPIRequestResult<UserChatMessage> last = new SLMAPIRequestResult<>(null, new SLMAPIHTTPRequestResponse(200, null), null);
				for (UserChatMessage message : messages) {
					last = caller.execute("DELETE", path(UserChatMessage.class, message.id), null, null, UserChatMessage.class);
					// Stops at the first delete that returns no resource. That result, with its
					// HTTP answer, is what the callback gets.
					if (last.resource == null) {
						break;
					}
				}
				deliver(callback, last);
			}
		});
	}

	/**
	 * The signed-in user's conversations, the latest first: one per other user, with the last
	 * message.
	 */
	@NonNull
	private SLMAPIRequestResult<ResourcesListResource<UserInbox>> inbox(@NonNull SLMAPIWebServiceCaller caller) {
		int me = myUserId();
		// Read as raw JSON: all the messages the user takes part in, fetched in one request.
		org.json.JSONArray messages = rawList(caller, path(UserChatMessage.class), params("participant_ids", me));
		if (messages == null) {
			return failure();
		}
		List<JSONObject> sorted = new ArrayList<>();
		for (int i = 0; i < messages.length(); i++) {
			sorted.add(messages.optJSONObject(i));
		}
		// Sorted latest first, so the first message met for each other user is the latest of that
		// conversation.
		Collections.sort(sorted, (a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
		Map<Integer, UserInbox> byUser = new LinkedHashMap<>();
		for (JSONObject message : sorted) {
			// The other side of a message: the receiver when the user sent it, otherwise the
			// sender.
			int other = message.optInt("user_id") == me ? message.optInt("to_user_id") : message.optInt("user_id");
			// Only messages sent to the user and not yet read count as unread.
			boolean unread = message.optInt("to_user_id") == me && !message.optBoolean("read");
			// Later, older messages of a conversation already listed only add to its unread count.
			if (byUser.containsKey(other)) {
				byUser.get(other).num_unread += unread ? 1 : 0;
				continue;
			}
			UserInbox entry = new UserInbox();
			// The other user's id doubles as the inbox id, which is what getUserInbox looks for.
			entry.id = other;
			entry.other_user_id = other;
			// One user GET per conversation, on the worker; a failed fetch leaves other_user null.
			entry.other_user = caller.execute("GET", path(User.class, other), null, null, User.class).resource;
			entry.last_message = message.optString("message", null);
			// An image message is one whose image_url key is present and not null.
			entry.last_message_is_image = !message.isNull("image_url") && message.has("image_url");
			entry.last_message_time = message.optLong("time");
			entry.num_unread = unread ? 1 : 0;
			byUser.put(other, entry);
		}
		// The LinkedHashMap keeps insertion order, which is the order of each conversation's
		// latest message.
		return new SLMAPIRequestResult<>(new ResourcesListResource<>(new ArrayList<>(byUser.values())), new SLMAPIHTTPRequestResponse(200, null), null);
	}

	/**
	 * The conversations from the offset-th (1 for the latest) on, at most limit of them.
	 */
	public void getUserInboxList(final int offset, final int limit, @Nullable final AbstractRequestCallBack<ResourcesListResource<UserInbox>> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				SLMAPIRequestResult<ResourcesListResource<UserInbox>> result = inbox(caller);
				List<UserInbox> entries = listOf(result);
				if (entries != null) {
					// Here offset is 1-based and limit is a count, unlike the end index of the
					// chat messages. Offset 11, limit 10 gives entries 11 to 20.
					int from = Math.min(Math.max(0, offset - 1), entries.size());
					int to = Math.min(from + Math.max(0, limit), entries.size());
					result = new SLMAPIRequestResult<>(new ResourcesListResource<>(new ArrayList<>(entries.subList(from, to))), result.rawHttpResponse, null);
				}
				deliver(callback, result);
			}
		});
	}

	/**
	 * The conversation of the inbox with that id, as the inbox list gave it (a 404 when gone).
	 */
	public void getUserInbox(final int inboxId, @Nullable final AbstractRequestCallBack<UserInbox> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// The whole inbox is rebuilt in order to find one entry.
				SLMAPIRequestResult<ResourcesListResource<UserInbox>> result = inbox(caller);
				List<UserInbox> entries = listOf(result);
				if (entries == null) {
					// A failed inbox passes its answer on without a resource.
					deliver(callback, new SLMAPIRequestResult<UserInbox>(null, result.rawHttpResponse, result.exception));
					return;
				}
				for (UserInbox entry : entries) {
					// The id is the other user's id (see inbox); no match gives a 404.
					if (entry.id == inboxId) {
						deliver(callback, new SLMAPIRequestResult<>(entry, result.rawHttpResponse, null));
						return;
					}
				}
				deliver(callback, notFound());
			}
		});
	}

	// endregion

	// region campus: events, stores, services, links, search

	public void getCampusEvent(int eventId, @Nullable AbstractRequestCallBack<Event> callback) {
		get(path(Event.class, eventId), Event.class, callback);
	}

	public void getEvent(int eventId, @Nullable AbstractRequestCallBack<Event> callback) {
		getCampusEvent(eventId, callback);
	}

	/** Campus events of the selected school whose text matches, from the 1-based offset on (as the paged lists give it). */
	public void searchCampusEvents(int offset, int limit, @Nullable String keywords, @Nullable AbstractRequestCallBack<ResourcesListResource<Event>> callback) {
		// The 1-based offset becomes the server's 0-based one through offsetOf.
		getList(Event.class, params("school_id", selectedSchoolId(), "search", keywords, "offset", offsetOf(offset), "limit", limit), callback);
	}

	/**
	 * The signed-in user's check-in at the event (404 when none).
	 */
	public void getEventAttendance(int eventId, @Nullable AbstractRequestCallBack<EventAttendance> callback) {
		// The first attendance of this user at the event; when there is none, first gives a 404.
		getFirst(EventAttendance.class, params("event_id", eventId, "user_id", myUserId()), callback);
	}

	public void sendEventFeedback(int attendanceId, int rating, @Nullable String text, @Nullable AbstractRequestCallBack<EventAttendance> callback) {
		// Rating and text are written onto the attendance record; a null text is sent as JSON
		// null.
		send("PUT", path(EventAttendance.class, attendanceId), null, body("feedback_rating", rating, "feedback_text", text), EventAttendance.class, callback);
	}

	public void getStoreCampusEvents(@Nullable Integer storeId, int offset, int limit, @Nullable AbstractRequestCallBack<ResourcesListResource<Event>> callback) {
		// A null storeId sends neither a store filter nor a school filter.
		getList(Event.class, params("store_id", storeId, "offset", offsetOf(offset), "limit", limit), callback);
	}

	/**
	 * Stores of the selected school (only those of the given category when set: 0 is clubs)
	 * whose text matches, from the 1-based start on.
	 */
	public void getStores(@Nullable Integer categoryId, int start, int limit, @Nullable String search, @Nullable AbstractRequestCallBack<ResourcesListResource<Store>> callback) {
		// A null category sends no category filter; start is 1-based.
		getList(Store.class, params("school_id", selectedSchoolId(), "category_id", categoryId, "search", search, "offset", offsetOf(start), "limit", limit), callback);
	}

	public void searchStores(int offset, int limit, @Nullable String search, @Nullable AbstractRequestCallBack<ResourcesListResource<Store>> callback) {
		// Takes every category, by calling getStores with a null category.
		getStores(null, offset, limit, search, callback);
	}

	public void getStoreSocialGroups(int storeId, int groupType, @Nullable AbstractRequestCallBack<ResourcesListResource<SocialGroup>> callback) {
		getList(SocialGroup.class, params("related_obj_id", storeId, "group_type", groupType), callback);
	}

	/**
	 * The channels the member (a store) belongs to; null when they can't be had.
	 */
	public void getChannels(@NonNull final CommunityMemberInterface.UseAsMemberInfo memberInfo, @Nullable final ResultCallback<List<Channel>> callback) {
		background(new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// The member's id goes as member_store_ids; a missing client or a failed request
				// gives null.
				deliver(callback, caller == null ? null : listOf(caller.executeList("GET", path(Channel.class), params("member_store_ids", memberInfo.memberId), null, Channel.class)));
			}
		});
	}

	public void searchChannels(int offset, int limit, @Nullable String search, @Nullable AbstractRequestCallBack<ResourcesListResource<Channel>> callback) {
		getList(Channel.class, params("school_id", selectedSchoolId(), "search", search, "offset", offsetOf(offset), "limit", limit), callback);
	}

	/**
	 * Campus services in the included categories (comma-separated ids, empty for all) and not in
	 * the excluded ones, whose text matches, from the 1-based start index on.
	 */
	public void getCampusServices(@Nullable final String includeCategoryIds, @Nullable final String excludeCategoryIds, @Nullable final String search, final int start, final int count, @Nullable final AbstractRequestCallBack<ResourcesListResource<CampusService>> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// A blank include list counts as none, so no category filter is sent.
				String include = includeCategoryIds == null || includeCategoryIds.trim().isEmpty() ? null : includeCategoryIds;
				// The include list is sent as given, comma-separated; the exclusion is applied
				// here after the answer arrives.
				SLMAPIRequestResult<ResourcesListResource<CampusService>> result = caller.executeList("GET", path(CampusService.class), params("school_id", selectedSchoolId(), "category_id", include, "search", search), null, CampusService.class);
				List<CampusService> services = listOf(result);
				if (services != null) {
					java.util.Set<String> excluded = new java.util.HashSet<>();
					if (excludeCategoryIds != null) {
						// Excluded ids are compared as trimmed strings, so "3, 5" excludes
						// categories 3 and 5.
						for (String id : excludeCategoryIds.split(",")) {
							excluded.add(id.trim());
						}
					}
					List<CampusService> kept = new ArrayList<>();
					for (CampusService service : services) {
						if (!excluded.contains(Integer.toString(service.category_id))) {
							kept.add(service);
						}
					}
					// Paging comes after the exclusion: start 1, count 20 over 8 kept services
					// gives all 8.
					int from = Math.min(offsetOf(start), kept.size());
					int to = Math.min(from + Math.max(0, count), kept.size());
					result = new SLMAPIRequestResult<>(new ResourcesListResource<>(new ArrayList<>(kept.subList(from, to))), result.rawHttpResponse, null);
				}
				deliver(callback, result);
			}
		});
	}

	public void loadCategories(@Nullable AbstractRequestCallBack<ResourcesListResource<CampusServiceCategory>> callback) {
		getList(CampusServiceCategory.class, params("school_id", selectedSchoolId()), callback);
	}

	/**
	 * Campus links of the selected school (only the given ones when linkIds is set).
	 */
	public void loadLinks(int offset, int limit, @Nullable List<Integer> linkIds, @Nullable AbstractRequestCallBack<ResourcesListResource<CampusLink>> callback) {
		// With explicit ids no school filter is sent; without them the id filter is left out.
		getList(CampusLink.class, params("school_id", linkIds == null ? selectedSchoolId() : null, "id", linkIds, "offset", offsetOf(offset), "limit", limit), callback);
	}

	public void getCampusLink(int linkId, @Nullable AbstractRequestCallBack<CampusLink> callback) {
		get(path(CampusLink.class, linkId), CampusLink.class, callback);
	}

	public void search(@Nullable String query, @Nullable AbstractRequestCallBack<ResourcesListResource<Search>> callback) {
		getList(Search.class, params("school_id", selectedSchoolId(), "search", query), callback);
	}

	public void getJobListing(int jobListingId, @Nullable AbstractRequestCallBack<JobListing> callback) {
		get(path(JobListing.class, jobListingId), JobListing.class, callback);
	}

	public void getArticleResource(int articleId, @Nullable AbstractRequestCallBack<ArticleResource> callback) {
		get(path(ArticleResource.class, articleId), ArticleResource.class, callback);
	}

	public void getHealthPass(@Nullable AbstractRequestCallBack<HealthPass> callback) {
		// The first health pass of the signed-in user; when there is none, first gives a 404.
		getFirst(HealthPass.class, params("user_id", myUserId()), callback);
	}

	/**
	 * A session for an external web app, signed for the user.
	 */
	public void createExternalSession(@Nullable AbstractRequestCallBack<ExternalSession> callback) {
		send("POST", path(ExternalSession.class), null, body("user_id", myUserId()), ExternalSession.class, callback);
	}

	// endregion

	// region walls and comments

	public void getCampusWallThread(int threadId, @Nullable AbstractRequestCallBack<CampusWallThread> callback) {
		get(path(CampusWallThread.class, threadId), CampusWallThread.class, callback);
	}

	public void loadCampusWallThread(int threadId, @Nullable AbstractRequestCallBack<CampusWallThread> callback) {
		getCampusWallThread(threadId, callback);
	}

	public void getCampusWallComment(int commentId, @Nullable AbstractRequestCallBack<CampusWallComment> callback) {
		get(path(CampusWallComment.class, commentId), CampusWallComment.class, callback);
	}

	public void getSocialGroupThread(int threadId, @Nullable AbstractRequestCallBack<SocialGroupThread> callback) {
		get(path(SocialGroupThread.class, threadId), SocialGroupThread.class, callback);
	}

	public void loadSocialGroupThread(int threadId, @Nullable AbstractRequestCallBack<SocialGroupThread> callback) {
		getSocialGroupThread(threadId, callback);
	}

	public void getSocialGroupComment(int commentId, @Nullable AbstractRequestCallBack<SocialGroupComment> callback) {
		get(path(SocialGroupComment.class, commentId), SocialGroupComment.class, callback);
	}

	/**
	 * The posts of a social group, from the 1-based start on.
	 */
	public void getSocialGroupThreads(int groupId, int start, int limit, @Nullable AbstractRequestCallBack<ResourcesListResource<SocialGroupThread>> callback) {
		// Newest first by added_time; start is 1-based.
		getList(SocialGroupThread.class, params("group_id", groupId, "sort", "-added_time", "offset", offsetOf(start), "limit", limit), callback);
	}

	public void postSocialGroupThread(int groupId, @Nullable String text, @Nullable AbstractRequestCallBack<SocialGroupThread> callback) {
		// A group post goes through postComment without pictures.
		postComment(SocialGroupThread.class, callback, null, "group_id", groupId, "message", text);
	}

	public void postCampusWallComment(int threadId, @Nullable String text, @Nullable List<String> localImagePaths, @Nullable AbstractRequestCallBack callback) {
		postComment(CampusWallComment.class, callback, localImagePaths, "thread_id", threadId, "message", text);
	}

	public void postSocialGroupComment(@Nullable Integer groupId, int threadId, @Nullable String text, @Nullable List<String> localImagePaths, @Nullable AbstractRequestCallBack<SocialGroupComment> callback) {
		postComment(SocialGroupComment.class, callback, localImagePaths, "group_id", groupId, "group_thread_id", threadId, "message", text);
	}

	public void postChannelComment(int channelId, int channelPostId, @Nullable String text, @Nullable List<String> localImagePaths, @Nullable AbstractRequestCallBack callback) {
		// A channel comment is a ChannelPost whose parent_id is the post it answers.
		postComment(ChannelPost.class, callback, localImagePaths, "channel_id", channelId, "parent_id", channelPostId, "message", text);
	}

	/**
	 * A post or comment written while the user acts as a store (UseAsStorePage) is the store's: it
	 * carries the store's id and name.
	 */
	@NonNull
	private JSONObject asActingMember(@NonNull JSONObject post) {
		// null when the user is not acting as a member; the post is then left unchanged.
		Pair<CommunityMemberInterface.UseAsMemberInfo, List<Channel>> actingMember = accountManager.store.getActingMember();
		if (actingMember != null) {
			try {
				// Written after the poster's own fields, so user_name is replaced by the store's
				// name while user_id stays.
				post.put("store_id", actingMember.getFirst().memberId).put("user_name", actingMember.getFirst().name);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return post;
	}

	/**
	 * Uploads the pictures, then posts the comment with their addresses.
	 */
	private void postComment(@NonNull final Class<? extends AbstractResource> type, @Nullable final AbstractRequestCallBack callback, @Nullable final List<String> localImagePaths, final Object... fields) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				org.json.JSONArray imageUrls = new org.json.JSONArray();
				// Pictures are handled one by one in list order, and image_urls keeps that order.
				if (localImagePaths != null) {
					for (String localPath : localImagePaths) {
						if (localPath.startsWith("http://") || localPath.startsWith("https://")) {
							// already uploaded (the pictures view uploads each picture as it is picked)
							imageUrls.put(localPath);
							continue;
						}
						try {
							// A local file is read whole into memory and uploaded as JPEG, without
							// the type parameter that uploadImage sends.
							byte[] data = java.nio.file.Files.readAllBytes(new java.io.File(localPath).toPath());
							SLMAPIHTTPRequestResponse response = caller.executeRaw("POST", path(UploadedImage.class), null, data, "image/jpeg");
							// The first refused upload ends the call, and the comment is not
							// posted.
							if (!response.isSuccess()) {
								deliver(callback, new SLMAPIRequestResult<>(null, response, null));
								return;
							}
							// Only image_url is taken from the upload's answer; when it is
							// missing, optString gives an empty string.
							imageUrls.put(new JSONObject(response.responseBody).optString("image_url"));
						} catch (Exception e) {
							deliver(callback, new SLMAPIRequestResult<>(null, new SLMAPIHTTPRequestResponse(-1, null), e));
							return;
						}
					}
				}
				// The fields are the caller's key, value pairs. The poster's fields follow and
				// replace any field of the same name.
				JSONObject comment = body(fields);
				try {
					comment.put("user_id", myUserId());
					comment.put("user_name", myUserName());
					comment.put("image_urls", imageUrls);
					comment.put("added_time", System.currentTimeMillis() / 1000);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				// Posted to the collection path of the resource class, so the class alone decides
				// where the comment goes.
				deliver(callback, caller.execute("POST", path(type), null, asActingMember(comment), (Class) type));
			}
		});
	}

	// endregion

	// region academics

	public void getSchoolCourse(int courseId, @Nullable AbstractRequestCallBack<SchoolCourse> callback) {
		get(path(SchoolCourse.class, courseId), SchoolCourse.class, callback);
	}

	public void getSchoolCourses(@Nullable AbstractRequestCallBack<ResourcesListResource<SchoolCourse>> callback) {
		getList(SchoolCourse.class, params("school_id", selectedSchoolId()), callback);
	}

	public void requestSchoolCourses(@Nullable AbstractRequestCallBack<? extends ResourcesListResource> callback) {
		// Sends the same request as getSchoolCourses, with a looser callback type.
		getList(SchoolCourse.class, params("school_id", selectedSchoolId()), callback);
	}

	public void searchSchoolCourses(@Nullable String search, @Nullable AbstractRequestCallBack<ResourcesListResource<SchoolCourse>> callback) {
		getList(SchoolCourse.class, params("school_id", selectedSchoolId(), "search", search), callback);
	}

	/**
	 * The signed-in user's calendars.
	 */
	public void requestUserCalendars(@Nullable AbstractRequestCallBack<? extends ResourcesListResource> callback) {
		getList(UserCalendar.class, params("user_id", myUserId()), callback);
	}

	public void requestCourseMaterials(@NonNull java.util.Collection<String> courseCodes, @Nullable AbstractRequestCallBack<ResourcesListResource<SchoolCourseMaterial>> callback) {
		// All the course codes go as one list value.
		getList(SchoolCourseMaterial.class, params("course_code", courseCodes), callback);
	}

	public void requestExamTimes(@NonNull java.util.Collection<Integer> schoolCourseIds, @Nullable AbstractRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> callback) {
		getList(SchoolCourseExamTime.class, params("school_course_id", schoolCourseIds), callback);
	}

	public void searchExamTimes(@Nullable String search, @Nullable AbstractRequestCallBack<ResourcesListResource<SchoolCourseExamTime>> callback) {
		getList(SchoolCourseExamTime.class, params("school_id", selectedSchoolId(), "search", search), callback);
	}

	public void getUserEvents(@Nullable AbstractRequestCallBack<ResourcesListResource<UserEvent>> callback) {
		getList(UserEvent.class, params("user_id", myUserId()), callback);
	}

	public void getUserEvent(int eventId, @Nullable AbstractRequestCallBack<UserEvent> callback) {
		get(path(UserEvent.class, eventId), UserEvent.class, callback);
	}

	/**
	 * Queued on the calendar sync, which sends it, refreshes the schedule and hands the event to the request's callback.
	 */
	public void sendCreateEventRequest(@NonNull CreateEventRequest request) {
		queueCalendarRequest(request);
	}

	public void sendUpdateEventRequest(@NonNull UpdateEventRequest request) {
		queueCalendarRequest(request);
	}

	private void queueCalendarRequest(@NonNull CalendarRequest<?> request) {
		REService service = reService;
		// Only a bound service takes the request. Otherwise nothing happens here, and this class
		// does not call the request's callback.
		if (service != null) {
			service.getDataSyncState().getScheduleManager().getCalendarSync().queueRequest(request);
		}
	}

	/**
	 * true once the event is deleted; the schedule then reloads.
	 */
	public void deleteUserEvent(int eventId, @Nullable final ResultCallback2<Boolean> callback) {
		send("DELETE", path(UserEvent.class, eventId), null, null, UserEvent.class, new AbstractRequestCallBack<UserEvent>() {
			@Override
			public void requestCompleted(@NonNull SLMAPIRequestResult<UserEvent> result) {
				super.requestCompleted(result);
				// Success comes from the HTTP status alone; the answer's resource is not looked
				// at.
				boolean deleted = result.rawHttpResponse != null && result.rawHttpResponse.isSuccess();
				REService service = reService;
				if (deleted && service != null) {
					// the schedule no longer holds the event
					service.getDataSyncState().getScheduleManager().refresh();
				}
				if (callback != null) {
					// Called directly, because this wrapper's requestCompleted already runs
					// through onUi.
					callback.result(deleted);
				}
			}
		});
	}

	/**
	 * The signed-in user's grades in the given courses.
	 */
	public void getGrades(@NonNull java.util.Collection<Integer> courseIds, @Nullable AbstractRequestCallBack<ResourcesListResource<Grade>> callback) {
		// The course ids go as one list value, together with the user filter.
		getList(Grade.class, params("user_id", myUserId(), "course_id", courseIds), callback);
	}

	public void requestAdvisors(int offset, int limit, int calendarId, @Nullable AbstractRequestCallBack<ResourcesListResource<Advisor>> callback) {
		getList(Advisor.class, params("calendar_id", calendarId, "offset", offsetOf(offset), "limit", limit), callback);
	}

	public void requestFollettBookstore(int calendarId, @Nullable AbstractRequestCallBack<FollettBookstore> callback) {
		// The first bookstore of the calendar; when there is none, first gives a 404.
		getFirst(FollettBookstore.class, params("calendar_id", calendarId), callback);
	}

	// endregion

	// region favorites

	/**
	 * The signed-in user's favorites, always fresh from the server (nothing is cached). With
	 * suggestions, the school's app-internal links not saved yet follow as favorites with no id.
	 */
	public void getUserFavorites(final boolean withSuggestions, @Nullable final AbstractRequestCallBack<ResourcesListResource<UserFavorite>> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				SLMAPIRequestResult<ResourcesListResource<UserFavorite>> saved = caller.executeList("GET", path(UserFavorite.class), params("user_id", myUserId()), null, UserFavorite.class);
				// Suggestions are added only when the saved favorites arrived, and they go into
				// that same list.
				if (withSuggestions && saved.resource != null) {
					List<CampusLink> links = listOf(caller.executeList("GET", path(CampusLink.class), params("school_id", selectedSchoolId()), null, CampusLink.class));
					// Without the links the whole call fails with -1, even though the favorites
					// themselves arrived.
					if (links == null) {
						deliver(callback, failure());
						return;
					}
					Set<Integer> linkIds = new HashSet<>();
					// The ids of campus links already saved, so that a saved link is not suggested
					// again.
					for (UserFavorite favorite : saved.resource.resourcesList) {
						CampusLink link = favorite.getObjAsCampusLink();
						if (link != null) {
							linkIds.add(link.id);
						}
					}
					for (CampusLink link : links) {
						// Only app-internal links qualify. linkIds.add is false for an id already
						// present, so each link is suggested at most once.
						if (CampusLink.CampusLinkType.TYPE_APP_INTERNAL.isType(link.link_type) && linkIds.add(link.id)) {
							UserFavorite suggestion = new UserFavorite();
							suggestion.obj_type = "campus_link";
							try {
								suggestion.obj = link.toJSONObject();
							} catch (JSONException e) {
								// A link that cannot be turned into JSON is skipped.
								continue;
							}
							// Suggestions come after the saved favorites and have no id.
							saved.resource.resourcesList.add(suggestion);
						}
					}
				}
				deliver(callback, saved);
			}
		});
	}

	/**
	 * Replaces the signed-in user's favorites with the given ones.
	 */
	public void postUserFavorites(@NonNull final List<UserFavorite> favorites, @Nullable final AbstractRequestCallBack<ResourcesListResource<UserFavorite>> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// A failed read of the old favorites stops the call before anything is deleted.
				List<UserFavorite> old = listOf(caller.executeList("GET", path(UserFavorite.class), params("user_id", myUserId()), null, UserFavorite.class));
				if (old == null) {
					deliver(callback, failure());
					return;
				}
				for (UserFavorite favorite : old) {
					// Every old favorite is deleted first, and the answers are ignored.
					caller.execute("DELETE", path(UserFavorite.class, favorite.id), null, null, UserFavorite.class);
				}
				List<UserFavorite> saved = new ArrayList<>();
				SLMAPIHTTPRequestResponse last = new SLMAPIHTTPRequestResponse(200, null);
				for (UserFavorite favorite : favorites) {
					try {
						JSONObject json = favorite.toJSONObject();
						// The id is removed so that each favorite is created anew, under the
						// signed-in user.
						json.remove("id");
						json.put("user_id", myUserId());
						SLMAPIRequestResult<UserFavorite> result = caller.execute("POST", path(UserFavorite.class), null, json, UserFavorite.class);
						// last keeps the latest POST's answer for the final result; with no
						// favorites to post it stays the 200 built above.
						last = result.rawHttpResponse;
						// The first refused POST ends the call with its answer, and the store is
						// not updated.
						if (result.resource == null) {
							deliver(callback, new SLMAPIRequestResult<ResourcesListResource<UserFavorite>>(null, result.rawHttpResponse, result.exception));
							return;
						}
						saved.add(result.resource);
					} catch (Exception e) {
						deliver(callback, new SLMAPIRequestResult<ResourcesListResource<UserFavorite>>(null, new SLMAPIHTTPRequestResponse(-1, null), e));
						return;
					}
				}
				// The saved favorites become the account's, which the home page shows.
				onUiThread(new Runnable() {
					@Override
					public void run() {
						accountManager.store.setFavorites(saved);
					}
				});
				// The store update and this delivery are both posted to the main looper from the
				// worker, so the store holds the new favorites by the time the callback runs.
				deliver(callback, new SLMAPIRequestResult<>(new ResourcesListResource<>(saved), last, null));
			}
		});
	}

	// endregion

	// region forms

	/**
	 * Starts a response to the form with the given key (or, for a key of digits with no such key, the
	 * form of that id: a form's notification hands its id on as the key).
	 */
	public void fetchFormByKey(@NonNull final String formKey, @Nullable final ResultCallback2<SLMAPIRequestResult<FormResponse>> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				SLMAPIHTTPRequestResponse formResponse;
				try {
					// The form is looked up raw by key as a JSON array, because the POST below
					// needs the form's JSON.
					formResponse = caller.executeRaw("GET", path(Form.class), params("key", formKey), null, null);
					org.json.JSONArray forms = formResponse.isSuccess() ? new org.json.JSONArray(formResponse.responseBody) : null;
					// Only an empty answer, not a failed one, falls back to the id lookup, and
					// only for a key made of digits. Example: "123" with no form keyed "123"
					// fetches form 123.
					if (forms != null && forms.length() == 0 && formKey.matches("\\d+")) {
						formResponse = caller.executeRaw("GET", path(Form.class), params("id", formKey), null, null);
						forms = formResponse.isSuccess() ? new org.json.JSONArray(formResponse.responseBody) : null;
					}
					// A failed request passes on its own answer; an empty list gives a 404.
					if (forms == null || forms.length() == 0) {
						deliver(callback, new SLMAPIRequestResult<FormResponse>(null, forms == null ? formResponse : new SLMAPIHTTPRequestResponse(404, "not_found"), null));
						return;
					}
					// Only the first form found is used.
					JSONObject form = forms.getJSONObject(0);
					// Creates the response on the server without completing it: no answers and
					// completion time 0. The form's blocks are copied in, or an empty array when
					// the form has none.
					deliver(callback, caller.execute("POST", path(FormResponse.class), null,
							body("form", form, "form_id", form.optInt("id"), "form_name", form.optString("name"), "user_id", myUserId(), "form_block_response_list", new org.json.JSONArray(), "response_completed_epoch", 0,
									"form_block_list", form.has("form_block_list") ? form.getJSONArray("form_block_list") : new org.json.JSONArray()),
							FormResponse.class));
				} catch (Exception e) {
					deliver(callback, new SLMAPIRequestResult<FormResponse>(null, new SLMAPIHTTPRequestResponse(-1, null), e));
				}
			}
		});
	}

	/**
	 * The signed-in user's completed responses (to one form when formId is set) completed in the
	 * date window of the pages' date filter (see completedResponses), the latest first, from the 1-based
	 * offset that the paged list hands on (1 is the first).
	 */
	public void fetchFormResponses(@Nullable final Integer formId, final int offset, final int pageSize, @Nullable final Integer fromDays, @Nullable final Integer toDays, @Nullable final AbstractRequestCallBack<ResourcesListResource<FormResponse>> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				SLMAPIRequestResult<ResourcesListResource<FormResponse>> result = completedResponses(caller, formId, fromDays, toDays);
				List<FormResponse> responses = listOf(result);
				if (responses != null) {
					// offset is 1-based and pageSize is a count: offset 1 with pageSize 10 gives
					// the 10 latest responses.
					int from = Math.min(Math.max(0, offset - 1), responses.size());
					int to = Math.min(from + Math.max(0, pageSize), responses.size());
					result = new SLMAPIRequestResult<>(new ResourcesListResource<>(new ArrayList<>(responses.subList(from, to))), result.rawHttpResponse, null);
				}
				deliver(callback, result);
			}
		});
	}

	/**
	 * The forms the signed-in user completed in the date window given (see completedResponses).
	 */
	public void fetchForms(@Nullable final Integer fromDays, @Nullable final Integer toDays, @Nullable final AbstractRequestCallBack<ResourcesListResource<Form>> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				SLMAPIRequestResult<ResourcesListResource<FormResponse>> result = completedResponses(caller, null, fromDays, toDays);
				List<FormResponse> responses = listOf(result);
				if (responses == null) {
					deliver(callback, new SLMAPIRequestResult<ResourcesListResource<Form>>(null, result.rawHttpResponse, result.exception));
					return;
				}
				Map<Integer, Form> forms = new LinkedHashMap<>();
				for (FormResponse response : responses) {
					// Responses come latest first, so each form appears once, in the order of its
					// latest completed response.
					if (response.form != null && !forms.containsKey(response.form.id)) {
						forms.put(response.form.id, response.form);
					}
				}
				deliver(callback, new SLMAPIRequestResult<>(new ResourcesListResource<>(new ArrayList<>(forms.values())), result.rawHttpResponse, null));
			}
		});
	}

	@NonNull
	private SLMAPIRequestResult<ResourcesListResource<FormResponse>> completedResponses(@NonNull SLMAPIWebServiceCaller caller, @Nullable Integer formId, @Nullable Integer fromDays, @Nullable Integer toDays) {
		// All of the user's responses are fetched (of one form when formId is set); the date
		// window and the order are applied here.
		SLMAPIRequestResult<ResourcesListResource<FormResponse>> result = caller.executeList("GET", path(FormResponse.class), params("user_id", myUserId(), "form_id", formId), null, FormResponse.class);
		List<FormResponse> responses = listOf(result);
		if (responses == null) {
			return result;
		}
		// The date filter's bounds count days from today: from the start of the day fromDays
		// before today, until the end of the day toDays after it; null leaves that side open.
		long today = com.jalladex.utils.StringUtils.getStartOfDay(System.currentTimeMillis()) / 1000L;
		List<FormResponse> kept = new ArrayList<>();
		for (FormResponse response : responses) {
			long completed = response.response_completed_epoch;
			// With today's start T in seconds, fromDays 7 and toDays 0 keep completions from T −
			// 604800 up to, but not including, T + 86400. A response with completion time 0 is
			// never kept.
			if (completed > 0 && (fromDays == null || completed >= today - fromDays * 86400L) && (toDays == null || completed < today + (toDays + 1) * 86400L)) {
				kept.add(response);
			}
		}
		// Latest completion first.
		Collections.sort(kept, (a, b) -> Long.compare(b.response_completed_epoch, a.response_completed_epoch));
		return new SLMAPIRequestResult<>(new ResourcesListResource<>(kept), result.rawHttpResponse, null);
	}

	public void getFormResponse(int formResponseId, @Nullable AbstractRequestCallBack<FormResponse> callback) {
		get(path(FormResponse.class, formResponseId), FormResponse.class, callback);
	}

	public void getFormResponse(int formResponseId, @Nullable final ResultCallback2<SLMAPIRequestResult<FormResponse>> callback) {
		// The ResultCallback2 gets the result on the UI thread, because the inner callback runs
		// through onUi.
		getFormResponse(formResponseId, new AbstractRequestCallBack<FormResponse>() {
			@Override
			public void requestCompleted(@NonNull SLMAPIRequestResult<FormResponse> result) {
				super.requestCompleted(result);
				if (callback != null) {
					callback.result(result);
				}
			}
		});
	}

	/**
	 * Completes a form response with the answers; a response already completed gets 409
	 * "form_response_already_completed".
	 */
	public void sendFormResponses(final int formResponseId, @NonNull final List<FormBlockResponse> responses, @Nullable final AbstractRequestCallBack<PlainTextResource> callback) {
		background(callback, new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// The response is read first, so a completed one is refused here with 409 before
				// any PUT is sent.
				SLMAPIRequestResult<FormResponse> current = caller.execute("GET", path(FormResponse.class, formResponseId), null, null, FormResponse.class);
				if (current.resource == null) {
					deliver(callback, new SLMAPIRequestResult<PlainTextResource>(null, current.rawHttpResponse, current.exception));
					return;
				}
				if (current.resource.response_completed_epoch > 0) {
					deliver(callback, new SLMAPIRequestResult<PlainTextResource>(null, new SLMAPIHTTPRequestResponse(409, "form_response_already_completed"), null));
					return;
				}
				try {
					// The answers, the completion time in seconds and the last answer's block as
					// the terminal block go in one PUT. With no answers, the terminal block is
					// sent as JSON null.
					deliver(callback, caller.execute("PUT", path(FormResponse.class, formResponseId), null,
							body("form_block_response_list", AbstractResource.resourceListToJSONArray(responses), "response_completed_epoch", System.currentTimeMillis() / 1000,
									"terminal_form_block_id", responses.isEmpty() ? null : responses.get(responses.size() - 1).form_block_id),
							PlainTextResource.class));
				} catch (Exception e) {
					// An answer that cannot be turned into JSON, or a send failure, gives -1 with
					// the exception.
					deliver(callback, new SLMAPIRequestResult<PlainTextResource>(null, new SLMAPIHTTPRequestResponse(-1, null), e));
				}
			}
		});
	}

	// endregion

	// region integrations and reviewer login

	/**
	 * Checks the academic (integration) credentials at the school: the account, or null with the
	 * HTTP code.
	 */
	public void fetchAcademicAccount(final int schoolId, @Nullable final String username, @Nullable final String password, @Nullable final ResultCallback2<ErrorResult<AcademicAccount, Integer>> callback) {
		background(new Work() {
			@Override
			public void run(@Nullable SLMAPIWebServiceCaller caller) {
				// Without a client the result is the -1 failure, so the callback gets (null, -1).
				SLMAPIRequestResult<AcademicAccount> result = caller == null ? failure()
						: caller.execute("POST", path(AcademicAccount.class), null, body("school_id", schoolId, "username", username, "password", password), AcademicAccount.class);
				// The pair carries the account (null when refused) and the HTTP code, so the
				// caller can tell a refusal from a failure to reach the server.
				deliver(callback, new ErrorResult<>(result.resource, result.getHttpResponseCode()));
			}
		});
	}

	public void addAcademicAccount(int serviceId, @Nullable String username, @Nullable String password, @Nullable final AbstractRequestCallBack<AcademicAccount> callback) {
		// The service id is sent as school_id, together with the signed-in user.
		send("POST", path(AcademicAccount.class), null, body("school_id", serviceId, "user_id", myUserId(), "username", username, "password", password), AcademicAccount.class, new AbstractRequestCallBack<AcademicAccount>() {
			@Override
			public void requestCompleted(@NonNull SLMAPIRequestResult<AcademicAccount> result) {
				super.requestCompleted(result);
				// The integration's sync after the login takes this account over (IntegrationService).
				accountManager.store.setAddedAcademicAccount(result.resource);
				deliver(callback, result);
			}
		});
	}

	/**
	 * Creates the account at the school from the integration's credentials.
	 */
	public void signUpWithIntegration(int schoolId, int integrationDataId, @Nullable String username, @Nullable String password, @Nullable AbstractRequestCallBack<User> callback) {
		// The integration username is sent as both the email and the username.
		send("POST", path(User.class), null, body("school_id", schoolId, "integration_data_id", integrationDataId, "email", username, "username", username, "password", password), User.class, callback);
	}

	/**
	 * Checks a reviewer's credentials: the session comes back when they are right.
	 */
	public void postReviewerLogin(int clientId, int schoolId, @NonNull String email, @NonNull String password, @Nullable AbstractRequestCallBack callback) {
		// A plain session POST; refused credentials come back with the server's code.
		send("POST", path(Session.class), null, body("email", email, "password", password), Session.class, callback);
	}

	/**
	 * Signs the reviewer in once the credentials are checked.
	 */
	public void recordLogin(@Nullable Integer clientId, @Nullable Integer schoolId, @Nullable Integer personaId, @NonNull String email, @NonNull String password) {
		// Runs the full signIn flow, including its events to the session listeners.
		signIn(email, password);
	}

	// endregion

	// region pages: walls, channels, campaigns, notifications, calendars

	/**
	 * The server offset of a list's 1-based start index, as the paged lists give it.
	 */
	private static int offsetOf(int start) {
		// Converts 1-based to 0-based: 1 gives 0 and 21 gives 20, while 0 or a negative start also
		// give 0.
		return Math.max(0, start - 1);
	}

	/**
	 * Page (from 1) of a list, pageSize long, as offset and limit parameters.
	 */
	@NonNull
	private static Map<String, Object> page(@NonNull Map<String, Object> params, int page, int pageSize) {
		// Pages count from 1: page 3 of 20 gives offset 40 and limit 20, and page 0 is treated as
		// page 1. The given map is changed and returned.
		params.put("offset", Math.max(0, page - 1) * pageSize);
		params.put("limit", pageSize);
		return params;
	}

	public void getCampusWallThreads(int offset, int limit, @Nullable Integer categoryId, @Nullable Integer ownerId, @Nullable String search, @Nullable AbstractRequestCallBack<ResourcesListResource<CampusWallThread>> callback) {
		// The category is the thread's post_type and the owner its user_id; newest first, with a
		// 1-based offset.
		getList(CampusWallThread.class, params("school_id", selectedSchoolId(), "post_type", categoryId, "user_id", ownerId, "search", search, "sort", "-added_time", "offset", offsetOf(offset), "limit", limit), callback);
	}

	public void postCampusWallThread(@Nullable String message, @Nullable Integer categoryId, @Nullable AbstractRequestCallBack<CampusWallThread> callback) {
		// A null category posts post_type 0. When the user acts as a store, the post becomes the
		// store's through asActingMember.
		send("POST", path(CampusWallThread.class), null, asActingMember(body("school_id", selectedSchoolId(), "post_type", categoryId == null ? 0 : categoryId, "user_id", myUserId(), "user_name", myUserName(),
				"message", message, "added_time", System.currentTimeMillis() / 1000)), CampusWallThread.class, callback);
	}

	public void updateCampusWallThread(int threadId, @Nullable String message, @Nullable AbstractRequestCallBack<CampusWallThread> callback) {
		send("PUT", path(CampusWallThread.class, threadId), null, body("message", message), CampusWallThread.class, callback);
	}

	public void deleteCampusWallThread(int threadId, @Nullable AbstractRequestCallBack<CampusWallThread> callback) {
		send("DELETE", path(CampusWallThread.class, threadId), null, null, CampusWallThread.class, callback);
	}

	/**
	 * Reports the thread to the moderators.
	 */
	public void flagCampusWallThread(int threadId, @Nullable AbstractRequestCallBack<CampusWallThread> callback) {
		// Flagging is a PUT on the thread that records the reporting user.
		send("PUT", path(CampusWallThread.class, threadId), null, body("is_flagged", true, "flagged_by_user_id", myUserId()), CampusWallThread.class, callback);
	}

	/**
	 * The users who liked the thread.
	 */
	public void getCampusWallThreadLikers(int threadId, int offset, int limit, @Nullable AbstractRequestCallBack<ResourcesListResource<User>> callback) {
		// Likers are the users filtered by the liked thread's id; the offset arrives 1-based.
		getList(User.class, params("liked_campus_wall_thread_ids", threadId, "offset", offsetOf(offset), "limit", limit), callback);
	}

	public void getCampusWallComments(int threadId, int page, int pageSize, @Nullable AbstractRequestCallBack<ResourcesListResource<CampusWallComment>> callback) {
		// Comments are paged by page number, not by a 1-based offset.
		getList(CampusWallComment.class, page(params("thread_id", threadId), page, pageSize), callback);
	}

	public void getSocialGroupComments(int threadId, int page, int pageSize, @Nullable AbstractRequestCallBack<ResourcesListResource<SocialGroupComment>> callback) {
		getList(SocialGroupComment.class, page(params("group_thread_id", threadId), page, pageSize), callback);
	}

	public void getChannel(int channelId, @Nullable AbstractRequestCallBack<Channel> callback) {
		get(path(Channel.class, channelId), Channel.class, callback);
	}

	public void getChannelPost(int postId, @Nullable AbstractRequestCallBack<ChannelPost> callback) {
		get(path(ChannelPost.class, postId), ChannelPost.class, callback);
	}

	/**
	 * The posts of a channel (not their replies), newest first.
	 */
	public void getChannelPosts(int channelId, int page, int pageSize, @Nullable AbstractRequestCallBack<ResourcesListResource<ChannelPost>> callback) {
		// parent_id 0 keeps only top-level posts; a reply carries its post's id as parent_id (see
		// getChannelComments).
		getList(ChannelPost.class, page(params("channel_id", channelId, "parent_id", 0, "sort", "-added_time"), page, pageSize), callback);
	}

	/**
	 * The replies to a channel post.
	 */
	public void getChannelComments(int channelId, int postId, int page, int pageSize, @Nullable AbstractRequestCallBack<ResourcesListResource<ChannelPost>> callback) {
		getList(ChannelPost.class, page(params("channel_id", channelId, "parent_id", postId), page, pageSize), callback);
	}

	public void getStore(int storeId, @Nullable AbstractRequestCallBack<Store> callback) {
		get(path(Store.class, storeId), Store.class, callback);
	}

	public void getDeals(@Nullable Integer storeId, int offset, int limit, @Nullable AbstractRequestCallBack<ResourcesListResource<Deal>> callback) {
		// With a store the school filter is dropped, so the result is the store's deals or else
		// the selected school's.
		getList(Deal.class, params("school_id", storeId == null ? selectedSchoolId() : null, "store_id", storeId, "offset", offsetOf(offset), "limit", limit), callback);
	}

	public void getCampusService(int serviceId, @Nullable AbstractRequestCallBack<CampusService> callback) {
		get(path(CampusService.class, serviceId), CampusService.class, callback);
	}

	public void getCampusGuideTiles(@Nullable AbstractRequestCallBack<ResourcesListResource<CampusGuideTile>> callback) {
		getList(CampusGuideTile.class, params("school_id", selectedSchoolId()), callback);
	}

	public void getSchoolCampaign(int campaignId, @Nullable AbstractRequestCallBack<SchoolCampaign> callback) {
		get(path(SchoolCampaign.class, campaignId), SchoolCampaign.class, callback);
	}

	public void searchSchoolCampaigns(int offset, int limit, @Nullable String search, @Nullable AbstractRequestCallBack<ResourcesListResource<SchoolCampaign>> callback) {
		getList(SchoolCampaign.class, params("school_id", selectedSchoolId(), "search", search, "offset", offsetOf(offset), "limit", limit), callback);
	}

	public void searchJobListings(int offset, int limit, @Nullable String search, @Nullable AbstractRequestCallBack<ResourcesListResource<JobListing>> callback) {
		getList(JobListing.class, params("school_id", selectedSchoolId(), "search", search, "offset", offsetOf(offset), "limit", limit), callback);
	}

	/**
	 * The signed-in user's notifications, page (from 1) of pageSize.
	 */
	public void getUserNotifications(int page, int pageSize, @Nullable AbstractRequestCallBack<ResourcesListResource<UserNotification>> callback) {
		// Newest first by content_updated_time_epoch.
		getList(UserNotification.class, page(params("user_id", myUserId(), "sort", "-content_updated_time_epoch"), page, pageSize), callback);
	}

	/**
	 * Marks the notification read, so that it no longer counts as unread.
	 */
	public void markNotificationRead(int notificationId, @Nullable AbstractRequestCallBack<UserNotification> callback) {
		send("PUT", path(UserNotification.class, notificationId), null, body("is_read", true), UserNotification.class, callback);
	}

	/**
	 * The signed-in user's school account items (charges and payments).
	 */
	public void getUserFinances(int offset, int limit, @Nullable AbstractRequestCallBack<ResourcesListResource<UserFinance>> callback) {
		getList(UserFinance.class, params("user_id", myUserId(), "offset", offsetOf(offset), "limit", limit), callback);
	}

	/**
	 * The signed-in user's check-ins (of one activity type and object when given).
	 */
	public void getAttendanceLogs(@Nullable Integer activityType, @Nullable Integer objectId, int offset, int limit, @Nullable AbstractRequestCallBack<ResourcesListResource<UnifiedAttendanceLog>> callback) {
		// Newest check-in first; a null type or object sends no such filter.
		getList(UnifiedAttendanceLog.class, params("user_id", myUserId(), "activity_type", activityType, "obj_id", objectId, "sort", "-check_in_time_epoch", "offset", offsetOf(offset), "limit", limit), callback);
	}

	/**
	 * The school's calendars (no user's own: user_id 0) of a type (only those the user subscribed to when subscribedOnly).
	 */
	public void getSchoolCalendars(int calendarType, boolean subscribedOnly, int offset, int limit, @Nullable AbstractRequestCallBack<ResourcesListResource<UserCalendar>> callback) {
		// is_subscribed is sent only as true. false becomes null and is left out, so every
		// calendar of the type comes back.
		getList(UserCalendar.class, params("school_id", selectedSchoolId(), "user_id", 0, "type", calendarType, "is_subscribed", subscribedOnly ? Boolean.TRUE : null, "offset", offsetOf(offset), "limit", limit), callback);
	}

	public void getCampusPOICategories(@Nullable AbstractRequestCallBack<ResourcesListResource<CampusPOICategory>> callback) {
		getList(CampusPOICategory.class, params("school_id", selectedSchoolId()), callback);
	}

	/**
	 * The school's map points, of the categories (all when null) and list type (such as "dining") given.
	 */
	public void getCampusPOIs(@Nullable List<Integer> categoryIds, @Nullable String poiType, @Nullable AbstractRequestCallBack<ResourcesListResource<CampusPOI>> callback) {
		// The category ids go as one list value; a null list sends no category filter.
		getList(CampusPOI.class, params("school_id", selectedSchoolId(), "category_id", categoryIds, "poi_type", poiType), callback);
	}

	/**
	 * The events of a calendar.
	 */
	public void getCalendarEvents(int calendarId, @Nullable AbstractRequestCallBack<ResourcesListResource<UserEvent>> callback) {
		// All the events of the calendar in one request, with no paging.
		getList(UserEvent.class, params("calendar_id", calendarId), callback);
	}

	// endregion
}
