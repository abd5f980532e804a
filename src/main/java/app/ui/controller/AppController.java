/*
 * Coordinates the main activity's UI work. The constructor casts the service's account manager to
 * AccountManagerImpl and gives that one instance to every sub-controller, so they all share the
 * same account state. It activates the request controller against the activity's service before
 * the startup loader starts, then creates and resumes MainView. Most getters here do not hold
 * services; they read through the activity's service on each call. Notification events enter
 * through handleNotification and either post a system notification or go to dispatchNotification,
 * which queues the payload, opens a page chosen by payload type and records analytics. Static
 * helpers find the controller from a Context for analytics, support email and image sources.
 */
package app.ui.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.ui.WlOverrides;
import app.ui.utils.DialogUtils;
import app.ui.utils.ImageSources;
import app.ui.account.AccountManager;
import app.ui.account.AccountManagerImpl;
import app.ui.account.AccountState;
import app.permission.PrivacyPromptHelper;
import com.oohlala.uclasol.R;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.SessionService;
import com.jalladex.controller.service.SocialService;
import com.jalladex.controller.service.UserSessionService;
import com.jalladex.controller.service.AppSettings;
import com.jalladex.controller.service.NotificationQueue;
import com.jalladex.controller.service.NotificationHandler;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent;
import com.jalladex.controller.service.notification.NotificationPayload;
import com.jalladex.controller.service.schedule.ServiceManager;
import com.jalladex.controller.service.sync.DataSyncState;
import com.jalladex.controller.service.auth.AuthState;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.PlainTextResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppContext;
import com.jalladex.utils.tasks.TaskExecutor;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.profile.edit.PageByIdAction;
import com.jalladex.view.store.info.StorePage;
import com.jalladex.view.calendar.subpage.CalendarDataProvider;
import com.jalladex.view.social.WallCategoryPage;
import com.jalladex.view.campusevents.EventDetailsPage;
import com.jalladex.view.formresponse.FormBlockResponsePage;
import com.jalladex.view.signup.SignUpPage;
import com.jalladex.view.chat.element.InboxPage;
import com.jalladex.view.page.social.UserProfileNavigator;
import com.jalladex.view.channel.find.ChannelSubPage;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.profile.ProfilePage;
import com.jalladex.view.semester.edit.UserEventEditSubPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.page.community.wall.comments.ChannelPostCommentsSubPage;
import com.jalladex.view.page.community.wall.comments.CampusWallCommentsSubPage;
import com.jalladex.view.page.community.wall.comments.SocialGroupCommentsSubPage;
import com.jalladex.view.page.community.wall.comments.WallPostParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one sub-controller of each kind, plus the page manager and UI helper, for the lifetime of
 * the main activity.
 */
public class AppController {

	/**
	 * One executor serves both executeTask and showProgressDialog. applyLoginState shuts it down.
	 */
	private final TaskExecutor taskExecutor = new TaskExecutor("REController-tasks-executor");
	
	/**
	 * Every service-backed getter below goes through this activity's getReService().
	 */
	@NonNull
	final MainActivity activity;

	// sub controllers
	private final SessionController sessionController;
	final RequestController requestController;
	final AppStartupLoader dataController;
	private final AttendanceHandler pageController;
	private final DeepLinkHandler serviceHelper;
	@NonNull private final RatingPrompt notificationController;
	private final PermissionController permissionController;
	private final StateController stateController;
	private final DevConsolePage trackingController;
	
	/**
	 * Loaded in the constructor from the "OHLALACachedData" preferences under "userEmailAddress",
	 * with an empty string when nothing is stored. saveCachedEmail writes it back, and
	 * resendVerificationEmail sends to it.
	 */
	String cachedEmail;
	private final PageStateManager pageStateManager;
	@NonNull private final MainView pageManager;
	@NonNull private final AppUiHelper appUiHelper;

	public AppController(@NonNull MainActivity activity){
		this.activity = activity;

		AccountManagerImpl accountManagerImpl = getAccountManagerImpl();
		requestController = new RequestController(this, accountManagerImpl);
		sessionController = new SessionController(this, accountManagerImpl);
		dataController = new AppStartupLoader(this, accountManagerImpl);
		pageController = new AttendanceHandler(this, accountManagerImpl);
		serviceHelper = new DeepLinkHandler(this, accountManagerImpl);
		notificationController = new RatingPrompt(this, accountManagerImpl);
		permissionController = new PermissionController(this, accountManagerImpl);
		stateController = new StateController(this, accountManagerImpl);
		trackingController = new DevConsolePage(this, accountManagerImpl);
		
		cachedEmail = activity.getSharedPreferences("OHLALACachedData", Context.MODE_PRIVATE).getString("userEmailAddress", "");
		requestController.setActive(activity.getReService());
		// The request controller has already been given the service at this point, before the
		// startup loader begins.
		dataController.start();
		pageStateManager = new PageStateManager(this, accountManagerImpl);

		pageManager = new MainView(this);
		pageManager.onResume();
		
		// Developer console capture turns on here only when settings ask for it at launch.
		if(getAppSettings().isStartConsoleOnLaunch()){
			trackingController.enableCapture();
		}
		
		appUiHelper = new AppUiHelper(this);
	}
	
	
	@NonNull
	public static ImageSources.ImageSource integrationImage(@NonNull IntegrationData integration){
		// Passing no placeholder means an integration without an image URL shows the generic
		// integrations drawable.
		return integrationImage(integration, null);
	}
	
	@NonNull
	public static ImageSources.ImageSource integrationImage(@NonNull IntegrationData integration, @DrawableRes @Nullable Integer placeHolderImg){
		return imageSource(integration.img_url, placeHolderImg);
	}
	
