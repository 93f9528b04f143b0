/*
 * Static helpers that probe the device and install (day of month, installer package, country, UI
 * language, OS version, screen diagonal) and record each result in the default SharedPreferences,
 * plus helpers that read those keys back to style the screen and build a two-column grid of
 * promoted apps. The preferences are the only state the methods share: setLanguage writes
 * "language", which showApps later reads to pick localized names, and "night_mode", read by
 * several methods, is not written here. set_background_img makes the back_layout and
 * scroll_container3 backgrounds transparent, and showApps paints them again, so whichever runs
 * last decides their color.
 */
package com.renrenix.crochetknittingtejer.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.renrenix.crochetknittingtejer.DetailActivity;
import com.renrenix.crochetknittingtejer.R;
import com.renrenix.crochetknittingtejer.util.DuhnnApps;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class UtilDuhnn {

    // Random ads are shown on even days of the month
    public static void set_ad_random (Activity activity) {
        // Every preference write in this class uses commit(), which writes synchronously on the
        // calling thread, so a later read in the same method sees the new value.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Calendar uses the device's default time zone; for example, day 14 stores true and day 31
        // stores false, so day 31 and the following day 1 both store false.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if ((day % 2) == 0) {
            prefs.edit().putBoolean("show_ad_random", true).commit();
        }
        else
            prefs.edit().putBoolean("show_ad_random", false).commit();
    }

    // Color matrix that inverts the RGB channels
    public static final float[] NEGATIVE =
            {
                    -1.0f,     0,     0,    0, 255, // red
                    0, -1.0f,     0,    0, 255, // green
                    0,     0, -1.0f,    0, 255, // blue
                    0,     0,     0, 1.0f,   0  // alpha
            };

    /**
     * Hashes the text with MD5 and returns the digest as uppercase hexadecimal, cut to its first
     * 30 characters.
     */
    public static String md5(String texto) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII text hashes according to
            // that charset.
            digest.update(texto.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02X", messageDigest[i]));
            String md5 = hexString.toString();
            // A 16-byte MD5 digest gives 32 hex characters, so this cut always applies and drops
            // the last two, leaving 30.
            if (md5.length() > 30)
                md5 = md5.substring(0, 30);
            return md5;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null argument that throws on getBytes(), yields an empty
            // string instead of an exception.
            return "";
        }
    }

    /**
     * Stores 1 under "gplay_installed" when the installer package name contains
     * "com.android.vending", and 0 otherwise, including when the name is null.
     */
    public static final void getInstallSource(final Activity activity){
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            final String installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
            Log.d("crochet", "Install source: " + installer);
            if(installer != null && installer.contains("com.android.vending")){
                prefs.edit().putInt("gplay_installed", 1).commit();
            }
            else {
                prefs.edit().putInt("gplay_installed", 0).commit();
            }
        } catch (Exception e) {
            // On an exception nothing is written, so any earlier value of "gplay_installed" stays.
            e.printStackTrace();
        }
    }

    /**
     * Records the user's country in lowercase and sets "valid_country" to false when that country
     * appears in the "---"-separated "not_valid_countries" list, or to true otherwise.
     */
    public static void checkValidCountry(Activity activity) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            String currCountry =  AmazonShop.getUserCountry(activity);
            // When no country is detected, nothing is stored, and the comparison below uses
            // whatever "curr_country" was saved before, or "" if none was.
            if (currCountry != null) {
                Log.d("crochet", "Curr country: " + currCountry);
                prefs.edit().putString("curr_country", currCountry.toLowerCase()).commit();
            }
            else
                Log.d("crochet", "No country detected.");
            String notValidCountries = prefs.getString("not_valid_countries", "co---eg---jp");
            // The flag is reset to true before the scan, so a country that is no longer listed
            // becomes valid again.
            prefs.edit().putBoolean("valid_country", true).commit();
            currCountry = prefs.getString("curr_country", "");
            // With the default list, the split gives "co", "eg" and "jp"; a stored "eg" matches
            // the second entry and stores false, while "fr" matches none and keeps true.
            String[] countries = notValidCountries.split("---");
            for (String country : countries) {
                if (country.equals(currCountry)) {
                    prefs.edit().putBoolean("valid_country", false).commit();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the view visible and fades it in over 1.2 seconds; a null view is ignored.
     */
    public static void animate_fadein(Context context, View vista) {
        try {
            if (vista != null) {
                // The view is made visible first, because an animation on a hidden view would not
                // be seen.
                vista.setVisibility(View.VISIBLE);
                Animation FadeInAnimation = AnimationUtils.loadAnimation(context,
                        android.R.anim.fade_in);
                // The explicit duration replaces the one in the platform fade-in resource.
                FadeInAnimation.setDuration(1200);
                vista.startAnimation(FadeInAnimation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the two-letter UI language code in lowercase under "language", folding "ca", "eu" and
     * "gl" into "es".
     */
    public static void setLanguage(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String language = Locale.getDefault().getLanguage();
        try {
            // A language code shorter than two characters makes substring throw, and the value
            // from Locale.getDefault() set above is kept.
            language = activity.getResources().getConfiguration().locale.getLanguage().substring(0,2);
            Log.d(DetailActivity.TAG, "Language: " + language);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if ((language.equals("ca")) || (language.equals("eu")) || (language.equals("gl")))
            language = "es";
        // showApps reads this key and shows the Spanish app names only when it equals "es".
        prefs.edit().putString("language", language.toLowerCase()).commit();
    }

    /**
     * Stores under "installed_by_gp" whether the installer package name contains "com.android.ve";
     * a null name or any exception stores false.
     */
    public static void check_installer(final Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        try {
            String installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
            if(installer == null){
                prefs.edit().putBoolean("installed_by_gp", false).commit();
                Log.d(DetailActivity.TAG, "NO Google play installation apk");
            }
            else {
                if(installer.contains("com.android.ve")) {
                    prefs.edit().putBoolean("installed_by_gp", true).commit();
                }
                else {
                    prefs.edit().putBoolean("installed_by_gp", false).commit();
                }
                Log.d(DetailActivity.TAG, "Google play installation apk: " + installer);
            }
        }
        catch (Exception e) {
            prefs.edit().putBoolean("installed_by_gp", false).commit();
            Log.d(DetailActivity.TAG, "Check Google play installation apk failed");
            e.printStackTrace();
        }
    }

    /**
     * Stores the SDK level under "user_version" and the release string under "user_release".
     */
    public static void set_os_version(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        try {
            int user_version = Build.VERSION.SDK_INT;
            Log.d(DetailActivity.TAG, "Android version: " + user_version);
            prefs.edit().putInt("user_version", user_version).commit();
            String user_release = Build.VERSION.RELEASE;
            prefs.edit().putString("user_release", user_release).commit();
        }
        catch (Exception e) {
            // On failure only "user_version" is written, as 25, and "user_release" keeps its
            // previous value.
            prefs.edit().putInt("user_version", 25).commit();
        }
    }

    /**
     * Capitalizes the first character and keeps the rest unchanged; the string must be non-empty,
     * since charAt(0) throws on an empty string.
     */
    static public String upperCase(String strOri) {
        char c = strOri.charAt(0);
        return Character.toString(c).toUpperCase() + strOri.substring(1, strOri.length());
    }

    /**
     * Picks one of four drawables by name, using the "night_mode" preference and the current
     * orientation, and sets it as the background of relLayoutMain.
     */
    public static void set_background_img(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int orientation = activity.getResources().getConfiguration().orientation;
        boolean night_mode = prefs.getBoolean("night_mode", false);
        if (night_mode) {
            // An orientation other than portrait or landscape leaves the background as it was, but
            // the two views below are still made transparent.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout relLayoutMain = (RelativeLayout) activity.findViewById(R.id.relLayoutMain);
                // getIdentifier returns 0 when no drawable has that name, and getDrawable then
                // throws Resources.NotFoundException, which this method does not catch.
                relLayoutMain.setBackground(activity.getResources().getDrawable(activity.getResources().getIdentifier("bg4", "drawable", activity.getPackageName())));
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                RelativeLayout relLayoutMain = (RelativeLayout) activity.findViewById(R.id.relLayoutMain);
                relLayoutMain.setBackground(activity.getResources().getDrawable(activity.getResources().getIdentifier("bg4_land", "drawable", activity.getPackageName())));
            }
        }
        else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout relLayoutMain = (RelativeLayout) activity.findViewById(R.id.relLayoutMain);
                relLayoutMain.setBackground(activity.getResources().getDrawable(activity.getResources().getIdentifier("bg3", "drawable", activity.getPackageName())));
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                RelativeLayout relLayoutMain = (RelativeLayout) activity.findViewById(R.id.relLayoutMain);
                relLayoutMain.setBackground(activity.getResources().getDrawable(activity.getResources().getIdentifier("bg3_land", "drawable", activity.getPackageName())));
            }
        }
        // Clearing these two backgrounds undoes the grey or light-blue colors that showApps sets
        // on them.
        activity.findViewById(R.id.back_layout).setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        activity.findViewById(R.id.scroll_container3).setBackgroundColor(activity.getResources().getColor(R.color.transparent));
    }

    /**
     * Returns three colors: entries 0 and 2 are always transparent, and entry 1 is black, or white
     * when "night_mode" is true.
     */
    public static int[] get_color(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int[] night_color = new int[3];
        night_color[0] = Color.TRANSPARENT;
        night_color[1] = Color.BLACK;
        night_color[2] = Color.TRANSPARENT;
        boolean night_mode = prefs.getBoolean("night_mode", false);
        if (night_mode) {
            night_color[1] = Color.WHITE;
        }
        return night_color;
    }

    /**
     * Estimates the screen diagonal in inches and stores "is_tablet" as true from 6.5 inches up.
     */
    public static void set_is_tablet(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        try {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The int pixel count is divided by a float dpi, so the division is in floating point;
            // for example, 1920x1080 at 420 dpi gives 4.571 and 2.571 inches, and sqrt(20.90 +
            // 6.61) is about 5.24, so false.
            double x = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double y = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double screenInches = Math.sqrt(x + y);
            if (screenInches >= 6.5) {
                prefs.edit().putBoolean("is_tablet", true).commit();
            } else {
                prefs.edit().putBoolean("is_tablet", false).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the screen to the app list by hiding list_items and layout_menu, showing the scroll
     * container and layout_apps, and filling layout_apps with a grid of tappable app cells, two
     * per row.
     */
    public static void showApps(final ArrayList<DuhnnApps> mDuhnnApps, final Activity activity) {
        ((ScrollView)activity.findViewById(R.id.scroll_container3)).smoothScrollTo(0, 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Records "cap_apps" as the current page under "curr_page".
        prefs.edit().putString("curr_page", "cap_apps").commit();
        activity.findViewById(R.id.back_button).setVisibility(View.VISIBLE);
        boolean night_mode = prefs.getBoolean("night_mode", false);
        if (night_mode) {
            activity.findViewById(R.id.back_layout).setBackgroundColor(activity.getResources().getColor(R.color.grey_high));
            activity.findViewById(R.id.scroll_container3).setBackgroundColor(activity.getResources().getColor(R.color.grey_high));
        } else {
            activity.findViewById(R.id.scroll_container3).setBackgroundColor(activity.getResources().getColor(R.color.blue_light));
            activity.findViewById(R.id.back_layout).setBackgroundColor(Color.TRANSPARENT);
        }
        activity.findViewById(R.id.list_items).setVisibility(View.GONE);
        activity.findViewById(R.id.layout_menu).setVisibility(View.GONE);
        activity.findViewById(R.id.scroll_container3).setVisibility(View.VISIBLE);
        final LinearLayout container = ((LinearLayout) activity.findViewById(R.id.layout_apps));
        container.setVisibility(View.VISIBLE);

        // The grid is built only while the container is empty, so on later calls names, text
        // colors and images keep the language and night mode of the first build.
        if (container.getChildCount() == 0) {
            // The activity must be a DetailActivity, or this cast throws before any cell is built;
            // that exception is not caught.
            Typeface tf = ((DetailActivity) activity).getDefaultTypeface(activity);
            int one_img_layout_params = activity.getResources().getDimensionPixelOffset(R.dimen.img_dimen);
            int txt_dimen = activity.getResources().getDimensionPixelOffset(R.dimen.txt_dimen);
            int padding = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);
            int paddingTT = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton1);
            LinearLayout hzLay = null;

            for (int ii = 0; ii < mDuhnnApps.size(); ii++) {
                try {
                    DuhnnApps app = mDuhnnApps.get(ii);
                    // Start a new row when there is none yet or the current one holds two apps
                    if (hzLay == null || (hzLay != null && hzLay.getChildCount() == 2)) {
                        hzLay = new LinearLayout(activity);
                        hzLay.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams hzLayParams = new LinearLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        hzLay.setLayoutParams(hzLayParams);
                        // The margins are set after setLayoutParams, but they still take effect
                        // because the row keeps the same params object and reads it at layout
                        // time.
                        hzLayParams.setMargins(0, paddingTT, 0, padding);
                        container.addView(hzLay);
                    }
                    LinearLayout verLay = new LinearLayout(activity);
                    LinearLayout.LayoutParams verLayParams = new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    verLay.setOrientation(LinearLayout.VERTICAL);
                    verLay.setLayoutParams(verLayParams);
                    // Before the cell is added, a count of 0 marks a left cell, which gets right
                    // padding, and a count of 1 marks a right cell, which gets left padding, so
                    // the gap falls between the two cells.
                    if ((hzLay.getChildCount() % 2) == 0) {
                        verLay.setPadding(0, paddingTT, padding, paddingTT);
                    } else {
                        verLay.setPadding(padding, paddingTT, 0, paddingTT);
                    }
                    hzLay.addView(verLay);
                    ImageView mImg = new ImageView(activity);
                    mImg.setPadding(padding, padding, padding, padding);
                    LinearLayout.LayoutParams imgLayParam = new LinearLayout.LayoutParams
                            (one_img_layout_params, one_img_layout_params);
                    imgLayParam.gravity = Gravity.CENTER;
                    mImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    mImg.setAdjustViewBounds(true);
                    mImg.setLayoutParams(imgLayParam);
                    // The image defaults to the local PNG named by drawable_name, and the remote
                    // drawable_url is used instead when it is non-empty and "use_gplay_url" is 1,
                    // which is also its default.
                    String imgFile = DetailActivity.folder + app.drawable_name + ".png";
                    if ((app.drawable_url.length() > 0) && (prefs.getInt("use_gplay_url", 1) == 1)) {
                        imgFile = app.drawable_url;
                    }
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(activity).asBitmap().
                            load(imgFile).fitCenter();
                    RequestOptions options = new RequestOptions();
                    // Glide decodes the bitmap at the cell size minus paddingButton1 on each side,
                    // and shows the loading drawable until the image is ready.
                    int img_size = one_img_layout_params - paddingTT;
                    RequestBuilder<Bitmap> requestBuilder3 = requestBuilder.apply(options.override(img_size, img_size)).
                            placeholder(R.drawable.loading);
                    requestBuilder3.into(mImg);
                    TextView mText = new TextView(activity);
                    mText.setTypeface(tf, Typeface.BOLD);
                    String language = prefs.getString("language", "en");
                    if (language.equals("es")){
                        mText.setText(app.app_name_es);
                    } else {
                        mText.setText(app.app_name);
                    }
                    mText.setGravity(Gravity.CENTER);
                    if (prefs.getBoolean("night_mode", false)) {
                        mText.setTextColor(Color.WHITE);
                    } else {
                        mText.setTextColor(Color.BLACK);
                    }
                    // getDimension returns pixels, and dividing by density turns them back into
                    // dp; setTextSize(float) then reads that number as sp, so the text also
                    // follows the user's font scale.
                    mText.setTextSize(activity.getResources().getDimension (R.dimen.textSizeInfo)
                            /activity.getResources().getDisplayMetrics().density);
                    // verLay was already added, so a left cell now sees an odd count.
                    if ((hzLay.getChildCount() % 2) == 1) {
                        mText.setPadding(0, padding, padding, 0);
                    } else {
                        mText.setPadding(padding, padding, 0, 0);
                    }
                    LinearLayout.LayoutParams mTextLayoutParams = new LinearLayout.LayoutParams(txt_dimen,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    mTextLayoutParams.gravity = Gravity.CENTER;
                    mText.setLayoutParams(mTextLayoutParams);
                    verLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each cell opens the listing for its own app's package_name.
                            DetailActivity.goto_googleplay(app.package_name, activity);
                        }
                    });
                    verLay.addView(mImg);
                    verLay.addView(mText);
                } catch (Exception e) {
                    // A failure skips only this app and the loop continues; a cell already added
                    // to the row stays and counts toward that row's two.
                    Log.d("crochet", "Exception creating apps menu");
                    e.printStackTrace();
                }
            }
        }
        ((ScrollView)activity.findViewById(R.id.scroll_container3)).smoothScrollTo(0, 0);
    }

    /**
     * Builds a new list on each call with sixteen entries in display order, which showApps lays
     * out as eight rows of two.
     */
    public static ArrayList<DuhnnApps> getDuhnnApps () {
        ArrayList<DuhnnApps> mlistItems = new ArrayList<DuhnnApps>();

        mlistItems.add(new DuhnnApps("Drawing","Dibujo y pintura",
                "com.renrenix.drawingpaintinglessons", "app_draw", "https://play-lh.googleusercontent.com/qwKLgpMvroErlHd5yzTrxbptZ4velNpD8rNjbWaEYcIKSFvvXSLJN9oR4jrI76lIdA=s360"));
        mlistItems.add(new DuhnnApps("Math tutorials","Matem\u00e1ticas - Lecciones",
                "com.renrenix.learnmathtutorials", "app_math2", "https://play-lh.googleusercontent.com/HuCRFhg3L1I5fEALbUDz1IXMA-VDzUXVf8aDatNGSETaB9EN4UF3tIHFGulh4zBuL_8=s360"));
        mlistItems.add(new DuhnnApps("Chess","Ajedrez",
                "com.renrenix.chesslearnajedrez", "app_chess", "https://play-lh.googleusercontent.com/zI5cpw16Zmub8UWJZUpER0CDBfLR5iQ2y3S86Dy0dLSQQaWdFBIVgLUrataLzHlvn0mM=s360"));
        mlistItems.add(new DuhnnApps("Candles","Velitas",
                "com.renrenix.candlesvelitas", "app_candles", "https://play-lh.googleusercontent.com/QJzorftlGsP8suf18yDMtsEueV2AtOs_TqhBHcY_-ExkiLhznTLZmZyYRgNRXgYSTA=s360"));
        mlistItems.add(new DuhnnApps("Martial Arts","Artes Marciales",
                "com.renrenix.martialartscombat", "app_martial", "https://play-lh.googleusercontent.com/4XFXRZDvan0-SR_J2g8llyOlo6GYjgIzmgLnNtuJgMMgPcYtUMju6IMmIm343lvQwvvt=s360"));
        mlistItems.add(new DuhnnApps("Math training", "Matem\u00e1ticas", "renrenix.com.mathmatematicas", "app_math", "https://play-lh.googleusercontent.com/o_eq61kIDco_Ab6gVSWIWeGL7WUAuPpSULo9LevbnhrRJSJXH2UtOpRWU3uRFzMjnl4=s360"));
        mlistItems.add(new DuhnnApps("Tarot", "Tarot", "com.renrenix.tarotcards", "app_tarot", "https://play-lh.googleusercontent.com/WcoE-OiR1tDCquNGXMgUYh5Wwe4T4RZwj_8cIXoJO3V2OJGun2-d85SzxIHa1OLpUkM=s360"));
        // This is the only entry built with four arguments, without an image URL, so its
        // drawable_url depends on that constructor.
        mlistItems.add(new DuhnnApps("Spells & Magic","Hechizos y Magia",
                "blessings.renrenix.com.blessings_bendiciones", "app_bless"));
        mlistItems.add(new DuhnnApps("Wish", "Deseos", "renrenix.com.wishesanddesires", "app_wish", "https://play-lh.googleusercontent.com/xz8f7t5uV1vkiVBsszkD_CYQuPkUc1DTbO1Epvu9kpXW03wH0luXd3NWEzChvZBSV-M=s360"));
        mlistItems.add(new DuhnnApps("Programming","Programaci\u00f3n",
                "com.renrenix.programmingprogramacion", "app_prog", "https://play-lh.googleusercontent.com/IeD6Dfe9gcnBeNAM3VKOVQOEFMb-y_Q1Bujjodo0_pYu8V7OAH1fq-lZOmxe-t2UoOI=s360"));
        mlistItems.add(new DuhnnApps("Physics Lectures","F\u00edsica - Lecciones",
                "com.renrenix.learnphysicstutorials", "app_phys", "https://play-lh.googleusercontent.com/akGr8AdXBUrbnmEaGyZJKrktIuNPq1lBeRc-zU0HUT3lUGU7cV_zy01dLJVjftI7LQ=s360"));
        mlistItems.add(new DuhnnApps("Philosophy - Lectures","Filosof\u00eda - Lecciones",
                "com.renrenix.philosphyfilosofia", "app_philo", "https://play-lh.googleusercontent.com/PtR-L3Qufh9_GvSdU_WIpr3q7NK1GTfSXs_5Ltizh58-b3WJ4avU8H8qyRYVpWqny2I=s360"));
        mlistItems.add(new DuhnnApps("Words game","Juegos de Palabras",
                "renrenix.com.wordspalabras", "app_words", "https://play-lh.googleusercontent.com/GVjPinHZVxxQJhjTQ9pfFkzJ44X3oOWTrmv4GGNsFH00LUKUXJSZMcIiPBlwZyIYng=s360"));
        mlistItems.add(new DuhnnApps("Chemistry Lectures","Qu\u00edmica Lecciones",
                "com.renrenix.chemistryquimica", "app_chem", "https://play-lh.googleusercontent.com/s2Likpoh-P5UCYyJV5yyAuYF2U1BAtfF0EubB5CCb-1llQrVGDwa2c3tXMwy5sIAHA=s360"));
        mlistItems.add(new DuhnnApps("Audiobooks","Audiolibros",
                "com.renrenix.audiobooksfree", "app_abook", "https://play-lh.googleusercontent.com/7BgoByqEK6913DVsth8u9hqTheCLXSWVP2Zc_38dLr2rl9j-M3kViiNQR9I6rXXhpA=s360"));
        mlistItems.add(new DuhnnApps("Biology","Biolog\u00eda",
                "com.renrenix.biologybiologia", "app_bio", "https://play-lh.googleusercontent.com/hMhehzs-QBDeQGrhRcPLKS42y2vv5t_3jgTdrP6PAWsbQJw1aGfnWIQ2MqsBom2TpgIy=s360"));

        return mlistItems;

    }
}
