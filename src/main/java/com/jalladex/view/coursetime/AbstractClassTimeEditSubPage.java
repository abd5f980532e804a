package com.jalladex.view.coursetime;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.edit.LocationSelector;
import com.jalladex.view.edit.SemesterInfoEditor;
import com.jalladex.view.edit.datetime.EndTimePicker;
import com.jalladex.view.edit.datetime.StartTimePicker;
import com.jalladex.view.edit.datetime.DateSelectorLinker;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.DaysOfWeekSelectionView;
import app.ui.utils.DialogUtils;
import app.ui.utils.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * A common subpage for displaying and allowing the editing of class times.
 * <p>
 * Depending on the context, the user may be viewing one or more class times corresponding typically to the same section name.
 * However, details might not exactly be the same for these class times.
 * <p>
 * Depending on the context, this page may be read-only, not allowing validation, and making all fields not editable.
 * The page may also contain an editable header allowing to provide semester information. This header is only displayed when no term is given.
 */
public abstract class AbstractClassTimeEditSubPage extends SubPage {
    
    /**
     * Class times store UserEvent day codes, while the selection view works with Gregorian day
     * codes. This adapter converts between the two.
     */
    private final static DaysOfWeekSelectionView.DayCodeConverter dayCodeConverter = new DaysOfWeekSelectionView.DayCodeConverter() {
        @Override
        public int convert(final int day_of_week) {
            return UserEvent.getDayCodeFromGregorianCode(day_of_week);
        }
    };
    
    /**
     * When null, the semester editor header is shown and the new class times are saved with term
     * id 0.
     */
    @Nullable
    private final Integer termId;
    private final int courseId;
    
    private final List<SchoolCourseTime> courseTimes;
    
    private DaysOfWeekSelectionView daysSelectionView;
    private StartTimePicker startTimePicker;
    private EndTimePicker endTimePicker;
    private LocationSelector locationSelector;
    
    private SemesterInfoEditor semesterInfoEditor; //null if a term id is given
    
    /**
     * @param termId      the term the class times belong to, or null to let the user enter semester information
     * @param courseId    the course the class times relate to
     * @param courseTimes the class times being edited, empty when creating a new class time. It may contain more than one element if we are looking at a common section name
     */
    AbstractClassTimeEditSubPage(final MainView mainview, @Nullable final Integer termId, final int courseId, final List<SchoolCourseTime> courseTimes) {
        super(mainview);
        
        this.termId = termId;
        this.courseId = courseId;
        this.courseTimes = courseTimes;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.class_time;
    }
    
    /**
     * @return The section name to be displayed, or null if none
     */
    @Nullable
    private String getSectionTitle() {
        // Only the first class time is consulted. A null or empty section name gives no title.
        if (this.courseTimes == null || this.courseTimes.isEmpty()) {
            return null;
        }
        
        final String section_name = this.courseTimes.get(0).section_name;
        if (section_name != null && !"".equals(section_name)) {
            return controller.getMainActivity().getString(R.string.section) + " " + section_name;
        }
        
        return null;
    }
    
    /**
     * @return true if the user is allowed to edit the class times displayed in this page
     */
    private boolean isEditable() {
        // A new class time (null or empty list) is always editable. Otherwise only the first class
        // time's added_user_id decides, and 0 makes the page read-only.
        return this.courseTimes == null || this.courseTimes.isEmpty() || this.courseTimes.get(0).added_user_id != 0;
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_select_class_time;
    }
    
