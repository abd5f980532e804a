/*
 * Submits attendance for a campus event, a user event or a campus service provider through the
 * request controller, and turns each reply into a result page. Every reply goes through
 * handleAttendanceResult. It reports RESULT_PROMPT_DISPLAYED to the callback when it shows a
 * result sub-page, and ACKNOWNLEDGED_FAILURE or ACKNOWNLEDGED_SUCCESS when that page is closed. A
 * CampusLink is instead opened at once and reported as ACKNOWNLEDGED_SUCCESS.
 * submitAttendanceAsync sends a deep-link value under a progress task, while handleQrCode splits a
 * scanned string by its marker to pick the request.
 */
package app.ui.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.account.AccountManagerImpl;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.AttendanceEntryInterface.AttendanceMethod;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProviderScan;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppContext;
import com.jalladex.view.MainView;
import com.jalladex.view.page.attendance.AttendancePrompt;
import com.jalladex.view.page.attendance.AttendanceResultSubPage;
import com.jalladex.view.campuslinks.CampusLinksPage;

import java.util.regex.Pattern;

public class AttendanceHandler extends BaseController {

	public static enum AttendanceSource {
		CAMPUS_EVENT,
		USER_EVENT,
		CAMPUS_SERVICE_PROVIDER
		;
	}
	
	/**
	 * A callback can get two values for one reply: RESULT_PROMPT_DISPLAYED when the page opens,
	 * then one ACKNOWNLEDGED value when it closes.
	 */
	public static enum AttendanceResult {
		RESULT_PROMPT_DISPLAYED,
		ACKNOWNLEDGED_FAILURE,
		ACKNOWNLEDGED_SUCCESS,
		;
	}
	
	AttendanceHandler(final AppController appController, final AccountManagerImpl accountManager) {
		super(appController, accountManager);
	}
	
	private void handleAttendance(@NonNull final AttendanceSource source, @Nullable final String val, @NonNull final ResultCallback2<AttendanceResult> callback) {
		final AttendanceMethod method = AttendanceMethod.DEEP_LINK;
		// A null value is sent as an empty code. Any source other than the two checked below goes
		// to event attendance.
		final String qr_code = val == null ? "" : val;
		if (source == AttendanceSource.CAMPUS_SERVICE_PROVIDER) {
			appController.getRequestController().submitServiceProviderScan(method, qr_code, new PutRequestCallBack<CampusServiceProviderScan>() {
				
				@Override
				protected void requestResult(@Nullable final CampusServiceProviderScan campus_service_provider_scan, final int result_code, final String result_message) {
					handleAttendanceResult(campus_service_provider_scan, method, result_code, result_message, callback);
				}
			});
		} else if (source == AttendanceSource.USER_EVENT) {
			appController.getRequestController().submitUserEventAttendance(method, qr_code, new PutRequestCallBack<UserEvent>() {
				
				@Override
				protected void requestResult(@Nullable final UserEvent user_event, final int result_code, final String result_message) {
					handleAttendanceResult(user_event, method, result_code, result_message, callback);
				}
			});
		} else {
			appController.getRequestController().submitEventAttendance(method, qr_code, new PutRequestCallBack<Event>() {
				
				@Override
				protected void requestResult(@Nullable final Event event, final int result_code, final String result_message) {
					handleAttendanceResult(event, method, result_code, result_message, callback);
				}
			});
		}
	}
	
	private void handleAttendanceResult(@Nullable final AbstractResource resource, @NonNull final AttendanceMethod method, final int result_code, final String result_message,
			@NonNull final ResultCallback2<AttendanceResult> callback) {
		
		final MainView view = appController.getPageManager();
		// Captured before a link is opened, so the tracked page open goes from the context before
		// it to the one after it.
		final AnalyticsAppContext previous_context = appController.getCurrentAnalyticsContext();
		
		if (resource instanceof CampusLink) {
			final CampusLink link = (CampusLink) resource;
			
			// Reported before openLink, so the callback sees success even though no result page is
			// shown.
			callback.result(AttendanceResult.ACKNOWNLEDGED_SUCCESS);
			CampusLinksPage.openLink(view, link);
			
			
			final AnalyticsAppContext next_context = appController.getCurrentAnalyticsContext();
			appController.trackActionWithUsage(appController.getActivity(), previous_context, AnalyticsAction.AUTOMATIC_PAGE_OPEN, next_context, null);
			
			return;
		} else {
			// AttendancePrompt turns the resource, result code and message into the success flag,
			// message, icon, extra text and analytics values used below.
			final AttendancePrompt prompt = new AttendancePrompt(view, method, resource, result_code, result_message);
			if (!prompt.success) {
				// Reported before showPage, so a waiting progress task can end while the failure
				// page is on screen.
				callback.result(AttendanceResult.RESULT_PROMPT_DISPLAYED);
				//failure
				view.showPage(new AttendanceResultSubPage(view, R.drawable.ic_failed, prompt.message, null) {
		
					@Override
					public void closeSubPage() {
						super.closeSubPage();
						// Called after the sub-page's own close, so the caller hears of the
						// acknowledgement only once the page has closed.
						callback.result(AttendanceResult.ACKNOWNLEDGED_FAILURE);
					}
				});
			} else {
				callback.result(AttendanceResult.RESULT_PROMPT_DISPLAYED);
				// success
				view.showPage(new AttendanceResultSubPage(view, prompt.iconRes, prompt.message, prompt.extra) {
		
					@Override
					public void closeSubPage() {
						super.closeSubPage();
						callback.result(AttendanceResult.ACKNOWNLEDGED_SUCCESS);
						return;
					}
				});
				
				// Only successes are tracked, using the context from before the result page.
				appController.getSocialService().trackEvent(new AnalyticsEvent(previous_context, prompt.analyticsAction, AnalyticsContext.ATTENDANCE_RESULT, prompt.analyticsValue));
			}
		}
	}

