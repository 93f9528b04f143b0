/*
 * Robolectric tests of the videos list in DetailActivity, reached by tapping the first menu row.
 * Each test clicks views in the list rows and then checks the views shown, the dialogs, the shared
 * preferences sp and the values the backend recorded. In the rows used here, the video id is one
 * past the position: row 1 is beginner002, row 2 is beginner003 and row 4 is beginner005.
 */
package com.renrenix.crochetknittingtejer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class VideoListTest extends AppTestBase {

    /** Opens the first category of the menu, "videos", as a tap on its row does. */
    private DetailActivity openVideos() {
        DetailActivity activity = startDetail();
        row(activity, 0).findViewById(R.id.list_image).performClick();
        idle();
        return activity;
    }

    /** A row of the "videos" list with its options revealed, as a tap on its image does. */
    private View revealed(DetailActivity activity, int position) {
        View row = row(activity, position);
        row.findViewById(R.id.img_prev).performClick();
        return row;
    }

    /**
     * The player frame's first child must be a TextView, and its text names the video, for example
     * "YouTube video beginner002" for row 1.
     */
    private static String playerText(DetailActivity activity) {
        FrameLayout player = activity.findViewById(R.id.youtube_view);
        return ((TextView) player.getChildAt(0)).getText().toString();
    }

    @Test
    public void playingAVideoShowsThePlayerAndCountsTheView() {
        DetailActivity activity = openVideos();
        assertEquals(42, ((ListView) activity.findViewById(R.id.list_items)).getAdapter().getCount());
        View row = row(activity, 1);
        assertEquals("Holding the hook and the yarn", text(row, R.id.tv_letra));

        // Tapping the row's image plays the video: the player layout appears, the counter
        // views_beginner002 goes from 0 to 1, and the row's views label shows that same count.
        row.findViewById(R.id.list_image).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_youtube).getVisibility());
        assertEquals("YouTube video beginner002", playerText(activity));
        assertEquals(1, sp.getInt("views_beginner002", 0));
        assertEquals("1", text(row, R.id.tv_letra_views));
        assertTrue(sp.getBoolean("showing_youtube", false));
        assertTrue(sp.getBoolean("video_opened", false));

        // Back closes the player first rather than the page, so showing_youtube is cleared while
        // curr_page stays "videos".
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_youtube).getVisibility());
        assertFalse(sp.getBoolean("showing_youtube", true));
        assertEquals("videos", sp.getString("curr_page", ""));
    }

    @Test
    public void offlineATapShowsTheConnectionMessage() {
        DetailActivity activity = openVideos();
        goOffline();
        row(activity, 1).findViewById(R.id.list_image).performClick();

        assertEquals(View.GONE, activity.findViewById(R.id.layout_youtube).getVisibility());
        assertEquals(activity.getString(R.string.no_connection_message), text(latestDialog().getWindow().getDecorView(), R.id.tv_info_message));
    }

    @Test
    public void theHeartStarsAVideoAndTheStarredListShowsExactlyThose() {
        DetailActivity activity = openVideos();
        // The heart toggles a star. Row 2 is tapped once and row 5 twice, so row 5 ends unstarred
        // and favs reads "beginner003--".
        row(activity, 2).findViewById(R.id.img_icon).performClick();
        row(activity, 5).findViewById(R.id.img_icon).performClick();
        View again = row(activity, 5);
        again.findViewById(R.id.img_icon).performClick();
        assertEquals("beginner003--", sp.getString("favs", ""));

        // The star button narrows the list to starred videos: one row, titled "The slip knot",
        // which is beginner003.
        activity.findViewById(R.id.button_starr).performClick();
        ListView list = activity.findViewById(R.id.list_items);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("The slip knot", text(row(activity, 0), R.id.tv_letra));
    }

    @Test
    public void theRecentListShowsThePlayedVideosNewestFirst() {
        DetailActivity activity = startDetail();
        activity.findViewById(R.id.button_1).performClick();
        // Before any video has been played, the recent button shows a dialog with the no_recent
        // message instead of a list.
        assertEquals(activity.getString(R.string.no_recent), text(latestDialog().getWindow().getDecorView(), R.id.tv_info_message));

        activity.onBackPressed();
        // Row 0 of the menu opens the videos list, as in openVideos; then row 3 is played, row 1,
        // and row 3 again.
        row(activity, 0).findViewById(R.id.list_image).performClick();
        row(activity, 3).findViewById(R.id.list_image).performClick();
        row(activity, 1).findViewById(R.id.list_image).performClick();
        row(activity, 3).findViewById(R.id.list_image).performClick();
        activity.onBackPressed();
        activity.onBackPressed();
        activity.findViewById(R.id.button_1).performClick();

        // Plays in the order 3, 1, 3 give a recent list of two, newest first: "The chain stitch"
        // (row 3) and then "Holding the hook and the yarn" (row 1). A replay therefore moves a
        // video to the front instead of adding it a second time.
        assertEquals("The chain stitch", text(row(activity, 0), R.id.tv_letra));
        assertEquals("Holding the hook and the yarn", text(row(activity, 1), R.id.tv_letra));
        assertEquals(2, ((ListView) activity.findViewById(R.id.list_items)).getAdapter().getCount());
    }

    @Test
    public void aCourseHeaderOpensTheIndexAndACourseScrollsToIt() {
        DetailActivity activity = openVideos();
        View first = row(activity, 0);
        assertEquals("First steps", text(first, R.id.tv_title));
        assertEquals(1, ((android.widget.LinearLayout) row(activity, 5).findViewById(R.id.layout_container)).getChildCount());

        // Tapping a header's title opens a course index of 7 entries. Picking entry 3, "Reading
        // patterns", closes the dialog and scrolls the list so that position 19 is the first
        // visible row.
        first.findViewById(R.id.linear_title).performClick();
        Dialog index = latestDialog();
        ListView courses = index.findViewById(R.id.listView1);
        assertEquals(7, courses.getAdapter().getCount());
        // The entry's row is built straight from the adapter with a null convertView, and its
        // image is clicked there.
        View reading = courses.getAdapter().getView(3, null, courses);
        assertEquals("Reading patterns", text(reading, R.id.tv_letra));
        reading.findViewById(R.id.list_image).performClick();
        idle();

        assertFalse(index.isShowing());
        assertEquals(19, ((ListView) activity.findViewById(R.id.list_items)).getFirstVisiblePosition());
    }

    @Test
    public void rowThirtyShowsTheMemeWithItsCaptionOnceItHasLoaded() throws Exception {
        DetailActivity activity = openVideos();
        // getCurrentMeme starts out null, so the test waits for a loaded meme before it reads row
        // 30.
        waitFor(() -> activity.getCurrentMeme() != null);
        LinearLayout meme = row(activity, 30).findViewById(R.id.meme_container);
        assertEquals(View.VISIBLE, meme.getVisibility());
        String caption = text(meme, R.id.tv_meme);
        assertTrue(Arrays.asList("When the pattern says easy", "One more row", "The yarn stash",
                "Counting stitches again", "The cat and the yarn ball").contains(caption));
        // The image is the container's second child and must hold the very Bitmap object that
        // getCurrentMeme returns.
        Bitmap shown = ((BitmapDrawable) ((ImageView) meme.getChildAt(1)).getDrawable()).getBitmap();
        assertSame(activity.getCurrentMeme(), shown);
        // The served memes are 160 x 120
        assertEquals(160, shown.getWidth());
    }

    @Test
    public void notesAreKeptPerVideo() {
        DetailActivity activity = openVideos();
        View row = revealed(activity, 4);
        // The notes button is tapped only after revealed has tapped img_prev. Row 4 opens a notes
        // dialog headed with its video's name, "Counting chains".
        row.findViewById(R.id.img_notes).performClick();
        Dialog notes = latestDialog();
        assertEquals("Counting chains", text(notes.getWindow().getDecorView(), R.id.tv_info_message));
        ((EditText) notes.findViewById(R.id.et_notes)).setText("Use a 4 mm hook");
        // After the dialog is closed and idle has run, the text is stored under notes_beginner005,
        // and reopening the dialog fills the field from that key.
        notes.findViewById(R.id.close_dialog).performClick();
        idle();
        assertEquals("Use a 4 mm hook", sp.getString("notes_beginner005", ""));

        row.findViewById(R.id.img_notes).performClick();
        assertEquals("Use a 4 mm hook", ((EditText) latestDialog().findViewById(R.id.et_notes)).getText().toString());
    }

    @Test
    public void sharingAVideoFiresTheChooserWithItsLink() {
        DetailActivity activity = openVideos();
        View row = revealed(activity, 2);
        // Sharing starts a chooser that wraps a send intent; its text is the watch link built from
        // the id, which is beginner003 for row 2.
        row.findViewById(R.id.img_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.youtube.com/watch?v=beginner003", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aReportReachesTheServerAndThanksTheUser() {
        DetailActivity activity = openVideos();
        View row = revealed(activity, 2);
        row.findViewById(R.id.img_flag).performClick();
        // The flag opens a dialog whose yout_report button sends the report. After idle, the
        // backend has recorded the brok_id value for notify_broken_vid.php, and a toast thanks the
        // user.
        latestDialog().findViewById(R.id.yout_report).performClick();
        idle();

        assertEquals("[beginner003]", backend.recorded("notify_broken_vid.php").toString());
        assertEquals(activity.getString(R.string.thanks_report), ShadowToast.getTextOfLatestToast());
    }
}
