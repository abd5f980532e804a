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

	private void results() throws Exception {
		add("search", json("id", 1, "school_id", 1, "obj_type", "store", "category", -1, "name", "Chess Club", "description", "Weekly games"));
		add("search", json("id", 5, "school_id", 1, "obj_type", "event", "name", "Chess simul", "description", "One master, twenty boards"));
		add("search", json("id", 7, "school_id", 1, "obj_type", "resource", "name", "Chess openings", "description", "A beginner's guide"));
		add("search", json("id", 2, "school_id", 1, "obj_type", "campus_poi", "name", "Science Hall", "description", "University St 2"));
		add("article_resource", json("id", 7, "title", "Chess openings", "content",
				json("rows", new JSONArray().put(json("text", "Start by taking the centre.", "align", "left")))));
	}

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
		assertTrue(shown(), shown().contains("No results"));

		search("chess");
		String shown = shown();
		assertTrue(shown, shown.contains("Chess Club") && shown.contains("Club - Weekly games")
				&& shown.contains("Chess simul") && shown.contains("Event - One master, twenty boards")
				&& shown.contains("Chess openings") && shown.contains("Resource - A beginner's guide"));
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
		assertTrue(shown(), shown().contains("Location - University St 2"));

		tapRow("Science Hall");
		assertTrue(top() instanceof CampusPoiPage);
		assertTrue(shown(), shown().contains("University St 2") && shown().contains("Get directions"));
	}
}
