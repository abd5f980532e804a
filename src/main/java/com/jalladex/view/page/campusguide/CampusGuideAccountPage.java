package com.jalladex.view.page.campusguide;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.recyclerview.RERecyclerView;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import app.ui.model.listener.CampusListener;
import com.jalladex.view.uicomponents.RecyclerAdapter2;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItem;

import java.util.List;

/**
 * The campus guide assigned to the signed-in account (account data), shown over the first page
 * when the account has one: its tiles, each opening its link. It closes itself once the account no
 * longer has a guide.
 */
public class CampusGuideAccountPage extends SubPage {

	private RecyclerAdapter2 adapter;

	public CampusGuideAccountPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_GUIDE;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.page_campus_guide;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campus_guide;
	}

	@Override
	protected void initComponents(View v) {
		RERecyclerView recyclerView = v.findViewById(R.id.page_campus_guide_recyclerview);
		adapter = new RecyclerAdapter2(controller.getActivity(), UIBFeaturedItem.Params.class);
		recyclerView.setAdapter(adapter);
		addModelListener(new CampusListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}
		});
		refreshUI();
	}

	@Override
	protected void refreshUIRun() {
		@Nullable List<CampusGuideTile> tiles = controller.getAccountManager().getAccountData().getCampusGuide();
		if (tiles == null) {
			closeSubPageWithoutAnimation();
			return;
		}
		adapter.clear();
		for (CampusGuideTile tile : tiles) {
			adapter.addItem(CampusGuideHelper.createTileParams(mainView, tile));
		}
		adapter.notifyDataSetChanged();
	}
}
