/*
 * Opens the campus services list, presses its filter button and picks a category. The category
 * page must list an all-categories row first, checked, and the pick must bring back the list
 * filtered to that category.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.view.directory.CampusServicesPage;
import com.jalladex.view.subpage.category.CategorySelectionSubPage;
import com.oohlala.uclasol.R;

import org.junit.Test;

/**
 * The category selection page, from the filter button of the campus services list: "all" and each
 * category, the one picked filtering the list.
 */
public class SocialCategorySelectionTest extends CampusTileJobBase {

	@Test
	public void pickingACategoryFiltersTheList() throws Exception {
		start("student@example.edu");
		open("Services", "campus_service_list", null);
		assertTrue(top() instanceof CampusServicesPage);
		tap(top().getView().findViewById(R.id.header_filter_button));
		assertTrue(top() instanceof CategorySelectionSubPage);
		assertEquals("the first row is all of them, checked", "Back\nCategories\nServices\n✓\nHealth\nCareers", shown());
		tap("Health");
		assertTrue(top() instanceof CampusServicesPage);
		// The header takes the category name, and only that category's services remain.
		assertTrue(shown(), shown().startsWith("Back\nHealth\n") && shown().contains("Health Clinic"));
		assertFalse(shown(), shown().contains("Career Centre"));
	}
}
