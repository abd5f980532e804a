/*
 * Drives the campus tile screens with seeded deal records and checks the text shown at each step.
 * The first test taps into a store from the shops list, opens its info subpage and comes back with
 * back. It then checks that the store's deals page lists only deals carrying that store's
 * store_id. The second test opens the campus-wide deals list and checks that tapping a deal leads
 * to the page of the store it belongs to.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.view.store.info.DealsPage;
import com.jalladex.view.store.info.StorePage;

import org.json.JSONArray;
import org.junit.Test;

/**
 * A store's page (its info blocks and its deals) and the campus deals list.
 */
public class StoreJobTest extends CampusTileJobBase {

	@Test
	public void shopPageShowsItsInfoAndItsDeals() throws Exception {
		// Deals 1 and 2 share store_id 2 while deal 3 has store_id 9, so a store page listing the
		// first two and hiding the third shows the deals are filtered by store.
		add("deal", json("id", 1, "school_id", 1, "store_id", 2, "title", "Hoodies 20% off", "description", "This week only."));
		add("deal", json("id", 2, "school_id", 1, "store_id", 2, "title", "Free bookmark", "description", "With any textbook."));
		add("deal", json("id", 3, "school_id", 1, "store_id", 9, "title", "Coffee for a dollar", "description", "At the cafe."));
		start("student@example.edu");

		open("Shops", "store_list", json("category_ids", new JSONArray().put(3)));
		tap("Campus Bookstore");
		assertTrue(top() instanceof StorePage);
		assertFalse("no club, no members: " + shown(), shown().contains("Members"));

		tap("Info");
		// The info subpage class is matched by its simple name, so renaming that class breaks this
		// check.
		assertEquals("StoreInfoSubpage", top().getClass().getSimpleName());
		String shown = shown();
		assertTrue(shown, shown.contains("Store details") && shown.contains("555-0100") && shown.contains("https://bookstore.example.edu/")
				&& shown.contains("Textbooks, supplies and clothing."));
		// Back plus an idle pass returns to the store page, where the Deals row can be tapped.
		activity.onBackPressed();
		idle();

		tap("Deals");
		assertTrue(top() instanceof DealsPage);
		shown = shown();
		assertTrue(shown, shown.contains("Hoodies 20% off") && shown.contains("Free bookmark"));
		assertFalse("another store's deal: " + shown, shown.contains("Coffee for a dollar"));
	}

	@Test
	public void campusDealsOpenTheirStore() throws Exception {
		add("deal", json("id", 1, "school_id", 1, "store_id", 2, "title", "Hoodies 20% off", "description", "This week only."));
		// Deal 2 belongs to store 1, so tapping it must open store 1's page, which the test
		// expects to mention Chess Club.
		add("deal", json("id", 2, "school_id", 1, "store_id", 1, "title", "Free first game", "description", "For newcomers."));
		start("student@example.edu");

		open("Deals", "deals", null);
		assertTrue(top() instanceof DealsPage);
		assertTrue(shown(), shown().contains("Hoodies 20% off") && shown().contains("Free first game"));
		tap("Free first game");
		assertTrue(top() instanceof StorePage);
		assertTrue(shown(), shown().contains("Chess Club"));
	}
}
