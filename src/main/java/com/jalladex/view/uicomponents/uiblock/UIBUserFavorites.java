/*
 * Builds a paged grid of campus-link icons from the user's favorites. bind copies the requested
 * page into pageIndex and calls showPage, which the previous and next buttons also call. showPage
 * filters the favorites through getShownLinks, clamps the page, rebuilds the grid rows from
 * scratch and updates the pager controls. pageIndex is the only state kept between calls, and the
 * params' callback is told whenever showPage moves it.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;
import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.campuslinks.CampusLinksPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favorite campus links as a grid of icons, a page of COLUMNS x ROWS at a time, with
 * previous and next buttons when there is more than one page. Tapping an icon opens its link.
 */
public class UIBUserFavorites extends AbstractUIBlock<UIBUserFavorites.Params> {

	static final int COLUMNS = 4;
	static final int ROWS = 2;
	/**
	 * 4 x 2, so 8 icons per page.
	 */
	static final int PER_PAGE = COLUMNS * ROWS;

	@NonNull
	private final LinearLayout gridContainer;
	@NonNull
	private final View pagerControls;
	@NonNull
	private final TextView previousButton;
	@NonNull
	private final TextView nextButton;
	@NonNull
	private final TextView pageText;
	@NonNull
	private final TextView emptyText;

	/**
	 * The page on screen; once params are bound, showPage always keeps it inside the valid range.
	 */
	private int pageIndex = 0;

	public UIBUserFavorites(@NonNull Context context) {
		super(context);
		gridContainer = findView(R.id.uib_user_favorites_grid);
		pagerControls = findView(R.id.uib_user_favorites_pager);
		previousButton = findView(R.id.uib_user_favorites_previous);
		nextButton = findView(R.id.uib_user_favorites_next);
		pageText = findView(R.id.uib_user_favorites_page);
		emptyText = findView(R.id.uib_user_favorites_empty);
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A press past the first or last page is clamped away by showPage, and the buttons
				// are also disabled there.
				showPage(pageIndex - 1);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(pageIndex + 1);
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_user_favorites;
	}

	@Override
	protected void bind(@NonNull Params params) {
		// Set before showPage, so the callback fires only when clamping moves the requested page,
		// not merely because it differs from the previous binding.
		pageIndex = params.pageIndex;
		showPage(params.pageIndex);
	}

	/**
	 * @return the favorites shown: the campus links among the favorites, at most the maximum count
	 */
	@NonNull
	static List<CampusLink> getShownLinks(@NonNull Params params) {
		List<CampusLink> links = new ArrayList<>();
		if (params.userFavorites != null) {
			for (UserFavorite favorite : params.userFavorites) {
				CampusLink link = favorite == null ? null : favorite.getObjAsCampusLink();
				// Null entries and favorites that are not campus links are skipped and not counted
				// toward the limit. E.g. with a limit of 5 and 7 campus links, the first 5 in list
				// order are kept.
				if (link != null && (params.maxFavoritesCount <= 0 || links.size() < params.maxFavoritesCount)) {
					links.add(link);
				}
			}
		}
		return links;
	}

	private void showPage(int requestedIndex) {
		final Params params = this.params;
		// Nothing to draw before the first bind, so button presses do nothing until then.
		if (params == null) {
			return;
		}
		List<CampusLink> links = getShownLinks(params);
		// Ceiling division with at least one page: 0 links give 1 page, 8 give 1, and 9 give 2.
		int pageCount = Math.max(1, (links.size() + PER_PAGE - 1) / PER_PAGE);
		// Clamped into 0 to pageCount - 1, e.g. page 3 asked of 9 links shows page 1.
		int index = Math.max(0, Math.min(requestedIndex, pageCount - 1));
		if (index != pageIndex) {
			pageIndex = index;
			ResultCallback2.result(params.pageIndexChangedCallback, index);
		}

		// The whole grid is rebuilt on every page change, and the links are recomputed from params
		// each time.
		gridContainer.removeAllViews();
		LinearLayout row = null;
		for (int i = index * PER_PAGE; i < links.size() && i < (index + 1) * PER_PAGE; i++) {
			// Each page starts at a multiple of 8, hence of 4, so a new row is always created
			// before the first icon is added and row is never null at the addView below.
			if ((i % COLUMNS) == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				gridContainer.addView(row);
			}
			// Zero width with weight 1 gives every cell in a row the same width.
			row.addView(createFavoriteView(links.get(i), row), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
		// The last row keeps the width of a full row.
		while (row != null && row.getChildCount() < COLUMNS) {
			// E.g. the second page of 9 links holds one icon plus three empty cells, so the icon
			// stays a quarter of the width.
			row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1f));
		}
		// The empty message shows only when there are no links at all, even though pageCount is
		// still 1 then.
		emptyText.setVisibility(links.isEmpty() ? View.VISIBLE : View.GONE);
		pagerControls.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
		previousButton.setEnabled(index > 0);
		nextButton.setEnabled(index < pageCount - 1);
		// Pages are numbered from 1 for display, e.g. the second of two pages shows 2 and 2.
		pageText.setText(context.getString(R.string.uib_page_of, index + 1, pageCount));
	}

	@NonNull
	private View createFavoriteView(@NonNull final CampusLink link, @NonNull LinearLayout parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.uib_user_favorite, parent, false);
		WebImageView imageView = view.findViewById(R.id.uib_user_favorite_image);
		imageView.setImage(link.img_url == null ? null : new ImageSource(link.img_url));
		((TextView) view.findViewById(R.id.uib_user_favorite_name)).setText(link.name);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resolved at tap time; if no controller can be found from the context, the tap
				// does nothing.
				AppController controller = AppController.fromContext(context);
				if (controller != null) {
					CampusLinksPage.openLink(controller.getPageManager(), link);
				}
			}
		});
		return view;
	}

	public static class Params extends AbstractUIBParams<UIBUserFavorites, Params> {

		@Nullable
		List<UserFavorite> userFavorites;
		/**
		 * 0 or less means no limit; see getShownLinks.
		 */
		int maxFavoritesCount = 0;
		int pageIndex = 0;
		@Nullable
		ResultCallback2<Integer> pageIndexChangedCallback;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setUserFavorites(@Nullable List<UserFavorite> userFavorites) {
			this.userFavorites = userFavorites;
			return this;
		}

		/**
		 * @param maxFavoritesCount the most favorites shown, 0 or less for no limit
		 */
		public Params setMaxFavoritesCount(int maxFavoritesCount) {
			this.maxFavoritesCount = maxFavoritesCount;
			return this;
		}

		public Params setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
			return this;
		}

		public Params setPageIndexChangedCallback(@Nullable ResultCallback2<Integer> pageIndexChangedCallback) {
			this.pageIndexChangedCallback = pageIndexChangedCallback;
			return this;
		}
	}
}
