/*
 * Checks the AI text features of DetailActivity. At startup each phrase type is fetched into
 * "curr_<type>_phrase" unless its "last_<type>_phrase" time marks it as already fetched that day,
 * and the topics are stored as JSON. openBook reaches the item dialog by opening the first
 * category and tapping the first suggestion in row 22. The dialog's three buttons fetch a longer
 * description and summary, a task, and concepts from the backend into the same dialog.
 */
package com.renrenix.crochetknittingtejer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.junit.Test;

public class AiTest extends AppTestBase {

    private static String shown(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** Opens the long list and taps the book suggestion of row 22. */
    private DetailActivity openBook() {
        DetailActivity activity = startDetail();
        row(activity, 0).findViewById(R.id.list_image).performClick();
        LinearLayout container = row(activity, 22).findViewById(R.id.layout_container);
        container.getChildAt(0).performClick();
        return activity;
    }

    @Test
    public void aStartOnlineFetchesEveryPhraseTypeAndTheTopicsOncePerDay() throws Exception {
        // A joke phrase stamped with the current time counts as fetched today, so startup keeps
        // "kept" while the other four types get fresh text.
        sp.edit().putString("curr_joke_phrase", "kept").putLong("last_joke_phrase", System.currentTimeMillis()).commit();
        startDetail();

        for (String type : new String[]{"quote", "riddle", "counsel", "news"}) {
            assertTrue(type, sp.getString("curr_" + type + "_phrase", "").length() > 0);
        }
        assertEquals("kept", sp.getString("curr_joke_phrase", ""));
        // The stored topics parse as a two-element JSON array, and curr_concept_topics_id reads 2.
        JSONArray topics = new JSONArray(sp.getString("curr_concept_topics_phrase", ""));
        assertEquals(2, topics.length());
        assertEquals(2, sp.getInt("curr_concept_topics_id", 0));
    }

    @Test
    public void aRiddleRowHidesItsAnswerAndShowsItOnTap() {
        // Stamping every type in type_ai_queries (split on "---") as fetched now, with an empty
        // phrase, stops startup from replacing the riddle written next.
        for (String type : DetailActivity.type_ai_queries.split("---")) {
            sp.edit().putString("curr_" + type + "_phrase", "").putLong("last_" + type + "_phrase", System.currentTimeMillis()).commit();
        }
        sp.edit().putString("curr_riddle_phrase", "What has a hook but catches no fish? (A crochet hook)").commit();
        DetailActivity activity = startDetail();
        row(activity, 0).findViewById(R.id.list_image).performClick();

        View phrase = null;
        // Row 39 is rebuilt up to 100 times until its phrase view is visible. It shows the riddle
        // without the parenthesised part, and a tap toasts that part.
        for (int i = 0; i < 100 && (phrase == null || phrase.getVisibility() != View.VISIBLE); i++) {
            phrase = row(activity, 39).findViewById(R.id.tv_phrase);
        }
        assertEquals("What has a hook but catches no fish?", ((android.widget.TextView) phrase).getText().toString());
        phrase.performClick();
        assertEquals("(A crochet hook)", toastText());
    }

    @Test
    public void aBookOpensTheItemDialogWithItsTitleAndDescription() {
        openBook();
        Dialog item = latestDialog();
        String title = shown(item, R.id.dialog_tasks_title);
        // Either of two titles may come up, so both are accepted. Opening a book stores 3 as
        // last_item_type.
        assertTrue(title, title.equals("The Crochet Stitch Dictionary") || title.equals("Granny Squares for Everyone"));
        assertTrue(shown(item, R.id.tv_info).length() > 80);
        assertEquals(3, sp.getInt("last_item_type", 0));
    }

    @Test
    public void moreFetchesTheDescriptionThenTheSummary() {
        openBook();
        String title = shown(latestDialog(), R.id.dialog_tasks_title);
        latestDialog().findViewById(R.id.dialog_button_1).performClick();
        idle();

        Dialog item = latestDialog();
        // After dialog_button_1, tv_info starts with the title and tv_info2 with "In short: " plus
        // the title.
        assertTrue(shown(item, R.id.tv_info).startsWith(title));
        assertTrue(shown(item, R.id.tv_info2).startsWith("In short: " + title));
    }

    @Test
    public void aTitleWithAPlusAndAHashReachesTheServerWhole() {
        String title = "100+ Stitches #2";
        // A topics entry stamped now, whose title holds '+' and '#', replaces the fetched list.
        // The fetched description must begin with the whole title, so neither character may be
        // lost on the way to the server.
        sp.edit().putLong("last_concept_topics_phrase", System.currentTimeMillis())
                .putString("curr_concept_topics_phrase", "[{\"id\":9,\"item_title\":\"" + title + "\",\"curr_data\":\"A stitch book.\",\"item_topics\":\"Stitches\"}]").commit();
        openBook();
        latestDialog().findViewById(R.id.dialog_button_1).performClick();
        idle();

        String info = shown(latestDialog(), R.id.tv_info);
        assertTrue(info, info.startsWith(title));
    }

    @Test
    public void taskFetchesATaskForTheItem() {
        openBook();
        String title = shown(latestDialog(), R.id.dialog_tasks_title);
        latestDialog().findViewById(R.id.dialog_button_2).performClick();
        idle();

        Dialog item = latestDialog();
        // tv_info3 becomes visible once the task arrives, and its text contains the item title.
        assertEquals(View.VISIBLE, item.findViewById(R.id.tv_info3).getVisibility());
        assertTrue(shown(item, R.id.tv_info3).contains(title));
    }

    @Test
    public void conceptsFetchesAndShowsTheConcepts() {
        openBook();
        latestDialog().findViewById(R.id.dialog_button_3).performClick();
        idle();

        String concepts = shown(latestDialog(), R.id.tv_info_message);
        // The concepts are shown exactly as stored in curr_concepts_phrase: four entries joined by
        // ", ".
        assertEquals(sp.getString("curr_concepts_phrase", ""), concepts);
        assertEquals(4, concepts.split(", ").length);
    }

    @Test
    public void withoutAnAnswerTaskAndConceptsShowTheError() {
        DetailActivity activity = openBook();
        Dialog item = latestDialog();
        // The dialog is held from before the backend stops, so both taps hit the same dialog and
        // each ends in the error_ai3 toast.
        backend.stop();
        item.findViewById(R.id.dialog_button_2).performClick();
        idle();
        assertEquals(activity.getString(R.string.error_ai3), toastText());

        item.findViewById(R.id.dialog_button_3).performClick();
        idle();
        assertEquals(activity.getString(R.string.error_ai3), toastText());
    }
}
