package com.jalladex.view.edit.datetime;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.oohlala.uclasol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DateSelectorLinkerTest {

	private Activity activity;
	private LinearLayout root;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new LinearLayout(activity);
		for (int id : new int[] {R.id.component_date_selector_start_day_button, R.id.component_date_selector_start_time_button,
				R.id.component_date_selector_end_day_button, R.id.component_date_selector_end_time_button}) {
			Button button = new Button(activity);
			button.setId(id);
			root.addView(button);
		}
	}

	private static GregorianCalendar at(int day, int hour, int minute) {
		return new GregorianCalendar(2024, 2, day, hour, minute);
	}

	@Test
	public void startPastEndPushesEndByTheGapAndEndBeforeStartGoesBack() {
		StartTimePicker start = new StartTimePicker(activity, at(10, 9, 0), root);
		EndTimePicker end = new EndTimePicker(activity, at(10, 11, 0), root);
		final int[] dateChanges = {0};
		DateSelectorLinker linker = new DateSelectorLinker(start, end);
		linker.setCallback(new DateSelectorLinker.Callback() {
			@Override public void onTimeChanged() {}
			@Override public void onDateChanged() { dateChanges[0]++; }
		});

		start.setTime(at(10, 10, 0));
		assertEquals(at(10, 11, 0).getTimeInMillis(), end.getTimeInMillis());
		start.setTime(at(12, 10, 30));
		assertEquals(at(12, 11, 30).getTimeInMillis(), end.getTimeInMillis());
		assertEquals(1, dateChanges[0]);

		end.setTime(at(12, 8, 0));
		assertEquals(at(12, 10, 30).getTimeInMillis(), start.getTimeInMillis());
		assertEquals(at(12, 11, 30).getTimeInMillis(), end.getTimeInMillis());

		linker.setTimeEnabled(false);
		end.setTime(at(12, 6, 0));
		assertEquals(at(12, 6, 0).getTimeInMillis(), end.getTimeInMillis());
	}

	@Test
	public void spanAndTimeOnlyPickersStayOnTheirDay() {
		StartTimePicker startDay = new StartTimePicker(activity, at(1, 0, 0), root, 1);
		EndTimePicker endDay = new EndTimePicker(activity, at(5, 0, 0), root, 1);
		new DateSelectorLinker(startDay, endDay, 7 * 24 * 3600 * 1000L);
		startDay.setTime(at(9, 0, 0));
		assertEquals(at(16, 0, 0).getTimeInMillis(), endDay.getTimeInMillis());

		StartTimePicker start = new StartTimePicker(activity, 9, 0, root);
		EndTimePicker end = new EndTimePicker(activity, 10, 0, root);
		new DateSelectorLinker(start, end);
		GregorianCalendar late = start.getTime();
		late.set(GregorianCalendar.HOUR_OF_DAY, 23);
		late.set(GregorianCalendar.MINUTE, 30);
		start.setTime(late);
		assertEquals(23, end.getHourOfDay());
		assertEquals(59, end.getMinute());
	}
}
