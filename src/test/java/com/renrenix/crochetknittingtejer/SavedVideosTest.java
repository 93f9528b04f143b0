/*
 * Exercises the saved page: adding playlists and single videos by id, opening a playlist and
 * searching it, and renaming and deleting entries. Results are checked against the list adapter,
 * the default preferences and what DbHandler returns. Every add runs the same steps through the
 * add helpers: open the saved page, tap add, choose playlist or video, type the id and confirm.
 * Refusals are read from tv_info_message in the latest dialog.
 */
package com.renrenix.crochetknittingtejer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renrenix.crochetknittingtejer.ads.DbHandler;

import org.junit.Test;

public class SavedVideosTest extends AppTestBase {

    /** From the saved page: the add control, the choice, then the id asked for. */
    private DetailActivity add(boolean playlist, String id) {
        return add(startDetail(), playlist, id);
    }

    /**
     * This overload reuses an open activity, so several entries land on one saved page. In the
     * choice dialog, dialog_button_2 picks playlist and dialog_button_1 a single video. In the ask
     * dialog, dialog_button_1 confirms.
     */
    private DetailActivity add(DetailActivity activity, boolean playlist, String id) {
        activity.findViewById(R.id.button_2).performClick();
        activity.findViewById(R.id.add_button).performClick();
        latestDialog().findViewById(playlist ? R.id.dialog_button_2 : R.id.dialog_button_1).performClick();
        Dialog ask = latestDialog();
        ((EditText) ask.findViewById(R.id.et_video_id)).setText(id);
        ask.findViewById(R.id.dialog_button_1).performClick();
        idle();
        return activity;
    }

    private static int count(DetailActivity activity) {
        return ((ListView) activity.findViewById(R.id.list_items)).getAdapter().getCount();
    }

    /** A row as the list shows it, attached to the list. */
    private static View shown(DetailActivity activity, int position) {
        // Idles so the list lays out, then returns the attached child, which long clicks need. The
        // position counts visible children, not adapter rows.
        idle();
        return ((ListView) activity.findViewById(R.id.list_items)).getChildAt(position);
    }

    private static String message() {
        return text(latestDialog().getWindow().getDecorView(), R.id.tv_info_message);
    }

    @Test
    public void importingAPlaylistStoresEveryPageAndShowsIt() {
        DetailActivity activity = add(true, "PLcrochetbasics");

        // Importing PLcrochetbasics leaves num_queries_pl at 3, stores seven videos under playlist
        // 1, and switches to videos_saved with one row titled by the playlist.
        assertEquals(3, sp.getInt("num_queries_pl", 0));
        assertEquals(7, new DbHandler(activity).getPlaylistVids(1).size());
        assertEquals("videos_saved", sp.getString("curr_page", ""));
        assertEquals(1, count(activity));
        assertEquals("Crochet basics", text(row(activity, 0), R.id.tv_letra));
    }

    @Test
    public void anUnknownPlaylistOrAnExceededQuotaIsRefused() {
        DetailActivity activity = add(true, "PLnothing");
        assertEquals(activity.getString(R.string.no_list), message());

        // With max_quota 1 and two queries already counted, the next import is refused with
        // exceded_pl, and nothing is stored for that id.
        sp.edit().putInt("max_quota", 1).putInt("num_queries_pl", 2).commit();
        activity = add(true, "PLcrochetbasics");
        assertEquals(activity.getString(R.string.exceded_pl), message());
        assertNull(new DbHandler(activity).getPlaylistById("PLcrochetbasics"));
    }

    @Test
    public void openingAPlaylistListsItsVideosAndTheSearchFiltersThem() {
        DetailActivity activity = add(true, "PLcrochetbasics");
        row(activity, 0).performClick();
        assertEquals("videos_playlist", sp.getString("curr_page", ""));
        assertEquals(7, count(activity));

        activity.findViewById(R.id.search_button).performClick();
        EditText search = activity.findViewById(R.id.et_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        // "do" narrows the seven videos to two, the first being "Half double crochet". The
        // one-letter "d" leaves all seven listed.
        search.setText("do");
        assertEquals(2, count(activity));
        assertEquals("Half double crochet", text(row(activity, 0), R.id.tv_letra));
        search.setText("d");
        assertEquals(7, count(activity));
    }

    @Test
    public void aCheckedVideoIsSavedUnderItsTitleAndPlays() {
        // A known id opens a dialog prefilled with the video's title. Confirming saves it under
        // the edited title, and tapping its image shows layout_youtube.
        DetailActivity activity = add(false, "yarncake001");
        Dialog found = latestDialog();
        EditText title = found.findViewById(R.id.et_video_title);
        assertEquals("Winding a yarn cake by hand", title.getText().toString());
        title.setText("Yarn cake");
        found.findViewById(R.id.dialog_button_1).performClick();

        assertEquals(1, count(activity));
        View row = row(activity, 0);
        assertEquals("Yarn cake", text(row, R.id.tv_letra));
        row.findViewById(R.id.list_image).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_youtube).getVisibility());
    }

    @Test
    public void anUnknownOrEmptyVideoIdIsNotValid() {
        // An unknown id and an empty id both get the no_valid message.
        DetailActivity activity = add(false, "nosuchvideo");
        assertEquals(activity.getString(R.string.no_valid), message());
        activity = add(false, "");
        assertEquals(activity.getString(R.string.no_valid), message());
    }

    @Test
    public void savedPlaylistsAndVideosAreRenamedAndDeleted() {
        DetailActivity saved = add(true, "PLamigurumi");
        add(saved, false, "bobble00001");
        // Confirming the found video adds it after the playlist, making two rows.
        latestDialog().findViewById(R.id.dialog_button_1).performClick();
        assertEquals(2, count(saved));

        // A long click opens the edit dialog, where the title field plus confirm renames and
        // delete_record removes. After the playlist is deleted, getVideos for plamigur001 returns
        // null.
        shown(saved, 0).performLongClick();
        Dialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.et_video_title)).setText("Tiny toys");
        edit.findViewById(R.id.dialog_button_1).performClick();
        assertEquals("Tiny toys", text(row(saved, 0), R.id.tv_letra));

        shown(saved, 1).performLongClick();
        latestDialog().findViewById(R.id.delete_record).performClick();
        assertEquals(1, count(saved));

        shown(saved, 0).performLongClick();
        latestDialog().findViewById(R.id.delete_record).performClick();
        assertEquals(0, count(saved));
        assertNull(new DbHandler(saved).getVideos("plamigur001"));
    }
}
