/*
 * Drives DetailActivity through its ad and billing paths and checks what it leaves behind: "_fail"
 * timestamps in the default preferences, null ad views, the SKU last handed to the billing client,
 * and the purchase tokens the backend recorded for each endpoint. Purchases go into the billing
 * client's test store, either before the activity starts or while it runs. AppTestBase empties
 * that store after each test. Every case ends with ad-free status still off.
 */
package com.renrenix.crochetknittingtejer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.renrenix.crochetknittingtejer.ads.AdsDuhnn;

import org.junit.Test;

public class AdsPurchasesTest extends AppTestBase {

    /**
     * Builds a Purchase whose JSON holds only productId and purchaseToken, with an empty second
     * argument. Both values are pasted in unescaped, so they must not contain quotes.
     */
    private static Purchase purchase(String product, String token) throws Exception {
        return new Purchase("{\"productId\":\"" + product + "\",\"purchaseToken\":\"" + token + "\"}", "");
    }

    @Test
    public void aStartAsksForABannerAndBackFromAPageForAnInterstitial() {
        DetailActivity activity = startDetail();
        // A nonzero "last_fb_banner_fail" time is the sign that startup asked for the banner, and
        // no banner view is kept afterwards.
        assertTrue(sp.getLong("last_fb_banner_fail", 0) > 0);
        assertNull(activity.getAdviewFb());

        row(activity, 0).findViewById(R.id.list_image).performClick();
        // The first category's list has a one-child ad container at position 8. Going back from
        // that page then stamps the square and interstitial fail times.
        LinearLayout square = row(activity, 8).findViewById(R.id.ad_container);
        assertEquals(1, square.getChildCount());
        activity.onBackPressed();
        idle();

        assertTrue(sp.getLong("square_fb_fail", 0) > 0);
        assertNull(activity.getSquareFb());
        assertTrue(sp.getLong("inters_fb_fail", 0) > 0);
        assertFalse(AdsDuhnn.isAdFreeActive(activity));
    }

    @Test
    public void theUnityBannerIsAskedForWhenTheSettingNamesUnity() {
        // Setting "ad_type_g" to "unity" before start moves the banner request to the
        // "banner_unity" keys.
        sp.edit().putString("ad_type_g", "unity").commit();
        DetailActivity activity = startDetail();

        assertTrue(sp.getLong("banner_unity_fail", 0) > 0);
        assertNull(activity.getBannerUnity());
    }

    @Test
    public void aLockedRowOffersThePurchasesAndABuyEndsUnpaid() {
        DetailActivity activity = startDetail();
        row(activity, 0).findViewById(R.id.list_image).performClick();
        // Row 25 of the long list opens the donate dialog instead of its content.
        row(activity, 25).findViewById(R.id.list_image).performClick();
        Dialog donate = latestDialog();
        assertTrue(donate.isShowing());

        // donate_1 launches sku_free and donate_2 the subscription. Neither launch completes, so
        // the dialog stays open and ad-free stays off.
        donate.findViewById(R.id.donate_1).performClick();
        idle();
        assertEquals(DetailActivity.sku_free, BillingClient.lastLaunchedSku);
        donate.findViewById(R.id.donate_2).performClick();
        idle();
        assertEquals("crochet_premium_subscription", BillingClient.lastLaunchedSku);
        assertFalse(AdsDuhnn.isAdFreeActive(activity));
        assertTrue(donate.isShowing());
    }

    @Test
    public void aReportedPurchaseIsCheckedAndRefused() throws Exception {
        DetailActivity activity = startDetail();
        // A purchase reported while running sends its token once to check_purchase.php. The
        // refusal leaves p_token empty.
        BillingClient.placeTestPurchase(BillingClient.SkuType.INAPP, purchase(DetailActivity.sku_free, "token-1"));
        idle();

        assertEquals("[token-1]", backend.recorded("check_purchase.php").toString());
        assertFalse(AdsDuhnn.isAdFreeActive(activity));
        assertEquals("", sp.getString("p_token", ""));
    }

    @Test
    public void ownedPurchasesAreCheckedAgainAtStartAndRefused() throws Exception {
        // Two in-app purchases, one subscription and a stored p_token_unlocked_bt_4 exist before
        // start. Startup sends both in-app tokens, in order, to purchase_check2.php and
        // check_purchase.php. It sends the subscription token to check_subscription.php and the
        // stored token to notify_purchase2.php. unlocked_bt_6 stays 0 and the stored token is
        // kept.
        BillingClient.placeTestPurchase(BillingClient.SkuType.INAPP, purchase(DetailActivity.sku_free, "token-free"));
        BillingClient.placeTestPurchase(BillingClient.SkuType.INAPP, purchase(DetailActivity.sku_btn6, "token-btn6"));
        BillingClient.placeTestPurchase(BillingClient.SkuType.SUBS, purchase("crochet_premium_subscription", "token-subs"));
        sp.edit().putString("p_token_unlocked_bt_4", "token-kept").commit();
        DetailActivity activity = startDetail();

        assertEquals("[token-free, token-btn6]", backend.recorded("purchase_check2.php").toString());
        assertEquals("[token-free, token-btn6]", backend.recorded("check_purchase.php").toString());
        assertEquals("[token-subs]", backend.recorded("check_subscription.php").toString());
        assertEquals("[token-kept]", backend.recorded("notify_purchase2.php").toString());
        assertEquals(0, sp.getInt("unlocked_bt_6", 0));
        assertEquals("token-kept", sp.getString("p_token_unlocked_bt_4", ""));
        assertFalse(AdsDuhnn.isAdFreeActive(activity));
    }
}
