/*
 * Checks the start menu of DetailActivity and back navigation. The menu must show eleven rows, the
 * app title and the row icons, plus a promoted-app box that follows show_ad_random, and startup
 * must register the user once. Back must lead from a page to the menu, and from the menu out of
 * the activity.
 */
package com.renrenix.crochetknittingtejer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;

public class MenuTest extends AppTestBase {

    @Test
    public void menuListsTheCategoriesWithIconsAndThePromotedApp() {
        DetailActivity activity = startDetail();
        ListView list = activity.findViewById(R.id.list_items);

        assertEquals(11, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.app_name), text(activity, R.id.titleId));
        View first = row(activity, 0);
        assertEquals(activity.getString(R.string.cat_videos), text(first, R.id.tv_cate));
        assertEquals(R.drawable.video, shadowOf(((ImageView) first.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.play, shadowOf(((ImageView) row(activity, 10).findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        // The promoted-app box is shown on even days of the month (UtilDuhnn.set_ad_random)
        LinearLayout box = row(activity, 3).findViewById(R.id.layout_container);
        // The box is compared with the stored flag rather than the date, so the test holds on any
        // day.
        assertEquals(sp.getBoolean("show_ad_random", false), box.getChildCount() > 0);
        // Startup calls insertnewuser.php exactly once and sets "usersaved".
        assertEquals(1, backend.recorded("insertnewuser.php").size());
        assertTrue(sp.getBoolean("usersaved", false));
    }

    @Test
    public void backReturnsFromAPageToTheMenuAndLeavesFromTheMenu() {
        DetailActivity activity = startDetail();
        activity.findViewById(R.id.button_starr).performClick();
        // Each page change writes curr_page. back_button restores "menu", showing layout_menu and
        // hiding scroll_container3.
        assertEquals("starred", sp.getString("curr_page", ""));

        activity.findViewById(R.id.back_button).performClick();
        assertEquals("menu", sp.getString("curr_page", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_menu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scroll_container3).getVisibility());

        // Back pressed on the menu itself finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
