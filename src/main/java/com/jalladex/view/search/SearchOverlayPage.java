package com.jalladex.view.search;

import android.graphics.Color;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ItemClickAction;
import com.jalladex.androidutils.view.search.SearchInfoView;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemData;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemView;
import com.jalladex.androidutils.view.uicomponents.listview.REAListView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.ListItemFactory;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSearchField;
import com.jalladex.view.uicomponents.uiblock.UIBSearchHeader56dp;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;
import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;
import app.ui.utils.FontUtils;
import app.ui.utils.ImageSources;
import app.ui.utils.accessibility.AccessibilityUtils;
import app.ui.utils.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * SearchOverlayPage is an abstract subpage showing search results with an overlay-style design.
 * This subpage functions like a dialog that is opened and closed as needed and displays the
 * results in a scrollable ListView.
 *
 * @param <T> The type of data that is appearing in the ListView
 */
public abstract class SearchOverlayPage<T> extends SubPage {

    private ItemListAdapter<T> resultsAdapter;
    private EditText           searchEditText;

    private TextView noResultsTextView;

    /**
     * Creates a SearchOverlayPage
     *
     * @param mainView The MainView associated with this page
     */
    protected SearchOverlayPage(MainView mainView) {
        super(mainView);
    }

    /**
     * Bolds parts of a search result based off its relevancy to the search query.
     *
     * @param toHighlight The string to be bolded
     * @param query The search query used to bold the result
     * @return The spanned string containing spans for query matches
     */
    private static Spanned highlightTerms(String toHighlight, String query) {
        // The query is split on single spaces, so each word is highlighted on its own. For
        // example, "intro bio" highlights both "intro" and "bio" wherever they occur.
        return DialogUtils.highlight(toHighlight, Color.BLACK, query.split(" "));
    }

    @Override
    protected int getSoftInputMode() {
        // The window pans rather than resizes when the keyboard opens, so the overlay layout is
        // not squeezed.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    public int getInAnimation() {
        return 4;
    }

    @Override
    public int getOutAnimation() {
        return 4;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_search_overlay;
    }