	@NonNull
	public static ImageSources.ImageSource integrationImage(@NonNull IntegrationExtraData integration, @DrawableRes @Nullable Integer placeHolderImg){
		return imageSource(integration.img_url, placeHolderImg);
	}
	
	@NonNull
	private static ImageSources.ImageSource imageSource(@Nullable String img_url, @DrawableRes @Nullable Integer placeHolderImg){
		ImageSources.ImageSource img;
		if(StringUtils.isEmpty(img_url)){
			if(placeHolderImg == null){
				placeHolderImg = R.drawable.ic_integrations;
			}
			img = new ImageSources.ImageSource(placeHolderImg);
		}
		else {
			img = new ImageSources.ImageSource(img_url);
		}
		return img;
	}
	
	@Nullable
	public static AppController fromContext(@Nullable Context context){
		if(context != null){
			if(context instanceof MainActivity){
				return ((MainActivity)context).getAppController();
			}
			else if(context instanceof ContextWrapper){
				Context baseContext = ((ContextWrapper)context).getBaseContext();
				if(baseContext instanceof MainActivity){
					return ((MainActivity)baseContext).getAppController();
				}
			}
		}
		// The exception is built only to log the call site. It is never thrown.
		new RuntimeException("Analytics controller null !").printStackTrace();
		return null;
	}
	
