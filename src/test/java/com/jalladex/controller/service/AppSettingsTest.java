/*
 * Tests AppSettings' listener notifications and its school and persona selection on the
 * Robolectric application context. A recording AppStateListener logs each "settings" and "refresh"
 * call. Choosing a school triggers both, while calendar changes and picking the same persona again
 * notify settings only. Selection counts as done only after setPersona, and a new school undoes
 * it. A second AppSettings on the same context reads the persona back, so it is stored, not only
 * held in memory.
 */
package com.jalladex.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.jalladex.controller.service.settings.AppStateListener;
import com.jalladex.studentlifemobileapi.resource.SchoolPersona;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	private final AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
	private final List<String> events = new ArrayList<>();
	private final AppStateListener listener = new AppStateListener() {
		@Override
		public void onSettingsChanged() {
			events.add("settings");
		}

		@Override
		public void onStateRefresh() {
			events.add("refresh");
		}
	};

	@Test
	public void schoolAndPersonaChangesRefreshStateWhileCalendarChangesOnlyNotify() {
		settings.addListener(listener);
		settings.setSelectedSchool(7, 3);
		assertEquals(List.of("settings", "refresh"), events);
		events.clear();
		settings.addCalendarId("MY_EVENTS");
		settings.removeCalendarId("MY_EVENTS");
		// Removing an id that is already gone notifies no one, so the two events come from the add
		// and the first removal.
		settings.removeCalendarId("MY_EVENTS");
		assertEquals(List.of("settings", "settings"), events);
		settings.removeListener(listener);
		settings.setStartConsoleOnLaunch(true);
		// After removeListener the console change reaches no one, so the count stays at 2 while
		// the value itself is still set.
		assertEquals(2, events.size());
		assertTrue(settings.isStartConsoleOnLaunch());
	}

	@Test
	public void selectionIsDoneOncePersonaAnsweredAndDroppedWithANewSchool() {
		settings.setSelectedSchool(7, 3);
		// A school alone does not complete the selection; a persona is needed as well.
		assertFalse(settings.isSchoolSelectionDone());
		SchoolPersona persona = new SchoolPersona();
		persona.id = 4;
		// The asserts below tie this login_requirement to isLoginRequired true and
		// isGuestAccessEnabled false.
		persona.login_requirement = 1;
		settings.setPersona(persona);
		assertTrue(settings.isSchoolSelectionDone());
		settings.addListener(listener);
		// Setting the persona that is already current is silent, as on a reload.
		settings.setCurrentPersona(persona);
		assertEquals("the same persona again on a reload tells no one", List.of(), events);
		settings.setPersona(persona);
		assertEquals("picked again, it refreshes nothing", List.of("settings"), events);
		// A new instance reads persona id 4, so setPersona persisted it.
		assertEquals(4, new AppSettings(RuntimeEnvironment.getApplication()).getCurrentPersona().id);
		assertTrue(settings.isLoginRequired());
		assertFalse(settings.isGuestAccessEnabled());
		// The client id 3 given with school 7 is returned as a boxed Integer.
		assertEquals(Integer.valueOf(3), settings.getSelectedClientId());

		// A different school clears the persona and undoes the selection even though the client id
		// is the same 3.
		settings.setSelectedSchool(8, 3);
		assertFalse(settings.isSchoolSelectionDone());
		assertNull(settings.getCurrentPersona());
	}
}