    /**
     * Called when new search results are available to adjust the ListView.
     *
     * @param items All search results returned from the inheriting class.
     */
    private void updateResults(@NonNull List<T> items) {
        // With no signed-in user, filtering is done with user id 0.
        User user = controller.getUserSession()
                .getUser();
        final int userId = user == null ? 0 : user.id;
        // The adapter and views are updated on the UI thread, because search results may arrive
        // from another thread.
        controller.getActivity()
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultsAdapter.clear();
                        // Only items passing matchesFilter are shown. The no-results check below,
                        // however, looks at the unfiltered list.
                        for (T item : items) {
                            if (matchesFilter(userId, item)) {
                                resultsAdapter.add(item);
                            }
                        }

                        resultsAdapter.notifyDataSetChanged();

                        // A GONE label is left alone. The code below only switches between VISIBLE
                        // and INVISIBLE, and returns early when the label is already in the target
                        // state.
                        if (noResultsTextView.getVisibility() != View.GONE) {
                            // The label shows only when the response is empty and the field holds
                            // text. A cleared field never shows "no results".
                            if (items.isEmpty() && !StringUtils.isEmpty(searchEditText.getText()
                                    .toString())) {
                                if (noResultsTextView.getVisibility() == View.VISIBLE) {
                                    return;
                                }
                                DialogUtils.setVisibility(noResultsTextView, View.VISIBLE);
                            }
                            else {
                                if (noResultsTextView.getVisibility() == View.INVISIBLE) {
                                    return;
                                }
                                DialogUtils.setVisibility(noResultsTextView, View.INVISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Creates the View to display a given row.
     *
     * @param convertView The view that is recycled and reused
     * @param parent      The ViewGroup holding all rows in the listView
     * @param item        The item that the row is representing
     * @return The View containing the row that will be displayed
     */
    @NonNull
    protected View createRowView(@Nullable View convertView, @Nullable ViewGroup parent, @NonNull T item) {
        // Title words matching the current query are bolded.
        Spanned primaryText = highlightTerms(getPrimaryText(item), searchEditText.getText()
                .toString());

        String code = getCodeText(item);
        String detail = getDetailText(item);

        CharSequence detailText = highlightTerms(detail, searchEditText.getText()
                .toString());
        // When both code and detail are present, the code is joined with " - ". The code is
        // highlighted against itself so the whole code is bolded. For example, code "BIO101" and
        // detail "Lecture" become "BIO101 - Lecture", with "BIO101" bold and query matches in
        // "Lecture" bold.
        if (!StringUtils.isEmpty(code)) {
            if (!StringUtils.isEmpty(detail)) {
                code += " - ";
            }
            detailText = TextUtils.concat(highlightTerms(code, code), detailText);
        }

        ListItemData listItemData = new ListItemData();
        listItemData.setStyle(getRowType());
        listItemData.setMinHeight(40);
        listItemData.setChevronVisible(false);
        listItemData.setImage(new ImageSources.ImageSource(getRowLabel(item)));
        // These are placeholder texts; the styled title and detail are set directly on the view
        // holder below.
        listItemData.setTitle("");
        listItemData.setDescription("");

        View view = ListItemFactory.create(controller, convertView, parent, listItemData);
        // This relies on ListItemFactory storing a ListItemView.ViewHolder as the view's tag.
        ListItemView.ViewHolder viewHolder = (ListItemView.ViewHolder) view.getTag();
        viewHolder.titleView.setTextColor(DialogUtils.getColor(controller.getActivity(), R.color.dark_gray3));
        viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        viewHolder.titleView.setTypeface(FontUtils.getTypeface(controller.getActivity()));
        viewHolder.titleView.setText(primaryText);

        // The detail line is hidden when both code and detail are empty.
        if (StringUtils.isEmpty(detailText.toString())) {
            viewHolder.text.setVisibility(View.GONE);
        }
        else {
            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.text.setTextColor(DialogUtils.getColor(controller.getActivity(), R.color.gray));
            viewHolder.text.setText(detailText);
        }

        return view;
    }

    /**
     * Returns the int resource associated with the list item.
     * Executed when a list item is selected.
     *
     * @param item The item that is being selected
     * @return The int resourceId associated with the item
     */
    protected abstract int getResourceId(@NonNull T item);

    /**
     * Governs the behavior of a selected search result item.
     *
     * @param item The selected item
     */
    protected abstract void onItemSelected(@NonNull T item);

    /**
     * Returns a AbstractUIBSearchField that the SearchOverlayPage should use as a
     * search bar.
     * Allows for customization of the search bars in different SearchOverlayPages.
     *
     * @return The UIBSearchHeader56dp to use in the header of the page
     */
    @NonNull
    protected AbstractUIBSearchField createSearchField() {
        UIBSearchHeader56dp searchField = UIBlocksContainer.createUIBlock(controller.getActivity(), UIBSearchHeader56dp.class);
        searchField.getInflatedView()
                .setBackgroundColor(ThemeColors.getBackgroundColor(controller.getActivity()));

        return searchField;
    }

    /**
     * Governs the search behavior used by the SearchOverlayPage.
     * This is implemented in the inheriting class to better organize the
     * code and offload the searching to inheriting class.
     *
     * @param query  The user entered query
     * @param result The ResultCallback to populate with the result items
     */
    protected abstract void search(String query, ResultCallback<List<T>> result);

    /**
     * Determines if an item should be returned by a search results filter.
     * This is implemented in the inheriting classes to facilitate filtering based on
     * the constraints of each inheriting class.
     *
     * @param userId Allows for filtering based on the current userId
     * @param item      The item to test
     * @return Whether the item passes the filter
     */
    protected abstract boolean matchesFilter(int userId, T item);

    /**
     * The hint text to appear in the search edittext.
     *
     * @return The hint text to appear in the search edittext
     */
    @NonNull
    protected abstract String getSearchHint();

    /**
     * The image source to display on the row.
     *
     * @param item The item to label
     * @return The image source of the row
     */
    protected abstract String getRowLabel(@NonNull T item);

    /**
     * A secondary line of text that appears in search results that augments the primary text.
     *
     * @param item The item to label
     * @return The text to display on the row
     */
    protected abstract String getDetailText(@NonNull T item);

    /**
     * A code label that prefixes the secondary line of text of the search result.
     *
     * @param item The item to label
     * @return The text to display before the detail text
     */
    protected abstract String getCodeText(@NonNull T item);

    /**
     * The primary text that appears as the first line of text in the search result.
     *
     * @param item The item to label
     * @return The text to display on the topmost row
     */
    protected abstract String getPrimaryText(@NonNull T item);

    /**
     * Gets the row type used for the search result rows.
     *
     * @return The row type used for the search result rows.
     */
    @NonNull
    protected ListItemView.Style getRowType() {
        return ListItemView.Style.VERY_BIG_ROW;
    }

    /**
     * Handles when the search begins and ends by populating the ListAdapter with the search results.
     *
     * @param rootView The view controlling the SearchOverlayPage
     */
    @Override
    public final void initComponents(View rootView) {
        View backgroundView = rootView.findViewById(R.id.subpage_search_overlay_background_view);
        // Tapping the area around the results closes the overlay, just as the back button does.
        backgroundView.setOnClickListener(new ClickAction(AnalyticsAction.CLICK_OUTSIDE_TO_CLOSE) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
                closeSubPage();
                clickCallback.complete();
            }
        });
        // The background is kept out of accessibility focus; screen readers use the back button to
        // close.
        AccessibilityUtils.setAccessibilityMode(backgroundView, AccessibilityUtils.AccessibilityMode.NO);

        FrameLayout header = (FrameLayout) rootView.findViewById(R.id.subpage_search_overlay_header_container);
        AbstractUIBSearchField searchField = createSearchField();
        searchField.backButton.setOnClickListener(new ClickAction(AnalyticsAction.BACK_CLOSE_BUTTON) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
                closeSubPage();
                clickCallback.complete();
            }
        });
        header.addView(searchField.getInflatedView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        searchEditText = searchField.editText;
        searchEditText.setHint(getSearchHint());

        final REAListView resultsListView = (REAListView) rootView.findViewById(R.id.subpage_search_overlay_results_listview);
        noResultsTextView = (TextView) rootView.findViewById(R.id.subpage_search_overlay_no_results_textview);
        // The label text is set only when a message is provided. Otherwise it keeps its layout
        // state.
        String message = getNoResultsMessage();
        if (message != null) {
            noResultsTextView.setText(message);
            noResultsTextView.setVisibility(View.INVISIBLE);
        }

        resultsAdapter = new ItemListAdapter<T>(controller.getActivity(), android.R.layout.simple_list_item_1) {
            @NonNull
            @Override
            public View getItemView(int position, View convertView, ViewGroup parent) {
                T item = getItem(position);

                return createRowView(convertView, parent, item);
            }
        };

        resultsListView.setAdapter(resultsAdapter);
        resultsListView.setSearchField(searchEditText);
        resultsListView.setOnItemClickListener(new ItemClickAction(AnalyticsAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id,
                                           final ClickCallback clickCallback) {
                final Object o = resultsListView.getItemAtPosition(position);
                // Clicks on positions with no item do nothing.
                if (o == null) {
                    return;
                }
                // The keyboard is hidden before the progress dialog appears. onItemSelected then
                // runs as the dialog's action, and the click completes with the item's resource
                // id.
                DialogUtils.hideKeyboard(controller.getActivity(), searchEditText);
                AppController.ProgressTaskOptions options = new AppController.ProgressTaskOptions();
                options.setTitleRes(R.string.processing);
                options.setMessageRes(R.string.please_wait);
                options.setAction(new Runnable() {
                    @Override
                    public void run() {
                        onItemSelected((T) o);

                        clickCallback.completeWithItemId(getResourceId((T) o));
                    }
                });
                controller.showProgressDialogOnUi(options);
            }
        });

        int minSearchLength = getMinSearchLength();
        SearchInfoView<T> searchInfo = new SearchInfoView<T>(controller.getActivity(),
                rootView,
                minSearchLength,
                searchField.getEditTextViewId(),
                searchField.getProgressbarViewId(),
                searchField.getClearSearchButtonViewId()) {
            @Override
            protected void search(String searchText, ResultCallback<List<T>> result) {
                SearchOverlayPage.this.search(searchText, result);
            }

            @Override
            protected void showResults(List<T> results) {
                // A null result is treated as an empty list, so the adapter is cleared and the
                // no-results logic still runs.
                if (results == null) {
                    results = new ArrayList<T>();
                }
                updateResults(results);
            }
        };

        AccessibilityUtils.setAccessibilityIds(searchField.getInflatedView(), new int[]{resultsListView.getId()});

        // Only a minimum length of zero calls start() right away. With the default of 1, nothing
        // is started here, and searching waits for the user to type.
        if (minSearchLength == 0) {
            searchInfo.start();
        }
    }

    @Nullable
    protected abstract String getNoResultsMessage();

    @Override
    public void viewAdded() {

        super.viewAdded();

        // show keyboard automatically
        DialogUtils.showKeyboard(controller.getActivity(), searchEditText);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean interceptBackButtonAction() {

        // Once the page is killed, the back press is left for others to handle. Otherwise it
        // closes this overlay and consumes the press.
        if (killed) {
            return false;
        }

        closeSubPage();
        return true;
    }

    /**
     * Subclasses can return 0 to have the search view started as soon as the overlay is built.
     */
    protected int getMinSearchLength() {
        return 1;
    }
}
