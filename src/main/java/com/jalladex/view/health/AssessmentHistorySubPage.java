/*
 * Sets up the shared form-responses listing for health assessment history. It supplies the two
 * selector title strings, an analytics context and a date window. The window's start is fixed at 1
 * and its end is left null. Loading and display stay in AbstractFormResponsesPage.
 */
package com.jalladex.view.health;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;
import com.jalladex.view.formresponse.AbstractFormResponsesPage;

public class AssessmentHistorySubPage extends AbstractFormResponsesPage {
    /**
     * Package-private, so only code in this package can open the page.
     */
    AssessmentHistorySubPage(@NonNull MainView mainView) {
        super(mainView);
    }

    @StringRes
    @Override
    protected int getSelectorTitleResId() {
        return R.string.assessment_history;
    }

    @StringRes
    @Override
    protected int getSelectorTitleResIdForForms() {
        return R.string.all_history;
    }

    @Nullable
    @Override
    protected Integer getDateFilterStart() {
        // The value 1 is passed to the superclass as is; its unit is decided there.
        return 1;
    }

    @Nullable
    @Override
    protected Integer getDateFilterEnd() {
        return null;
    }

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.HEALTH_HISTORY_LISTING;
    }
}
