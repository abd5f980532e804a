/*
 * Shows a paged, searchable campus service list that can be filtered by category; each service
 * opens its own detail page. Category entries come from the server through a CategorySource,
 * filtered by the constructor's include and exclude id lists. Picking a category sets
 * selectedCategoryId, which narrows later service requests and changes the search hint.
 * refreshUIImpl loads categories first if they have not loaded yet. Its onDone callback waits in
 * pendingRefresh and is posted to the UI thread once categories arrive or a page of services
 * returns. Search text of three characters or more is sent to the server as a query.
 */
package com.jalladex.view.directory;

import app.ui.utils.ImageSources.ImageSource;
import app.ui.model.listener.CampusListener;
import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter2;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.CampusServiceCategory;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.edit.SearchablePageBase;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.subpage.category.CategorySelectionSubPage;
import com.jalladex.view.subpage.category.CategorySelectionSubPage.CategoryItem;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

import android.view.View;
import android.view.WindowManager.LayoutParams;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CampusServicesPage extends SubPage {
	
	/**
	 * Becomes true once categories have been delivered. Until then a refresh reloads categories
	 * instead of clearing the list.
	 */
	private boolean hasLoaded = false;
	/**
	 * Category source behind the filter. It is created at the start of initComponents, and its
	 * items also supply the label for the search hint.
	 */
	private CategorySelectionSubPage.CategorySource searchDialog = null;
	private RecyclerAdapter<CampusService> adapter;
	
	/**
	 * Never null. A non-null constructor argument is stored as is, so later changes by the caller
	 * to that list show through here.
	 */
	@NonNull
	private final List<Integer> includedCategoryIds;
	@NonNull
	private final List<Integer> excludedCategoryIds;
	
	private SearchablePageBase<Void> searchView;
	
	/**
	 * Current search term. It starts empty, so the length checks in loadPage and search work
	 * before any search is made.
	 */
	private String searchText = "";
	
	/**
	 * The onDone of the latest refresh, held until categories or a page of services arrive.
	 * runPendingRefresh clears it, so each callback is posted at most once.
	 */
	private Runnable pendingRefresh = null;
	/**
	 * null means no category is chosen. In that case the include list, possibly empty, decides
	 * which categories are requested.
	 */
	private Integer selectedCategoryId = null;
	
	/**
	 * Campus directory page
	 * 
	 * @param mainView
	 * @param includedCategories
	 *            - When not empty, only the categories in this list are shown in this directory page
	 * @param excludedCategories
	 *            - The list of categories NOT to include in this directory page
	 */
	public CampusServicesPage(MainView mainView, @Nullable List<Integer> includedCategories,
			@Nullable List<Integer> excludedCategories) {
		super(mainView);
		
		if (includedCategories == null) {
			includedCategoryIds = new ArrayList<>();
		} else {
			includedCategoryIds = includedCategories;
		}
		
		if (excludedCategories == null) {
			excludedCategoryIds = new ArrayList<>();
		} else {
			excludedCategoryIds = excludedCategories;
		}
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_services;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.campus_directory;
	}
	
	@Override
	protected int getSoftInputMode() {
		return LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_SERVICE_LIST;
	}
	
	@NonNull
	@Override
	public Integer getAccTravFirstBodyViewId() {
		return R.id.pull_to_refresh_internal_view;
	}
	
	@Override
	protected void getAccTravOrderViewIds(@NonNull List<Integer> traverseOrderViewIds) {
		traverseOrderViewIds.add(R.id.header_close_button);
		traverseOrderViewIds.add(R.id.header_title_textview);
		traverseOrderViewIds.add(R.id.header_filter_button);
		traverseOrderViewIds.add(R.id.header_search_button);
		traverseOrderViewIds.add(getAccTravFirstBodyViewId());
	}
	
	/**
	 * A category is excluded if a non-empty include list leaves it out, or if the exclude list
	 * names it. For example, with included [3,5] and excluded [5]: 3 is kept, 5 is dropped by the
	 * exclude list, and 7 is dropped for not being included.
	 */
	private boolean isCategoryExcluded(int categoryId) {
		return (!includedCategoryIds.isEmpty() && !includedCategoryIds.contains(categoryId))
				|| excludedCategoryIds.contains(categoryId);
	}
	
	private void createSearchDialog() {
		// updateItems marks categories as loaded and posts any waiting refresh. It then refreshes
		// again; that second refreshUI now takes the hasLoaded branch and clears the list.
		searchDialog = new CategorySelectionSubPage.CategorySource(mainView, this, getTitleString()) {
			@Override
			public void updateItems(List<CategoryItem> items) {
				super.updateItems(items);
				
				hasLoaded = true;
				runPendingRefresh();
				CampusServicesPage.this.refreshUI();
			}
			
			@Override
			protected void doReload() {
				// Loads all categories and drops the excluded ones. A null response still calls
				// updateItems with an empty list, so hasLoaded becomes true even when no
				// categories came back.
				controller.getRequestController().loadCategories(
						new GetRequestCallBack<ResourcesListResource<CampusServiceCategory>>() {
					@Override
					protected void requestResult(ResourcesListResource<CampusServiceCategory> resource) {
						List<CategoryItem> categoryItems = new ArrayList<>();
						if (resource != null) {
							for (CampusServiceCategory category : resource.resourcesList) {
								if (!isCategoryExcluded(category.id)) {
									categoryItems.add(new CategoryItem(category.id, category.name));
								}
							}
						}

						updateItems(categoryItems);
					}
				});
			}
			
			@Override
			protected CategorySelectionSubPage createSubPage() {
				// The current selectedCategoryId is handed to the selection page. A new choice
				// updates the field, then the hint on the UI thread, then refreshes the list.
				return new CategorySelectionSubPage(mainView, this, selectedCategoryId) {
					@Override
					protected void onItemSelected(Integer selectedCategoryId) {
						CampusServicesPage.this.selectedCategoryId = selectedCategoryId;
						updateSearchHintOnUi();
						
						CampusServicesPage.this.refreshUI();
					}
				};
			}
		};
	}
	
	private void runPendingRefresh() {
		// Copied to a local so the posted Runnable runs the callback captured now, even though the
		// field is cleared right after posting.
		final Runnable pending = pendingRefresh;
		if (pending != null) {
			controller.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pending.run();
				}
			});
			pendingRefresh = null;
		}
	}
	
	private void updateSearchHintOnUi() {
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateSearchHint();
			}
		});
	}
	
	private void updateSearchHint() {
		// The hint defaults to the page title. If a source item's id matches selectedCategoryId,
		// that item's label is used instead and formatted with R.string.search_in_x.
		String scope = getTitleString();
		if (searchDialog != null) {
			for (CategoryItem categoryItem : searchDialog.getItems()) {
				if (StringUtils.equals(categoryItem.itemId, selectedCategoryId)) {
					scope = categoryItem.label;
					break;
				}
			}
		}
		
		// Requires searchView. Every call reaches this through updateSearchHintOnUi, which
		// initComponents first calls after creating searchView.
		searchView.getSearchEditText().setHint(controller.getActivity().getString(R.string.search_in_x, scope));
	}
	
	@Override
	public void initComponents(View view) {
		// Must run first: refreshUIImpl and updateSearchHint both read searchDialog.
		createSearchDialog();
		final REPullRecyclerView listView = (REPullRecyclerView) view.findViewById(R.id.subpage_campus_services_listview);
		
		adapter = new RecyclerAdapter<CampusService>(controller.getActivity(), listView) {
			
			@Override
			protected int getObjectId(@NonNull CampusService item) {
				return item.id;
			}
			
			@NonNull
			@Override
			protected AbstractUIBParams createParams(@NonNull CampusService item) {
				return new UIBImageRowItem.Params(controller.getActivity())
						.setImage(new ImageSource(item.logo_url))
						.setTitle(item.name)
						.setDescription(item.description);
			}
			
			@Override
			protected void loadPage(final int loadStartIndex, final int loadSize, final @NonNull ListResultCallback<CampusService> callback) {
				
				String searchQuery = null;
				// Shorter terms are not sent. For example, "ab" loads the unfiltered list, while
				// "abc" is passed as the query.
				if (searchText.length() >= 3) {
					searchQuery = searchText;
				}
				
				String excludeIds = StringUtils.join(excludedCategoryIds);
				String includeIds;
				
				// A selected category replaces the include list entirely; for example, 12 gives
				// includeIds "12". The exclude list is sent either way.
				if (selectedCategoryId != null) {
					includeIds = "" + selectedCategoryId;
				} else {
					includeIds = StringUtils.join(includedCategoryIds);
				}
				
				controller.getRequestController().getCampusServices(includeIds, excludeIds, searchQuery, loadStartIndex,
						loadSize, new GetRequestCallBack<ResourcesListResource<CampusService>>() {
					@Override
					protected void requestResult(ResourcesListResource<CampusService> resources) {
						// Hands the response to the paging callback, then posts any waiting
						// refresh callback now that a page has arrived.
						callback.onResult(resources);
						
						// if a pending refresh is set, run it now
						runPendingRefresh();
					}
				});
			}
			
			@Override
			protected View createEmptyView() {
				return ItemListAdapter2.createEmptyView(controller.getActivity(), null,
						controller.getActivity().getString(R.string.no_search_results), null, null);
			}
		};
		
		searchView = new SearchablePageBase<Void>(controller.getActivity(), this, view) {
			// Left empty because the recycler adapter displays results. search only reports
			// completion with null.
			@Override
			protected void showResults(List<Void> results) {
			}
			
			@Override
			protected void search(String filterText, final ResultCallback<List<Void>> callback) {
				String oldFilter = searchText;
				searchText = filterText;
				
				// Reload unless both the old and the new search terms are too short
				if (oldFilter.length() < 3 && searchText.length() < 3) {
					// Nothing to do, search terms are too short
					callback.result(null);
				} else {
					// The search callback is passed inside reload's Runnable, so the search view
					// hears back when the adapter runs it.
					adapter.reload(new Runnable() {
						@Override
						public void run() {
							callback.result(null);
						}
					});
				}
				
			}
			
		};
		updateSearchHintOnUi();
		
		listView.getRecyclerView().addOnScrollListener(searchView.getScrollListener());
		
		adapter.setItemSelectionListener(new ItemSelectionListener<AbstractUIBParams>() {
			@Override
			public void onItemSelected(@Nullable AbstractUIBParams params, @NonNull ClickCallback clickcallback) {
				// The selected params carry the CampusService. For null params or no associated
				// object, nothing opens and the callback is not completed.
				CampusService campusService = (CampusService) AbstractUIBParams.getAssociatedObject(params);
				if (campusService == null) {
					return;
				}
				
				openPage(new CampusServicePage(mainView, campusService.id));
				clickcallback.completeWithItemId(campusService.id);
			}
		});
		listView.setAdapter(adapter);
		
		// Any campus model change refreshes the page.
		addModelListener(new CampusListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable onDone) {
		// The category filter depends on categories loaded from the server,
		// so load them first if that has not happened yet
		pendingRefresh = onDone;
		// searchDialog is null only if a refresh comes before initComponents. In that case onDone
		// is posted right away.
		if (searchDialog == null) {
			runPendingRefresh();
		} else {
			// pendingRefresh stays set here until the next page of services arrives and loadPage's
			// callback runs it.
			if (hasLoaded) {
				// the recycler view has to be updated on the UI thread
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.clearItems();
						adapter.notifyDataSetChanged();
						adapter.finishRefresh();
					}
				});
			} else {
				// Loads categories first. updateItems then posts the waiting callback and
				// refreshes again with hasLoaded true.
				searchDialog.reload();
			}
		}
	}
}
