/*
 * Builds a four-block commute form into the seed and walks a student through it from the home tile
 * or from a notification intent. It reads the stored form_response back from the API to check the
 * answers. The tests cover a required-answer error, back navigation replacing an answer, a
 * response completed by an outside PUT while the page is open, a form key that matches nothing,
 * and the My form responses list with its filter, paging and summary page. All seeding happens
 * before start. Choice ids are block id times ten plus the choice index, so block 2's Bike is 21.
 */
package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ViewHolder;
import com.jalladex.view.formresponse.FormBlockResponsePage;
import com.jalladex.view.formresponse.FormResponseSummaryPage;
import com.jalladex.view.formresponse.MyFormResponsesPage;
import com.oohlala.uclasol.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Forms: a form filled block by block from a link and submitted, with a question left unanswered
 * and a response completed elsewhere meanwhile; the user's responses with the form filter, and the
 * summary of one response.
 */
public class AcademicFormsTest extends AcademicRecordsJobBase {

	/**
	 * Choice ids come from the block id, so block 2 with Bus and Bike yields 20 and 21, the ids
	 * the answer assertions look for. A null next becomes JSONObject.NULL, so the terminal block
	 * carries an explicit null link.
	 */
	private static JSONObject block(int id, int type, String text, Integer next, boolean terminal, String... choices) throws Exception {
		JSONArray contents = new JSONArray();
		for (int i = 0; i < choices.length; i++) {
			contents.put(json("id", id * 10 + i, "text", choices[i]));
		}
		return json("id", id, "block_type", type, "text", text, "is_terminal", terminal, "form_block_content_list", contents,
				"next_form_block_id", next == null ? JSONObject.NULL : next);
	}

	/**
	 * The blocks chain 1→2→3→4 through next_form_block_id, and only block 4 is terminal; block 2
	 * offers two choices, and block 3 has none, its input being filled by answerComment.
	 */
	private static JSONArray commuteBlocks() throws Exception {
		return new JSONArray()
				.put(block(1, 0, "Welcome", 2, false, "This survey takes a minute."))
				.put(block(2, 1, "How do you commute?", 3, false, "Bus", "Bike"))
				.put(block(3, 3, "Any comment?", 4, false))
				.put(block(4, 0, "Thanks", null, true, "Thank you for answering."));
	}

	private void commuteForm() throws Exception {
		// The tile opens the form by its key "commute", while the notification path names it by id
		// 7.
		add("form", json("id", 7, "key", "commute", "name", "Commute survey", "init_form_block_id", 1, "form_block_list", commuteBlocks()));
		tile("Survey", "start_form_response", json("id", "commute"));
	}

	/**
	 * Expects the page on top to show the text block: the first child of the inputs container is
	 * cast to EditText, so calling this on any other block fails.
	 */
	private void answerComment(String text) throws Exception {
		((EditText) ((ViewGroup) top().getView().findViewById(R.id.uib_form_block_inputs)).getChildAt(0)).setText(text);
		tap("Next");
	}

	@Test
	public void fillsAFormBlockByBlockAndSubmitsIt() throws Exception {
		commuteForm();
		start("student@example.edu");
		tap("Survey");
		assertTrue(top() instanceof FormBlockResponsePage);
		assertEquals("Back\nCommute survey\nThis survey takes a minute.\nNext", shown());
		tap("Next");
		assertTrue(shown(), shown().contains("How do you commute?\nBus\nBike"));

		// Next with no choice picked must not advance: the question view carries the
		// required-answer error and the question stays shown.
		tap("Next");
		TextView question = top().getView().findViewById(R.id.uib_form_block_question);
		assertEquals(activity.getString(R.string.uib_form_answer_required), String.valueOf(question.getError()));
		assertTrue(shown(), shown().contains("How do you commute?"));

		tap("Bike");
		tap("Next");
		answerComment("Fine");
		// The terminal block shows Close and has no Back or Next.
		assertEquals("Commute survey\nThank you for answering.\nClose", shown());
		// The stored answers hold all four blocks, the text-only ones included. Entry 1 names
		// content 21 (2 × 10 + 1, Bike), and entry 2 carries the typed comment.
		JSONObject response = ((JSONArray) stored("form_response")).getJSONObject(0);
		assertTrue(response.getLong("response_completed_epoch") > 0);
		JSONArray answers = response.getJSONArray("form_block_response_list");
		assertEquals(answers.toString(), 4, answers.length());
		assertEquals(21, answers.getJSONObject(1).getJSONArray("response_form_block_content_ids").getInt(0));
		assertEquals("Fine", answers.getJSONObject(2).getString("response_data"));

		tap("Close");
		assertFalse(top() instanceof FormBlockResponsePage);
	}

