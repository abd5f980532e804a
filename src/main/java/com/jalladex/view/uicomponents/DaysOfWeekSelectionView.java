/*
 * Builds one centered TextView per weekday in the constructor and keeps the days and dayViews
 * lists in step, both in display order. A tap flips a day when the view is editable.
 * setDaySelected sets the selected flag and the colours together, and the selected flag is the
 * only record of the choice. Day codes go through toCode both ways: setSelectedDaysCodeList
 * matches each day's code against the given list, and getSelectedDaysCodeList reports the codes of
 * the selected days.
 */
package com.jalladex.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.theme.ThemeColors;

import com.oohlala.uclasol.R;
import com.jalladex.utils.RETimeFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Seven day toggles, from the locale's first day of the week. Days are exchanged with callers as
 * day codes: Calendar day constants turned into the caller's codes by the day code converter.
 */
public class DaysOfWeekSelectionView extends LinearLayout {

	/**
	 * Turns a Calendar day constant (Calendar.SUNDAY ...) into the caller's day code.
	 */
	public interface DayCodeConverter {
		int convert(int day_of_week);
	}

	@NonNull
	private final List<TextView> dayViews = new ArrayList<>();
	@NonNull
	private final List<Integer> days = new ArrayList<>();

	@Nullable
	private DayCodeConverter dayCodeConverter;

	private boolean editable = true;

	public DaysOfWeekSelectionView(Context context) {
		this(context, null);
	}

	public DaysOfWeekSelectionView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		int firstDay = Calendar.getInstance().getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			// Walks the Calendar constants 1..7 starting at the locale's first day. Example: with
			// firstDay MONDAY (2), i=0 gives ((1+0)%7)+1 = 2 and i=6 gives ((1+6)%7)+1 = 1, which
			// is SUNDAY, so Sunday comes last.
			final int day = ((firstDay - 1 + i) % 7) + 1;
			final TextView dayView = new TextView(context);
			dayView.setGravity(Gravity.CENTER);
			dayView.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
			dayView.setText(RETimeFormatter.getDayShortName(getResources(), day));
			dayView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is read on each tap, so setEditable takes effect on views that
					// already exist.
					if (editable) {
						setDaySelected(dayView, !dayView.isSelected());
					}
				}
			});
			days.add(day);
			dayViews.add(dayView);
			addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			// Applies the unselected colours right away, so every day starts with the secondary
			// text colour.
			setDaySelected(dayView, false);
		}
	}

	private void setDaySelected(@NonNull TextView dayView, boolean selected) {
		dayView.setSelected(selected);
		// A background colour of 0 is fully transparent, so an unselected day shows whatever is
		// behind it.
		dayView.setBackgroundColor(selected ? ThemeColors.getThemeColor(getContext()) : 0);
		dayView.setTextColor(selected ? 0xFFFFFFFF : getResources().getColor(R.color.uib_text_secondary, null));
	}

	private int toCode(int day) {
		// With no converter, the codes are the Calendar constants themselves (SUNDAY = 1 ...
		// SATURDAY = 7).
		return dayCodeConverter == null ? day : dayCodeConverter.convert(day);
	}

	public void setDayCodeConverter(@Nullable DayCodeConverter dayCodeConverter) {
		this.dayCodeConverter = dayCodeConverter;
	}

	/**
	 * Selects exactly the days whose codes are listed; codes of no day (such as -1) are ignored.
	 */
	public void setSelectedDaysCodeList(@Nullable List<Integer> dayCodes) {
		for (int i = 0; i < days.size(); i++) {
			// A null list, or a list holding none of the codes, leaves every day unselected.
			setDaySelected(dayViews.get(i), dayCodes != null && dayCodes.contains(toCode(days.get(i))));
		}
	}

	/**
	 * @return the codes of the selected days, in display order
	 */
	@NonNull
	public List<Integer> getSelectedDaysCodeList() {
		List<Integer> codes = new ArrayList<>();
		for (int i = 0; i < days.size(); i++) {
			if (dayViews.get(i).isSelected()) {
				codes.add(toCode(days.get(i)));
			}
		}
		return codes;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		for (TextView dayView : dayViews) {
			dayView.setEnabled(editable);
		}
	}
}
