/*
 * Loads all campus links, marks the ones already among the user's favorites, and lets taps toggle
 * picks until a save posts them. selectedLinks is seeded from the account state in initComponents,
 * before the first refresh fetches links. Every toggle rebuilds the rows from links and
 * selectedLinks, matching by id. The save turns each pick into a campus_link favorite, posts the
 * list, stores the server's reply in the account state and closes the page.
 */
package com.jalladex.view.pages.home.favorites;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.AppConfiguration;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.BlockListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBListItemWithCheckMark;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the home page favorites: the campus links with a check mark on the picked ones, up to
 * the configured maximum. Save replaces the user's favorites with the picks, in the order picked.
 */
public class FavoritesEditPage extends SubPage {

	/**
	 * Every link shown; replaced on each successful load.
	 */
	@NonNull
	private final List<CampusLink> links = new ArrayList<>();
	/**
	 * The picks in the order they were made; that order is kept through to the save.
	 */
	@NonNull
	private final List<CampusLink> selectedLinks = new ArrayList<>();
	private BlockListAdapter adapter;

	public FavoritesEditPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.EDIT_FAVORITES;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_favorites_edit;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.edit_favorites;
	}

	@Override
	protected void initComponents(View v) {
		adapter = new BlockListAdapter(controller.getActivity(), UIBListItemWithCheckMark.Params.class);
		((ListView) v.findViewById(R.id.subpage_favorites_edit_listview)).setAdapter(adapter);
		// Favorites that are not campus links are never added to the picks, so a save keeps only
		// campus links.
		for (UserFavorite favorite : controller.getAccountManager().getState().getFavorites()) {
			final CampusLink link = favorite.getObjAsCampusLink();
			if (link != null) {
				selectedLinks.add(link);
			}
		}
		refreshUI();
	}

	@Override
	protected void refreshUIImpl(@NonNull final Runnable runAfter) {
		setWaitViewVisible(true);
		// Loads at most 200 links, starting from offset 0.
		controller.getRequestController().loadLinks(0, 200, null, new GetRequestCallBack<ResourcesListResource<CampusLink>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<CampusLink> result) {
				if (result == null) {
					// On failure the previous rows stay and a toast shows; the wait view is hidden
					// and runAfter runs either way.
					DialogUtils.showToast(controller.getActivity(), R.string.error_message_something_went_wrong);
				} else {
					links.clear();
					links.addAll(result.resourcesList);
					showLinks();
				}
				setWaitViewVisible(false);
				runAfter.run();
			}
		});
	}

	private int indexOfSelected(@NonNull CampusLink link) {
		for (int i = 0; i < selectedLinks.size(); i++) {
			// Links are compared by id rather than by object, because the picks come from the
			// stored favorites while the rows come from the fresh load.
			if (selectedLinks.get(i).id == link.id) {
				return i;
			}
		}
		return -1;
	}

	private void showLinks() {
		// Rows are rebuilt from scratch so each check mark matches selectedLinks.
		adapter.clear();
		for (final CampusLink link : links) {
			adapter.add(new UIBListItemWithCheckMark.Params(controller.getActivity())
					.setHasCheckMark(indexOfSelected(link) >= 0)
					.setTitle(link.name)
					.setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							toggle(link);
							callback.completeWithItemId(link.id);
						}
					}));
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Unpicks a picked link, or picks it while the maximum (when the configuration sets one) is
	 * not reached.
	 */
	private void toggle(@NonNull CampusLink link) {
		final int index = indexOfSelected(link);
		final AppConfiguration configuration = controller.getAccountManager().getState().getAppConfiguration();
		if (index >= 0) {
			selectedLinks.remove(index);
		} else if (configuration != null && configuration.max_num_user_favorites > 0 && selectedLinks.size() >= configuration.max_num_user_favorites) {
			// Reached only when a configuration sets a positive maximum that the picks already
			// meet. With a maximum of 3 and 3 picks, a fourth tap shows this toast and changes
			// nothing, while tapping a picked link still unpicks it.
			DialogUtils.showToast(controller.getActivity(), R.string.favorites_maximum_reached);
			return;
		} else {
			selectedLinks.add(link);
		}
		showLinks();
	}

	@Override
	protected void actionValidateButton(@NonNull final ClickCallback callback) {
		final List<UserFavorite> favorites = new ArrayList<>();
		try {
			for (CampusLink link : selectedLinks) {
				final UserFavorite favorite = new UserFavorite();
				// Each pick is sent as a campus_link favorite carrying the link's JSON.
				favorite.obj_type = "campus_link";
				favorite.obj = link.toJSONObject();
				favorites.add(favorite);
			}
		} catch (JSONException e) {
			// If any link fails to serialize, nothing is posted.
			e.printStackTrace();
			return;
		}
		setWaitViewVisible(true);
		controller.getRequestController().postUserFavorites(favorites, new PostRequestCallBack<ResourcesListResource<UserFavorite>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserFavorite> result, int httpResponseCode, @Nullable String httpResponseBody) {
				setWaitViewVisible(false);
				if (result == null) {
					controller.showApiError(httpResponseCode);
					return;
				}
				// The server's list, not the local picks, becomes the stored favorites.
				controller.getAccountManager().getState().setFavorites(result.resourcesList);
				closeSubPage();
			}
		});
		// The click completes at once, while the post is still running.
		callback.complete();
	}
}
