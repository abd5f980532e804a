/*
 * Creates a new semester calendar or edits an existing one, depending on whether a calendar was
 * passed in. The form fields live in a SemesterInfoEditor built in initComponents. Validating
 * reads those fields, submits a create or update request to the calendar sync manager, and closes
 * the page. Existing calendars get a delete button with a confirmation dialog, while read-only
 * calendars get neither a delete nor a validate button.
 */
package com.jalladex.view.semester.edit;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.data.calendars.CalendarSyncManager;
import com.jalladex.controller.service.data.calendars.api.requests.CalendarRequest;
import com.jalladex.controller.service.data.calendars.api.requests.CreateCalendarRequest;
import com.jalladex.controller.service.data.calendars.api.requests.UpdateCalendarRequest;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.edit.SemesterInfoEditor;
import com.jalladex.view.page.SubPage;
import app.ui.utils.DialogUtils;
import app.ui.utils.DialogUtils.AlertDialogBuilder;
import app.ui.utils.theme.ThemeColors;

public class SemesterEditPage extends SubPage {
	
	@Nullable
	private final UserCalendar calendar; //may be null if creating a new calendar rather than editing an existing one
	
	/**
	 * Created in initComponents; both viewAdded and actionValidateButton read it.
	 */
	private SemesterInfoEditor semesterForm;
	


	public SemesterEditPage(MainView mainView, @Nullable UserCalendar calendar) {
		super(mainView);
		this.calendar = calendar;
	}
	

	@Override
	public int getLayoutID() {
		return R.layout.subpage_new_or_edit_semester;
	}

	@Override
	protected int getTitleStringResId() {
		if (calendar == null) {
			return R.string.new_term;
		}
		else {
			return R.string.edit_term;
		}
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		if (calendar == null) {
			return AnalyticsContext.ADD_SEMESTER;
		}
		return AnalyticsContext.SEMESTER_DETAILS;
	}

	@Override
	public void initComponents(View view) {
		semesterForm = new SemesterInfoEditor(controller, calendar, view);
		
		View deleteButton = view.findViewById(R.id.subpage_edit_semester_semester_delete_button);
		if (calendar == null) {
			deleteButton.setVisibility(View.GONE);
		} else if (UserCalendar.isReadOnlyCalendar(calendar)) {
			deleteButton.setVisibility(View.GONE);
			setValidateButtonVisible(false);
		} else {
			deleteButton.setOnClickListener(new ClickAction(AnalyticsAction.SEMESTER_DELETE_BUTTON){

				@Override
				public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
					confirmDelete();
					clickCallback.complete();
				}
			});
		}
	}
	
	
	private void confirmDelete() {
		// When creating a calendar there is nothing to delete.
		if(calendar == null) return;
		
		Runnable onConfirm = new Runnable() {
			@Override
			public void run() {
				// Runs only when the user confirms; the page closes right after the delete is
				// handed to the sync manager.
				controller.getScheduleManager().getCalendarSync().deleteCalendar(calendar.id);
				closeSubPage();
			}
		};
			
		AlertDialogBuilder builder = new AlertDialogBuilder(controller.getActivity());
		builder.setMessage(R.string.remove_term_question);
		builder.setPositiveText(R.string.yes);
		builder.setNegativeText(R.string.no);
		builder.setOnPositive(onConfirm);
		DialogUtils.show(builder);
	}

	@Override
	protected void actionValidateButton(@NonNull ClickCallback clickCallback) {
		// An empty name shows a warning and returns early, which leaves the page open so a name
		// can be entered.
		if (StringUtils.isEmpty(semesterForm.getName())) {
			AlertDialogBuilder builder = new AlertDialogBuilder(controller.getActivity());
			builder.setMessage(R.string.term_name_cannot_be_empty);
			DialogUtils.show(builder);
			return;
		}
		
		Integer selectedColor = semesterForm.getSelectedColor();
		if (calendar == null) {
			//we are creating a new calendar
			CalendarSyncManager calendarSync = controller.getScheduleManager().getCalendarSync();
			// The selected color goes into the create request as it is, even when null. The
			// chained result is held as CalendarRequest, so it is cast back to the concrete type
			// for submitRequest.
			CalendarRequest<CreateCalendarRequest> request = new CreateCalendarRequest(1, (semesterForm.getName()))
					.setColor(selectedColor).setStartMillis(semesterForm.getStartMillis()).setEndMillis(semesterForm.getEndMillis());
			calendarSync.submitRequest((CreateCalendarRequest) request);
		}
		else {
			int selectedColor_int;
			// Unlike creation, an update always carries a concrete color.
			if (selectedColor == null) {
				//no color selected: fall back to the default semester color
				selectedColor_int = ThemeColors.getDefaultSemesterColor(controller.getActivity());
			}
			else {
				selectedColor_int = selectedColor;
			}
			
			CalendarSyncManager calendarSync = controller.getScheduleManager().getCalendarSync();
			CalendarRequest<UpdateCalendarRequest> request = new UpdateCalendarRequest(calendar.id)
					.setColor(selectedColor_int).setName(semesterForm.getName()).setStartMillis(semesterForm.getStartMillis()).setEndMillis(semesterForm.getEndMillis());
			calendarSync.submitRequest((UpdateCalendarRequest) request);
		}
		
		// In either branch the page closes right after the request is submitted.
		closeSubPage();
		clickCallback.complete();
	}
	

	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Opens the name edit dialog straight away whenever the form's name field is enabled.
		// semesterForm is set in initComponents, which must have run before this.
		if (semesterForm.editName.isEnabled()) {
			DialogUtils.showNameEditDialog(controller.getActivity(), semesterForm.editName);
		}
	}
	
}
