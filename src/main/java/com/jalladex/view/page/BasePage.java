package com.jalladex.view.page;

import app.ui.ActivityHelper;
import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;
import app.ui.utils.accessibility.AccessibilityUtils;
import app.ui.utils.theme.ThemeColors;
import app.ui.model.listener.ModelListener;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.REIconButton;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.mainactivity.events.ActivityEvents;
import com.jalladex.controller.service.NotificationHandler;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent;
import com.jalladex.controller.service.location.LocationListener;
import com.jalladex.controller.service.schedule.listener.ScheduleListener;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.controller.service.settings.SettingsListener;
import com.jalladex.utils.KillableResource;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.MainViewPagesContainer;
import com.jalladex.view.edit.SearchablePageBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for a page shown in the main pages container. It inflates its layout lazily, binds
 * the optional shared header, tracks listeners and resources so kill() can release them, and
 * drives the accessibility order and the system bar settings for the page.
 */
public abstract class BasePage {
    
    /**
     * ANIMATION_NONE is -1, outside the 0 to 4 range used by the public animation codes.
     */
    protected static final int ANIMATION_NONE = -1;
    public static final int ANIMATION_BOTH_PAGES_SLIDE_LEFT = 0;
    public static final int ANIMATION_BOTH_PAGES_SLIDE_RIGHT = 1;
    public static final int ANIMATION_TOP_PAGE_SLIDES_UP = 2;
    public static final int ANIMATION_TOP_PAGE_SLIDES_DOWN = 3;
    public static final int ANIMATION_TOP_PAGE_FADE = 4;
    
    public static final long PAGE_ANIMATION_DURATION = 300;
    
    protected final MainView mainView;
    protected final AppController controller;
    protected final MainViewPagesContainer parent;
    
    private SearchablePageBase titleSearchInfo = null;
    private final Object refreshUIMutex = new Object();
    protected boolean killed = false;
    private final List<ActivityEvents> activityListenerList;
    private final List<SessionListener> sessionManagerListenerList;
    private final List<ModelListener> modelListenerList;
    private final List<ScheduleListener> scheduleListenerList;
    private final List<SettingsListener> settingsListenerList;
    private final List<KillableResource> killableResourceList;
    @NonNull
    private final List<View> usedViewsToFindViewsById = new ArrayList<>(); // a list of all views in the view hierarchy which we will query with findViewById(...)
    
    protected View view = null;
    @Nullable
    private View waitView;
    private boolean fullscreen = false;
    
    private String titleString = null;
    
    @Nullable
    private TextView titleView;
    @Nullable
    private View titleViewContainer;
    @Nullable
    private REIconButton refreshButton;
    
    // Header buttons
    @Nullable
    private View backButton;
    @Nullable
    private View validateButton;
    @Nullable
    private View closeButton;
    @Nullable
    private View moreButton;
    @Nullable
    private View editButton;
    @Nullable
    private View settingsButton;
    @Nullable
    private View searchButton;
    @Nullable
    private View addButton;
    @Nullable
    private View infoButton;
    @Nullable
    private View helpButton;
    @Nullable
    private View filtersButton;
    
    // Header Avatar Button and its related UI
    @Nullable
    private ViewGroup headerAvatarButton;
    @Nullable
    private View headerAvatarButtonBadge;
    @Nullable
    private WebRoundImageView headerAvatarButtonImage;

    @Nullable
    private View unreadDotLeftView;
    
    @Nullable
    private View qrButton;
    @Nullable
    private View securityButton;
    
    
    private boolean refreshUIInProgress = false;
    private boolean refreshUIQueued = false;
    private boolean isCallingInitComponents = false; // this boolean will be true throughout the execution of the initComponents method. This used to check for common errors made by the developer
    
    BasePage(@NonNull MainView mainView) {
        this.mainView = mainView;
        this.controller = this.mainView.getAppController();
        this.parent = this.mainView.getPagesContainer();
        
        this.activityListenerList = new ArrayList<>();
        this.sessionManagerListenerList = new ArrayList<>();
        this.modelListenerList = new ArrayList<>();
        this.scheduleListenerList = new ArrayList<>();
        this.settingsListenerList = new ArrayList<>();
        this.killableResourceList = new ArrayList<>();
    }
    
    /**
     * Adds a viewId to the list of used views for accessibility user travel order.
     * 
     * Will check whether it's valid to be added to the acc trav order view id list.
     * 
     * @param accTravOrderViewIds the acc trav order view ids
     * @param view the view whose id to add
     */
    protected static void addViewToInitAccTravOrder(@NonNull List<Integer> accTravOrderViewIds, @Nullable View view) {
        
        if (view == null) {
            return;
        }
        
        int id = view.getId();
        if (id == View.NO_ID) {
            return;
        }
        if (view.getVisibility() != View.VISIBLE) {
            // Not added if view is invisible
            return;
        }
        
        accTravOrderViewIds.add(id);
    }
    
