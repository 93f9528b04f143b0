/*
 * Runs the app's ads for screens that must be a DetailActivity. It covers Audience Network
 * interstitial, banner and square ads, Unity Ads interstitials and banners, and an in-house card
 * that promotes another app. Loaded ad objects are cached on the DetailActivity through its
 * getters and setters, so a later call can reattach the same view instead of loading again.
 * Default SharedPreferences hold the shared state: click counts, failure timestamps used as retry
 * cooldowns, the "unit_ad_loaded" flag and the "inter_shown" time. Initialization
 * (initialize_unity or check_ads_init) comes first, loaders preload, and show_inters_back leads to
 * show_inters, which falls back from Audience Network to Unity.
 */
package com.renrenix.crochetknittingtejer.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrenix.crochetknittingtejer.DetailActivity;
import com.renrenix.crochetknittingtejer.R;
import com.renrenix.crochetknittingtejer.util.CallPhpServer;
import com.renrenix.crochetknittingtejer.util.DuhnnApps;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

import java.util.ArrayList;
import java.util.Random;

public class AdsDuhnn {
    private final String mopub_banner = "YOUR_MOPUB_BANNER_ID";
    private final String mopub_inters = "YOUR_MOPUB_INTERSTITIAL_ID";
    private final String mopub_native = "YOUR_MOPUB_NATIVE_ID";
    private final String mopub_mrec = "YOUR_MOPUB_MREC_ID";
    /**
     * Default minimum time in milliseconds (89 s) between "app_opened" and the first interstitial,
     * used by show_inters when "first_time_open_ad_back" is not stored.
     */
    public static final int TIME_INTER = 89000;
    /**
     * Cooldown in milliseconds (25 s) after a Unity banner failure before show_banner tries to
     * load another one.
     */
    public static final int TIME_NEW_AD = 25000;
    /**
     * Click cap for the current click window: loaders stop once getUserClicks returns more than
     * this, so a fourth click within the window blocks new loads.
     */
    int MAX_CLICKS_AD = 3;
    boolean print_ad_ids = false;
    int random_fail = 90;
    /**
     * When true, show_inters returns at once, Audience Network placement IDs get the
     * "IMG_16_9_APP_INSTALL#" prefix, and Unity is initialized in its test mode.
     */
    public static final Boolean testMode = false;

    private final String unityGameID = "YOUR_UNITY_GAME_ID";
    /**
     * Interstitial placement name; load_unity_inters and show_inters_unity both use it, so the ad
     * that is loaded is the one that is shown.
     */
    static String placement_inters_unity = "video";
    static String placement_inters_unity2 = "video2";
    static String placement_banner_unity = "banner";

    private static final String fb_native_ad = "YOUR_FB_NATIVE_PLACEMENT_ID";
    private static final String fb_native_2 = "YOUR_FB_NATIVE_2_PLACEMENT_ID";
    private static final String fb_inters = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    private static final String fb_ad2 = "YOUR_FB_SQUARE_PLACEMENT_ID";
    private static final String fb_ad4 = "YOUR_FB_BANNER_PLACEMENT_ID";

    /**
     * Placement IDs used by load_inters_fb and load_fb_square; load_fb_square switches from
     * square_fb_id to banner_fb_id when "show_fb_small" is 1.
     */
    String inters_fb_id = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    String banner_fb_id ="YOUR_FB_BANNER_PLACEMENT_ID";
    String square_fb_id = "YOUR_FB_SQUARE_PLACEMENT_ID";

    String tag = "renrenix";

    /**
     * Returns the number of ad clicks in the current window and resets the count to 0 once more
     * than 180000 ms (3 min) have passed since "lastClick". Math.abs also treats a clock that
     * moved backward as elapsed time. For example, a last click 200 s ago stores 0 and returns 0,
     * while a last click 100 s ago returns the stored count. Reading the count can therefore also
     * write to preferences.
     */
    public static int getUserClicks(Activity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        boolean ok = Math.abs(System.currentTimeMillis() - sp.getLong("lastClick", 0)) > 180000;
        if (ok) {
            sp.edit().putInt("currentClicks", 0).commit();
        }

        return sp.getInt("currentClicks", 0);
    }

