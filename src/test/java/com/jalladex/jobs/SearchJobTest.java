/*
 * Checks the home page's global search. results adds a service, a user and an article that match
 * "chess" beside the seed's own matches. Each test signs in, opens Search and types queries into
 * the page's first EditText through search. The shown text must label each hit with its kind, and
 * a tapped hit must open the right page.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalladex.view.articles.ArticleDetailSubPage;
import com.jalladex.view.campusmap.CampusPoiPage;
import com.jalladex.view.page.campusguide.SearchResultPage;

import org.json.JSONArray;
import org.junit.Test;

/**
 * The global search of the home page: mixed results with their kind, a tap opening the article,
 * the place on the map; and an article opened from its link.
 */
public class SearchJobTest extends CampusTileJobBase {

	/** Besides the seed's Chess Club, chess night and Science Hall; a service and a user of the same id. */
	private void results() throws Exception {
		add("campus_service", json("id", 3, "school_id", 1, "name", "Chess tutoring", "description", "Lessons on Fridays"));
		add("user", json("id", 3, "school_id", 1, "username", "Chess Coach"));
		add("article_resource", json("id", 7, "title", "Chess openings", "content_excerpt", "A beginner's guide", "content",
				json("rows", new JSONArray().put(json("text", "Start by taking the centre.", "align", "left")))));
	}

	/**
	 * Depth-first search for the first EditText under the view, returning null when there is none.
	 * The loop condition ends at once for a view that is not a ViewGroup.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void search(String text) throws Exception {
		// setText fires the field's text watchers, and idle lets the search answer.
		editText(top().getView()).setText(text);
		idle();
	}

	@Test
	public void mixedResultsShowTheirKindAndOpenTheArticle() throws Exception {
		results();
		start("student@example.edu");
		tap("Search");
		assertTrue(top() instanceof SearchResultPage);

		search("quidditch");
		// A query that matches nothing shows the empty message.
		assertTrue(shown(), shown().contains("No results"));

		search("chess");
		String shown = shown();
		assertTrue(shown, shown.contains("Chess Club") && shown.contains("Club - Weekly games")
				&& shown.contains("Open chess night") && shown.contains("Event - All levels welcome.")
				&& shown.contains("Chess openings") && shown.contains("Resource - A beginner's guide")
				&& shown.contains("Service - Lessons on Fridays") && shown.contains("Chess Coach\nProfile"));
		// "chess" must not bring the seed's place, and the empty message must be gone.
		assertFalse(shown, shown.contains("Science Hall") || shown.contains("No results"));

		tapRow("Chess openings");
		assertTrue(top() instanceof ArticleDetailSubPage);
		assertTrue(shown(), shown().contains("Start by taking the centre."));
	}

	@Test
	public void placeResultOpensItsDetailsOnTheMap() throws Exception {
		results();
		start("student@example.edu");
		tap("Search");
		search("science");
		// A place shows its kind and address as the subtitle.
		assertTrue(shown(), shown().contains("Location - University St 2"));

		tapRow("Science Hall");
		assertTrue(top() instanceof CampusPoiPage);
		assertTrue(shown(), shown().contains("University St 2") && shown().contains("Get directions"));
	}
}