    @Override
    public void initComponents(final View root) {
        // The semester editor exists only when no term is given. actionValidateButton relies on it
        // being null otherwise.
        if (this.termId == null) {
            this.semesterInfoEditor = new SemesterInfoEditor(controller, null, root.findViewById(R.id.component_semester_info_edition_container));
        }
        else {
            //don't display the semester info when a term is given
            root.findViewById(R.id.subpage_select_class_time_selection_ui_semester_view).setVisibility(View.GONE);
        }

        final View root_container = root.findViewById(R.id.subpage_select_class_time_root_container);
        final View date_time_container = root.findViewById(R.id.subpage_select_class_time_date_time_container);
        
        final String section_title = getSectionTitle();
        if (section_title != null) {
            setTitleComponentText(section_title);
        }
        
        this.daysSelectionView = date_time_container.findViewById(R.id.subpage_select_class_time_delete_class_time_days_selection_view);
        this.daysSelectionView.setDayCodeConverter(dayCodeConverter);
        
        // From here on courseTimes must be non-null. An empty list means a new class time is being
        // created, and the first element stands for all of them for time and location.
        final SchoolCourseTime class_time = this.courseTimes.isEmpty() ? null : this.courseTimes.get(0);

        final int start_hour;
        final int start_minute;
        final int end_hour;
        final int end_minute;
        final boolean is_no_time;
        
        if (class_time == null) {
            // A new class time defaults to 9:00 to 10:00.
            start_hour = 9;
            start_minute = 0;
            end_hour = 10;
            end_minute = 0;
            is_no_time = false;
        }
        else {
            //display all class times days of week
            final List<Integer> days_of_week = new ArrayList<>();
            // Days come from every class time, but times and location come from the first one
            // only.
            for (final SchoolCourseTime time : this.courseTimes) {
                days_of_week.add(time.day_of_week);
            }
            this.daysSelectionView.setSelectedDaysCodeList(days_of_week);
            
            // Times are seconds since midnight. For example, 34200 gives 34200 / 3600 = 9 hours
            // and (34200 / 60) % 60 = 30 minutes.
            start_hour = class_time.start_time / 3600;
            start_minute = (class_time.start_time / 60) % 60;
            end_hour = class_time.end_time / 3600;
            end_minute = (class_time.end_time / 60) % 60;
            //day code -1 marks a class time without time
            is_no_time = days_of_week.contains(-1);
        }
        
        // The pickers are built even for a class time without time, because actionValidateButton
        // always reads them.
        this.startTimePicker = new StartTimePicker(controller.getMainActivity(), start_hour, start_minute, date_time_container);
        this.endTimePicker = new EndTimePicker(controller.getMainActivity(), end_hour, end_minute, date_time_container);
        // Only the construction is needed; the link instance is not kept.
        new DateSelectorLinker(this.startTimePicker, this.endTimePicker);
        
        // Hiding the container only affects display. The pickers keep their values and are still
        // saved.
        if (is_no_time) {
            date_time_container.setVisibility(View.GONE);
        }
        else {
            date_time_container.setVisibility(View.VISIBLE);
        }
        
        // If the page was killed before initialization, no location selector is created.
        // locationSelector stays null, which kill() checks for.
        if (!killed) {
            final String location_title;
            final Double location_lat;
            final Double location_long;
            if (class_time == null) {
                location_title = null;
                location_lat = null;
                location_long = null;
            }
            else {
                location_title = class_time.location;
                location_lat = class_time.latitude;
                location_long = class_time.longitude;
            }
            this.locationSelector = new LocationSelector(this.mainView, this, root_container, R.id.subpage_select_class_time_select_location_view, location_title, location_lat, location_long);
        }
        
        // Deleting only applies to existing class times.
        if (this.courseTimes.isEmpty()) {
            //hide delete button when creating new class time for example
            root_container.findViewById(R.id.subpage_select_class_time_delete_class_time_button_container).setVisibility(View.GONE);
        }
        else {
            root_container.findViewById(R.id.subpage_select_class_time_delete_class_time_button).setOnClickListener(new ClickAction(AnalyticsAction.CLASS_TIME_DETAILS_DELETE) {
                @Override
                public void onClickImpl(final View button, @NonNull final ClickCallback clickCallback) {
                    // The click completes as soon as the dialog is shown, not when the deletion
                    // happens.
                    showDeleteConfirmation();
                    clickCallback.complete();
                }
            });
        }
        
        // On a read-only page the fields stay visible but cannot be changed.
        if (!isEditable()) {
            //hide validation button
            setValidateButtonVisible(false);
            
            //disable fields
            this.daysSelectionView.setEditable(false);
            date_time_container.findViewById(R.id.component_date_selector_start_time_button).setEnabled(false);
            date_time_container.findViewById(R.id.component_date_selector_end_time_button).setEnabled(false);
            
            //removing the unselect and add button of the location selector
            root_container.findViewById(R.id.component_selected_map_location_select_button).setVisibility(View.GONE);
            // This button is removed from its parent rather than hidden.
            final View select_button = root_container.findViewById(R.id.component_selected_map_location_select_button2);
            ((ViewGroup) select_button.getParent()).removeView(select_button);
            root_container.findViewById(R.id.component_selected_map_location_unselect_button).setVisibility(View.GONE);
        }
    }
    