	/**
	 * Before Android N a plain file Uri is returned. From N on, FileProvider builds a content Uri
	 * with the authority "<package>.fileprovider", which has to match the provider the app
	 * declares.
	 */
	public static Uri fileUri(@NonNull Context context, @NonNull File file){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return Uri.fromFile(file);
		}
		else {
			return FileProvider.getUriForFile(context, WlOverrides.getPackageName(context) + ".fileprovider", file);				
		}
	}
	
	static void sendSupportEmail(Activity context){
		// The subject and body each look up the controller again from the context. When that
		// lookup fails, their fields keep "???".
		String emailSubject = buildSupportEmailSubject(context);
		String emailBody = buildSupportEmailBody(context);
		
		composeEmail(context, WlOverrides.getSupportEmail(context), emailSubject, emailBody);
	}
	
	public static void openUrl(@NonNull Activity activity, @NonNull String url){
		openUrlWithCallback(activity, url, null);
	}
	
	/**
	 * Any failure to start the VIEW intent, such as no app handling the URL, is passed to
	 * ResultCallback2.result with the possibly null errorCallback instead of propagating.
	 */
	private static void openUrlWithCallback(@NonNull Activity activity, @NonNull String url, @Nullable ResultCallback2<Throwable> errorCallback){
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (Throwable t){
			ResultCallback2.result(errorCallback, t);
		}
	}
	
	/**
	 * Sends ACTION_SEND with type message/rfc822 and the single address in EXTRA_EMAIL. The
	 * subject is added only when it is non-null. The body is always set, as an empty string when
	 * it is null or empty. Any failure, such as no matching app, shows an alert and logs the
	 * error.
	 */
	private static void composeEmail(Activity context, String emailAddress, String emailSubject, String emailBody){
		try{	
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
				
			if(emailSubject != null){
				intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			}
			// A null body still becomes an explicit empty EXTRA_TEXT.
			if(StringUtils.isEmpty(emailBody)) {
				intent.putExtra(Intent.EXTRA_TEXT, "");
			}
			else {
				intent.putExtra(Intent.EXTRA_TEXT, emailBody);
			}
			context.startActivity(intent);
		}
		catch (Throwable t){
			DialogUtils.AlertDialogBuilder alertDialogBuilder = new DialogUtils.AlertDialogBuilder(context);
			alertDialogBuilder.setMessage(R.string.could_not_find_and_start_email_app);
			DialogUtils.show(alertDialogBuilder);
			t.printStackTrace();
		}
	}
	
	/**
	 * Passes no override, so the root context comes from the context's controller.
	 */
	public static void trackAction(@NonNull Context context, @NonNull AnalyticsAction action, @Nullable Integer extraData){
		trackActionInContext(context, null, action, extraData);
	}
	
	/**
	 * If no controller can be found, nothing is tracked; only fromContext's stack trace is logged.
	 */
	public static void trackActionInContext(@NonNull Context context, @Nullable AnalyticsAppContext overridenAnalyticsContext, @NonNull AnalyticsAction action, @Nullable Integer extraData){
		AppController controller = fromContext(context);
		if(controller != null){
			controller.trackActionWithUsage(context, overridenAnalyticsContext, action, null, extraData);
		}
	}
	
	
	/**
	 * Decides whether an incoming message is shown as a system notification. If parsing or the
	 * trust check throws, isNotificationTrusted stays false. The service's shouldDeliver check
	 * runs whenever the activity is not resumed or the payload is not trusted. A trusted payload
	 * arriving while the activity is resumed is never posted from here.
	 */
	private void handleNotificationBundle(@NonNull Bundle messageData){
		
		boolean isNotificationTrusted = false;
		try {
			NotificationPayload payload = new NotificationPayload(messageData);
			isNotificationTrusted = getAccountManagerImpl().shouldHandleNotification(payload);
		}
		catch (Throwable t){
			t.printStackTrace();
		}
		
		if(!activity.isResumed() || !isNotificationTrusted){
			if(activity.getReService().shouldDeliver(messageData)){
				NotificationHandler.handle(activity.getReService(), messageData);
			}
		}
	}
	
	/**
	 * With login state 0, only type 301 goes on; every other type is dropped. The call below
	 * passes messageClick as dispatchNotification's resume argument and true as its messageClick
	 * argument.
	 */
	private void handleNotificationWithFlag(@NonNull Bundle extras, boolean messageClick){
		NotificationPayload payload = new NotificationPayload(extras);
		int loginState = getUserSession().getLoginState();
		if(loginState == 0){
			if(payload.type != 301){
				return;
			}
		}
		
		this.dispatchNotification(payload, messageClick, true);
	}
	
	/**
	 * Opens the page for the group named in the payload. A null groupId returns at once. A group
	 * already in account state opens immediately; a missing one is retried through
	 * afterSocialGroupsLoad, with the same payload captured.
	 */
	private void openSocialGroup(NotificationPayload payload){
		Integer groupId = payload.groupId;
		Integer notificationId = payload.id;
		if(groupId == null){
			return;
		}
		
		SocialGroup group = getAccountManager().getState().getGroupById(groupId);
		if(group == null){
			// the user's groups may still be loading (a cold start): it opens once they are there
			getAccountManagerImpl().afterSocialGroupsLoad(new Runnable() {
				@Override
				public void run() {
					openSocialGroup(payload);
				}
			});
			return;
		}
		
		// Only the store-club and calendar group types open a page. Any other type does nothing.
		// Both receive the group's related_obj_id and the notification id.
		SocialGroup.SocialGroupType groupType = SocialGroup.SocialGroupType.getSocialGroupType(group);
		if(groupType == SocialGroup.SocialGroupType.TYPE_STORE_CLUB){
			pageManager.showPage(new StorePage(pageManager, group.related_obj_id, notificationId));
		}
		else if(groupType == SocialGroup.SocialGroupType.TYPE_CALENDAR){
			pageManager.showPage(new CalendarDataProvider(pageManager, group.related_obj_id, notificationId));
		}
	}
	
	@Nullable
	private static AnalyticsAppContext getAnalyticsContext(Context context){
		AppController controller = AppController.fromContext(context);
		if(controller == null){
			return null;
		}
		return controller.getCurrentAnalyticsContext();
	}
	
	@NonNull
	private static String buildSupportEmailSubject(@NonNull Activity context){
		AppController controller = AppController.fromContext(context);
		String schoolName = "???";
		if(controller != null){
			School school = controller.getAccountManager().getState().getSchool();
			if(school != null){
				schoolName = school.name;
			}
		}
		
		return context.getString(R.string.support_email_template_title, schoolName);
	}
	
	@NonNull
	private static String buildSupportEmailBody(@NonNull Activity context){
		AppController controller = AppController.fromContext(context);
		String clientName = "???";
		String schoolName = "???";
		String email = "???";
		String username = "???";
		if(controller != null){
			Client client = controller.getAccountManager().getState().getClient();
			if(client != null){
				clientName = client.getRawName() + " (" + client.id + ")";
			}
			
			School school = controller.getAccountManager().getState().getSchool();
			if(school != null){
				schoolName = school.name + " (" + school.id + ")";
			}
			
			User user = controller.getUserSession().getUser();
			if(user != null){
				email = user.email;
				username = user.username;
			}
		}
		
		return context.getString(
				R.string.support_email_template_body,
				clientName,
				schoolName,
				WlOverrides.getEnvironmentName(context),
				Build.MANUFACTURER + " - " + Build.MODEL,
				"Android" ,
				Build.VERSION.RELEASE,
				WlOverrides.getAppVersionName(context),
				email,
				username);
	}
	
	/**
	 * Chained options for showProgressDialog. A value of -1 for titleRes or messageRes means an
	 * empty string. A delay of 0 still posts the dialog instead of showing it at once.
	 */
	public static final class ProgressTaskOptions {
		
		@Nullable
		Runnable action;
		int titleRes = -1;
		int messageRes = -1;
		long delayMillis = 0L;

		public ProgressTaskOptions setTitleRes(int titleRes){
			this.titleRes = titleRes;
			return this;
		}

		public ProgressTaskOptions setMessageRes(int messageRes){
			this.messageRes = messageRes;
			return this;
		}
		
		public ProgressTaskOptions setDelay(long delayMillis){
			this.delayMillis = delayMillis;
			return this;
		}
		
		public ProgressTaskOptions setAction(@Nullable Runnable action){
			this.action = action;
			return this;
		}
	}
	
	/**
	 * Runs the action on the task executor and shows an indeterminate, non-cancelable dialog only
	 * if the action is still running after delayMillis. The delayed show runs on the UI thread via
	 * the view's postDelayed, and completion runs via runOnUiThread, so dialogRef is only touched
	 * on that thread. Example: with a 500 ms delay and a 200 ms action, completion sets FALSE
	 * first and the show is skipped. With a 2 s action, the dialog appears at 500 ms and is
	 * dismissed at completion.
	 */
	private void showProgressDialog(@NonNull ProgressTaskOptions options){
		Runnable action = options.action;
		if(action == null){
			return;
		}
		
		final String title = options.titleRes == -1 ? "" : activity.getString(options.titleRes);
		final String message = options.messageRes == -1 ? "" : activity.getString(options.messageRes);
		
		// TRUE while the dialog is pending, then the shown dialog, or FALSE if the task finished first
		final Object[] dialogRef = new Object[]{ true };
		Runnable showProgressDialogRunnable = new Runnable() {
			@Override
			public void run() {
				if(Boolean.TRUE.equals(dialogRef[0])){
					dialogRef[0] = ProgressDialog.show(activity, title, message, true, false);
				}
			}
		};
		// The pages container view's postDelayed runs the show on the UI thread after the delay.
		pageManager.getPagesContainer().postDelayed(showProgressDialogRunnable, options.delayMillis);
		
		this.executeTask(new Runnable() {
			@Override
			public void run() {
				try{
					// The error is logged and swallowed, so the completion step below always runs
					// and the dialog never stays up.
					options.action.run();
				} catch (Throwable error) {
					error.printStackTrace();
				}
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(dialogRef[0] instanceof ProgressDialog){
							((ProgressDialog)dialogRef[0]).dismiss();
						}
						else{
							dialogRef[0] = false;
						}
					}
				});
			}
		});
	}
	
	/**
	 * The request result may arrive off the UI thread, so the alert is posted to it. A null result
	 * shows the "not sent" message; anything else shows the "sent" message with the email. The
	 * callback receives true in both cases.
	 */
	private void sendVerificationLink(final String email, @Nullable final ResultCallback2<Boolean> callback) {
		this.requestController.requestVerification(email, new PutRequestCallBack<PlainTextResource>() {

			@Override
			public void requestResult(final PlainTextResource result, int resultCode, String errorMsg) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.AlertDialogBuilder message;
						if(result == null){
							message = new DialogUtils.AlertDialogBuilder(activity);
							message.setMessage(R.string.verification_link_not_sent);
						}
						else{
							message = new DialogUtils.AlertDialogBuilder(activity);
							message.setMessageText(activity.getString(R.string.verification_link_sent, email));
						}
						DialogUtils.show(message);
						ResultCallback2.result(callback, true);
					}
				});
			}
		});
	}
	
	/**
	 * True only when campus services are loaded, a configuration exists, and it flags the featured
	 * security tile.
	 */
	public static boolean isSecurityTileShown(@NonNull AppController appController){
		AppConfiguration config = appController.getAccountManager().getState().getConfiguration();
		return appController.getAccountManager().getState().getCampusServices() != null && config != null && config.hasFeaturedSecurityTile();
	}
	
	public static boolean isAccountOptionEnabled(@NonNull AppController appController){
		return appController.getAccountManager().getState().isOptionEnabled();
	}
	
	/**
	 * Builds the market scheme link for a package id.
	 */
	private static String marketUrl(final String packageName){
		return "market://details?id=" + packageName;
	}

	public DataSyncState getDataSyncState(){
		// Each of these getters resolves through the activity's service on every call, so callers
		// always see the service's current objects.
		return getActivity().getReService().getDataSyncState();
	}

	/**
	 * The schedule (events, calendars and their sync) of the data sync state.
	 */
	public ServiceManager getScheduleManager(){
		return getDataSyncState().getScheduleManager();
	}
	
	public UserSessionService getUserSession(){
		return getActivity().getReService().getUserSessionService();
	}
	
	/**
	 * Guest status here comes from the session service's user, while other checks in this class
	 * read the user session service.
	 */
	public boolean isGuestUser(){
		return getActivity().getReService().getSessionService().getUser() == null;
	}

	public AppSettings getAppSettings(){
		return getActivity().getReService().getAppSettings();
	}
	
	public PageStateManager getPageStateManager() {
		return pageStateManager;
	}

    /**
     * Kept apart from the cached-data preferences, in its own "UIState" file.
     */
    public SharedPreferences getUiStatePreferences() {
        return activity.getSharedPreferences("UIState", Context.MODE_PRIVATE);
    }
	
	public RequestController getRequestController() {
		return requestController;
	}
	
	public boolean hasActivePage(){
		return pageManager.getProgressController().hasProgress();
	}
	
    /**
     * Permission prompts apply only to users who are not signed out and whose account state has a
     * non-empty school code.
     */
    public final boolean needsPermissions(){
    	return !getAuthState().isSignedOut() && !StringUtils.isEmpty(getAccountManager().getState().getSchoolCode());
    }
    
    public void openPlayStoreListing() {
	    // Uses this app's own package name as the listing id. Errors are logged.
	    String appPackageName = getActivity().getPackageName();
	    try {
	        try {
                openLinkInApp(marketUrl(appPackageName));
	        } catch (ActivityNotFoundException anfe) {
                openLinkInApp("http://play.google.com/store/apps/details?id=" + appPackageName);
	        }
	    } catch (Throwable e) {
	        e.printStackTrace();
        }
    }
    
    /**
     * Returns BACKGROUND when the activity is not resumed. Otherwise it returns the context of the
     * first top visible page whose view contains the given view, then falls back to the top page,
     * and returns BACKGROUND when there is no page. getCurrentAnalyticsContext calls this with a
     * null view.
     */
    public AnalyticsContext getAnalyticsContextForView(View view){
    	if(!activity.isResumed()){
    		return AnalyticsContext.BACKGROUND;
    	}
    	
    	List<BasePage> pages = pageManager.getPagesContainer().getTopVisiblePages();
    	for (BasePage page : pages) {
			if(DialogUtils.isViewWithin(view, page.getView())){
				return page.getAnalyticsCurrentContext();
			}
		}
    	
    	BasePage topPage = pageManager.getPagesContainer().getTopPage();
    	if(topPage == null){
    		return AnalyticsContext.BACKGROUND;
    	}
    	else{
        	return topPage.getAnalyticsCurrentContext();
    	}
    }
    
    /**
     * Confirms before leaving the app. Only the positive button starts the maps intent, and a
     * failure there shows a toast. Example: 43.66 and -79.39 produce "daddr=43.66,-79.39".
     */
    public void openDirections(final double latitude, final double longitude){
    	Runnable action = new Runnable() {
			@Override
			public void run() {
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude + "&location=test"));
					activity.startActivity(intent);
				}
				catch (Throwable t){
					t.printStackTrace();
					DialogUtils.showToast(activity, R.string.could_not_start_directions);
				}
			}
		};
		
		DialogUtils.AlertDialogBuilder alertDialogBuilder = new DialogUtils.AlertDialogBuilder(activity);
		alertDialogBuilder.setMessage(R.string.start_external_directions_confirmation_message);
		alertDialogBuilder.setPositiveButton(R.string.ok);
		alertDialogBuilder.setNegativeButton(R.string.cancel);
		alertDialogBuilder.setOnPositive(action);
		DialogUtils.show(alertDialogBuilder);
    }

    void setPageTab(int tabIndex) {
        // A tab alone selects its first subpage, index 0.
        pageManager.getProgressController().putProgress(tabIndex, 0);
    }
    
    
    void setPageTab(int tabIndex, int subPageIndex) {

    	pageManager.getProgressController().putProgress(tabIndex, subPageIndex);
    }
    
    /**
     * Action type 0 handles an incoming message bundle and type 1 handles an opened notification;
     * other values are ignored. Errors from either path are logged so callers never see them.
     */
    public void handleNotification(int actionType, @NonNull Bundle extras, boolean messageClick){
    	switch (actionType) {
    	
			case 0:
				try{
					handleNotificationBundle(extras);
				}
				catch (Throwable t){
					t.printStackTrace();
				}
				break;
	
			case 1:
				try{
					handleNotificationWithFlag(extras, messageClick);
				}
				catch (Throwable t){
					t.printStackTrace();
				}
				break;
	
			default:
				break;
		}
    }

    public void showPhotoPicker(final int requestCode, final boolean directAction) {
	    
		DialogUtils.DialogBuilder dialogBuilder = new DialogUtils.DialogBuilder(activity, DialogUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
	    showPhotoPickerWith(dialogBuilder, requestCode, directAction);
    }

    /**
     * The camera item (id 1) is added only when the activity can capture images. The gallery item
     * (id 2) is always added. Both tasks get the same request code and directAction flag.
     */
    public void showPhotoPickerWith(DialogUtils.DialogBuilder dialogBuilder, final int requestCode, final boolean directAction) {
	    
	    if (activity.canCaptureImage()) {
	    	DialogUtils.DialogItem takePhotoOption = dialogBuilder.addItem(AnalyticsAction.DIALOG_SELECT_PICTURE_CAMERA);
	    	takePhotoOption.setId(1);
	    	takePhotoOption.setTitle(R.string.use_camera);
	    	takePhotoOption.setAction(new CameraPickerTask(this, requestCode, directAction));
    	}

    	DialogUtils.DialogItem galleryOption = dialogBuilder.addItem(AnalyticsAction.DIALOG_SELECT_PICTURE_LIBRARY);
    	galleryOption.setId(2);
    	galleryOption.setTitle(R.string.photo_library);
    	galleryOption.setAction(new GalleryPickerTask(this, requestCode, directAction));

    	DialogUtils.showChoiceDialog(dialogBuilder);
    }

    /**
     * Lets callers on any thread start a progress task; the setup in showProgressDialog then runs
     * on the UI thread.
     */
    public void showProgressDialogOnUi(@NonNull final ProgressTaskOptions options) {
	    activity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			    showProgressDialog(options);
		    }
	    });
    }
    
    /**
     * The root context is the override when given, otherwise the one derived from the context. The
     * used context is the given one, otherwise the current context. The event goes to the social
     * service only when the root context is non-null; otherwise a stack trace is logged and
     * nothing is sent.
     */
    public void trackActionWithUsage(Context context, @Nullable AnalyticsAppContext optionalAnalyticsRootContext, @NonNull AnalyticsAppAction action, @Nullable AnalyticsAppContext usedContext, @Nullable Integer extra) {
    	
    	AnalyticsAppContext analyticsContext = optionalAnalyticsRootContext == null ? getAnalyticsContext(context) : optionalAnalyticsRootContext;
    	AnalyticsAppContext usedCurrentContext = usedContext == null ? getCurrentAnalyticsContext() : usedContext;
    	
    	if(analyticsContext == null){
    		new RuntimeException("Analytics usedCurrentContext null !").printStackTrace();
    	}
    	else {
        	activity.getReService().getSocialService().trackEvent(new AnalyticsEvent(analyticsContext, action, usedCurrentContext, extra));
    	}
	}
    
	/**
	 * The payload is queued before any routing, so every type is enqueued even when no page opens.
	 * With resume true the popup context is BACKGROUND. messageClick selects the system-click or
	 * user-click action.
	 */
	public void dispatchNotification(@NonNull NotificationPayload payload, boolean resume, boolean messageClick){
    	getNotificationQueue().enqueue(payload);
    	
    	AnalyticsAppContext popupContext = resume ? AnalyticsContext.BACKGROUND : this.getCurrentAnalyticsContext();
    	AnalyticsAction behaviorAction = messageClick ? AnalyticsAction.SYSTEM_NOTIFICATION_CLICK : AnalyticsAction.USER_NOTIFICATION_CLICK;
    	Integer notificationTarget = null;
    	
    	// Types -2, -22, -23 and -24 are only handled here when an id is present. Target 3 opens
    	// event details and the other targets open UserEventEditSubPage. Each sends analytics and
    	// returns, skipping the type chain below.
    	if(payload.id != null){
        	switch (payload.type) {
    		case -2:
    			notificationTarget = 0;
    			break;
    			
    		case -22:
    			notificationTarget = 13;
        		break;
    			
    		case -23:
    			notificationTarget = 12;
    			break;
    			
    		case -24:
    			notificationTarget = 3;
    			break;
    		}
    		
    		// Example: type -22 with id 40 opens UserEventEditSubPage(40, 13), while type -24 with
    		// id 40 opens EventDetailsPage(40). Without an id these types skip this block and
    		// reach the fallback below.
    		if(notificationTarget != null){
    			MainView pageManager = this.pageManager;
    			BasePage popup = null;
    			if(notificationTarget == 3){
    				pageManager.showPage(new EventDetailsPage(pageManager, payload.id.intValue()));
    			}
    			else{
    				pageManager.showPage(new UserEventEditSubPage(pageManager, payload.id.intValue(), notificationTarget.intValue()));
    			}
    			// When resuming, popup stays null and BACKGROUND is reported as the used context.
    			// Otherwise the context of the page just shown on top is reported.
    			if(!resume){
    				popup = pageManager.getPagesContainer().getTopPage();
    			}
    			dispatchNotificationAnalytics(popupContext, behaviorAction, popup != null ? popup.getAnalyticsCurrentContext() : AnalyticsContext.BACKGROUND, payload);
    			return;
    		}
    	}
    	
    	// Signed-out, unverified and trial users are sent to the profile in mode 1. Others open
    	// the chat in an existing InboxPage, or the profile when no inbox page exists.
    	if (payload.type == -1 && payload.chatId != null){
    		AccountState accountState = getAccountManager().getState();
    		if(accountState.isSignedOut() || accountState.isUnverified() || accountState.isTrial()){
    			UserProfileNavigator.openProfile(pageManager, payload.chatId, 1);
    		}
    		else if(pageManager.getPage(InboxPage.class) != null){
    			pageManager.getPage(InboxPage.class).openChat(payload.chatId);
    		}
    		else{
    			UserProfileNavigator.openProfile(pageManager, payload.chatId, 1);
    		}
    	}
    	else if(payload.type == 5) {
    		this.openSocialGroup(payload);
    	}
    	else if(payload.type == 7) {
    		// Type 7 opens comments by id alone, while types 6 and 8 pass the group id plus the
    		// notification id.
    		if(payload.id != null){
    			this.pageManager.showPage(new SocialGroupCommentsSubPage(pageManager, payload.id.intValue()));
    		}
    	}
    	else if(payload.type == 6) {
    		if(payload.groupId != null){
    			this.pageManager.showPage(new SocialGroupCommentsSubPage(pageManager, payload.groupId.intValue(), payload.id));
    		}
    	}
    	else if(payload.type == 8){
			if(payload.groupId != null){
				this.pageManager.showPage(new SocialGroupCommentsSubPage(pageManager, payload.groupId.intValue(), payload.id));
    		}
    	}
    	else if(payload.type == 101){
    		// Channel types 101 and 102 open only for signed-in users and only with a group id.
    		if(getUserSession().getUser() != null){
        		if(payload.groupId != null){
        			this.pageManager.showPage(new ChannelSubPage(pageManager, payload.groupId));
        		}
    		}
    	}
    	else if(payload.type == 102){
    		if(getUserSession().getUser() != null){
        		if(payload.groupId != null){
        			this.pageManager.showPage(new ChannelSubPage(pageManager, payload.groupId));
        		}
    		}
    	}
    	else if(payload.type == 110){
    		if(getUserSession().getUser() != null){
    			if(payload.id != null){
        			// Types 110 and 112 open a post, while 111 and 114 build comment params from
        			// the payload id used in both positions.
        			this.pageManager.showPage(new ChannelPostCommentsSubPage(pageManager, WallPostParams.forPost(payload.id.intValue())));
    			}
    		}
    	}
    	else if(payload.type == 111){
    		if(getUserSession().getUser() != null){
    			if(payload.id != null){
        			this.pageManager.showPage(new ChannelPostCommentsSubPage(pageManager, WallPostParams.forComment(payload.id.intValue(), payload.id)));
    			}
    		}
    	}
    	else if(payload.type == 112){
    		if(getUserSession().getUser() != null){
    			if(payload.id != null){
        			this.pageManager.showPage(new ChannelPostCommentsSubPage(pageManager, WallPostParams.forPost(payload.id.intValue())));
    			}
    		}
    	}
    	else if(payload.type == 114){
    		if(getUserSession().getUser() != null){
    			if(payload.id != null){
        			this.pageManager.showPage(new ChannelPostCommentsSubPage(pageManager, WallPostParams.forComment(payload.id.intValue(), payload.id)));
    			}
    		}
    	}
    	else if(payload.type == 201 || payload.type == 211){
    		// Types 201 and 211 open the chat user's profile with the default mode.
    		if(payload.chatId != null){
    			UserProfileNavigator.openProfile(pageManager, payload.chatId);
    		}
    	}
    	else if(payload.type == 1){
    		if(payload.groupId != null){
    			this.pageManager.showPage(new WallCategoryPage(pageManager, payload.groupId, payload.id));
    		}
    	}
    	else if(payload.type == 3){
			if(payload.id != null){
				this.pageManager.showPage(new CampusWallCommentsSubPage(pageManager, payload.id.intValue()));
			}
    	}
    	else if(payload.type == 2){
			if(payload.groupId != null){
				this.pageManager.showPage(new CampusWallCommentsSubPage(pageManager, payload.groupId.intValue(), payload.id));
			}
    	}
    	else if(payload.type == 4){
			if(payload.groupId != null){
				this.pageManager.showPage(new CampusWallCommentsSubPage(pageManager, payload.groupId.intValue(), payload.id));
			}
    	}
    	else if(payload.type == 301){
    		// Type 301 opens HomePage for both guests and signed-in users.
    		if(getUserSession().getUser() == null){
    			pageManager.showPage(new HomePage(pageManager));
    		}
    		else{
    			this.pageManager.showPage(new HomePage(pageManager));
    		}
    	}
		else if (payload.type == 402){
			if(payload.id != null){
				this.pageManager.showPage(new EventDetailsPage(pageManager, payload.id));
			}
		}
		else if (payload.type == 403){
			if(payload.id != null){
				this.pageManager.showPage(new EventDetailsPage(pageManager, payload.id));
			}
		}
    	else if(payload.type == 601){
    		// Type 601 only asks the rating prompt, which decides for itself whether to show.
    		RatingPrompt.promptForForcedRatingIfNeeded(pageManager);
    	}
    	else if(payload.type == 701){
    		pageManager.showPage(new ProfilePage(pageManager));
    	}
    	else if(payload.type == 901){
    		if(payload.id != null){
    			pageManager.showPage(new FormBlockResponsePage(pageManager, payload.id.intValue()));
    		}
    	}		
    	else if(payload.type != 401 && payload.type != 0 && payload.type != -5){
    		boolean isGuest = getUserSession().getUser() == null;
    		if(!isGuest){
    			this.pageManager.showPage(new HomePage(pageManager));
    		}
    	}
    	
    	// Analytics are sent for every type except -4 and -5, using the same popup rule as the
    	// early return above.
    	if(payload.type != -4 && payload.type != -5){
        	BasePage popup = null;
        	if(!resume){
        		popup = pageManager.getPagesContainer().getTopPage();
        	}
        	dispatchNotificationAnalytics(popupContext, behaviorAction, popup != null ? popup.getAnalyticsCurrentContext() : AnalyticsContext.BACKGROUND, payload);
    	}
    }

	private void dispatchNotificationAnalytics(AnalyticsAppContext popupContext, AnalyticsAction behaviorAction, AnalyticsAppContext topPopupContext, NotificationPayload payload) {
        // The extra value is the category read from the payload's extra data.
        this.trackActionWithUsage(activity, popupContext, behaviorAction, topPopupContext, NotificationPayload.getCategory(payload.getExtraData()));
	}

    public void resendVerificationEmail(@Nullable ResultCallback2<Boolean> callback) {
    	// Sends to the cached email, which is empty when none has been stored.
    	sendVerificationLink(cachedEmail, callback);
    }

	/**
	 * A 404 shows a toast and -1 shows nothing. A null or any other code shows the generic failure
	 * alert; for example, 500 gives the alert.
	 */
	public void showApiError(@Nullable Integer errorCode) {
		if (errorCode != null) {
			if (errorCode == 404) {
				DialogUtils.showToast(getActivity(), R.string.error_message_content_no_longer_available);
				return;
			}
			else if(errorCode == -1){
				return;
			}
		}
		
		DialogUtils.AlertDialogBuilder message = new DialogUtils.AlertDialogBuilder(getActivity());
		message.setTitle(R.string.generic_api_failure_title);
		message.setMessage(R.string.generic_api_failure_message);
		DialogUtils.show(message);
	}
	
	public void closeWithAction(@NonNull Runnable runnable){
		// The context is read before confirmExit is called, so the tracked event carries the
		// context current when the close was requested.
		AnalyticsAppContext context = getCurrentAnalyticsContext();
		this.pageManager.confirmExit(runnable);
		trackActionInContext(activity, context, AnalyticsAction.BACK_CLOSE_BUTTON, null);
	}

    /**
     * Plain-text share intent. Failures, such as no matching app, are only logged.
     */
    void shareText(String content) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            activity.startActivity(shareIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
	
    public void openLink(@NonNull String url, @Nullable final ResultCallback2<Throwable> errorCallback){
    	openUrlWithCallback(getActivity(), url, errorCallback);
    }
	
	/**
	 * Enabling needs a client in account state that has a first sandbox school; otherwise the
	 * method returns without changing settings or restarting. For guests, the client and schools
	 * are cleared afterwards. Both accepted paths end with a UI restart.
	 */
	public void setSandboxMode(boolean isEnabled){
		AppSettings appSettings = this.getAppSettings();
		if(isEnabled){
			Client client = getAccountManager().getState().getClient();
			if(client == null){
				return;
			}
			
			if(client.getFirstSandboxSchool() == null){
                return;
			}
			
			appSettings.setSandboxClient(client);
		}
		else{
			appSettings.setSandboxClient(null);
		}
		
        if (getUserSession().getUser() == null) {
            getAccountManager().getState().setClientAndSchools(null, null);
        }
		activity.restartUi();
	}
	
	/**
	 * Reconfigures everything for a login state change. It releases the rating prompt, stops the
	 * UI helper, switches the sub-controllers, shuts down the task executor, then updates the page
	 * state and the startup loader. The service session is cleared on sign-in, MainView listeners
	 * are removed, and the request controller is switched last.
	 */
	public void applyLoginState(boolean signedIn, boolean shouldRestart) {
		notificationController.release(signedIn);
		appUiHelper.stop();

		this.sessionController.setActive(signedIn);
		this.permissionController.setActive(signedIn);
		this.stateController.setActive(signedIn);
		this.taskExecutor.shutdown();

		// saveCachedEmail itself returns early when the request controller has no session.
		if(!signedIn){
			saveCachedEmail();
		}
		pageStateManager.setActive(signedIn);

		dataController.stop(signedIn);

		if(signedIn){
			activity.getReService().clearSession();
		}

		pageManager.unregisterListeners();
		
		this.requestController.setActive(signedIn);
		if(shouldRestart){
			// Pending requests are cleared only when a restart is requested.
			this.requestController.clear();
		}
		
		if (signedIn) {
			
			// Clears the permanent grant for "AppManagedPermissions", the group GalleryPickerTask
			// prompts for.
			PrivacyPromptHelper.clearPermanentGrant(activity, "AppManagedPermissions");
			saveCachedEmail();
			
			// The rating dialog is offered on sign-in only if settings record it as not yet shown.
			if(!getAppSettings().isRatingShown()){
				DialogUtils.showRatingDialog(activity);
			}
		}
	}
	
	/**
	 * Returns true for any guest, whether or not a dialog appears. The locked alert or sign-up
	 * page is shown only when a selected id and a school both exist. Returns false for signed-in
	 * users.
	 */
	public boolean handleVisitorRestriction(){
		if(getUserSession().getUser() == null){

			Integer selectedId = getSelectedId();
			School school = getAccountManager().getState().getSchool();
			if(selectedId != null && school != null){
				
				if(getAppSettings().isVisitorLocked()){
					
					// Show visitor sign in locked alert
					DialogUtils.AlertDialogBuilder alertDialogBuilder = new DialogUtils.AlertDialogBuilder(activity);
					alertDialogBuilder.setMessage(R.string.visitor_sign_in_locked_message);
					DialogUtils.show(alertDialogBuilder);				
				}
				else{			
					// Prompt to sign up
					SignUpPage.openSignUp(pageManager);
				}
			}
			return true;
		}
		
		return false;
	}

	public void showCampusPage() {
        // Nothing is shown while campus services are not loaded.
        BasePage page = createCampusGuidePage();
        if (page != null) {
            pageManager.showPage(page);
        }
	}

    void saveCachedEmail() {
	    // Writes nothing unless the request controller has a session. commit() writes
	    // synchronously.
	    if (requestController.getSession() == null) {
	        return;
	    }
		SharedPreferences prefs = activity.getSharedPreferences("OHLALACachedData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		try {
			editor.putString("userEmailAddress", cachedEmail);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

    private void showPageById(int messageTxtId) {
    	MainView pageManager = this.pageManager;
    	pageManager.showPage(new PageByIdAction(pageManager, messageTxtId));
    }

    /**
     * Public entry point to showPageById for callers outside this class.
     */
    public void showPageByIdPublic(int messageTxtId) {
    	this.showPageById(messageTxtId);
    }

	public void executeTask(Runnable task) {
		this.taskExecutor.execute(task);
	}
    
    public void openLinkInApp(@NonNull String url){
    	this.openLink(url, null);
    }

	public void showRestrictedPrivilegeError() {
    	DialogUtils.AlertDialogBuilder dialog = new DialogUtils.AlertDialogBuilder(activity);
    	dialog.setMessage(R.string.error_action_not_allowed_user_has_restricted_privileges);
    	
    	DialogUtils.show(dialog);
	}
	
    public void callPhone(final String phone) {
    	// Permission request 3 is asked for first. The call intent is built and started only
    	// inside the callback that requestPermission runs.
    	activity.getPermissionHelper().requestPermission(3, true, false, new Runnable() {
			@Override
			public void run() {
		    	Intent intent = new Intent(Intent.ACTION_CALL);	    	
		        intent.setData(Uri.parse("tel:" + phone));
		    	activity.startActivity(intent);
			}
		});
	}

	public void showUnverifiedAccountAlert() {
		// Shows the unverified-account message through the same page as other message ids.
		showPageById(R.string.alert_message_account_unverified);
	}
	
	public void composeEmailTo(String email) {
		composeEmail(activity, email, null, null);
	}

	public void showTrialExpired() {
		showPageById(R.string.error_trial_expired);
	}

	public void openWebUrl(String url) {
    	
    	try{
    		if(!url.startsWith("http://") && !url.startsWith("https://"))
    			url = "http://" + url;
    		
    		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		
    		activity.startActivity(i);
    	}
    	catch(Throwable t){
    		t.printStackTrace();
    	}
	}
	
    /**
     * Returns null until campus services are loaded, so callers must check, as showCampusPage
     * does.
     */
    public BasePage createCampusGuidePage() {
        List<CampusService> webElements = getAccountManager().getState().getCampusServices();
        return webElements == null ? null : new CampusGuidePage(pageManager, webElements);
    }

	public void openUri(String uri){

		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			
			activity.startActivity(i);
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}

	public SessionService getSessionService() {
		return activity.getReService().getSessionService();
	}
	
	public SocialService getSocialService(){
		return getActivity().getReService().getSocialService();
	}
	
	@NonNull public RatingPrompt getNotificationController() {
		return notificationController;
	}
	
	@NonNull public AttendanceHandler getPageController(){
		return pageController;
	}

	public StateController getStateController() {
		return stateController;
	}

	public PermissionController getPermissionController() {
		return permissionController;
	}

	public String getCachedEmail() {
		return cachedEmail;
	}

	public SessionController getSessionController() {
		return sessionController;
	}

	public AnalyticsAppContext getCurrentAnalyticsContext() {
		return getAnalyticsContextForView(null);
	}
	
	public int getUserId() {
    	User user = getUserSession().getUser();
    	// Guests get 0 instead of a user id.
    	return user == null ? 0 : user.id;
    }

	@Nullable
	public Integer getSelectedId(){
		return activity.getReService().getSelectedId();
	}

	
	/**
	 * Returns a new list on each call, copied from the client's sandbox or production schools
	 * depending on settings. It is empty when there is no client or the chosen list is null.
	 */
	@NonNull
	public List<SimpleSchool> getAvailableSchools() {
		List<SimpleSchool> schools = new ArrayList<>();
    	
    	Client client = this.getAccountManager().getState().getClient();
    	if(client != null){
    		List<SimpleSchool> clientSchools = getAppSettings().isSandboxMode() ? client.getSandboxSchools(): client.getProdSchools();
    		if(clientSchools != null){
        		schools.addAll(clientSchools);
    		}
    	}
    	
		return schools;
	}

	@NonNull
	public DeepLinkHandler getServiceHelper() {
		return serviceHelper;
	}

	public AuthState getAuthState(){
		return getActivity().getReService().getAuthState();
	}

	public DevConsolePage getTrackingController() {
		return trackingController;
	}

	@NonNull
	public MainActivity getActivity() {
		return activity;
	}

	/**
	 * Same as {@link #getActivity()}, the name most pages use.
	 */
	@NonNull
	public MainActivity getMainActivity() {
		return activity;
	}

	@NonNull
	public MainView getPageManager() {
		return pageManager;
	}

	public AccountManager getAccountManager(){
		return activity.getReService().getAccountManager();
	}

	/**
	 * Casts the service's account manager, so the constructor and other callers depend on it being
	 * an AccountManagerImpl; any other type throws ClassCastException.
	 */
	AccountManagerImpl getAccountManagerImpl(){
		return (AccountManagerImpl) getAccountManager();
	}

	public NotificationQueue getNotificationQueue(){
		return activity.getReService().getNotificationQueue();
	}
}
