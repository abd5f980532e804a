/*
 * Runs the Android sub-page that creates, views, edits and deletes a calendar user event, with its
 * times, all-day flag, weekly recurrence, reminder, location and school course. initComponents
 * builds the widgets and default times. Then loadEventAndPopulate fetches the event and its
 * calendar asynchronously and hops to the UI thread, where updateTitleAndHint resolves a course id
 * and populateFields fills the form. updateViewState picks what is shown or editable from the
 * event type, the owner and the calendar kind. actionValidateButton checks the form and sends a
 * create or update request, while deletion goes through a confirmation dialog. Callbacks share the
 * mutable event, calendar and course fields, and isKilled stops late ones.
 */
package com.jalladex.view.semester.edit;

import android.content.res.Resources;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.CheckedChangeAction;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.spinner.ReminderSpinner;
import com.jalladex.androidutils.view.drawables.ButtonBackground;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.data.calendar.model.CalendarDate;
import com.jalladex.controller.service.data.calendar.model.RepeatSettings;
import com.jalladex.controller.service.data.calendarsync.requests.userevent.CreateEventRequest;
import com.jalladex.controller.service.data.calendarsync.requests.userevent.UpdateEventRequest;
import com.jalladex.controller.service.NotificationHandler.ViewedNotification;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.utils.NonNullResultCallback;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.edit.LocationSelector;
import com.jalladex.view.edit.datetime.DateSelectorLinker;
import com.jalladex.view.edit.datetime.EndTimePicker;
import com.jalladex.view.edit.datetime.StartTimePicker;
import com.jalladex.view.page.SubPage;