    private void showDeleteConfirmation() {
        final DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(controller.getMainActivity());
        builder.setMessage(R.string.delete_question);
        builder.setNegativeButtonText(R.string.cancel);
        builder.setPositiveButtonText(R.string.yes);
        // Deletion is a save with no calendar, an empty new list and the current class times as
        // the previous list.
        builder.setPositiveButtonAction(new Runnable() {
            @Override
            public void run() {
                //delete class time
                saveClassTimes(null, new ArrayList<SchoolCourseTime>(), courseTimes);
                closeSubPage();
            }
        });
        DialogUtils.showDialog(builder);
    }
    
    @Override
    protected void actionValidateButton(@NonNull final ClickCallback clickCallback) {
        if (!isEditable()) {
            return;
        }
        
        final UserCalendar semester_info;
        if (this.semesterInfoEditor == null) {
            //no semester info to save when a term is given
            semester_info = null;
        }
        else {
            // A semester name is required whenever the semester editor is shown.
            if (StringUtils.isNullOrEmpty(this.semesterInfoEditor.getName())) {
                final DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(controller.getMainActivity());
                builder.setMessage(R.string.term_name_cannot_be_empty);
                DialogUtils.showDialog(builder);
                return;
            }
            
            final Integer semester_color = this.semesterInfoEditor.getSelectedColor();
            final int color;
            if (semester_color == null) {
                //no color selected: use the default one
                color = ThemeColors.getDefaultColor(controller.getMainActivity());
            }
            else {
                color = semester_color;
            }
            
            //create new sem_info object
            semester_info = new UserCalendar(0, 1, this.semesterInfoEditor.getStartMillis() / 1000, this.semesterInfoEditor.getEndMillis() / 1000, this.semesterInfoEditor.getName(), "", DialogUtils.toHexColorString(color));
        }
        
        final ArrayList<SchoolCourseTime> new_course_times = new ArrayList<>();
        
        //create course times with time/days/location fields specified
        final int start_time = this.startTimePicker.getHourOfDay() * 3600 + this.startTimePicker.getMinute() * 60;
        final int end_time = this.endTimePicker.getHourOfDay() * 3600 + this.endTimePicker.getMinute() * 60;
        final String location = this.locationSelector.getLocationName();
        final Double latitude = this.locationSelector.getLatitude();
        final Double longitude = this.locationSelector.getLongitude();
        
        // One class time is created per selected day, all sharing the same times and location. A
        // null coordinate is stored as 0.
        for (final Integer day : this.daysSelectionView.getSelectedDaysCodeList()) {
            new_course_times.add(
                    new SchoolCourseTime(0,
                            this.termId == null ? 0 : this.termId,
                            this.courseId,
                            1,
                            -1,
                            -1,
                            start_time,
                            end_time,
                            day,
                            location,
                            latitude == null ? 0 : latitude,
                            longitude == null ? 0 : longitude));
        }
        
        // Saving with no days would delete every previous class time, so at least one day is
        // required.
        if (new_course_times.isEmpty()) {
            final DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(controller.getMainActivity());
            builder.setMessage(R.string.you_must_select_at_least_one_day);
            DialogUtils.showDialog(builder);
            return;
        }
        
        // The click callback is completed only on this path, after a successful save.
        saveClassTimes(semester_info, new_course_times, this.courseTimes);
        
        closeSubPage();
        clickCallback.complete();
    }
    
    /**
     * Subclasses should implement this method to save the class times following an "ok" on this subpage
     *
     * @param calendar       optional period information describing that period to which the <code>course_times</code> correspond
     * @param new_courseTime new list of course times resulting from this edition (may be empty)
     * @param prev_courseTime previous list of course times edited
     */
    protected abstract void saveClassTimes(UserCalendar calendar, final List<SchoolCourseTime> new_courseTime, final List<SchoolCourseTime> prev_courseTime);
    
    /**
     * Releases the location selector, which may be null if the page was killed before it was
     * created.
     */
    @Override
    public synchronized void kill() {
        super.kill();
        if (this.locationSelector != null) {
            this.locationSelector.release();
        }
    }
    
    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.ADD_CLASS_TIME;
    }
}
