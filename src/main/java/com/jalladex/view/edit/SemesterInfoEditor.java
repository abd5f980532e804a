/*
 * Holds the form that edits a semester's name, start and end dates and colour. The constructor
 * picks default dates, locks fields for read-only semesters or those with a -1 start or end value,
 * and chooses colour visibility by case. The two date pickers are joined by a DateSelectorLinker,
 * and callers read the results through the getters.
 */
package com.jalladex.view.edit;

import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;
import app.ui.utils.theme.ThemeColors;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.view.edit.datetime.DateSelectorLinker;
import com.jalladex.view.edit.datetime.EndTimePicker;
import com.jalladex.view.edit.datetime.StartTimePicker;
import com.jalladex.view.uicomponents.radiobuton.ColorSelectionView;

import java.util.GregorianCalendar;

/**
 * Edits the semester name, dates and color
 *
 */
public class SemesterInfoEditor {
	
	public final EditText editName;
	
	private final StartTimePicker startDatePicker;
	private final EndTimePicker endDatePicker;
	
	private final ColorSelectionView colorSelection;
	
	
	public SemesterInfoEditor(AppController appController, @Nullable UserCalendar userCalendar, View rootView) {
		
		
		editName = (EditText) rootView.findViewById(R.id.component_semester_info_edition_name_edittext);
		
		GregorianCalendar defaultStart;
		GregorianCalendar defaultEnd;
		
		// Example: a new or ongoing semester runs from the schedule manager's current date to the
		// same day and month one year later.
		if (userCalendar == null || userCalendar.isOnGoing()) { //Creating semester or editing the current semester => by default a 1-year semester
			defaultStart = appController.getDataSyncState().getScheduleManager().getCurrentDate().toGregorianCalendar();
			defaultEnd = new GregorianCalendar(defaultStart.get(GregorianCalendar.YEAR) + 1, defaultStart.get(GregorianCalendar.MONTH), defaultStart.get(GregorianCalendar.DAY_OF_MONTH));
		} else {
			//Use the semester dates
			defaultStart = new GregorianCalendar();
			// Otherwise the stored active-from and active-until values in milliseconds set both
			// defaults.
			defaultStart.setTimeInMillis(userCalendar.getActiveFromValueMillis());
			defaultEnd = new GregorianCalendar();
			defaultEnd.setTimeInMillis(userCalendar.getActiveUntilValueMillis());
		}
		
		
		if (userCalendar != null) {
			DialogUtils.setText(editName, userCalendar.name);
		}
		
		// A stored value of -1 locks that date; both flags are false when creating a new semester.
		boolean lockStart = userCalendar == null ? false : (userCalendar.active_from == -1);
		boolean lockEnd = userCalendar == null ? false : (userCalendar.active_until == -1);
		
		// A locked date uses style 3 instead of 1, and that style is passed to its picker.
		int startDateStyle = lockStart ? 3 : 1;
		int endDateStyle = lockEnd ? 3 : 1;
		
		
		startDatePicker = new StartTimePicker(appController.getActivity(), defaultStart, rootView, startDateStyle) {
			@Override
			protected int getTitleStringId() {
				return R.string.start_date;
			}
			
		};
		
		endDatePicker = new EndTimePicker(appController.getActivity(), defaultEnd, rootView, endDateStyle) {
			@Override
			protected int getTitleStringId() {
				return R.string.end_date;
			}
			
		};
		
		// The linker is given 1000 * 60 * 60 * 24 * 365 = 31,536,000,000 ms, one 365-day year, as
		// the span between the pickers.
		new DateSelectorLinker(startDatePicker, endDatePicker, 1000L * 60 * 60 * 24 * 365); //1 year span
		
		boolean isReadOnly = userCalendar != null && UserCalendar.isReadOnlyCalendar(userCalendar);
		
		// Locking either date, or a read-only calendar, disables the name and both pickers
		// together.
		if (lockStart || lockEnd || isReadOnly) {
			editName.setEnabled(false);
			startDatePicker.setEditable(false);
			endDatePicker.setEditable(false);
		}
		
		
		View colorSelectionContainer = rootView.findViewById(R.id.subpage_edit_semester_semester_color_selection_container);
		
		colorSelection = (ColorSelectionView) rootView.findViewById(R.id.subpage_edit_semester_semester_color_selection_radio);
		
		// New semesters start on the first colour, read-only ones hide the choice, and others show
		// their stored colour, falling back to the theme accent colour.
		if (userCalendar == null) {
			colorSelectionContainer.setVisibility(View.VISIBLE);
			colorSelection.selectIndex(0);
		} else if (isReadOnly) {
			colorSelectionContainer.setVisibility(View.GONE);
		} else {
			colorSelectionContainer.setVisibility(View.VISIBLE);
			colorSelection.setSelectedColor(DialogUtils.resolveColor(userCalendar.color, ThemeColors.getAccentColor(appController.getActivity())));
		}
		
	}
	
	/**
	 * @return the chosen color, null if no color selected
	 */
	@Nullable
	public Integer getSelectedColor() {
		// Read straight from the colour view, so it returns null when no colour is chosen and also
		// when the choice is hidden for a read-only calendar.
		return colorSelection.getSelectedColor();
	}
	
	public long getEndMillis() {
		return endDatePicker.getTimeInMillis();
	}
	
	public String getName() {
		return editName.getText().toString();
	}
	
	public long getStartMillis() {
		return startDatePicker.getTimeInMillis();
	}
	
}