	/** A form's notification (type 901) names the form by its id. */
	@Test
	public void aFormOpensFromItsNotification() throws Exception {
		commuteForm();
		// Starting with an intent carrying type 901 and id 7 lands directly on the form page,
		// without the tile.
		start("student@example.edu", new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.jalladex.controller.mainactivity.MainActivity.class).putExtra("type", 901).putExtra("id", 7));
		assertTrue(top() instanceof FormBlockResponsePage);
		assertEquals("Back\nCommute survey\nThis survey takes a minute.\nNext", shown());
	}

	@Test
	public void backDropsTheLastAnswer() throws Exception {
		commuteForm();
		start("student@example.edu");
		tap("Survey");
		tap("Next");
		tap("Bus");
		tap("Next");
		// Back from the comment block returns to the choice block. Answering again with Bike
		// replaces Bus, so the stored list still has four entries and entry 1 is 21, not 20.
		activity.onBackPressed();
		idle();
		tap("Bike");
		tap("Next");
		answerComment("Rainy");
		JSONArray answers = ((JSONArray) stored("form_response")).getJSONObject(0).getJSONArray("form_block_response_list");
		assertEquals(answers.toString(), 4, answers.length());
		assertEquals(21, answers.getJSONObject(1).getJSONArray("response_form_block_content_ids").getInt(0));
	}

	@Test
	public void aResponseCompletedMeanwhileShowsItsEnd() throws Exception {
		commuteForm();
		start("student@example.edu");
		tap("Survey");
		tap("Next");
		tap("Bus");
		tap("Next");
		// The PUT marks response 1 completed from outside the page, with block 4 as terminal and a
		// single answer.
		JSONObject elsewhere = json("response_completed_epoch", now, "terminal_form_block_id", 4,
				"form_block_response_list", new JSONArray().put(json("form_block_id", 4)));
		HttpURLConnection put = (HttpURLConnection) new URL(api.getBaseUrl() + "/form_response/1").openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		try (OutputStream out = put.getOutputStream()) {
			out.write(elsewhere.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, put.getResponseCode());

		// Submitting after that brings up the already-submitted dialog. After OK the page jumps to
		// the terminal block, and the stored response keeps only the PUT's one answer, so the late
		// answer is never written.
		answerComment("Late");
		assertTrue(dialogShown(), dialogShown().contains(activity.getString(R.string.error_message_form_response_already_submitted)));
		tapInDialog(activity.getString(R.string.ok));
		assertTrue(shown(), shown().contains("Thank you for answering."));
		assertEquals(1, ((JSONObject) stored("form_response/1")).getJSONArray("form_block_response_list").length());
	}

	@Test
	public void aFormThatIsNotThereClosesAtOnce() throws Exception {
		// The tile names a key that has no matching form: the page closes at once and no response
		// is created.
		tile("Survey", "start_form_response", json("id", "gone"));
		start("student@example.edu");
		tap("Survey");
		assertFalse(top() instanceof FormBlockResponsePage);
		assertEquals(0, ((JSONArray) stored("form_response")).length());
	}

	@Test
	public void myResponsesFilterByFormAndOpenASummary() throws Exception {
		// These three answers form a completed commute response: block 2 picked content 21 and
		// block 3 typed Fine.
		JSONArray answers = new JSONArray().put(json("form_block_id", 1))
				.put(json("form_block_id", 2, "response_form_block_content_ids", new JSONArray().put(21)))
				.put(json("form_block_id", 3, "response_data", "Fine"));
		add("form_response", json("user_id", 1, "form_id", 7, "form", json("id", 7, "name", "Commute survey"), "form_name", "Commute survey",
				"response_completed_epoch", now - 3600, "collection_method", 1, "form_block_list", commuteBlocks(), "form_block_response_list", answers));
		add("form_response", json("user_id", 1, "form_id", 8, "form", json("id", 8, "name", "Lunch poll"), "form_name", "Lunch poll",
				"response_completed_epoch", now - 86400, "collection_method", 2));
		// A response whose completed epoch is 0 is still open and is expected to stay out of the
		// list.
		add("form_response", json("user_id", 1, "form_id", 8, "form", json("id", 8, "name", "Lunch poll"), "form_name", "Lunch poll (open)",
				"response_completed_epoch", 0));
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_profile));
		tap("My form responses");
		assertTrue(top() instanceof MyFormResponsesPage);
		String page = shown();
		// indexOf > 0 requires the title to come after some header text and before the Lunch poll
		// row.
		assertTrue(page, page.indexOf("Commute survey") > 0 && page.indexOf("Commute survey") < page.indexOf("Lunch poll"));
		assertFalse(page, page.contains("(open)"));

		// The filter lists forms by name; choosing Lunch poll leaves only its responses, and
		// all_responses brings the full list back.
		tapId(R.id.header_filter_button);
		tap("Lunch poll");
		assertTrue(top() instanceof MyFormResponsesPage);
		assertFalse(shown(), shown().contains("Commute survey"));
		assertTrue(shown(), shown().contains("Lunch poll"));

		tapId(R.id.header_filter_button);
		tap(activity.getString(R.string.all_responses));
		tap("Commute survey");
		assertTrue(top() instanceof FormResponseSummaryPage);
		String summary = shown();
		// collection_method 1 is expected to show the collected-through-the-app text, and the
		// summary lists the chosen choice under its question while leaving out the unchosen Bus.
		assertTrue(summary, summary.contains("Commute survey") && summary.contains(activity.getString(R.string.form_collected_through_app_text))
				&& summary.contains("How do you commute?\nBike") && summary.contains("Any comment?\nFine"));
		assertFalse(summary, summary.contains("Bus"));
	}

	@Test
	public void theFormFilterNeedsTwoForms() throws Exception {
		add("form_response", json("user_id", 1, "form_id", 8, "form", json("id", 8, "name", "Lunch poll"), "form_name", "Lunch poll",
				"response_completed_epoch", now - 86400));
		add("form_response", json("user_id", 1, "form_id", 8, "form", json("id", 8, "name", "Lunch poll"), "form_name", "Lunch poll",
				"response_completed_epoch", now - 2 * 86400));
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_profile));
		tap("My form responses");
		// Both responses of the one form are listed, but with a single form the filter button is
		// disabled.
		assertTrue(shown(), shown().indexOf("Lunch poll") != shown().lastIndexOf("Lunch poll"));
		assertFalse(top().getView().findViewById(R.id.header_filter_button).isEnabled());
	}

	@Test
	public void myResponsesPastTheFirstPageLoadOnScroll() throws Exception {
		// The 23 responses are a minute apart, more than the first page holds; scrolling to the
		// last loaded row and idling lets the list fetch the rest, for 23 items in all.
		for (int i = 1; i <= 23; i++) {
			add("form_response", json("user_id", 1, "form_id", 8, "form", json("id", 8, "name", "Lunch poll"), "form_name", "Lunch poll",
					"response_completed_epoch", now - i * 60));
		}
		start("student@example.edu");
		tap(activity.findViewById(R.id.main_view_tab_profile));
		tap("My form responses");
		RecyclerView list = ((REPullRecyclerView) top().getView().findViewById(R.id.subpage_user_form_responses_main_list_container)).getRecyclerView();
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		idle();
		assertEquals(23, ((ViewHolder<?>) list.getAdapter()).getItemsCount());
	}
}
