/*
 * Final onboarding screen, built on the shared feature-display layout: it shows a title and an
 * illustration with no description, plus a green "done" button, and reports the
 * completed-onboarding analytics context. When the button is pressed, the base class calls
 * markCompleted and then showPage. This class extends markCompleted so that the user session's
 * level is also updated before showPage runs.
 */
package com.jalladex.view.onboarding;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;
import app.ui.utils.DialogUtils;
import app.ui.state.PageTypes;

public class CompletedPage extends FeatureDisplayPage {

    @Override
    @NonNull
    PageTypes.OnboardingPageType getPageType() {
        return PageTypes.OnboardingPageType.ALL;
    }

    @Override
    int getButtonTextRes() {
        return R.string.done;
    }

    @Override
    int getButtonColor() {
        // Overrides the theme-colour default from FeatureDisplayPage. The colour is resolved from
        // the main activity whenever the base class builds the button.
        return DialogUtils.getColor(controller.getMainActivity(), R.color.green);
    }

    @Override
    @Nullable
    @StringRes
    Integer getDescriptionRes() {
        // Returning null makes FeatureDisplayPage.initComponents set the description view to GONE.
        return null;
    }

    @Override
    @StringRes
    int getTitleRes() {
        return R.string.onboarding_terminal;
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.ONBOARDING_COMPLETED;
    }

    CompletedPage(@NonNull MainView mainView) {
        super(mainView);
    }

    @Override
    void markCompleted() {
        // The base bookkeeping runs first, and the session change follows.
        super.markCompleted();
        // The onboarding is over: the session leaves the new-account level.
        controller.getUserSession().setSessionLevel(1);
    }

    @Override
    @DrawableRes
    int getImageRes() {
        return R.drawable.ic_all_set;
    }


}
