/*
 * Builds the health and wellness menu as a list of icon rows, one for each feature that the
 * current account state turns on. Each time the page is added, viewAdded reads AccountState once
 * and adds up to four rows in a fixed order: campus pass, assessment history, location log,
 * testing centers. It then refreshes the adapter. Every row has its own ClickAction, which opens a
 * sub-page or a campus link and then completes the click callback.
 */
package com.jalladex.view.health;

import android.view.View;

import androidx.annotation.NonNull;

import app.ui.account.AccountState;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ViewHolder;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.view.MainView;
import com.jalladex.view.campuslinks.CampusLinksPage;
import com.jalladex.view.subpage.ListSubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter2;
import com.jalladex.view.uicomponents.uiblock.UIBLeftIconRowItem;

public class HealthAndWellnessSubPage extends ListSubPage {


	public HealthAndWellnessSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	protected ViewHolder createAdapter() {
		// The adapter is bound to UIBLeftIconRowItem.Params, the only item type viewAdded adds.
		return new RecyclerAdapter2(controller.getMainActivity(), UIBLeftIconRowItem.Params.class);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		AccountState accountState = controller.getAccountManager().getAccountState();
		// Replaces the selection listener that ListSubPage.initComponents installed with null. Row
		// taps then go only through each row's own click action rather than through
		// onItemSelected.
		adapter.setItemSelectionListener((ItemSelectionListener) null);
		if (accountState.isHealthPassEnabled() == true) {
			adapter.addItem(new UIBLeftIconRowItem.Params(controller.getMainActivity()).setTitle(R.string.my_campus_pass).setIconImageResId(R.drawable.ic_health_pass).setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					openPage(new HealthPassSubPage(mainView));
					callback.complete();
				}
			}));
		}
		if (accountState.isAssessmentHistoryEnabled() == true) {
			adapter.addItem(new UIBLeftIconRowItem.Params(controller.getMainActivity()).setTitle(R.string.assessment_history).setIconImageResId(R.drawable.ic_health_history).setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					openPage(new AssessmentHistorySubPage(mainView));
					callback.complete();
				}
			}));
		}
		if (accountState.isLocationLogEnabled() == true) {
			adapter.addItem(new UIBLeftIconRowItem.Params(controller.getMainActivity()).setTitle(R.string.location_log).setIconImageResId(R.drawable.ic_health_contact).setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					openPage(new LocationLogSubPage(mainView));
					callback.complete();
				}
			}));
		}
		// The testing-centers row appears only when the account state carries a link. The
		// CampusLink captured here is the one opened on tap, even if the account state changes
		// later.
		CampusLink campusLink = accountState.getTestingCentersLink();
		if (campusLink != null) {
			adapter.addItem(new UIBLeftIconRowItem.Params(controller.getMainActivity()).setTitle(R.string.testing_centers).setIconImageResId(R.drawable.ic_health_testing).setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					CampusLinksPage.openLink(mainView, campusLink);
					callback.complete();
				}
			}));
		}
		// A single notify after all additions redraws the list once. If every flag is false and no
		// link is set, this call adds no rows.
		adapter.notifyDataSetChanged();
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.HEALTH_AND_WELLNESS_HOME;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.health_and_wellness;
	}
}