	/**
	 * Runs the request inside a progress task action. The action waits on a lock until the first
	 * result, so the task lasts until a result page is shown or a link is handled.
	 */
	public void submitAttendanceAsync(@NonNull final AttendanceSource source, @Nullable final String val) {
		
		final AppController.ProgressTaskOptions options = new AppController.ProgressTaskOptions();
		options.setAction(new Runnable() {
			
			@Override
			public void run() {
				final Object lock = new Object();
				// set with the first result, which may come before the wait (a link is handled at once)
				final boolean[] reported = {false};
				handleAttendance(source, val, new ResultCallback2<AttendanceResult>() {
					
					@Override
					public void result(@NonNull final AttendanceResult val) {
						synchronized (lock) {
							reported[0] = true;
							// Later results set the flag again and notify, but nothing waits by
							// then, so they have no effect.
							lock.notifyAll();
						}
					}
				});
				// blocks the progress task until a result is reported
				synchronized (lock) {
					// The loop guards against waking without a result, and the flag covers a
					// result that arrived before the wait began.
					while (!reported[0]) {
						StringUtils.waitOn(lock);
					}
				}
			}
		});
		appController.showProgressDialogOnUi(options);
	}
	
	public void handleQrCode(@NonNull final String val, @NonNull final ResultCallback2<AttendanceResult> callback) {
		
		// Text that parses as a campus link is treated as a successful result with code 200 and
		// the text as its message, and no request is sent.
		final CampusLink link_obj = CampusLink.parseCampusLink(val);
		
		final AttendanceMethod method = AttendanceMethod.QR_USER;
		if (link_obj != null) {
			handleAttendanceResult(link_obj, method, 200, val, callback);
			
		} else if (val.contains("sp$")) {
			// campus service provider
			final String[] parts = val.split(Pattern.quote("sp$"));
			// Text made only of markers, such as "sp$", splits into no parts and returns without
			// calling the callback.
			if (parts.length < 1) {
				return;
			}
			
			final String qr_code = parts[parts.length - 1];
			
			appController.getRequestController().submitServiceProviderScan(method, qr_code, new PutRequestCallBack<CampusServiceProviderScan>() {
				
				@Override
				protected void requestResult(@Nullable final CampusServiceProviderScan campus_service_provider_scan, final int result_code, final String result_message) {
					handleAttendanceResult(campus_service_provider_scan, method, result_code, result_message, callback);
				}
			});
			
		} else if (val.contains("oe$")) {
			// user event
			final String[] parts = val.split(Pattern.quote("oe$"));
			if (parts.length < 1) {
				return;
			}
			
			final String qr_code = parts[parts.length - 1];
			
			appController.getRequestController().submitUserEventAttendance(method, qr_code, new PutRequestCallBack<UserEvent>() {
				
				@Override
				protected void requestResult(@Nullable final UserEvent user_event, final int result_code, final String result_message) {
					handleAttendanceResult(user_event, method, result_code, result_message, callback);
				}
			});
			
		} else {
			// campus event
			
			String qr_code = val;
			if (val.contains("ea$")) {
				final String[] parts = val.split(Pattern.quote("ea$"));
				if (parts.length < 1) {
					return;
				}
				qr_code = parts[parts.length - 1];
			}
			
			appController.getRequestController().submitEventAttendance(method, qr_code, new PutRequestCallBack<Event>() {
				
				@Override
				protected void requestResult(@Nullable final Event event, final int result_code, final String result_message) {
					handleAttendanceResult(event, method, result_code, result_message, callback);
				}
			});
			
		}
	}
}