    /**
     * Subclasses list the notifications this page represents. Each one is hidden by its enum name
     * and id when the page is displayed.
     */
    private void hideViewedNotification() {
        
        List<Pair<NotificationHandler.ViewedNotification, Integer>> vnList = new ArrayList<>();
        this.getViewedNotification(vnList);
                
        for (Pair<NotificationHandler.ViewedNotification, Integer> vnPair : vnList) {
            NotificationHandler.ViewedNotification viewedNotification = vnPair.getFirst();
            Integer id = vnPair.getSecond();
            // The main service is fetched on each pass, so it must be available whenever a page
            // lists viewed notifications.
            NotificationHandler.hideNotification(controller.getActivity().getReService(), viewedNotification.name(), id);
        }
    }
    
    /**
     * Every header button is optional. Each is bound to a click action only if the layout contains
     * it; otherwise its field stays null and the matching setters and accessibility steps skip it.
     */
    private void initHeaderButtons(View v) {
        backButton = v.findViewById(R.id.header_back_button);
        if (backButton != null) {
            backButton.setOnClickListener(new ClickAction(AnalyticsAction.BACK_CLOSE_BUTTON) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionBackButton(callback);
                }
            });
        }
        
        closeButton = v.findViewById(R.id.header_close_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(new ClickAction(AnalyticsAction.BACK_CLOSE_BUTTON) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionCloseButton(callback);
                }
            });
        }
        
        editButton = v.findViewById(R.id.header_edit_button);
        if (editButton != null) {
            editButton.setOnClickListener(new ClickAction(AnalyticsAction.EDIT_HEADER_BUTTON) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionEditButton(callback);
                }
            });
        }
        
        settingsButton = v.findViewById(R.id.header_settings_button);
        if (settingsButton != null) {
            settingsButton.setOnClickListener(new ClickAction(AnalyticsAction.SETTINGS_BUTTON) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionSettingsButton(callback);
                }
            });
        }
        
        validateButton = v.findViewById(R.id.header_validate_button);
        if (validateButton != null) {
            validateButton.setOnClickListener(new ClickAction(AnalyticsAction.SAVE_BUTTON) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionValidateButton(callback);
                }
            });
        }
        
        moreButton = v.findViewById(R.id.header_more_button);
        if (moreButton != null) {
            moreButton.setOnClickListener(new ClickAction(AnalyticsAction.MORE_OPTIONS_TOP) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionContextButton(callback);
                }
            });
        }
        
        searchButton = v.findViewById(R.id.header_search_button);
        if (searchButton != null) {
            searchButton.setOnClickListener(new ClickAction(AnalyticsAction.OPEN_SEARCH_CLICK) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionSearchButton(callback);
                }
            });
        }
        
        addButton = v.findViewById(R.id.header_add_button);
        if (addButton != null) {
            addButton.setOnClickListener(new ClickAction(AnalyticsAction.ADD_BUTTON) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionAddButton(callback);
                }
            });
        }

        infoButton = v.findViewById(R.id.header_info_button);
        if (infoButton != null) {
            infoButton.setOnClickListener(new ClickAction(AnalyticsAction.INFO_BUTTON) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionInfoButton(callback);
                }
            });
        }

        helpButton = v.findViewById(R.id.header_help_button);
        if (helpButton != null) {
            helpButton.setOnClickListener(new ClickAction(AnalyticsAction.HELP) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionHelpButton(callback);
                }
            });
        }
        
        unreadDotLeftView = v.findViewById(R.id.header_unread_dot_left);
        
        qrButton = v.findViewById(R.id.header_qr_button);
        if (qrButton != null) {
            qrButton.setOnClickListener(new ClickAction(AnalyticsAction.HEADER_QR) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionQRButton(callback);
                }
            });
        }
        
        securityButton = v.findViewById(R.id.header_security_button);
        if (securityButton != null) {
            securityButton.setOnClickListener(new ClickAction(AnalyticsAction.HEADER_SECURITY) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionSecurityButton(callback);
                }
            });
        }

        headerAvatarButton = (ViewGroup) v.findViewById(R.id.header_avatar_button);
        if (headerAvatarButton != null) {
            // An avatar container with no children is left unbound. The image and badge fields
            // then stay null, so the avatar setters do nothing.
            if (headerAvatarButton.getChildCount() > 0) {
                headerAvatarButton.setOnClickListener(new ClickAction(AnalyticsAction.HEADER_AVATAR) {
                    @Override
                    public void onClickImpl(View v, @NonNull ClickCallback callback) {
                        actionAvatarButton(callback);
                    }
                });
    
                headerAvatarButtonImage = (WebRoundImageView) headerAvatarButton.findViewById(R.id.header_avatar_button_image);
                headerAvatarButtonBadge = headerAvatarButton.findViewById(R.id.header_avatar_button_badge);
            }
        }
        
        refreshButton = (REIconButton) v.findViewById(R.id.header_refresh_button);
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new ClickAction(AnalyticsAction.HEADER_REFRESH) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionRefreshButton(callback);
                }
            });
        }

        filtersButton = v.findViewById(R.id.header_filters_button);
        if (filtersButton != null) {
            filtersButton.setOnClickListener(new ClickAction(AnalyticsAction.HEADER_FILTER) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    actionFiltersButton(callback);
                }
            });
        }
    }
    
    protected void actionAddButton(@NonNull ClickCallback callback) {}
    protected void actionAvatarButton(@NonNull ClickCallback callback) {}
    // called when someone clicks on the back button of the page
    void actionBackButton(@NonNull ClickCallback callback) {}
    // called when someone clicks on the close button of the page
    void actionCloseButton(@NonNull ClickCallback callback) {}
    // called when someone clicks on the more button of the page
    protected void actionContextButton(@NonNull ClickCallback callback) {}
    protected void actionEditButton(@NonNull ClickCallback callback) {}
    protected void actionFiltersButton(@NonNull ClickCallback callback) {}
    protected void actionHelpButton(@NonNull ClickCallback callback) {}
    protected void actionInfoButton(@NonNull ClickCallback callback) {}
    protected void actionQRButton(@NonNull ClickCallback callback) {}
    protected void actionRefreshButton(@NonNull ClickCallback callback) {}
    protected void actionSearchButton(@NonNull ClickCallback callback) {}
    protected void actionSecurityButton(@NonNull ClickCallback callback) {}
    // called when someone clicks on the settings button of the page
    protected void actionSettingsButton(@NonNull ClickCallback callback) {}
    // called when someone clicks on the valid button of the page
    protected void actionValidateButton(@NonNull ClickCallback callback) {}
    
    /**
     * Ignored after kill(). Otherwise the listener is registered with the activity and remembered,
     * so that kill() can unregister it.
     */
    public synchronized void addActivityListener(ActivityEvents activityEvents) {
        
        if (killed) { // already killed
            return;
        }
        
        activityListenerList.add(activityEvents);
        controller.getActivity().addActivityListener(activityEvents);
    }
    
    /**
     * A null resource is ignored. A resource added after kill() is killed at once rather than
     * stored, so it can never outlive the page.
     */
    public synchronized void addKillableResource(@Nullable KillableResource killableResource) {
        
        if (killableResource == null) { //do nothing
            return;
        }
        
        if (killed) {
            killableResource.kill();
        }
        else {
            killableResourceList.add(killableResource);
        }
    }
    
    /**
     * Adds a location listener once the location permission request has been handled.
     * 
     * @param locationListener the location listener to add.
     * @param map if the listener is related to a map, then the map.
     */
    protected void addLocationListener(LocationListener locationListener, @Nullable com.google.android.gms.maps.GoogleMap map) {
        
        // The permission callback may run long after this call. It therefore re-checks killed
        // under the page lock, so it cannot register a listener on a page that kill() has already
        // torn down. Exceptions from the location manager are printed and swallowed.
        controller.getActivity().getPermissionHelper().requestPermissionWithPrompt(1, false, controller.needsPermissions(), new Runnable() {
            
            @Override
            public void run() {
                
                synchronized (BasePage.this) {
                    if (killed) { //abort if the page was killed in the meantime
                        return;
                    }
                                        
                    if (map != null) {
                        ActivityHelper.requestMapPermission(controller.getActivity(), map);
                    }
                    
                    try {
                        controller.getActivity().getReService().getLocationManager().addLocationListener(2, locationListener);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null);
    }
    
    /**
     * Ignored after kill(). Otherwise the listener is registered with the model and remembered for
     * removal in kill().
     */
    public synchronized void addModelListener(ModelListener modelListener) {
        
        if (killed) { // already killed
            return;
        }
        
        modelListenerList.add(modelListener);
        controller.getAccountManager().addListener(modelListener);
    }
    
    /**
     * Ignored after kill(). Otherwise the listener is registered with the schedule manager and
     * remembered for removal in kill().
     */
    public synchronized void addScheduleListener(ScheduleListener scheduleListener) {
        
        if (killed) { // already killed
            return;
        }
        
        scheduleListenerList.add(scheduleListener);
        controller.getScheduleManager().addListener(scheduleListener);
    }
    
    /**
     * Ignored after kill(). Otherwise the listener is registered with the session manager and
     * remembered for removal in kill().
     */
    public synchronized void addSessionManagerListener(SessionListener sessionManagerListener) {

        if (killed) { // already killed
            return;
        }
        
        sessionManagerListenerList.add(sessionManagerListener);
        controller.getUserSession().addListener(sessionManagerListener);
    }
    
    /**
     * Ignored after kill(). Otherwise the listener is registered with the settings manager and
     * remembered for removal in kill().
     */
    public synchronized void addSettingsListener(SettingsListener settingsListener) {
        
        if (killed) { // already killed
            return;
        }
        
        settingsListenerList.add(settingsListener);
        controller.getAppSettings().addListener(settingsListener);
    }
    
    /**
     * Adds a view to the list of views that should be used in {@link #findViewById(int)}.
     * 
     * @param v the view to add. Can be {@code null} (does nothing)
     */
    protected void addViewToFindViewsById(@Nullable View v) {
        if (v == null) {
            return;
        }
        usedViewsToFindViewsById.add(v);
    }
    
    /**
     * Can be used to force updating the page's views acc trav order.
     */
    public final void applyAccTravOrder() {
        controller.getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                applyAccTravOrderRun();
            }
        });
    }
    
    /**
     * Must run on the UI thread; applyAccTravOrder posts it there. The ids are resolved against
     * the page view, so the page must already be inflated.
     */
    protected void applyAccTravOrderRun() {
        
        if (!AccessibilityUtils.isAccessibilityEnabled()) {
            return;
        }
        
        ArrayList<Integer> viewIds = new ArrayList<>();
        getAccTravOrderViewIds(viewIds);
        AccessibilityUtils.setAccTravOrder(view, StringUtils.toIntArray(viewIds));
    }
    
    /**
     * Applies to the activity window, which all pages share, so the page that called this most
     * recently sets the mode.
     */
    public final void applySoftInputMode() {
        controller.getActivity().getWindow().setSoftInputMode(getSoftInputMode());
    }
    
    /**
     * Only a close or back button that is currently VISIBLE counts; a hidden button does not.
     */
    public boolean canBeClosedWithBackButton() {
        if (closeButton != null && closeButton.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (backButton != null && backButton.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }
    
    public void closeSubPage() {
        
        // This only prints a warning; the close is still posted below.
        if (isCallingInitComponents) {
            // the initComponents should not close the page (something wrong might happen)
            new RuntimeException("Attempting to close the page during initComponents! This will lead to buggy page behavior and you will not be able to close the page anymore!").printStackTrace();
        }
        
        controller.getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                parent.closePage(BasePage.this);
            }
        });
    }
    
    /**
     * Calls {@link #closeSubPage()}, but also adds a trackAction for analytic/tracking purposes.<br/><br/>
     * <b>Only for a close of the page which is not actually triggered by the user.</b>
     * This will track the AUTOMATIC_PAGE_CLOSE with the current page's getAnalyticsCurrentContext() as action/context
     */
    protected void closeSubPageAsAutomaticAction() {
        
        // Only a page that is on top at the time of the call is tracked. Its analytics context is
        // read before the close is requested.
        if (mainView.getPagesContainer().getTopPage() == this) {
            controller.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    
                    AnalyticsContext analyticsContext = getAnalyticsCurrentContext();

                    closeSubPage();

                    // tracking
                    com.jalladex.utils.analytics.core.model.base.AnalyticsAppContext currentAnalyticsContext = controller.getCurrentAnalyticsContext();
                    controller.trackActionWithUsage(controller.getActivity(), analyticsContext, AnalyticsAction.AUTOMATIC_PAGE_CLOSE, currentAnalyticsContext, null);
                }
            });
        }
        else {
            // if a page that is not at top is closed for whatever reason, we don't track it
            closeSubPage();
        }
    }
    
    /**
     * Closes a subPage using {@link #closeSubPageAsAutomaticAction()}
     * <br/>
     * If an error code is specified, a message indicating the error will be shown.
     * 
     * @param apiErrorCode the Http error code, or {@code null} to not display a message
     */
    protected void closeSubPageWithHttpErrorCode(@Nullable Integer apiErrorCode) {
        // The page is closed first. A message follows only when an error code is given.
        closeSubPageAsAutomaticAction();
        
        if (apiErrorCode == null) {
            return;
        }
        controller.showApiError(apiErrorCode);
    }
    
    public void closeSubPageWithoutAnimation() {
        
        controller.getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                parent.closePageWithoutAnimation(BasePage.this);
            }
        });
    }
    
    /**
     * Looks for a view with the specifed id, which will be recursively called on all the views added to {@link #usedViewsToFindViewsById}
     * <br/>
     * The list of views to search through is initially comprised of only the {@link #view}.
     * <br/>
     * Any view added in {@link #initComponents} should be added via {@link #addViewToFindViewsById(View)} !!!
     * 
     * @param id the view id to look for
     * @return the view if found, or {@code null} if not.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(@IdRes int id) {
        for (View toLook : usedViewsToFindViewsById) {
            View result = toLook.findViewById(id);
            if (result != null) {
                return (T) result;
            }
        }
        return null;
    }
    
    /**
     * The target id may be absent from the page, in which case null is passed on as the view to
     * focus.
     */
    public void focusAccessibilityOnFirstView() {
        
        int firstViewId = getAccFirstViewId();
        View firstView = findViewById(firstViewId);
        AccessibilityUtils.setAccessibilityFocus(firstView, true);
    }
    
    /**
     * @return the view focused by accessibility when the page is viewed for the first time (defaults to the header title view)
     */
    @IdRes
    protected int getAccFirstViewId() {
        return R.id.header_title_textview;
    }
    
    /**
     * @return the id of the first body view to set in the accTravOrder
     */
    @IdRes
    @Nullable
    public Integer getAccTravFirstBodyViewId() {
        return null;
    }
    
    /**
     * Returns the global acc trav order of this page.
     * 
     * The global acc trav order is the concatenation of the header acc trav order and the body acc trav order.
     * 
     * @param globalOrder the array in which to add the acc trav order
     */
    protected void getAccTravOrderViewIds(@NonNull List<Integer> globalOrder) {
        
        if (!AccessibilityUtils.isAccessibilityEnabled()) {
            return;
        }
        
        addViewToInitAccTravOrder(globalOrder, closeButton);
        addViewToInitAccTravOrder(globalOrder, backButton);
        addViewToInitAccTravOrder(globalOrder, qrButton);
        addViewToInitAccTravOrder(globalOrder, securityButton);
        addViewToInitAccTravOrder(globalOrder, titleView);
        addViewToInitAccTravOrder(globalOrder, searchButton);
        addViewToInitAccTravOrder(globalOrder, validateButton);
        addViewToInitAccTravOrder(globalOrder, editButton);
        addViewToInitAccTravOrder(globalOrder, settingsButton);
        addViewToInitAccTravOrder(globalOrder, moreButton);
        addViewToInitAccTravOrder(globalOrder, addButton);
        addViewToInitAccTravOrder(globalOrder, infoButton);
        addViewToInitAccTravOrder(globalOrder, helpButton);
        addViewToInitAccTravOrder(globalOrder, refreshButton);
        addViewToInitAccTravOrder(globalOrder, filtersButton);
        
        addViewToInitAccTravOrder(globalOrder, headerAvatarButton);
        addViewToInitAccTravOrder(globalOrder, headerAvatarButtonImage);
        Integer bodyViewId = getAccTravFirstBodyViewId();
        if (bodyViewId != null) {
            globalOrder.add(bodyViewId);
        }
    }
    
    /**
     * The {@link AnalyticsContext} that should be associated with this page.
     * 
     * @return the analytics context
     */
    @NonNull
    public abstract AnalyticsContext getAnalyticsCurrentContext();
    
    /**
     * A page without a back button slides up when it opens. A page with a back button fades in.
     */
    public int getInAnimation() {
        if (backButton == null) {
            return ANIMATION_TOP_PAGE_SLIDES_UP;
        }
        else {
            return ANIMATION_TOP_PAGE_FADE;
        }
    }
    
    // Id of the page layout
    protected abstract int getLayoutID();
    
    /**
     * Should return the context id to use for the page viewed log event, or {@code null} if not any.
     * 
     * @see #viewDisplayed(boolean)
     * 
     * @return the id to use, or {@code null} if not any.
     */
    @Nullable
    protected Integer getLogEventPageViewedExtraId() {
        return null;
    }
    
    /**
     * Mirrors getInAnimation: a page without a back button slides down when it closes, and one
     * with a back button fades out.
     */
    public int getOutAnimation() {
        if (backButton == null) {
            return ANIMATION_TOP_PAGE_SLIDES_DOWN;
        }
        else {
            return ANIMATION_TOP_PAGE_FADE;
        }
    }
    
    /**
     * Derived from the layout id alone, so two pages built from the same layout share this id.
     */
    public String getPageUniqueID() {
        return Integer.toString(getLayoutID());
    }
    
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }
    
    /**
     * @return the system bar color to use when on this page (not used for immersive landscape, see {@link #isImmersiveLandscapeFullScreen()}
     */
    @ColorInt
    protected int getSystemBarColor() {
        return DialogUtils.getColor(controller.getActivity(), R.color.app_system_status_bar_background_color);
    }
    
    /**
     * An explicit title set through setTitleString takes precedence over the resource id. A
     * resource id of -1 means no title. Resolving a resource needs the inflated view, so this is
     * only valid once view is set, as it is when called from initCommonComponents.
     */
    protected String getTitleString() {
        String titleString = this.titleString;
        if (titleString == null) {
            int titleStringResId = this.getTitleStringResId();
            if (titleStringResId== -1) {
                return null;
            }
            titleString = view.getContext().getString(titleStringResId);
        }
        return titleString;
    }
    
    // Id of the resource string to display for the page title in the header. -1 for not any
    protected int getTitleStringResId() {
        return -1;
        
    }
    
    @Nullable
    public TextView getTitleView(){
        return titleView;
    }
    
    /**
     * Inflates the layout lazily on first call, and only once. The inflated view becomes the first
     * root searched by findViewById. Common components are set up before initComponents, so
     * subclasses can rely on the header fields already being bound. isCallingInitComponents
     * brackets both calls so that closeSubPage can warn when it is invoked during setup.
     */
    @NonNull
    public final View getView() {
        if (view == null) {
            view = controller.getActivity().getLayoutInflater().inflate(getLayoutID(), null);
            usedViewsToFindViewsById.add(view); // the first used view
            
            isCallingInitComponents = true;
            initCommonComponents(view);
            initComponents(view);
            isCallingInitComponents = false;
            
            DialogUtils.postProcessView(view);
        }
        return view;
    }
    
    protected void getViewedNotification(List<Pair<NotificationHandler.ViewedNotification, Integer>> result){ }
    
    /**
     * Init common components.
     * 
     * @param pageView the page view
     */
    protected final void initCommonComponents(View pageView) {
        
        titleViewContainer = pageView.findViewById(R.id.component_header_container);
        // The header background takes the theme colour before any page-specific colour is applied.
        if (titleViewContainer != null) {
            titleViewContainer.setBackgroundColor(ThemeColors.getHeaderColor(controller.getActivity()));
        }
        
        titleView = (TextView) pageView.findViewById(R.id.header_title_textview);
        if (titleView != null) {
            String title = getTitleString();
            if (title!= null) {
                titleView.setText(title);
            }
        }
        
        // waitView stays null when the layout has no wait component, and setWaitViewVisible then
        // does nothing.
        View waitView = pageView.findViewById(R.id.page_wait_component);
        if (waitView != null) {
            this.waitView = waitView;
        }
        
        initHeaderButtons(pageView);
    }
    
    /**
     * Init method that should be overridden in subclasses.
     * 
     * @param v the page view for which to init the components.
     */
    protected abstract void initComponents(View v);

    /**
     * Reports whatever closeSearchIfOpen returns. It returns false when no title search is
     * attached.
     */
    public boolean interceptBackButtonAction() {
        
        if (titleSearchInfo != null) {
            return titleSearchInfo.closeSearchIfOpen();
        }
        
        return false;
    }
    
    public boolean isApplyClosingToSubPages() {
        // by default, if a page is closed all its subpages will also be closed automatically
        return true;
    }
    
    public boolean isFullScreen() {
        return fullscreen || closeButton != null; // a page with a close button is treated as full screen
    }
    
    /**
     * @return whether this page should activate immersive landscape full screen mode. Defaults to false.
     */
    protected boolean isImmersiveLandscapeFullScreen() {
        return false;
    }
    
    public boolean isKilled(){
        return killed;
    }
    
    protected boolean isSystemBarColorLight() {
        return true;
    }
    
    public boolean isTransparent() {
        return false;
    }
    
    /**
     * Takes the same lock as the add*Listener and addKillableResource methods. Once killed is set,
     * any add that follows is rejected or killed immediately. Every listener this page registered
     * is then removed from the controller it was added to.
     */
    public synchronized void kill() {
        killed = true;
        
        for (ActivityEvents activityEvents : activityListenerList) {
            controller.getActivity().removeActivityListener(activityEvents);
        }
        
        for (SessionListener sessionManagerListener : sessionManagerListenerList) {
            controller.getUserSession().removeListener(sessionManagerListener);
        }
        
        for (ModelListener modelListener : modelListenerList) {
            controller.getAccountManager().removeListener(modelListener);
        }
        
        for (ScheduleListener scheduleListener : scheduleListenerList) {
            controller.getScheduleManager().removeListener(scheduleListener);
        }

        for (SettingsListener settingsListener : settingsListenerList) {
            controller.getAppSettings().removeListener(settingsListener);
        }
        
        for (KillableResource killableResource : killableResourceList) {
            killableResource.kill();
        }
    }
    
    public final void openPage(final BasePage page) {
        controller.getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                parent.openPage(page);
            }
        });
    }
    
    /**
     * Collapses overlapping refresh requests. While one refresh is running, further calls only set
     * refreshUIQueued, so any number of calls made during a run cause exactly one more run once it
     * completes. The completion runnable passes itself to refreshUIImpl, so each rerun ends with
     * the same check.
     */
    public void refreshUI() {
        
        synchronized (refreshUIMutex) {
            if (refreshUIInProgress) {
                refreshUIQueued = true;
                return;
            }
            
            refreshUIInProgress = true;
        }
        
        refreshUIImpl(new Runnable() {
            
            @Override
            public void run() {
                    
                    boolean runAgain = false;
                    synchronized (refreshUIMutex) {
                        refreshUIInProgress = false;
                        if (refreshUIQueued) {
                            refreshUIQueued = false;
                            runAgain = true;
                        }
                    }
                    
                    if (runAgain){
                        refreshUIImpl(this);
                    }
            }
        });
    }
    
    /**
     * Overrides must call runAfter exactly once when the refresh is done. If it is never called,
     * refreshUIInProgress stays true and every later refreshUI call only sets the queued flag, so
     * no refresh ever runs again.
     */
    protected void refreshUIImpl(@NonNull final Runnable runAfter) {
        controller.getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                refreshUIRun();
                runAfter.run();
            }
        });
    }
    
    protected void refreshUIRun() {
        
    }
    
    /* ******* HELPER METHODS TO SET THE VISIBILITY ******* */
    
    @UiThread
    private void setRefreshButtonAnimatingRun(boolean animating) {
        
        if (refreshButton == null) {
            return;
        }
        
        refreshButton.setEnabled(!animating);
        refreshButton.setRotateAnimationOn(animating);
    }
    
    /**
     * A null view is ignored. The change is posted to the UI thread, so callers may use it from
     * any thread.
     */
    private static void setViewEnabled(@NonNull AppController controller, @Nullable final View v, final boolean enabled) {
        
        if (v == null) {
            return;
        }
        controller.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                v.setEnabled(enabled);
            }
        });
    }

    private static void setViewVisible(@NonNull AppController controller, @Nullable final View v, final int visibleGoneInvisible) {
        
        if (v == null) {
            return;
        }
        controller.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                v.setVisibility(visibleGoneInvisible);
            }
        });
    }

    /**
     * true maps to VISIBLE and false maps to GONE, never INVISIBLE, so a hidden view gives up its
     * layout space and leaves the traversal order.
     */
    private static void setViewVisible(@NonNull AppController controller, @Nullable final View v, final boolean visible) {
        setViewVisible(controller, v, visible ? View.VISIBLE : View.GONE);
    }
    
    // ******* SET Visible (not enabled) ALL COMPONENTS
    protected void setAddButtonVisible(final boolean visible) {
        setViewVisible(controller, addButton, visible);
    }
    
    /**
     * Takes a raw visibility value (VISIBLE, INVISIBLE or GONE) rather than a boolean, so the back
     * button can keep its layout space while hidden.
     */
    protected void setBackButtonVisibility(final int visibility) {
        setViewVisible(controller, backButton, visibility);
    }
    
    protected void setEditButtonVisible(final boolean visible) {
        setViewVisible(controller, editButton, visible);
    }
    
    /**
     * Set the visibility of this page to controls that interact with accessibility.
     * 
     * @param displayedPage the page
     * @param isDisplayed whether it is visible to accessibility
     */
    public static void setVisibleToAccessibility(@Nullable BasePage displayedPage, boolean isDisplayed) {
        
        if (displayedPage == null) {
            return;
        }
        // A displayed page is set to NO, which keeps its descendants reachable. A hidden page is
        // set to NO_HIDE_DESCENDANTS, which removes its whole subtree from accessibility. Calling
        // getView() inflates the page if that has not happened yet.
        AccessibilityUtils.AccessibilityMode visibilityMode = isDisplayed ? AccessibilityUtils.AccessibilityMode.NO : AccessibilityUtils.AccessibilityMode.NO_HIDE_DESCENDANTS;
        AccessibilityUtils.setImportantForAccessibility(displayedPage.getView(), visibilityMode);
    }
    
    public void setFullScreen(boolean fullscreen) {
        
        // The flag is stored even when the view is not attached yet. Only the layout update
        // further down depends on attachment.
        if (this.fullscreen == fullscreen) {
            return;
        }
        this.fullscreen = fullscreen;
        
        // if the view has already been inflated
        if (view == null || view.getParent() == null) {
            return;
        }
        
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        
        // A page that is not full screen keeps a bottom margin equal to the tab container height,
        // so the tabs stay uncovered. A full-screen page uses a margin of 0. The cast assumes the
        // page is hosted in a FrameLayout.
        layoutParams.bottomMargin = fullscreen ? 0 : (controller.getActivity().getResources().getDimensionPixelSize(R.dimen.main_view_tabs_container_height));
        view.setLayoutParams(layoutParams);
    }
    
    /**
     * This applies the change directly rather than posting it, so call it on the UI thread. It
     * does nothing when the avatar badge was not bound.
     */
    public void setHeaderAvatarButtonBadgeVisible(boolean visible) {
        
        if (headerAvatarButtonBadge == null) {
            return;
        }
        
        headerAvatarButtonBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * This applies the change directly rather than posting it, so call it on the UI thread. It
     * does nothing when the avatar image was not bound.
     */
    public void setHeaderAvatarButtonImage(@Nullable String bitmapUrl) {
        
        if (headerAvatarButtonImage == null) {
            return;
        }
        
        headerAvatarButtonImage.setBitmapUrl(bitmapUrl);
    }
    
    protected void setInfoButtonVisible(final boolean visible) {
        setViewVisible(controller, infoButton, visible);
    }
    
    protected void setMoreButtonVisible(final boolean visible) {
        setViewVisible(controller, moreButton, visible);
    }
    
    public void setQRButtonVisible(boolean visible) {
        setViewVisible(controller, qrButton, visible);
    }
    
    /**
     * Set the page refresh button animating.
     * 
     * This is simply a visual change.
     * 
     * @param animating whether it is animating or not
     */
    protected void setRefreshButtonAnimating(final boolean animating) {
        controller.getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                setRefreshButtonAnimatingRun(animating);
            }
        });
    }
    
    protected void setRefreshButtonVisible(final boolean visible) {
        setViewVisible(controller, refreshButton, visible);
    }
    
    protected void setSearchButtonVisible(final boolean visible) {
        setViewVisible(controller, searchButton, visible);
    }
    
    public void setSecurityButtonVisible(boolean visible) {
        setViewVisible(controller, securityButton, visible);
    }
    
    protected void setSettingsButtonVisible(final boolean visible) {
        setViewVisible(controller, settingsButton, visible);
    }
    
    /**
     * Sets the background color of the title component. No effect if there is none.
     * 
     * @param color the color (as an {@link Integer})
     */
    protected final void setTitleComponentBackgroundColor(final int color) {
        // Does nothing when the layout has no header container.
        if (titleViewContainer == null) {
            return;
        }
        controller.getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                titleViewContainer.setBackgroundColor(color);
            }
        });
    }
    
    /**
     * Resolves the string on the UI thread, then hands it to the String overload, which posts the
     * update once more.
     */
    protected final void setTitleComponentText(final int titleStringResId) {
        controller.getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                setTitleComponentText(controller.getActivity().getResources().getText(titleStringResId).toString());
            }
        });
    }
    
    /**
     * Sets the text to show in the header title.
     * 
     * @param text the text
     */
    public final void setTitleComponentText(final String text) {
        
        if (titleView == null) {
            return;
        }
        controller.getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                titleView.setText(text);
            }
        });
    }
    
    public void setTitleSearchInfo(SearchablePageBase searchableUISearchBaseForTitle){
        this.titleSearchInfo = searchableUISearchBaseForTitle;
    }
    
    /**
     * Must be set before the view is inflated to appear in the header. After that, use
     * setTitleComponentText.
     */
    public void setTitleString(String title) {
        this.titleString = title;
    }
    
    /**
     * Sets the title view padding right in DIP.
     * @param paddingRightDip the padding right in dip
     */
    @UiThread
    protected void setTitleViewPaddingRightDipRun(int paddingRightDip) {
        
        if (titleView == null) {
            return;
        }
        
        titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(), (int)DialogUtils.dipToPixels(controller.getActivity(), paddingRightDip), titleView.getPaddingBottom());
    }
    
    public void setUnreadDotLeftVisible(boolean visible) {
        setViewVisible(controller, unreadDotLeftView, visible);
    }
    
    protected void setValidateButtonEnabled(final boolean enabled) {
        setViewEnabled(controller, validateButton, enabled);
    }
    
    protected void setValidateButtonVisible(final boolean visible) {
        setViewVisible(controller, validateButton, visible);
    }
    
    public void setWaitViewVisible(final boolean visible) {
        setViewVisible(controller, waitView, visible);
    }
    
    /**
     * To be called once the page is added to a {@link ViewGroup}, after the animation is over.
     */
    public void viewAdded() {
        applyAccTravOrder();
    }
    
    /**
     * To be called once the animation for removal of the page is over.
     */
    public void viewAnimationRemovalOver() {}

    /**
     * To be called after the page has been added and the parent animation is over.
     * 
     * @param animateInPage whether the page itself is animating in (no page viewed event is logged in that case)
     */
    public void viewDisplayed(boolean animateInPage) {
        
        hideViewedNotification();

        // The status bar and orientation are only configured on API 23 (M) and above. A
        // non-immersive page resets the orientation to UNSPECIFIED. It also replaces all system UI
        // flags with at most the light status bar flag, which clears any immersive flags left by a
        // previous page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            
            Activity activity = controller.getActivity();
            Window window = activity.getWindow();
            
            if (isImmersiveLandscapeFullScreen()) {
                switchSystemUiToImmersiveLandscapeFullScreen(activity);
            }
            else {
                
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                window.setStatusBarColor(getSystemBarColor());
                window.getDecorView().setSystemUiVisibility(isSystemBarColorLight() ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
            }
        }
        
        focusAccessibilityOnFirstView();
        
        // The page-viewed event is sent only when the page is not animating in itself. It is
        // posted to the view's queue, so it runs after the current UI work. The page's own
        // analytics context is used as both the event context and the current context.
        if (!animateInPage) {
            // send LogEvent_Page_Viewed request to the social service
            
            view.post(new Runnable() {
                
                @Override
                public void run() {
                    controller.getSocialService().trackEvent(new AnalyticsEvent(getAnalyticsCurrentContext(), AnalyticsAction.LOG_EVENT_PAGE_VIEWED, getAnalyticsCurrentContext(), getLogEventPageViewedExtraId()));
                }
            });
        }
    }
    
    /**
     * To be called once the page is removed from a {@link ViewGroup}.
     */
    public void viewRemoved() {
        DialogUtils.releaseView(controller.getActivity(), view);
    }
    
    /**
     * Utility method that should be used to switch system ui ({@link View#getSystemUiVisibility()}) to immersive landscape full screen.
     * 
     * @param activity the activity
     */
    public static void switchSystemUiToImmersiveLandscapeFullScreen(@NonNull Activity activity) {
        
        // Only applies on API 23 (M) and above. SENSOR_LANDSCAPE still allows either landscape
        // rotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

}
