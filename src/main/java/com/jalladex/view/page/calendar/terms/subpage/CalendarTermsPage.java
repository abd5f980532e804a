/*
 * Shows the term calendars from a list it is given, one row each. The constructor keeps only
 * calendars of the term type, and the adapter writes each row's text through describe. Nothing is
 * fetched, so the wait view is hidden as soon as the views are bound.
 */
package com.jalladex.view.page.calendar.terms.subpage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's terms (calendars of type 10) with their dates; the current term is marked.
 */
public class CalendarTermsPage extends SubPage {
	
	static final int TERM_CALENDAR_TYPE = 10;
	
	@Nullable
	private final UserCalendar currentTerm;
	@NonNull
	private final List<UserCalendar> terms = new ArrayList<>();
	
	public CalendarTermsPage(@NonNull MainView mainView, @Nullable UserCalendar currentTerm, @NonNull List<UserCalendar> calendars) {
		super(mainView);
		this.currentTerm = currentTerm;
		for (UserCalendar calendar : calendars) {
			// Calendars of other types are dropped, and the terms keep the order of the given
			// list.
			if (calendar.type == TERM_CALENDAR_TYPE) {
				terms.add(calendar);
			}
		}
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CALENDAR_TERMS;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_calendar_terms;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.terms;
	}
	
	/**
	 * The dates are epoch seconds; -1 means open-ended.
	 */
	@NonNull
	String describe(@NonNull UserCalendar term) {
		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
		// Seconds are turned into milliseconds for Date, and 1000L makes the product a long;
		// 1,600,000,000 becomes 1,600,000,000,000.
		String from = term.active_from == -1 ? "…" : format.format(new Date(term.active_from * 1000L));
		String until = term.active_until == -1 ? "…" : format.format(new Date(term.active_until * 1000L));
		String dates = from + " – " + until;
		// The current term is found by id, not by object, so a separate copy of it is still
		// marked.
		if (currentTerm != null && currentTerm.id == term.id) {
			dates = controller.getActivity().getString(R.string.current_term) + " · " + dates;
		}
		return term.name + "\n" + dates;
	}
	
	@Override
	protected void initComponents(View v) {
		ListView listView = v.findViewById(R.id.subpage_calendar_terms_listview);
		listView.setAdapter(new ArrayAdapter<UserCalendar>(controller.getActivity(), android.R.layout.simple_list_item_1, terms) {
			@NonNull
			@Override
			public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				// The text is set on every bind, because super.getView would otherwise show the
				// calendar's toString.
				row.setText(describe(getItem(position)));
				return row;
			}
		});
		setWaitViewVisible(false);
	}
}
