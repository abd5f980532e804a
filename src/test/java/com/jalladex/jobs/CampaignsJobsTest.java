/*
 * Tests the school's campaigns and job listings pages, opened as internal links. Campaigns are
 * seeded, listed, filtered by the search field and opened, and a campaign's campus link then leads
 * on to the bookstore's store page. Job listings are seeded, listed and opened to a detail page
 * that shows the employer, location, description and an Apply button.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalladex.view.campaigns.CampaignsPage;
import com.jalladex.view.campaigns.SchoolCampaignPage;
import com.jalladex.view.jobs.JobsPage;
import com.jalladex.view.pages.jobs.JobListingPage;
import com.jalladex.view.store.info.StorePage;
import com.oohlala.uclasol.R;

import org.junit.Test;

/**
 * The school's campaigns (list, search, a campaign and its link) and job listings (list, a
 * listing and its apply button).
 */
public class CampaignsJobsTest extends CampusTileJobBase {

	@Test
	public void campaignsListSearchAndOpenTheLink() throws Exception {
		add("school_campaign", json("id", 1, "school_id", 1, "title", "Clean campus week", "description", "Pick up litter, win prizes.",
				"campus_link", json("id", 30, "name", "Visit the bookstore", "link_type", 2, "link_url", "app://store", "link_params", json("id", 2))));
		add("school_campaign", json("id", 2, "school_id", 1, "title", "Blood drive", "description", "Give blood in the gym."));
		start("student@example.edu");

		open("Campaigns", "campaigns", null);
		assertTrue(top() instanceof CampaignsPage);
		assertTrue(shown(), shown().contains("Clean campus week") && shown().contains("Blood drive"));
		// A search that matches nothing shows "No results".
		type(R.id.subpage_recycler_list_search_edittext, "chess tournament");
		assertTrue(shown(), shown().contains("No results"));
		// A lowercase search still finds "Blood drive" and hides the other campaign.
		type(R.id.subpage_recycler_list_search_edittext, "blood");
		assertTrue(shown(), shown().contains("Blood drive"));
		assertFalse(shown(), shown().contains("Clean campus week"));

		// Clearing the search brings back the full list before a row is tapped.
		type(R.id.subpage_recycler_list_search_edittext, "");
		tap("Clean campus week");
		assertTrue(top() instanceof SchoolCampaignPage);
		assertTrue(shown(), shown().contains("Pick up litter, win prizes."));
		tap("Visit the bookstore");
		assertTrue(top() instanceof StorePage);
		assertTrue(shown(), shown().contains("Campus Bookstore"));
	}

	@Test
	public void jobListingsOpenWithTheirApplyButton() throws Exception {
		// The first listing has a location and an apply URL, while the second has neither.
		add("job_listing", json("id", 1, "school_id", 1, "title", "Library assistant", "employer_name", "Central Library", "location", "Main Campus",
				"description", "Shelving and front desk, 10 hours a week.", "apply_url", "https://jobs.example.edu/1"));
		add("job_listing", json("id", 2, "school_id", 1, "title", "Lab helper", "employer_name", "Biology", "description", "Prepare lab sessions."));
		start("student@example.edu");

		open("Jobs", "jobs", null);
		assertTrue(top() instanceof JobsPage);
		assertTrue(shown(), shown().contains("Library assistant") && shown().contains("Lab helper"));
		tap("Library assistant");
		assertTrue(top() instanceof JobListingPage);
		String shown = shown();
		// The employer and location are joined with " - " on the listing page.
		assertTrue(shown, shown.contains("Central Library - Main Campus") && shown.contains("Shelving and front desk, 10 hours a week.") && shown.contains("Apply"));
	}
}
