/*
 * Searches schools by name as the user types and, when one is tapped, loads that school's client
 * and integration data before passing all three to the subclass. Each edit runs search with the
 * trimmed text, and a counter of searches lets only the newest answer fill the list; an empty
 * query clears it at once. pick shows the wait view and requests the client data. Back on the UI
 * thread it either reports a failure or calls onSchoolSelected with a non-null integration list.
 */
package com.jalladex.view.pages.profile.edit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.List;

import app.ui.utils.DialogUtils;

/**
 * Finds a school by name. Picking one loads its client and integrations and hands the three to
 * onSchoolSelected.
 */
public abstract class SchoolPickerPage extends SubPage {
	
	/**
	 * Created in initComponents; search and pick both use it, so neither may run before the view
	 * is built.
	 */
	private ArrayAdapter<School> adapter;
	/**
	 * Raised by every search, empty ones included; an answer is kept only if no later search has
	 * started since its own.
	 */
	private int searchGeneration = 0;
	
	public SchoolPickerPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	/**
	 * Called on the UI thread after a successful load; the integration list is empty rather than
	 * null when the server sent none.
	 */
	protected abstract void onSchoolSelected(@Nullable Client client, @Nullable School school, @NonNull List<IntegrationData> matchingIntegrationData);
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.WELCOME_SCHOOL_SELECTION;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_school_picker;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.find_your_school;
	}
	
	@Override
	protected void initComponents(View v) {
		EditText searchField = v.findViewById(R.id.subpage_school_picker_search_edittext);
		ListView listView = v.findViewById(R.id.subpage_school_picker_listview);
		// Rows show the school name instead of the item's default text.
		adapter = new ArrayAdapter<School>(controller.getActivity(), android.R.layout.simple_list_item_1, new ArrayList<School>()) {
			@NonNull
			@Override
			public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(getItem(position).name);
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				pick(adapter.getItem(position));
			}
		});
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so each keystroke starts a request; trimming makes text
				// of only spaces count as empty.
				search(s.toString().trim());
			}
		});
		setWaitViewVisible(false);
	}
	
	/**
	 * Only the answer to the latest query is shown.
	 */
	private void search(@NonNull String query) {
		// Example: typing "ab" and then "abc" takes generations 1 and 2; if the answer for "ab"
		// arrives last, its 1 no longer matches 2 and it is dropped.
		final int generation = ++searchGeneration;
		// An empty query has still taken a new generation above, so answers still on their way for
		// older text are ignored and cannot refill the cleared list.
		if (query.isEmpty()) {
			adapter.clear();
			return;
		}
		controller.getRequestController().searchSchools(query, new GetRequestCallBack<ResourcesListResource<School>>() {
			@Override
			protected void requestResult(@Nullable final ResourcesListResource<School> result) {
				// Moves the adapter change onto the UI thread, where Android requires list adapter
				// changes to happen.
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (generation != searchGeneration) {
							return;
						}
						adapter.clear();
						// A failed request leaves the list empty rather than showing the previous
						// results.
						if (result != null) {
							adapter.addAll(result.resourcesList);
						}
					}
				});
			}
		});
	}
	
	private void pick(@NonNull final School school) {
		// Hidden again in the UI-thread callback on both success and failure.
		setWaitViewVisible(true);
		controller.getRequestController().getClientWithIntegrationData(null, school.id, null, new ResultCallback<Pair<Client, List<IntegrationData>>>() {
			@Override
			public void result(@Nullable final Pair<Client, List<IntegrationData>> clientData) {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setWaitViewVisible(false);
						// A null pair means the load failed; the page stays open so another school
						// can be picked.
						if (clientData == null) {
							DialogUtils.showErrorMessage(controller.getActivity(), R.string.generic_api_failure_message);
							return;
						}
						// Past this point only the client may be null.
						List<IntegrationData> integrations = clientData.getSecond() == null ? new ArrayList<IntegrationData>() : clientData.getSecond();
						onSchoolSelected(clientData.getFirst(), school, integrations);
					}
				});
			}
		});
	}
}