    /**
     * Increments "currentClicks" and stamps "lastClick" in two separate commits. The window
     * restarts from each new click: clicks at 0, 60 and 120 s give a count of 3, and a read at 200
     * s (80 s after the last click) still returns 3.
     */
    public static void addUserClick(Activity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        int currentClicks = sp.getInt("currentClicks", 0);
        sp.edit().putInt("currentClicks", currentClicks + 1).commit();
        sp.edit().putLong("lastClick", System.currentTimeMillis()).commit();
    }

    public void loadAdMain(Activity activity) {
        LinearLayout adMain = (LinearLayout) activity.findViewById(R.id.ad_main);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (AdsDuhnn.isAdFreeActive(activity)) {
            adMain.setVisibility(View.GONE);
        } else {
            adMain.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when either stored int equals 1027. Both keys default to 0, so a device that
     * has never stored them gets ads. Every show and load entry point checks this first.
     */
    public static boolean isAdFreeActive(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int wachuplin = prefs.getInt("wachuplin", 0);
        if (wachuplin == 1027) return true;

        int wetrislo = prefs.getInt("wetrislo", 0);
        if (wetrislo == 1027) return true;

        return false;
    }

    /**
     * nextInt(10) yields 0 to 9. Values 0 to 2 pick test_apps (30%), 3 to 5 pick test_apps2 (30%),
     * and 6 to 9 fall through to test_apps3 (40%).
     */
    public static String getAdMessage(Activity activity) {
        Random random = new Random();
       int a = random.nextInt(10);
       if (a < 3) {
           return activity.getResources().getString(R.string.test_apps);
       } else if (a < 6) {
           return activity.getResources().getString(R.string.test_apps2);
       }

        return activity.getResources().getString(R.string.test_apps3);
    }

    /**
     * Shows an interstitial only after all the gates below pass; the activity must be a
     * DetailActivity or the cast throws.
     */
    public void show_inters(Activity activity) {
        if (isAdFreeActive(activity) || testMode) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        DetailActivity detailActivity = ((DetailActivity) activity);
        com.facebook.ads.InterstitialAd facebookInterstitial = detailActivity.getIntersFb();
        // With nothing cached, a load starts on a new instance. load_inters_fb caches the new,
        // still-loading ad at once, so the re-read below finds an ad whose isAdLoaded() is false
        // and this call goes to Unity.
        if (facebookInterstitial == null) {
            new AdsDuhnn().load_inters_fb(activity);
        }
        // Stays quiet during the first "first_time_open_ad_back" ms (default 89 s) after
        // "app_opened".
        boolean first_load = Math.abs(prefs.getLong("app_opened", 0) - System.currentTimeMillis())
                < prefs.getLong("first_time_open_ad_back", TIME_INTER);
        if (first_load) {
            return;
        }

        // "video_opened" must have been set to true; show_inters_unity clears it when a Unity ad
        // starts, so the next Unity interstitial needs it set again.
        boolean ok = prefs.getBoolean("video_opened", false);
        if (!ok) {
            return;
        }

        // Requires more than "inters_interval2" ms (default 480000, 8 min) since "inter_shown".
        // For example, an ad shown 5 min ago blocks this one, and one shown 9 min ago allows it.
        boolean showAdBack = Math.abs(prefs.getLong("inter_shown", 0) - System.currentTimeMillis()) > prefs.getLong("inters_interval2", 480000);
        ok = ok && showAdBack && !prefs.getBoolean("showing_youtube", false);
        if (ok) {
            facebookInterstitial = detailActivity.getIntersFb();
            // The Audience Network ad is used only when it has finished loading and "show_fb_ads"
            // is 1; otherwise Unity is tried.
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                if (prefs.getInt("show_fb_ads", 1) == 1) {
                    facebookInterstitial.show();
                } else {
                    prefs.edit().putBoolean("last_unity_ad", false).commit();
                    show_inters_unity(activity);
                }
            } else {
                prefs.edit().putBoolean("last_unity_ad", false).commit();
                show_inters_unity(activity);
            }
        }
    }


    /**
     * Shows a card that promotes one app from UtilDuhnn.getDuhnnApps() inside adContainer,
     * building it afresh or reusing the card cached on the DetailActivity.
     */
    public void showAdDuhnn(final Activity activity, LinearLayout adContainer) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        try {
            int showDuhnnAd = prefs.getInt("show_duhnn_ad", 1);
            // Either a stored "show_duhnn_ad" of 0 or a false "show_ad_random" hides the
            // container; both default to showing.
            if (showDuhnnAd == 0 || !prefs.getBoolean("show_ad_random", true)) {
                adContainer.setVisibility(View.GONE);
                return;
            } else {
                if (activity == null || AdsDuhnn.isAdFreeActive(activity)) {
                    adContainer.setVisibility(View.GONE);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Code above that fails on a null container is caught and printed, and this check then
        // stops before any cast or view work.
        if (adContainer == null) {
            Log.d(tag, "Container for duhnn ad null");
            return;
        } else {
            LinearLayout layoutAdExists = ((DetailActivity) activity).getAdDuhnn();
            try {
                boolean ok;
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
                adContainer.setVisibility(View.VISIBLE);

                // ok is true when the last build was within 90 s. A card is built only when the
                // last build is older than that or nothing is cached. For example, with a cached
                // card built 60 s ago it is reused; at 120 s a new random app is picked.
                ok = Math.abs(prefs.getLong("last_duhnn_load", 0) - System.currentTimeMillis()) <= 90000;
                if (!ok || layoutAdExists == null) {
                    prefs.edit().putLong("last_duhnn_load", System.currentTimeMillis()).commit();

                    final DetailActivity detailActivity = ((DetailActivity) activity);
                    Typeface typeface = detailActivity.getDefaultTypeface(activity);
                    ArrayList<DuhnnApps> allApps = UtilDuhnn.getDuhnnApps();
                    Random random = new Random();
                    // An empty app list makes nextInt throw IllegalArgumentException, which the
                    // outer catch prints, leaving the container visible and empty.
                    int selected_app = random.nextInt(allApps.size()); //si hay solo 2 generara aleatoriamente 0 o 1
                    DuhnnApps theApp = allApps.get(selected_app);

                    // One-shot flag that is cleared as soon as it is read. rand 0 to 29 picks
                    // "Math training" (30%), 30 to 79 picks "Math tutorials" (50%), and 80 to 99
                    // keeps the random app (20%).
                    boolean showFixedApp = prefs.getBoolean("show_ad_math", false);
                    if (showFixedApp) {
                        prefs.edit().putBoolean("show_ad_math", false).commit();
                        int rand = new Random().nextInt(100);
                        if (rand < 30) {
                            theApp = new DuhnnApps("Math training", "Matemáticas",
                                    "renrenix.com.mathmatematicas", "app_math");
                        } else if (rand < 80) {
                            theApp = new DuhnnApps("Math tutorials", "Matemáticas - Lecciones",
                                    "com.renrenix.learnmathtutorials","app_math2");
                        }
                    }

                    int rightPadding = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);
                    int sizeImage = activity.getResources().getDimensionPixelOffset(R.dimen.row_item);

                    LinearLayout container = new LinearLayout(activity);
                    container.setOrientation(LinearLayout.HORIZONTAL);
                    container.setBackground(activity.getResources().getDrawable(R.drawable.custom_btn_white));
                    int dialogDimen = activity.getResources().getDimensionPixelOffset(R.dimen.dialog_dimen);
                    LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(dialogDimen, LinearLayout.LayoutParams.WRAP_CONTENT);
                    containerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    containerLayoutParams.setMargins(0, rightPadding,0,0);

                    container.setLayoutParams(containerLayoutParams);

                    ImageView iconApp = new ImageView(activity);
                    LinearLayout.LayoutParams layoutParamsIconApp = new LinearLayout.LayoutParams(sizeImage, sizeImage);
                    layoutParamsIconApp.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                    layoutParamsIconApp.setMargins(0,0, rightPadding,0);
                    iconApp.setLayoutParams(layoutParamsIconApp);
                    container.addView(iconApp);
                    // Local asset path built from DetailActivity.folder; a non-empty drawable_url
                    // replaces it while "use_gplay_url" is 1, its default.
                    final String drawableName = DetailActivity.folder + theApp.drawable_name + ".png";
                    String imageSource = drawableName;
                    if (theApp.drawable_url.length() > 0 && prefs.getInt("use_gplay_url", 1) == 1) { //por  defecto utilizo esto
                        imageSource = theApp.drawable_url;
                    }

                    // Glide decodes the icon at sizeImage by sizeImage pixels and shows
                    // R.drawable.loading until the bitmap arrives.
                    RequestOptions requestOptions = new RequestOptions()
                            .override(sizeImage, sizeImage);
                    Glide.with(activity)
                            .asBitmap()
                            .load(imageSource)
                            .fitCenter()
                            .apply(requestOptions)
                            .placeholder(R.drawable.loading)
                            .into(iconApp);

                    LinearLayout containerMessage = new LinearLayout(activity);
                    containerMessage.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams containerMessageLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    containerMessageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    containerMessageLayoutParams.setMargins(0, rightPadding, 0, rightPadding);
                    containerMessage.setLayoutParams(containerMessageLayoutParams);

                    TextView textOfferDown = new TextView(activity);

                    LinearLayout.LayoutParams layoutParamsOfferDown = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamsOfferDown.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    layoutParamsOfferDown.setMargins(0,0,0, rightPadding/2);
                    textOfferDown.setPadding(rightPadding, 0, rightPadding, 0);
                    textOfferDown.setTextColor(Color.BLACK);
                    textOfferDown.setGravity(Gravity.CENTER);
                    textOfferDown.setTypeface(typeface);
                    textOfferDown.setLayoutParams(layoutParamsOfferDown);
                    // getDimension returns pixels, but setTextSize expects sp, so the value is
                    // divided by density. For example, 24 px at density 2.0 becomes 12.
                    float textSize2 = activity.getResources().getDimension(R.dimen.textSize3);
                    float density = activity.getResources().getDisplayMetrics().density;
                    textOfferDown.setTextSize(textSize2/density);
                    textOfferDown.setText(activity.getResources().getString(R.string.app_down));

                    TextView textAppName = new TextView(activity);

                    LinearLayout.LayoutParams layoutParamsAppName = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamsAppName.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    layoutParamsAppName.setMargins(0,0,0,0);
                    textAppName.setTextColor(Color.BLACK);
                    textAppName.setPadding(0,0, rightPadding, 0);
                    textAppName.setTypeface(typeface, Typeface.BOLD);
                    textAppName.setGravity(Gravity.CENTER);
                    textAppName.setLayoutParams(layoutParamsAppName);
                    float textSize = activity.getResources().getDimension(R.dimen.toastTextSize);
                    textAppName.setTextSize(textSize/density);
                    // The Spanish name is used only when the stored "language" is exactly "es";
                    // any other value, or no value, gives the English name.
                    String appNameToShowText = prefs.getString("language", "en").equals("es") ? theApp.app_name_es: theApp.app_name;
                    textAppName.setText(appNameToShowText);

                    // theApp is reassigned above, so the listener captures this final copy.
                    final DuhnnApps clickedApp = theApp;

                    // Tapping anywhere on the card opens the store page for the chosen app's
                    // package_name.
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DetailActivity.goto_googleplay(clickedApp.package_name, activity);
                        }
                    });

                    containerMessage.addView(textOfferDown);
                    containerMessage.addView(textAppName);

                    container.addView(containerMessage);

                    // With children already present, the card goes at index 1, after the first
                    // child.
                    if (adContainer.getChildCount() == 0) {
                        adContainer.addView(container);
                    } else {
                        adContainer.addView(container, 1);
                    }

                    ((DetailActivity) activity).setAdDuhnn(container);
                } else {
                    // reutiliza el anuncio ya creado
                    try {
                        // A View can have only one parent, and addView throws
                        // IllegalStateException otherwise, so the cached card is detached from its
                        // old container first.
                        ViewGroup parent = (ViewGroup) layoutAdExists.getParent();
                        if (parent != null) {
                            parent.removeView(layoutAdExists);
                        }
                        if (adContainer.getChildCount() == 0) {
                            adContainer.addView(layoutAdExists);
                        } else {
                            adContainer.addView(layoutAdExists, 1);
                        }
                        layoutAdExists.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the Unity interstitial only when the device is online and "unit_ad_loaded" is true.
     * Otherwise it starts a load, so a later call can show the ad.
     */
    public void show_inters_unity(final Activity activity) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            if (isAdFreeActive(activity)) {
                return;
            }

            if (!CallPhpServer.isOnline(activity)) {
                return;
            }

            boolean ok = prefs.getBoolean("unit_ad_loaded", false);
            if (ok) {
                String placement = placement_inters_unity;
                // When the ad starts it stamps "inter_shown", which feeds the 8-minute interval in
                // show_inters. It also clears the loaded flag and "video_opened", then preloads
                // the next ad. A failed show only clears the flag, so the next call reloads.
                UnityAds.show(activity, placement, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                        Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
                        prefs.edit().putBoolean("unit_ad_loaded", false).commit();
                    }
                    @Override
                    public void onUnityAdsShowStart(String placementId) {
                        prefs.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
                        prefs.edit().putBoolean("unit_ad_loaded", false).commit();
                        prefs.edit().putBoolean("video_opened", false).commit();
                        AdsDuhnn.load_unity_inters(activity); //pre carga el siguiente anuncio
                        Log.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {
                        Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                        Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
                    }
                });
            } else {
                // cargar inters unity ads
                AdsDuhnn.load_unity_inters(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a Unity interstitial load and reports success only through the "unit_ad_loaded" flag.
     * A failed load just logs and leaves the flag unchanged.
     */
    public static void load_unity_inters(final Activity activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                prefs.edit().putBoolean("unit_ad_loaded", true).commit();
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
            }
        };

        UnityAds.load(placement_inters_unity, loadListener);
    }

    /**
     * Entry point for a back navigation. It does nothing while offline, while "showing_youtube" or
     * "showing_wiki" is set, or when "show_ads_back" is not 1; otherwise it hands off to
     * show_inters and its gates.
     */
    public void show_inters_back(Activity activity) {
        try {
            if (isAdFreeActive(activity)) {
                return;
            }

            boolean hayInternet = CallPhpServer.isOnline(activity);
            if (!hayInternet) {
                return;
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            if (!prefs.getBoolean("showing_youtube", false)
                    && !prefs.getBoolean("showing_wiki", false)) {
                boolean ok = true;
                ok = ok && prefs.getInt("show_ads_back", 1) == 1;
                if (ok) {
                    show_inters(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches "curr_country" exactly, including case, against the listed lowercase codes. The
     * default "lol" matches none of them, so a device with no stored country returns false, and
     * "ES" also returns false.
     */
    public static boolean isGDPRCountry(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String country = prefs.getString("curr_country", "lol");
        String[] gdpr_countries = new String[] {"es","at","be","bg","hr","cy","cz","dk","uk","ee","fi","fr","de","gi","gr","hu","ie","is","it","lv","lt","lu","mt","nl","no","pl","pt","ro","si","sk","se","gb"};
        for (String country_gdpr : gdpr_countries) {
            if (country_gdpr.equals(country)) {
                return true;
            }
        }

        return false;

    }

    public void show_ad_top(Activity activity) {
        if (isAdFreeActive(activity)) {
            return;
        }
    }

    /**
     * Initializes Unity Ads with testMode, replaces the Audience Network test device list, then
     * initializes Audience Network. Any exception is printed and not thrown.
     */
    public void initialize_unity(Activity activity) {
        try {
            UnityAds.initialize(activity.getApplicationContext(), unityGameID, testMode);

            AdSettings.clearTestDevices();
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_1");
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_2");

            AudienceNetworkAds.initialize(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads or reattaches the Audience Network square (or small banner) ad in layout, subject to
     * the click cap, ad-free state and "show_fb_banner".
     */
    public void load_fb_square(final Activity activity, final LinearLayout layout) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        if (getUserClicks(activity) > MAX_CLICKS_AD) return;

        int showFbBanner = prefs.getInt("show_fb_banner", 1);

        if (isAdFreeActive(activity) || showFbBanner == 0) {
            return;
        }

        DetailActivity detailActivity = ((DetailActivity) activity);
        com.facebook.ads.AdView facebookSquare = detailActivity.getSquareFb();
        if (facebookSquare == null) {
            // A new load is tried only when more than 200 s have passed since the last recorded
            // failure; until then the call does nothing.
            boolean retriveFb = Math.abs(System.currentTimeMillis() - prefs.getLong("square_fb_fail", 0)) > 200000;
            if (retriveFb) {
                Log.d(tag, "Trying to load fb square ad");
                String placement_id = square_fb_id;

                int show_fb_small = prefs.getInt("show_fb_small", 0);
                if (show_fb_small == 1) {
                    placement_id = banner_fb_id;
                }

                if (AdsDuhnn.testMode) {
                    placement_id = "IMG_16_9_APP_INSTALL#" + placement_id;
                }

                com.facebook.ads.AdView adView;
                // "show_fb_small" of 1 selects both the banner placement and the 50-dp height;
                // otherwise the 250-dp rectangle is used.
                if (prefs.getInt("show_fb_small", 0) == 1) {
                    adView = new com.facebook.ads.AdView(activity.getApplicationContext(), placement_id, AdSize.BANNER_HEIGHT_50);
                } else {
                    adView = new com.facebook.ads.AdView(activity.getApplicationContext(), placement_id, AdSize.RECTANGLE_HEIGHT_250);
                }

                // Create an AdListener
                com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // The failure time starts the 200 s cooldown, and clearing the cache lets
                        // a later call try a fresh load.
                        prefs.edit().putLong("square_fb_fail", System.currentTimeMillis()).commit();
                        Log.d(tag, "Facebook error: " + adError.getErrorMessage());
                        ((DetailActivity) activity).getSquareFb().destroy();
                        ((DetailActivity) activity).setSquareFb(null);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ad is loaded.
                        Log.d(tag, "Facebook banner ad loaded");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        try {
                            AdsDuhnn.addUserClick(activity);
                            int countClicks = getUserClicks(activity);
                            // This removes the ad only above MAX_CLICKS_AD + 1; with a cap of 3
                            // that is the fifth click in the window, while new loads already stop
                            // after the fourth.
                            if (countClicks > MAX_CLICKS_AD + 1) {
                                ((DetailActivity) activity).getSquareFb().setVisibility(View.GONE);
                                ((DetailActivity) activity).getSquareFb().destroy();
                                ((DetailActivity) activity).setSquareFb(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                        Log.d(tag, "Facebook banner ad impression logged");
                    }
                };

                // The view is attached and cached before loading finishes, so the ad fills in
                // place once it loads, and later calls reuse this instance.
                layout.addView(adView);
                com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();
                adView.loadAd(loadAdConfig);
                detailActivity.setSquareFb(adView);
            }
        } else {
            // Cached ad: it is moved into the given layout and both are made visible, with no new
            // load.
            ViewGroup parent = (ViewGroup) facebookSquare.getParent();
            if (parent != null) {
                parent.removeView(facebookSquare);
            }
            if (layout.getChildCount() == 0) {
                layout.addView(facebookSquare);
            } else {
                layout.addView(facebookSquare, 1);
            }

            facebookSquare.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates, starts loading and caches an Audience Network interstitial, unless ads are off,
     * "show_fb_ads" is 0, or the last failure was no more than 150 s ago.
     */
    public void load_inters_fb(final Activity activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (isAdFreeActive(activity) || prefs.getInt("show_fb_ads", 1) == 0) {
            return;
        }

        String placementId = inters_fb_id;
        if (testMode) {
            placementId = "IMG_16_9_APP_INSTALL#" + placementId;
        }

        boolean show_fb = Math.abs(System.currentTimeMillis() - prefs.getLong("inters_fb_fail", 0)) > 150000;
        if (show_fb) {
            com.facebook.ads.InterstitialAd facebookInterstitial = new com.facebook.ads.InterstitialAd(activity, placementId);
            // Create a InterstitialAdListener
            InterstitialAdListener listener = new InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e(tag, "Interstitial ad displayed.");
                    // Stamping "inter_shown" here shares the interstitial interval with Unity, so
                    // either network's ad delays the next one.
                    prefs.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.e(tag, "Interstitial ad dismissed.");
                    ((DetailActivity) activity).setIntersFb(null);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // On failure the cache is cleared and the cooldown starts. A Unity preload
                    // then begins if none is ready, so show_inters has a fallback.
                    Log.e(tag, "Interstitial ad failed to load: " + adError.getErrorMessage());
                    prefs.edit().putLong("inters_fb_fail", System.currentTimeMillis()).commit();
                    DetailActivity detailActivity = ((DetailActivity) activity);
                    detailActivity.setIntersFb(null);

                    boolean unitReady = prefs.getBoolean("unit_ad_loaded", false);
                    if (!unitReady) {
                        load_unity_inters(activity);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(tag, "Interstitial ad is loaded and ready to be displayed!");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(tag, "Interstitial ad clicked!");
                    // Clicks on the interstitial count toward the same window that limits banner
                    // and square loads.
                    AdsDuhnn.addUserClick(activity);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d(tag, "Interstitial ad impression logged!");
                }
            };

            com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = facebookInterstitial.buildLoadAdConfig().withAdListener(listener).build();
            facebookInterstitial.loadAd(loadAdConfig);


            DetailActivity detailActivity = ((DetailActivity) activity);
            // The ad is cached before it has loaded, so callers must check isAdLoaded() before
            // showing it.
            detailActivity.setIntersFb(facebookInterstitial);
        }
    }

    /**
     * Initializes each ad SDK only when it reports it is not yet initialized; exceptions are
     * printed.
     */
    public void check_ads_init(Activity activity) {
        try {
            boolean ok;
            ok = !UnityAds.isInitialized();
            if (ok) {
                AdsDuhnn adsDuhnn = new AdsDuhnn();
                adsDuhnn.initialize_unity(activity);
            }
            ok = !AudienceNetworkAds.isInitialized(activity);
            if (ok) {
                AudienceNetworkAds.initialize(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads or reattaches the Unity banner in layout, unless the click cap is exceeded, ads are
     * off, or "show_banner_unity" is 0.
     */
    public void show_banner(final Activity activity, final LinearLayout layout) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (getUserClicks(activity) > MAX_CLICKS_AD || isAdFreeActive(activity) || prefs.getInt("show_banner_unity", 1) == 0) {
            return;
        }

        View view = ((DetailActivity) activity).getBannerUnity();
        if (view == null) {
            // No retry within 25 s of the last Unity banner failure.
            boolean load_unity = Math.abs(System.currentTimeMillis() - prefs.getLong("banner_unity_fail", 0)) > TIME_NEW_AD;
            if (load_unity) {
                IUnityBannerListener unity_listener = new IUnityBannerListener() {
                    // The loaded view is only cached here, not attached; the next show_banner call
                    // finds it and places it through the else branch.
                    @Override
                    public void onUnityBannerLoaded(String placementId, View view) {
                        ((DetailActivity) activity).setBannerUnity(view);
                    }
                    @Override
                    public void onUnityBannerUnloaded(String placementId) {
                    }

                    @Override
                    public void onUnityBannerShow(String placementId) {
                    }

                    @Override
                    public void onUnityBannerClick(String placementId) {
                        AdsDuhnn.addUserClick(activity);
                        int countClicks = getUserClicks(activity);
                        // A banner click that pushes the count above MAX_CLICKS_AD hides the
                        // cached view, though it stays cached.
                        if (countClicks > MAX_CLICKS_AD) {
                            View view = ((DetailActivity) activity).getBannerUnity();
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onUnityBannerHide(String placementId) {
                    }

                    @Override
                    public void onUnityBannerError(String message) {
                        Log.d(tag, "Unity banner failed to load. " + message);
                        prefs.edit().putLong("banner_unity_fail", System.currentTimeMillis()).commit();
                    }
                };

                // UnityBanners takes a single global listener and position, so each load replaces
                // the previous listener.
                UnityBanners.setBannerListener(unity_listener);
                UnityBanners.setBannerPosition(BannerPosition.CENTER);
                UnityBanners.loadBanner(activity, placement_banner_unity);
            }
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            if (layout.getChildCount() == 0) {
                layout.addView(view);
            } else {
                layout.addView(view, 1);
            }
            view.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the Audience Network banner in R.id.ad_main. It needs Audience Network to be
     * initialized and waits 50 s after the last failure before loading again.
     */
    public void load_banner_fb(final Activity activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean audienceInit = AudienceNetworkAds.isInitialized(activity);
        if (!audienceInit) {
            Log.d(tag, "Error loading facebook banner ad. Not initialized or disabled");
            return;
        }

        if (isAdFreeActive(activity) || getUserClicks(activity) > MAX_CLICKS_AD) {
            return;
        }

        boolean ok = Math.abs(prefs.getLong("last_fb_banner_fail", 0) - System.currentTimeMillis()) > 50000;
        if (ok) {
            DetailActivity detailActivity = ((DetailActivity) activity);
            com.facebook.ads.AdView adview = detailActivity.getAdviewFb();
            if (adview == null) {
                String placement_id = "YOUR_FB_MAIN_BANNER_PLACEMENT_ID";
                if (AdsDuhnn.testMode) {
                    placement_id = "IMG_16_9_APP_INSTALL#"+ placement_id;
                }

                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity, placement_id, AdSize.BANNER_HEIGHT_50);

                // Create an AdListener
                com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Banner ad failed to load
                        Log.d(tag, "Error loading facebook banner ad " + adError.getErrorMessage());
                        prefs.edit().putLong("last_fb_banner_fail", System.currentTimeMillis()).commit();
                        ((DetailActivity) activity).destroyAdFb();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.d(tag, "OK loading facebook banner ad.");
                        // The view comes back through the cache set before loadAd, and is detached
                        // from any old parent before it is added to ad_main at full width.
                        com.facebook.ads.AdView view = ((DetailActivity) activity).getAdviewFb();
                        try {
                            if (activity != null) {

                                if (view.getParent() != null) {
                                    ((ViewGroup) view.getParent()).removeView(view);
                                }

                                LinearLayout layoutCart = (LinearLayout) activity.findViewById(R.id.ad_main);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                                layoutCart.addView(view, params);
                                view.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                        AdsDuhnn.addUserClick(activity);
                        int countClicks = getUserClicks(activity);
                        // A click that takes the count above MAX_CLICKS_AD destroys the banner
                        // through the activity.
                        if (countClicks > MAX_CLICKS_AD) {
                            ((DetailActivity) activity).destroyAdFb();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                };
                // It is cached before loadAd so onAdLoaded can fetch it, and so repeat calls
                // during loading take the reuse branch instead of creating a second ad.
                detailActivity.setAdViewFb(adView);
                com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();
                adView.loadAd(loadAdConfig);
            } else {
                // Cached banner: no new load, only the ad_main container and the ad view are made
                // visible.
                View layoutCart = activity.findViewById(R.id.ad_main);
                layoutCart.setVisibility(View.VISIBLE);
                adview.setVisibility(View.VISIBLE);
            }
        }
    }

}
