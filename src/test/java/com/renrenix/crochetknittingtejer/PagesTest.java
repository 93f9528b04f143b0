/*
 * Opens each kind of page from DetailActivity and checks what it shows. This covers the scheme and
 * meme lists with icons and favourites, and the scheme dialog, whose image comes from the backend
 * and whose arrows step through the list. It also covers the info page (a web article online,
 * stored text offline), the apps grid with its market link, the shop row and page, the night and
 * font settings, and sharing. openCategory taps a menu row and idles, and onBackPressed returns to
 * the menu.
 */
package com.renrenix.crochetknittingtejer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class PagesTest extends AppTestBase {

    private DetailActivity openCategory(int position) {
        DetailActivity activity = startDetail();
        row(activity, position).findViewById(R.id.list_image).performClick();
        idle();
        return activity;
    }

    private static int resId(ImageView image) {
        // Robolectric records which drawable resource an image was created from, so icons are told
        // apart without comparing pixels.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void schemesAndMemesAreListedWithTheirIconsAndStars() {
        DetailActivity activity = openCategory(7);
        assertEquals(6, ((ListView) activity.findViewById(R.id.list_items)).getAdapter().getCount());
        View first = row(activity, 0);
        assertEquals("Chain and slip stitch", text(first, R.id.tv_letra));
        assertEquals(R.drawable.knot, resId(first.findViewById(R.id.img_icon)));
        first.findViewById(R.id.layout_imgs_container).performClick();
        // Tapping the image area of the first scheme stores "a00ascheme1--" in favs_scheme, and
        // the rebuilt row shows img_fav.
        assertEquals("a00ascheme1--", sp.getString("favs_scheme", ""));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.img_fav).getVisibility());

        activity.onBackPressed();
        // Back on the menu, row 8 opens the memes: five rows with the meme icon.
        row(activity, 8).findViewById(R.id.list_image).performClick();
        assertEquals(5, ((ListView) activity.findViewById(R.id.list_items)).getAdapter().getCount());
        assertEquals(R.drawable.meme, resId(row(activity, 0).findViewById(R.id.img_icon)));
    }

    /** The colour at the centre of the image the dialog shows, once the served one has come. */
    private static int servedCentre(Dialog scheme) throws InterruptedException {
        ImageView image = scheme.findViewById(R.id.img);
        // The image shows the loading drawable until the download, done on another thread,
        // replaces it. So this polls with waitFor, asserts the swap, and then reads the centre
        // pixel of the bitmap.
        waitFor(() -> resId(image) != R.drawable.loading);
        assertNotEquals(R.drawable.loading, resId(image));
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSchemeDialogShowsTheImageAndMovesThroughTheList() throws Exception {
        DetailActivity activity = openCategory(7);
        row(activity, 0).performClick();
        Dialog scheme = latestDialog();
        assertEquals("Chain and slip stitch", text(scheme.getWindow().getDecorView(), R.id.tv_title));
        // scheme1.jpg is a red circle, scheme2.jpg a blue square
        int centre = servedCentre(scheme);
        assertTrue(Color.red(centre) > 150 && Color.blue(centre) < 100);

        // Each arrow tap opens a new dialog, so later checks read latestDialog again. Two left
        // taps from the second item end on the first.
        scheme.findViewById(R.id.arrow_right).performClick();
        assertEquals("Single crochet rows", text(latestDialog().getWindow().getDecorView(), R.id.tv_title));
        centre = servedCentre(latestDialog());
        assertTrue(Color.blue(centre) > 150 && Color.red(centre) < 100);
        latestDialog().findViewById(R.id.arrow_left).performClick();
        latestDialog().findViewById(R.id.arrow_left).performClick();
        assertEquals("Chain and slip stitch", text(latestDialog().getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void infoOpensTheArticleOnlineAndTheTextOffline() {
        DetailActivity activity = openCategory(9);
        View web = activity.findViewById(R.id.webview_custom);
        assertEquals(View.VISIBLE, web.getVisibility());
        // Online, row 9 loads the article into webview_custom and sets showing_wiki. Back clears
        // the flag.
        assertEquals("https://en.wikipedia.org/wiki/Crochet", shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
        assertTrue(sp.getBoolean("showing_wiki", false));
        activity.onBackPressed();
        assertFalse(sp.getBoolean("showing_wiki", true));

        goOffline();
        // Offline, the same row shows the text_info and text_info2 strings in layout_text instead.
        row(activity, 9).findViewById(R.id.list_image).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_text).getVisibility());
        assertEquals(activity.getString(R.string.text_info), text(activity, R.id.tv_info));
        assertEquals(activity.getString(R.string.text_info2), text(activity, R.id.tv_info2));
    }

    @Test
    public void theAppsRowShowsTheGridAndATapOpensTheMarket() throws Exception {
        DetailActivity activity = openCategory(10);
        LinearLayout apps = activity.findViewById(R.id.layout_apps);
        assertEquals(View.VISIBLE, apps.getVisibility());
        assertEquals(8, apps.getChildCount());
        // layout_apps holds 8 rows of cells. In the first cell, the second child carries the app
        // name.
        ViewGroup first = (ViewGroup) ((ViewGroup) apps.getChildAt(0)).getChildAt(0);
        assertEquals("Drawing", ((TextView) first.getChildAt(1)).getText().toString());

        // Tapping a cell starts a market intent for that app and records one insertclick.php
        // request.
        first.performClick();
        idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.renrenix.drawingpaintinglessons", market.getDataString());
        assertEquals(1, backend.recorded("insertclick.php").size());
    }

    @Test
    public void theShopShowsItsGridAndDisclaimerAndTheMenuItsAd() {
        // With show_amazon 1 and country "us", startup adds one ad child to linear_ads.
        sp.edit().putInt("show_amazon", 1).putString("curr_country", "us").commit();
        DetailActivity activity = startDetail();
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.linear_ads)).getChildCount());

        activity.findViewById(R.id.button_type_1).performClick();
        LinearLayout shop = activity.findViewById(R.id.layout_shop);
        assertEquals(View.VISIBLE, shop.getVisibility());
        // The disclaimer is the shop's last child. Child 2 is a grid row whose first cell opens
        // its product link.
        TextView disclaimer = (TextView) shop.getChildAt(shop.getChildCount() - 1);
        assertEquals(activity.getString(R.string.disclaim_amazon), disclaimer.getText().toString());
        ViewGroup product = (ViewGroup) ((ViewGroup) shop.getChildAt(2)).getChildAt(0);
        product.performClick();
        assertEquals("https://amzn.to/3bg5thK", shadowOf(activity).getNextStartedActivity().getDataString());

        // Back on the menu over 35 s after the row was built: a new row takes the old one's place
        sp.edit().putLong("last_amazon_load", System.currentTimeMillis() - 36000).commit();
        activity.onBackPressed();
        LinearLayout ads = activity.findViewById(R.id.linear_ads);
        assertEquals(1, ads.getChildCount());

        // A menu visit offline hides the row; the next one online shows it again
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // The network info is saved before goOffline so it can be restored later. Visiting
        // button_1's page and pressing back is what makes the menu check the connection again.
        NetworkInfo online = cm.getActiveNetworkInfo();
        goOffline();
        activity.findViewById(R.id.button_1).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, ads.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.button_1).performClick();
        activity.onBackPressed();
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void settingsSwitchNightModeAndTheLargerFont() {
        DetailActivity activity = openCategory(0);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Dialog settings = latestDialog();
        ((Switch) settings.findViewById(R.id.btn_night)).setChecked(true);
        ((Switch) settings.findViewById(R.id.btn_font)).setChecked(true);
        settings.findViewById(R.id.close_dialog).performClick();
        idle();

        // Night mode sets bg4 on relLayoutMain and grey_high on each row. The larger font gives
        // row text the textSizeInfo size, compared within half a pixel.
        assertEquals(R.drawable.bg4, shadowOf(activity.findViewById(R.id.relLayoutMain).getBackground()).getCreatedFromResId());
        View row = row(activity, 1);
        assertEquals(activity.getColor(R.color.grey_high), ((ColorDrawable) row.findViewById(R.id.layout_main).getBackground()).getColor());
        assertEquals(activity.getResources().getDimension(R.dimen.textSizeInfo), ((TextView) row.findViewById(R.id.tv_letra)).getTextSize(), 0.5);
    }

    @Test
    public void sharingTheAppFiresTheChooserAndIsCounted() throws Exception {
        DetailActivity activity = startDetail();
        shadowOf(activity).clickMenuItem(R.id.action_share);

        // The chooser intent wraps the send intent, so the shared text is read from EXTRA_INTENT.
        // The share count is recorded off the main thread, so the test waits until
        // notifyshared.php holds one entry: the uid.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.renrenix.crochetknittingtejer", send.getStringExtra(Intent.EXTRA_TEXT));
        waitFor(() -> backend.recorded("notifyshared.php").size() == 1);
        assertEquals(sp.getString("uid", ""), backend.recorded("notifyshared.php").get(0));
    }
}
