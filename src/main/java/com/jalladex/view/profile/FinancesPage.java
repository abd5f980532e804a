/*
 * Lists the signed-in user's finance items in the shared paged resource list, with search turned
 * off. Each page of items is requested from the server by offset and limit and passed unchanged to
 * the list's callback. Rows show the item title, one fixed image, and a description made of the
 * amount formatted as currency, plus its due date when one is set.
 */
package com.jalladex.view.profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserFinance;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainView;
import com.jalladex.view.search.BaseResourceListPage;

import java.text.NumberFormat;

/**
 * The signed-in user's account items (charges, payments) synced from the school's integration:
 * amount and due date of each.
 */
public class FinancesPage extends BaseResourceListPage<UserFinance> {

	public FinancesPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_FINANCES;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.finances;
	}

	@Override
	protected boolean isSearchEnabled() {
		// With search off, loadResources never uses its search text.
		return false;
	}

	@Override
	protected void loadResources(int offset, int limit, @NonNull String searchText, @NonNull final ListResultCallback<UserFinance> callback) {
		// A null result, as on a failed request, is handed on as it is for the list to handle.
		controller.getRequestController().getUserFinances(offset, limit, new GetRequestCallBack<ResourcesListResource<UserFinance>>() {
			@Override
			public void requestResult(@Nullable ResourcesListResource<UserFinance> result) {
				callback.onResult(result);
			}
		});
	}

	@Override
	protected int getResourceId(@NonNull UserFinance item) {
		return item.id;
	}

	@Override
	protected String getResourceTitle(@NonNull UserFinance item) {
		return item.title;
	}

	@Nullable
	@Override
	protected ImageSource getResourceImage(@NonNull UserFinance item) {
		// Every item gets the same image.
		return new ImageSource(R.drawable.ic_piggy_bank);
	}

	@Override
	protected String getResourceDescription(@NonNull UserFinance item) {
		// Currency symbol and format follow the device's default locale; for example, an amount of
		// 12.5 reads "$12.50" under a US English locale.
		String amount = NumberFormat.getCurrencyInstance().format(item.amount);
		// A due date of zero or less means none, so only the amount shows; positive values are
		// epoch seconds and are converted before formatting.
		if (item.due_date <= 0) {
			return amount;
		}
		return controller.getActivity().getString(R.string.finance_amount_due_x, amount,
				RETimeFormatter.dateToString(controller.getActivity(), RETimeFormatter.Timestamp.fromEpochSeconds(item.due_date), true));
	}
}