import app.ui.utils.DialogUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class UserEventEditSubPage extends SubPage {

    /**
     * Id of the event being edited. Null means a new event is being created, which drives the
     * defaults, titles, keyboard and analytics context.
     */
    @Nullable
    private final Integer eventId;
    /**
     * Loaded event. It stays null for a new event and until the asynchronous fetch started by
     * loadEventAndPopulate returns, and populateFields sets it.
     */
    @Nullable
    private UserEvent event;
    /**
     * Calendar holding the event, filled by loadEventCalendar. It is null for new events or when
     * the lookup returns nothing, and then the page is not treated as an integration calendar.
     */
    @Nullable
    private UserCalendar calendar;
    /**
     * Requested start in epoch milliseconds. When null, initComponents starts one hour past the
     * current hour on the schedule manager's current date.
     */
    private final Long startTimeMillis;
    /**
     * Numeric type code that picks the layout, labels, validation and analytics context.
     * populateFields replaces it with the loaded event's type.
     */
    private int eventType;
    private OnOffOptionView allDayToggle;
    /**
     * Attached to the all-day toggle only when updateViewState shows the all-day row.
     */
    private CheckedChangeAction allDayToggleListener = null;
    private EditText titleEditText;
    private View descriptionContainer;
    private ClickAction descriptionClickListener;
    private TextView descriptionText;
    private TextView recurringText;
    private View allDayContainer;
    private Button associateCourseButton;
    private ReminderSpinner reminderSpinner;
    private View reminderContainer;
    private View recurringContainer;
    private View associatedCourseContainer;
    private View locationContainer;
    private View deleteButton;
    private LocationSelector locationSelector;
    private StartTimePicker startDateSelector;
    private EndTimePicker endTimeSelector;
    private View endTimeContainer;
    private Button endDayButton;
    private DateSelectorLinker dateSelectorLinker;
    /**
     * Weekly repetition chosen on RecurringTimePage or read from the event; null means a one-off
     * event. Change it only through setRecurringInfo, which also moves the end time and rewrites
     * the summary text.
     */
    private RepeatSettings recurringInfo = null;
    /**
     * True while populateFields sets widgets from a loaded event, so the all-day listener does not
     * complete its click callback for a change the user did not make.
     */
    private boolean isLoadingEvent = false;
    /**
     * Set by kill. populateWithCourse and actionValidateButton check it, so late asynchronous
     * results and taps after teardown do nothing.
     */
    private boolean isKilled = false;
    /**
     * When true, the reminder row, validate button and delete button are hidden and the
     * description dialog is blocked. All the public constructors pass false.
     */
    private final boolean readOnly;
    /**
     * Course id passed in at creation. When it is set, the course button is disabled, so the
     * preset course cannot be changed.
     */
    @Nullable
    private final Integer initialCourseId;
    /**
     * Currently chosen course id, where 0 means none. updateTitleAndHint recomputes it and
     * SelectClassPage results change it.
     */
    @Nullable
    private Integer selectedCourseId;

    /**
     * Opens an existing event by id. The event and its calendar are fetched later, in
     * loadEventAndPopulate.
     */
    public UserEventEditSubPage(MainView mainView, int eventId, int eventTypeId
    ) {
        this(mainView, eventId, null, null, eventTypeId, null, false);
    }

    /**
     * Starts a new event of type 0 at the given time, with no preset course.
     */
    public UserEventEditSubPage(MainView mainView, Long startTimeMillis) {
        this(mainView, null, null, startTimeMillis, 0, null, false);
    }

    /**
     * Starts a new event of the given type at the given time, optionally tied to a course that
     * then cannot be changed.
     */
    public UserEventEditSubPage(MainView mainView, Long startTimeMillis,
                                int eventTypeId, Integer courseId) {
        this(mainView, null, null, startTimeMillis, eventTypeId, courseId, false);
    }

    /**
     * For all-day events, moves the time to one second after StringUtils.getStartOfDay of that
     * time, so start and end sit at a fixed point in their days. Other times pass through
     * unchanged.
     */
    private static long adjustTimeForAlert(long millisTime, boolean isAllDayEvent) {
        return isAllDayEvent ? StringUtils.getStartOfDay(millisTime) + 1000 : millisTime;
    }

    /**
     * Builds a default start time. A given date yields 08:00 on that date (hour 7 plus one). A
     * null date yields today at the next whole hour, so 14:37 gives 15:00. GregorianCalendar is
     * lenient by default, so a current hour of 23 rolls over to 00:00 on the next day.
     */
    public static long getDayStartMillis(CalendarDate date) {
        int year = 0, month = 0, day = 0, hourOfDay = 0;

        if (date == null) {
            GregorianCalendar gmt = new GregorianCalendar();
            year = gmt.get(Calendar.YEAR);
            month = gmt.get(Calendar.MONTH);
            day = gmt.get(Calendar.DAY_OF_MONTH);

            hourOfDay = gmt.get(Calendar.HOUR_OF_DAY);
        } else {
            year = date.year;
            month = date.month;
            day = date.day;
            hourOfDay = 7;
        }

        GregorianCalendar startCal = new GregorianCalendar(
                year, month, day);
        startCal.set(Calendar.HOUR_OF_DAY, hourOfDay + 1);
        return startCal.getTimeInMillis();
    }

    /**
     * Event fields hold epoch seconds, so the timestamp is scaled to milliseconds before it is
     * placed in a default-zone calendar.
     */
    private GregorianCalendar toCalendar(long timestamp) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timestamp * 1000);
        return cal;
    }

    /**
     * Every public constructor delegates here. selectedCourseId starts as initialCourseId, or 0
     * when none is given, so later checks can treat 0 as no course.
     */
    private UserEventEditSubPage(MainView mainView,
                                 @Nullable Integer eventId,
                                 @Nullable UserEvent event,
                                 Long startTimeMillis,
                                 int eventTypeId,
                                 @Nullable Integer initialCourseId,
                                 boolean readOnly) {
        super(mainView);
        this.eventId = eventId;
        this.event = event;
        this.startTimeMillis = startTimeMillis;
        this.eventType = eventTypeId;
        this.initialCourseId = initialCourseId;
        this.selectedCourseId = initialCourseId != null ? initialCourseId : 0;
        this.readOnly = readOnly;
    }

    /**
     * Order matters here. Every widget and listener must exist before loadEventAndPopulate,
     * because its callbacks and updateViewState touch them.
     */
    @Override
    public void initComponents(View subPageView) {
        titleEditText = subPageView.findViewById(R.id.subpage_user_event_title_edittext);
        descriptionText = subPageView.findViewById(R.id.subpage_user_event_description_edittext);
        descriptionContainer = subPageView.findViewById(R.id.subpage_user_event_description_container);
        // Opens a text dialog seeded with the current description and writes back only a non-null
        // result. A read-only page just completes the click.
        descriptionClickListener = new ClickAction(AnalyticsAction.USER_EVENT_DESCRIPTION_CLICK) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback callback) {
                if (readOnly) {
                    callback.complete();
                    return;
                }
                final DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(controller.getMainActivity());
                builder.setPositiveButtonText(R.string.ok);
                builder.setNegativeButtonText(R.string.cancel);
                builder.setTitle(R.string.edit_description);
                builder.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                builder.setInputHint(R.string.add_notes);
                builder.setInputText(descriptionText.getText().toString());
                builder.setInputResultCallback(new ResultCallback<String>() {
                    @Override
                    public void result(@Nullable String resultMessage) {
                        if (resultMessage != null) {
                            descriptionText.setText(resultMessage);
                        }
                    }
                });
                DialogUtils.showDialog(builder);
                callback.complete();
            }
        };

        allDayContainer = subPageView.findViewById(R.id.subpage_user_event_all_day_container);
        allDayToggle = subPageView.findViewById(R.id.subpage_user_event_all_day_onoffoptionview);
        View setRecurringButtonContainer = subPageView.findViewById(R.id.subpage_user_event_set_recuring_button_container);
        recurringText = subPageView.findViewById(R.id.subpage_user_event_set_recuring_button);
        recurringContainer = subPageView.findViewById(R.id.subpage_user_event_recurring_container);
        reminderContainer = subPageView.findViewById(R.id.subpage_user_event_reminder_container);
        associatedCourseContainer = subPageView.findViewById(R.id.subpage_user_event_associated_school_course_container);
        associateCourseButton = subPageView.findViewById(R.id.new_todo_associate_school_course_button);
        associateCourseButton.setText(R.string.associate_school_course);
        associateCourseButton.setOnClickListener(new ClickAction(AnalyticsAction.ASSOCIATE_SCHOOL_COURSE_BUTTON) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback callback) {
                // Opens SelectClassPage. A null selection resets the course to 0 and restores the
                // default label; otherwise the course id and code are stored.
                openPage(new SelectClassPage(mainView) {
                    @Override
                    protected void onCourseSelected(SchoolCourse selectedCourse) {
                        if (selectedCourse == null) {
                            selectedCourseId = 0;
                            associateCourseButton.setText(R.string.associate_school_course);
                        } else {
                            selectedCourseId = selectedCourse.id;
                            associateCourseButton.setText(selectedCourse.course_code);
                        }
                    }
                });
                callback.complete();
            }
        });
        reminderSpinner = new ReminderSpinner(controller.getMainActivity(), subPageView, R.id.subpage_user_event_reminder_spinner_container,
                R.id.subpage_user_event_reminder_spinner, R.array.eventReminderTimeStrings, R.array.eventReminderTimeValues, AnalyticsAction.REMINDER_VALUE_SELECTED);
        // The default reminder applies only to new events, because existing ones get their stored
        // reminder in populateFields. Types treated as to-dos and type 12 default to one day
        // before; all others default to one hour.
        if (eventId == null) {
            if (UserEvent.UserEventType.isTodo(eventType) || eventType == 12) {
                // one day in milliseconds
                reminderSpinner.selectIndexForValue(86400000);
            } else {
                // one hour in milliseconds
                reminderSpinner.selectIndexForValue(3600000);
            }
        }
        locationContainer = subPageView.findViewById(R.id.subpage_user_event_select_location_container);
        locationSelector = new LocationSelector(mainView, this, subPageView, R.id.subpage_user_event_select_location_view, null, null, null);
        // Hides the keyboard and opens RecurringTimePage from the current start time and any
        // existing repetition. The chosen repetition goes through setRecurringInfo.
        setRecurringButtonContainer.setOnClickListener(new ClickAction(AnalyticsAction.RECURRING_OPTIONS_BUTTON) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback callback) {
                DialogUtils.hideKeyboard(controller.getMainActivity(), subPageView);
                openPage(new RecurringTimePage(mainView, startDateSelector.getTimeInMillis(), recurringInfo) {
                    @Override
                    protected void onRecurrenceSelected(RepeatSettings repeatSettings) {
                        setRecurringInfo(repeatSettings);
                    }
                });
                callback.complete();
            }
        });
        deleteButton = subPageView.findViewById(R.id.subpage_user_event_delete_button);
        // Shown by updateViewState once the event and its calendar are known.
        deleteButton.setOnClickListener(new ClickAction(AnalyticsAction.DELETE_USER_EVENT_BUTTON) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback callback) {
                // Reads the event and calendar fields at tap time, so a tap before loading
                // finishes finds event null and does nothing.
                deleteIfAllowed(mainView, UserEventEditSubPage.this, eventId, event, calendar);
                callback.complete();
            }
        });
        GregorianCalendar startTime, endTime;
        // Default range when no start time is given, which also covers pages opened by id before
        // populateFields overwrites the pickers. At 14:20 the start is 15:00 and the end 16:00 on
        // the current date. The HOUR field is set on a calendar at midnight, so values above 11
        // reach the intended hour through lenient overflow, and at 23:xx the range moves to
        // 00:00–01:00 on the next day.
        if (startTimeMillis == null) {
            int startTimeLong = new GregorianCalendar().get(Calendar.HOUR_OF_DAY) + 1;
            int endTimeLong = new GregorianCalendar().get(Calendar.HOUR_OF_DAY) + 2;
            CalendarDate cd = controller.getDataSyncState().getScheduleManager().getCurrentDate();
            startTime = new GregorianCalendar(cd.year, cd.month, cd.day);
            startTime.set(GregorianCalendar.HOUR, startTimeLong);
            endTime = new GregorianCalendar(cd.year, cd.month, cd.day);
            endTime.set(GregorianCalendar.HOUR, endTimeLong);
        } else {
            startTime = new GregorianCalendar();
            startTime.setTimeInMillis(startTimeMillis);
            endTime = new GregorianCalendar(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH));
            endTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY) + 1);
            endTime.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
        }

        startDateSelector = new StartTimePicker(controller.getMainActivity(), startTime, subPageView);
        endDayButton = subPageView.findViewById(R.id.component_date_selector_end_day_button);
        endTimeSelector = new EndTimePicker(controller.getMainActivity(), endTime, subPageView);
        // DateSelectorLinker ties the two pickers together, and its callback reacts to their
        // changes.
        dateSelectorLinker = new DateSelectorLinker(startDateSelector, endTimeSelector);
        dateSelectorLinker.setCallback(new DateSelectorLinker.Callback() {
            @Override
            public void onTimeChanged() {

            }

            @Override
            public void onDateChanged() {
                // A date change reapplies the repetition, so setRecurringInfo can drop it when the
                // start passes the last day and can refresh the summary dates.
                if (recurringInfo != null) {
                    setRecurringInfo(recurringInfo);
                }
            }
        });
        endTimeContainer = subPageView.findViewById(R.id.subpage_user_event_end_time_container);
        // When all-day is checked, the time parts of both pickers are hidden and time linking is
        // turned off.
        allDayToggleListener = new CheckedChangeAction(AnalyticsAction.USER_EVENT_ALL_DAY_TOGGLE) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback callback) {
                startDateSelector.setTimeVisible(!isChecked);
                endTimeSelector.setTimeVisible(!isChecked);
                dateSelectorLinker.setTimeEnabled(!isChecked);
                if (!isLoadingEvent) {
                    callback.complete();
                }
            }
        };
        // Population starts here and may finish asynchronously. updateViewState runs now with
        // whatever event and calendar are known, and runs again from populateFields.
        loadEventAndPopulate();
        updateViewState();
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_user_event_edit;
    }

    /**
     * Appends the event id so each event gets its own page id. All new events share the suffix
     * "null" that string concatenation produces.
     */
    @Override
    public String getPageUniqueID() {
        return super.getPageUniqueID() + eventId;
    }

    /**
     * Placeholder title, replaced by updateTitleAndHint once loading completes.
     */
    @Override
    protected int getTitleStringResId() {
        return R.string.loading;
    }

    /**
     * Shows the keyboard on the title field only for a brand-new event.
     */
    @Override
    public void viewAdded() {
        super.viewAdded();
        if (event == null && eventId == null) {
            DialogUtils.showKeyboard(controller.getMainActivity(), titleEditText);
        }
    }

    /**
     * Applies a repetition and updates the end picker, the end-day button and the summary text.
     * recurringInfoChanged is true only when switching between repeating and not repeating, so
     * replacing one repetition with another leaves the end time alone.
     */
    private void setRecurringInfo(@Nullable RepeatSettings recurringInfo) {
        boolean recurringInfoChanged = (this.recurringInfo == null && recurringInfo != null) ||
                (this.recurringInfo != null && recurringInfo == null);
        this.recurringInfo = recurringInfo;
        Resources res = mainView.getAppController().getMainActivity().getResources();
        if (this.recurringInfo == null) {
            recurringText.setText(res.getText(R.string.set_recurring));
            endDayButton.setVisibility(View.VISIBLE);
            // Leaving repetition resets the end to the start's day, one hour after the start, so a
            // 10:15 start gives an 11:15 end.
            if (recurringInfoChanged) {
                int endHour = startDateSelector.getHourOfDay();
                int endMinute = startDateSelector.getMinute();
                GregorianCalendar endTime = new GregorianCalendar();
                endTime.setTimeInMillis(startDateSelector.getTimeInMillis());
                endTime.set(Calendar.DAY_OF_MONTH, startDateSelector.getDayOfMonth());
                endTime.set(Calendar.HOUR_OF_DAY, endHour + 1);
                endTime.set(Calendar.MINUTE, endMinute);
                endTimeSelector.setTime(endTime);
            }
        } else {
            // A start after the repetition's last day cancels the repetition. A message is shown,
            // and the recursive call with null counts as a change, so it also resets the end time.
            if (startDateSelector.getTimeInMillis() > this.recurringInfo.lastDayMillis) {
                DialogUtils.AlertDialogBuilder dialog = new DialogUtils.AlertDialogBuilder(controller.getMainActivity());
                dialog.setMessage(R.string.date_change_removed_repetition);
                DialogUtils.showDialog(dialog);

                setRecurringInfo(null);
            } else {
                // The end-day button is hidden while repeating, because actionValidateButton takes
                // the end date from lastDayMillis.
                endDayButton.setVisibility(View.INVISIBLE);

                // Entering repetition keeps the end picker's hour and minute. It sets the day of
                // month to the end picker's day plus one, applied on top of the start's month and
                // year.
                if (recurringInfoChanged) {
                    int endHour = endTimeSelector.getHourOfDay();
                    int endMinute = endTimeSelector.getMinute();
                    GregorianCalendar endTime = new GregorianCalendar();
                    endTime.setTimeInMillis(startDateSelector.getTimeInMillis());
                    endTime.set(Calendar.DAY_OF_MONTH, endTimeSelector.getDayOfMonth() + 1);
                    endTime.set(Calendar.HOUR_OF_DAY, endHour);
                    endTime.set(Calendar.MINUTE, endMinute);
                    endTimeSelector.setTime(endTime);
                }

                // The summary's first line is the start date to the last repetition date. The
                // second line is the repeat label followed by the chosen days.
                String days = recurringInfo == null ? "" : RETimeFormatter.getDaysListToString(res, recurringInfo.days);
                String timeRange = RETimeFormatter.dateToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromMillis(startDateSelector.getTimeInMillis())) + " - " +
                        (recurringInfo != null ? RETimeFormatter.dateToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromMillis(this.recurringInfo.lastDayMillis)) : "");
                String text = res.getText(R.string.repeats_every) + " " + days;
                recurringText.setText(timeRange + "\n" + text);
            }
        }
    }

    /**
     * Fetches the event's calendar before populating, so updateViewState and the delete checks can
     * see whether it is an integration calendar. A null event skips the request.
     */
    private void loadEventCalendar(@Nullable UserEvent event) {
        if (event == null) {
            populateOnUiThread(null);
        } else {
            // The calendar field is written before population is posted, so the updateViewState
            // call made during population sees it.
            controller.getDataSyncState().getScheduleManager().requestUserCalendar(event.calendar_id, new ResultCallback<UserCalendar>() {
                @Override
                public void result(@Nullable UserCalendar result) {
                    calendar = result;
                    populateOnUiThread(event);
                }
            });
        }
    }

    /**
     * Fills every widget from a loaded event. The course button text is set even for a new event,
     * which then returns early and keeps the defaults from initComponents. Start and end arrive as
     * epoch seconds, and the reminder arrives in milliseconds.
     */
    private void populateFields(UserEvent event, long timeBeforeEvent, String courseText) {
        //Populate school_course title
        associateCourseButton.setText(courseText);
        if (event == null) {
            return;
        }
        // Set before setChecked, because the first updateViewState call may already have attached
        // the all-day listener.
        isLoadingEvent = true;
        this.event = event;
        eventType = event.type;
        allDayToggle.setChecked(event.is_all_day);
        startDateSelector.setTime(toCalendar(event.start));
        endTimeSelector.setTime(toCalendar(event.end));
        titleEditText.setText(event.title);

        descriptionText.setText(StringUtils.isNullOrEmpty(event.description) ? "" : event.description);

        reminderSpinner.selectIndexForValue((int) timeBeforeEvent);
        locationSelector.setLocation(event.location, event.latitude, event.longitude);
        // Applied after the start and end are set, because setRecurringInfo compares the start
        // against the last repetition day.
        setRecurringInfo(buildRecurringInfo(event));
        // Runs again now that the event, its type and its calendar are known.
        updateViewState();
        setWaitViewVisible(false);
        isLoadingEvent = false;
    }

    /**
     * Entry point once the course label is known; after kill it does nothing.
     */
    void populateWithCourse(UserEvent selectedEvent, String courseText) {
        if (isKilled) {
            return;
        }
        // alert_time is in seconds, so 3600 becomes 3,600,000 ms, the same value as the one-hour
        // default. A null event passes -1.
        long timeBeforeEvent = selectedEvent == null ? -1 : selectedEvent.alert_time * 1000L; //multiply by 1000 to convert seconds to millis seconds
        populateFields(selectedEvent, timeBeforeEvent, courseText);
    }

    /**
     * Asks for confirmation and deletes only after the positive answer. A null event shows no
     * dialog.
     */
    private static void showDeleteConfirmation(@NonNull final MainView mainView, @NonNull final SubPage subPage, @Nullable final UserEvent event) {
        if (event == null) {
            return;
        }
        final Runnable deleteRunnable = new Runnable() {
            @Override
            public void run() {
                subPage.setWaitViewVisible(true);
                // The wait view stays up until the request answers, and the page closes only when
                // the delete succeeded.
                mainView.getAppController().getRequestController().deleteUserEvent(event.id, new NonNullResultCallback<Boolean>() {
                    @Override
                    public void result(@NonNull Boolean wasSuccessful) {
                        subPage.setWaitViewVisible(false);
                        if (wasSuccessful) {
                            subPage.closeSubPage();
                        }
                    }
                });
            }
        };

        DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(mainView.getAppController().getMainActivity());
        builder.setMessage(R.string.delete_question);
        builder.setPositiveButtonText(R.string.delete);
        builder.setNegativeButtonText(R.string.no);
        builder.setPositiveAction(deleteRunnable);

        DialogUtils.showDialog(builder);
    }

    /**
     * Checks the same conditions as canDeleteEvent before asking for confirmation. An unsaved
     * event, an event without an owning user, or one in an integration calendar is left alone
     * without any message. Keep these two methods in step, because updateViewState uses
     * canDeleteEvent to show the button.
     */
    static void deleteIfAllowed(@NonNull MainView mainView, @NonNull SubPage subPage, @Nullable Integer eventId, @Nullable UserEvent event, @Nullable UserCalendar calendar) {
        if (eventId == null || event == null) {
            return;
        }

        if (event.user_id == 0 && event.calendar_id == 0) {
            return;
        }

        if (event.user_id == 0) {
            //non-editable event
            return;
        }

        if (calendar != null && UserCalendar.isIntegrationCalendar(calendar.type)) {
            //can't delete integration event
            return;
        }

        showDeleteConfirmation(mainView, subPage, event);
    }

    /**
     * Decides whether the delete button may be shown. A null calendar does not count as an
     * integration calendar, so this check alone does not block deletion while the calendar is
     * unknown.
     */
    static boolean canDeleteEvent(@Nullable Integer eventId, @Nullable UserEvent event, @Nullable UserCalendar calendar) {
        if (eventId == null || event == null) {
            return false;
        }

        if (event.user_id == 0 && event.calendar_id == 0) {
            return false;
        }

        if (event.user_id == 0) {
            //non-editable event
            return false;
        }

        if (calendar != null && UserCalendar.isIntegrationCalendar(calendar.type)) {
            //can't delete integration event
            return false;
        }

        return true;
    }

    /**
     * Handles three cases. A new event hides the wait view and populates with null; an id without
     * an event fetches the event first; an event that is already present skips the fetch. Both of
     * the later paths go through loadEventCalendar.
     */
    private void loadEventAndPopulate() {
        if (eventId == null) {
            setWaitViewVisible(false);
        } else if (event == null) {
            controller.getDataSyncState().getScheduleManager().requestUserEvent(eventId, new ResultCallback<UserEvent>() {
                @Override
                public void result(@Nullable UserEvent result) {
                    loadEventCalendar(result);
                }
            });
            return;
        }

        loadEventCalendar(event);
    }

    /**
     * Request callbacks may arrive off the main thread, so the widget work in updateTitleAndHint
     * is posted to it.
     */
    private void populateOnUiThread(@Nullable UserEvent event) {
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTitleAndHint(event);
            }
        });
    }

    /**
     * Derives visibility and editability from the event's owner, its type and whether the calendar
     * is an integration calendar, then applies them. Under an integration calendar every branch
     * leaves all fields non-editable, disables the reminder spinner and hides the validate button.
     * The reminder row stays visible unless the page is read-only.
     */
    private void updateViewState() {
        boolean isIntegrationCalendar = calendar != null && UserCalendar.isIntegrationCalendar(calendar.type);
        boolean showReminderContainer = !readOnly;
        boolean enableReminderSpinner = !isIntegrationCalendar;
        // Starts true only when the event has coordinates or a non-blank location name. Several
        // branches below override it.
        boolean showLocationContainer = event != null && (event.latitude != 0 || event.longitude != 0 || !StringUtils.isNullOrBlank(event.location));
        boolean isDescriptionEmpty = StringUtils.isNullOrEmpty(descriptionText.getText().toString());
        boolean showValidateButton = !readOnly && !isIntegrationCalendar;
        boolean showAssociatedCourseContainer = false, showRecurringContainer = false, showDescriptionContainer = false;
        boolean showEndTimeContainer = false, showAllDayContainer = false;
        boolean enableTitle = false, enableDateSelector = false, enableAssociateCourseButton = false, enableLocation = false, enableAllDay = false, enableDescription = false;

        // Branches are tested in order, so an ownerless event takes this branch whatever its type.
        // Only the reminder can be changed in that branch.
        if (event != null && event.user_id == 0) {
            // events without an owning user only allow changing the reminder
            showAllDayContainer = !UserEvent.UserEventType.isTodo(eventType) && event.is_all_day;
            showEndTimeContainer = !UserEvent.UserEventType.isTodo(eventType);
            showDescriptionContainer = !isDescriptionEmpty;
        } else if (eventType == 12) {
            enableTitle = !isIntegrationCalendar;
            // An exam can pick a course only when none was preset.
            enableAssociateCourseButton = !isIntegrationCalendar && initialCourseId == null;
            enableDescription = !isIntegrationCalendar;
            showDescriptionContainer = !isDescriptionEmpty || !isIntegrationCalendar;
            enableLocation = !isIntegrationCalendar;
            enableDateSelector = !isIntegrationCalendar;
            showAssociatedCourseContainer = true;
            showLocationContainer = true;
            showEndTimeContainer = true;
            enableAllDay = !isIntegrationCalendar;
            showAllDayContainer = true;
        } else if (eventType == 36 || eventType == 3) {
            showDescriptionContainer = !isDescriptionEmpty;
            showAssociatedCourseContainer = eventType == 36;
            showAllDayContainer = true;
            showEndTimeContainer = true;
        } else if (UserEvent.UserEventType.isTodo(eventType)) {
            enableTitle = !isIntegrationCalendar;
            // For to-dos the course row shows on new pages or for a loaded type 8.
            showAssociatedCourseContainer = event == null || event.type == 8;
            enableAssociateCourseButton = !isIntegrationCalendar && initialCourseId == null;
            enableDescription = !isIntegrationCalendar;
            showDescriptionContainer = !isDescriptionEmpty || !isIntegrationCalendar;
            enableDateSelector = !isIntegrationCalendar;
            showLocationContainer = false;
        } else if (eventType == 15) {
            showAssociatedCourseContainer = true;
            showReminderContainer = false;
            showLocationContainer = false;
            showEndTimeContainer = true;
            showValidateButton = false;
        } else {
            enableTitle = !isIntegrationCalendar;
            showRecurringContainer = !isIntegrationCalendar;
            enableDescription = !isIntegrationCalendar;
            showDescriptionContainer = !isDescriptionEmpty || !isIntegrationCalendar;
            enableLocation = !isIntegrationCalendar;
            enableDateSelector = !isIntegrationCalendar;
            showLocationContainer = true;
            showEndTimeContainer = true;
            enableAllDay = !isIntegrationCalendar;
            showAllDayContainer = true;
        }

        //update enable/disable state of components depending on the current type of event
        ViewGroup.LayoutParams lp = titleEditText.getLayoutParams();
        // An editable title is a single line of fixed button height. A non-editable title wraps
        // over several lines and grows to fit.
        if (enableTitle) {
            titleEditText.setEnabled(true);
            titleEditText.setSingleLine(true);
            lp.height = controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.default_square_button_size);
        } else {
            titleEditText.setEnabled(false);
            titleEditText.setSingleLine(false);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        titleEditText.setLayoutParams(lp);
        reminderSpinner.setEnabled(enableReminderSpinner);
        reminderContainer.setVisibility(showReminderContainer ? View.VISIBLE : View.GONE);
        recurringContainer.setVisibility(showRecurringContainer ? View.VISIBLE : View.GONE);

        // The course row appears when its branch allows it and the user can pick a course or one
        // is already chosen. A null selectedCourseId also counts as chosen, because only 0 fails
        // this check.
        if (showAssociatedCourseContainer && (enableAssociateCourseButton || !Integer.valueOf(0).equals(selectedCourseId))) {
            associatedCourseContainer.setVisibility(View.VISIBLE);
        } else {
            associatedCourseContainer.setVisibility(View.GONE);
        }
        associateCourseButton.setEnabled(enableAssociateCourseButton);
        if (showLocationContainer) {
            locationContainer.setVisibility(View.VISIBLE);
            locationSelector.setEditable(enableLocation);
        } else {
            locationContainer.setVisibility(View.GONE);
        }
        if (showAllDayContainer) {
            allDayContainer.setVisibility(View.VISIBLE);
            allDayToggle.setEnabled(enableAllDay);
            // The all-day listener is attached only here, so a hidden all-day row never reacts.
            allDayToggle.setOnCheckedChangeListener(allDayToggleListener);
        } else {
            allDayContainer.setVisibility(View.GONE);
        }
        startDateSelector.setEditable(enableDateSelector);
        endTimeSelector.setEditable(enableDateSelector);
        endTimeContainer.setVisibility(showEndTimeContainer ? View.VISIBLE : View.GONE);
        descriptionContainer.setVisibility(showDescriptionContainer ? View.VISIBLE : View.GONE);
        // An editable description looks and acts like a button. Otherwise its background is
        // cleared and its click listener removed.
        if (showDescriptionContainer) {
            if (enableDescription) {
                ButtonBackground.apply(descriptionContainer);
            } else {
                descriptionContainer.setBackgroundResource(R.color.transparent);
            }
            descriptionContainer.setOnClickListener(enableDescription ? descriptionClickListener : null);
        }

        setValidateButtonVisible(showValidateButton);
        // Delete stays hidden until canDeleteEvent accepts the loaded event and calendar.
        deleteButton.setVisibility(readOnly || !canDeleteEvent(eventId, event, calendar) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the page title, the title hint and the start label from the type: 8 assignment, 13 due
     * date, 12 exam and quiz, others event. New pages use eventType and loaded ones use
     * event.type. An id whose fetch returned null gets the generic details title.
     */
    private void updateTitleAndHint(@Nullable UserEvent event) {
        if (eventId == null) {
            //new event
            switch (eventType) {
                case 8:
                    setTitleComponentText(R.string.new_assignment);
                    titleEditText.setHint(R.string.assignment_title);
                    startDateSelector.setLabel(R.string.due_date);
                    break;
                case 13:
                    setTitleComponentText(R.string.new_due_date);
                    titleEditText.setHint(R.string.due_date_title);
                    startDateSelector.setLabel(R.string.due_date);
                    break;
                case 12:
                    setTitleComponentText(R.string.new_exam_and_quiz);
                    titleEditText.setHint(R.string.exam_and_quiz_title);
                    startDateSelector.setLabel(R.string.start_time);
                    break;
                default:
                    setTitleComponentText(R.string.new_event);
                    titleEditText.setHint(R.string.event_title);
                    startDateSelector.setLabel(R.string.start_time);
                    break;
            }
        } else {
            if (event == null) {
                setTitleComponentText(R.string.event_details);
                titleEditText.setHint(R.string.event_title);
                startDateSelector.setLabel(R.string.start_time);
            } else {
                //edit event
                switch (event.type) {
                    case 8:
                        setTitleComponentText(R.string.edit_assignment);
                        titleEditText.setHint(R.string.assignment_title);
                        startDateSelector.setLabel(R.string.due_date);
                        break;
                    case 13:
                        setTitleComponentText(R.string.edit_due_date);
                        titleEditText.setHint(R.string.due_date_title);
                        startDateSelector.setLabel(R.string.due_date);
                        break;
                    case 12:
                        setTitleComponentText(R.string.edit_exam_and_quiz);
                        titleEditText.setHint(R.string.exam_and_quiz_title);
                        startDateSelector.setLabel(R.string.start_time);
                        break;
                    default:
                        setTitleComponentText(R.string.edit_event);
                        titleEditText.setHint(R.string.event_title);
                        startDateSelector.setLabel(R.string.start_time);
                        break;
                }
            }
        }

        // Resolves the course id. A new to-do or type 12 keeps its selected course; a loaded
        // to-do, 12 or 15 uses extra_id; a loaded 36 uses ref_id; everything else ends with 0. So
        // a new type 12 page opened with course 5 looks up course 5, while a new type 0 page
        // resets to 0.
        int courseId = 0;
        if (event == null) {
            if (UserEvent.UserEventType.isTodo(eventType) || eventType == 12) {
                if (selectedCourseId != null && selectedCourseId != 0) {
                    courseId = selectedCourseId;
                }
            }
        } else {
            if ((UserEvent.UserEventType.isTodo(event.type) || event.type == 12 || event.type == 15) && event.extra_id != 0) {
                courseId = event.extra_id;
            } else if (event.type == 36 && event.ref_id != 0) {
                courseId = event.ref_id;
            }
        }
        // Stored before the lookup, so validation and the course row see the resolved id.
        selectedCourseId = courseId;
        final String associateSchoolCourseText = controller.getMainActivity().getString(R.string.associate_school_course);
        // With no course, population continues at once. Otherwise it waits for the course lookup,
        // whose callback receives this page, the default label and the event.
        if (courseId == 0) {
            populateWithCourse(event, associateSchoolCourseText);
        } else {
            controller.getDataSyncState().getScheduleManager().getEventsService().findSchoolCourse(courseId, new CourseLookupCallback(this, associateSchoolCourseText, event));
        }
    }

    /**
     * Rebuilds a RepeatSettings from the event's recurring entries. The last day is event.end
     * converted from seconds to milliseconds. Each day code is mapped to a Calendar day constant,
     * where 1 is Sunday and 2 to 7 are Monday to Saturday. An empty list means no repetition, and
     * codes mapping outside 1 to 7 set no day.
     */
    private RepeatSettings buildRecurringInfo(UserEvent event) {
        if (event == null) {
            return null;
        }
        List<RecurringTimeInformation> recurringTimeInformations = event.recurring_time_info;
        if (recurringTimeInformations.isEmpty()) {
            return null;
        }

        long lastDay = event.end * 1000L;
        boolean monday = false, tuesday = false, wednesday = false, thursday = false,
                friday = false, saturday = false, sunday = false;

        for (RecurringTimeInformation info : recurringTimeInformations) {
            if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == 2) {
                monday = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == 3) {
                tuesday = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == 4) {
                wednesday = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == 5) {
                thursday = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == 6) {
                friday = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == 7) {
                saturday = true;
            } else if (UserEvent.getGregorianCodeFromDayCode(info.recurring_day_of_week) == 1) {
                sunday = true;
            }
        }
        return new RepeatSettings(lastDay, monday, tuesday, wednesday, thursday, friday, saturday, sunday);
    }

    /**
     * Validates the form, then saves. An early return after kill, on an empty title or on a
     * missing course leaves the callback uncompleted.
     */
    @Override
    protected void actionValidateButton(@NonNull final ClickCallback callback) {

        if (isKilled) {
            return;
        }
        if (titleEditText.getText().length() == 0) {
            DialogUtils.AlertDialogBuilder dialogOkButton = new DialogUtils.AlertDialogBuilder(controller.getMainActivity());
            dialogOkButton.setMessage(R.string.title_cannot_be_empty);
            DialogUtils.showDialog(dialogOkButton);
            return;
        }

        // Types 8 and 12 must have a course, and both 0 and null count as missing.
        if ((eventType == 8 || eventType == 12) && (selectedCourseId == null || selectedCourseId == 0)) {
            DialogUtils.AlertDialogBuilder dialogOkButton = new DialogUtils.AlertDialogBuilder(controller.getMainActivity());
            dialogOkButton.setMessage(R.string.you_must_select_a_course);
            DialogUtils.showDialog(dialogOkButton);
            return;
        }

        //Update user event
        boolean isAllDayEvent = allDayToggle.isChecked();
        // Start and end both pass through adjustTimeForAlert, so an all-day event is stored one
        // second after the start of each of its days.
        long startTime = adjustTimeForAlert(startDateSelector.getTimeInMillis(), isAllDayEvent);
        long endTime;
        List<RecurringTimeInformation> recurringTimeInformations = null;
        // A to-do has a single due time, so its end equals its start.
        if (UserEvent.UserEventType.isTodo(eventType)) {
            endTime = startTime;
        } else {
            if (recurringInfo == null) {
                endTime = endTimeSelector.getTimeInMillis();
            } else {
                GregorianCalendar endTimeCalendar = new GregorianCalendar();
                endTimeCalendar.setTimeInMillis(recurringInfo.lastDayMillis);
                endTimeCalendar.set(Calendar.HOUR_OF_DAY, endTimeSelector.getHourOfDay());
                endTimeCalendar.set(Calendar.MINUTE, endTimeSelector.getMinute());
                endTime = endTimeCalendar.getTimeInMillis();
                recurringTimeInformations = recurringInfo.toRecurringTimeInformation(StringUtils.toEpochSeconds(startTime),
                        StringUtils.toEpochSeconds(endTimeSelector.getTimeInMillis()));
            }
        }
        endTime = adjustTimeForAlert(endTime, isAllDayEvent);


        // New events and events with an owning user get a full create or update. Ownerless events
        // fall to the else branch, which saves only the reminder.
        if (event == null || event.user_id != 0) {
            setWaitViewVisible(true);
            if (event == null) {
                // new
                CreateEventRequest request = new CreateEventRequest(eventType, titleEditText.getText().toString(), startTime, endTime)
                        .setAllDay(isAllDayEvent).setDescription(descriptionText.getText().toString())
                        .setRecurringTimeInfo(recurringTimeInformations)
                        .setReminder(reminderSpinner.getSelectedValue())
                        .setLocationName(locationSelector.getLocationName())
                        .setLatitude(locationSelector.getLatitude())
                        .setLongitude(locationSelector.getLongitude())
                        .setSchoolCourseId(selectedCourseId);
                // The page closes only when a created event comes back. A null result hides the
                // wait view and keeps the form open.
                request.setCallback(new ResultCallback<UserEvent>() {
                    @Override
                    public void result(@Nullable UserEvent newEvent) {
                        setWaitViewVisible(false);
                        if (newEvent == null) {
                            return;
                        }

                        closeSubPage();
                    }
                });
                controller.getRequestController().sendCreateEventRequest(request);
            } else {
                //update
                Integer updatedSchoolCourseId;
                // Types 36 and 3 send a null course id. Other types send the selected id, using 0
                // for none.
                if (eventType != 36 && eventType != 3) {
                    updatedSchoolCourseId = selectedCourseId == null ? 0 : selectedCourseId;
                } else {
                    updatedSchoolCourseId = null;
                }
                UpdateEventRequest request = new UpdateEventRequest(
                        event.id).setTitle(titleEditText.getText().toString())
                        .setDescription(descriptionText.getText().toString())
                        .setAllDay(isAllDayEvent)
                        .setStartTime(startTime)
                        .setEndTime(endTime)
                        .setReminder(reminderSpinner.getSelectedValue())
                        .setRecurringTimeInfo(recurringTimeInformations)
                        .setLocationName(locationSelector.getLocationName())
                        .setLatitude(locationSelector.getLatitude())
                        .setLongitude(locationSelector.getLongitude())
                        .setSchoolCourseId(updatedSchoolCourseId);
                request.setCallback(new ResultCallback<UserEvent>() {
                    @Override
                    public void result(@Nullable UserEvent updatedEvent) {
                        setWaitViewVisible(false);
                        if (updatedEvent == null) {
                            return;
                        }

                        closeSubPage();
                    }
                });
                controller.getRequestController().sendUpdateEventRequest(request);
            }
        } else {
            //Read-only
            if (eventId != null) {
                // Only the reminder is sent, and the page closes without waiting for the answer.
                controller.getRequestController().sendUpdateEventRequest(
                        new UpdateEventRequest(
                                eventId).setReminder(reminderSpinner.getSelectedValue()));
            }

            closeSubPage();
        }
        // Completed as soon as the requests are sent, before their results arrive.
        callback.complete();
    }

    /**
     * Maps the type and the new-or-existing state to an analytics context. To-dos are checked
     * first, then types 12 and 36, then a new type 0 event; every other case counts as a user
     * event edit.
     */
    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        if (UserEvent.UserEventType.isTodo(eventType)) {
            if (eventId == null) {
                return AnalyticsContext.ADD_TO_DO;
            } else {
                return AnalyticsContext.DUE_DATE_EDIT;
            }
        } else {
            if (eventType == 12 || eventType == 36) {
                if (eventId == null) {
                    return AnalyticsContext.NEW_EXAM;
                } else {
                    return AnalyticsContext.EXAM_EDIT;
                }
            } else {
                if (eventType == 0 && eventId == null) {
                    return AnalyticsContext.ADD_USER_EVENT;
                } else {
                    return AnalyticsContext.USER_EVENT_EDIT;
                }
            }

        }
    }

    /**
     * Reports this event id under each of the three reminder notification kinds. A new event
     * reports nothing.
     */
    @Override
    protected void getViewedNotification(List<Pair<ViewedNotification, Integer>> viewedNotificationList) {
        if (eventId != null) {
            viewedNotificationList.add(new Pair(ViewedNotification.APP_REMINDER_EVENT, eventId));
            viewedNotificationList.add(new Pair(ViewedNotification.APP_REMINDER_TODO, eventId));
            viewedNotificationList.add(new Pair(ViewedNotification.APP_REMINDER_EXAM, eventId));
        }
    }

    /**
     * Marks the page dead for pending callbacks and releases the location selector, which is null
     * if initComponents never ran.
     */
    @Override
    public void kill() {
        isKilled = true;
        if (locationSelector == null) {
            return;
        }

        locationSelector.release();
    }

}
