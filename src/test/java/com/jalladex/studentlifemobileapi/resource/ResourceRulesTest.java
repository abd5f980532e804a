package com.jalladex.studentlifemobileapi.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalladex.studentlifemobileapi.resource.CampusLink.CampusLinkAppInternalURLS;
import com.jalladex.studentlifemobileapi.resource.factory.DataMutator;
import com.jalladex.studentlifemobileapi.resource.factory.ResourceFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

/** Rules the pages rest on: link routing data, a client's school lists, day codes, due-date types, the data mutator. */
@RunWith(RobolectricTestRunner.class)
public class ResourceRulesTest {

	@After
	public void tearDown() {
		ResourceFactory.DATA_MUTATOR = null;
	}

	@Test
	public void campusLinkParsesQrTextAndReadsItsParams() {
		CampusLink link = CampusLink.parseCampusLink("app://campus_service_list?category_ids=4,x,7&id=12");
		assertTrue(CampusLinkAppInternalURLS.CAMPUS_SERVICE_LIST.matches(link));
		assertFalse(CampusLinkAppInternalURLS.CAMPUS_SERVICE.matches(link));
		assertEquals(Arrays.asList(4, 7), link.getCategoryIdListFromLinkParams());
		assertEquals(Integer.valueOf(12), link.getIdFromLinkParams());
		assertTrue(link.getIdListFromLinkParams().isEmpty());
		assertNull(link.getServiceIdsFromLinkParams());
		assertNull(CampusLink.parseCampusLink("app://no_such_page"));
		assertNull(CampusLink.parseCampusLink("sp$12"));
	}

	@Test
	public void clientSplitsProdAndSandboxSchools() throws Exception {
		Client client = ResourceFactory.createResource(Client.class, new JSONObject("{\"id\": 1, \"schools\": ["
				+ "{\"id\": 5, \"is_sandbox\": true}, {\"id\": 6}, {\"id\": 7, \"is_sandbox\": false}],"
				+ " \"school_groups\": [{\"id\": 2, \"is_sandbox\": true}, {\"id\": 3}]}"));
		assertEquals(6, client.getProdSchools().get(0).id);
		assertEquals(2, client.getProdSchools().size());
		assertEquals(5, client.getFirstSandboxSchool().id);
		assertEquals(3, client.getFirstProdSchoolGroup().id);
	}

	@Test
	public void dayCodesRoundTripThroughCalendarDays() {
		assertEquals(Calendar.MONDAY, UserEvent.getGregorianCodeFromDayCode(1));
		assertEquals(Calendar.SUNDAY, UserEvent.getGregorianCodeFromDayCode(7));
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			assertEquals(day, UserEvent.getGregorianCodeFromDayCode(UserEvent.getDayCodeFromGregorianCode(day)));
		}
		assertEquals("SU", UserEvent.get2LettersDayCodeFromDayCode(7));
	}

	@Test
	public void homeDueDatesAndAssignmentsAreTodos() {
		assertTrue(UserEvent.UserEventType.isTodo(13));
		assertTrue(UserEvent.UserEventType.isTodo(8));
		assertFalse(UserEvent.UserEventType.isTodo(UserEvent.UserEventType.EXAM));
	}

	@Test
	public void dataMutatorRewritesParsedResources() throws Exception {
		ResourceFactory.DATA_MUTATOR = DataMutator.fromString("User.firstname = \"Zed\"\n*.school_id = 9");
		User user = ResourceFactory.createResource(User.class, new JSONObject("{\"id\": 1, \"firstname\": \"Ann\"}"));
		assertEquals("Zed", user.firstname);
		assertEquals(9, user.school_id);
		assertEquals("User.firstname = \"Zed\"\n*.school_id = 9", ResourceFactory.DATA_MUTATOR.toString());
	}
}
