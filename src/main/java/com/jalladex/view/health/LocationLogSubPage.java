/*
 * Reuses the attendance log list to show only location entries for the account's service provider.
 * The constructor builds a fixed filter from the provider id in the account state. With no
 * provider, the filter is null and viewAdded closes the page at once. Users cannot change the
 * filter.
 */
package com.jalladex.view.health;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.view.MainView;
import com.jalladex.view.page.log.LogListSubPage;

public class LocationLogSubPage extends LogListSubPage {

    @Nullable private final LogFilter logFilter;

    LocationLogSubPage(@NonNull MainView mainView) {
        super(mainView);

        Integer serviceProviderId = controller.getAccountManager().getAccountState().getServiceProviderId();
        // The log type is fixed to the service-provider activity type, and the id comes from the
        // account. Both are read once here, so later account changes do not reach a page that is
        // already built.
        logFilter = serviceProviderId == null ? null : new LogFilter(UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_SERVICE_PROVIDER, serviceProviderId);
    }

    @Override
    public void viewAdded() {
        super.viewAdded();
        if (logFilter == null) {
            closeSubPageAsAutomaticAction(); // nothing to show, don't remain on this page
        }
    }

    @Override
    @StringRes
    protected int getEmptyTitleResId() {
        return R.string.location_log_empty_title;
    }

    @Override
    @DrawableRes
    protected int getEmptyIconResId() {
        return R.drawable.ic_health_history_empty;
    }

    @Override
    protected boolean allowsFilterSelection() {
        // Filter selection is turned off, so the fixed provider filter built in the constructor is
        // the one in effect.
        return false;
    }

    @Override
    @Nullable
    protected LogFilter getLogFilter() {
        return logFilter;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.location_log;
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.HEALTH_CONTACT_LOG;
    }
}
