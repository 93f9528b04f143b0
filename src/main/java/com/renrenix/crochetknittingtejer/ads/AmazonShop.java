/*
 * Builds an in-app product shop screen and a single rotating product banner from one fixed list of
 * items, each with an image address, a destination link and a label. showShop hides the activity's
 * list and menu views, shows the shop scroll area and fills it with a grid of tappable cells
 * grouped under section titles, followed by a disclaimer line. showAdAmazon places one randomly
 * picked item as a banner row in a given container and hands that row to the activity so later
 * calls can reuse it. Both read the item list from getAmazonItems and share the default
 * preferences, which also hold night mode, the current page, the cached country and the time of
 * the last banner build. isAmazonCountry, set_user_country and getUserCountry form a chain that
 * detects the country once from SIM, network or locale and caches it. The activity passed in must
 * be a DetailActivity, because its typeface and banner accessors are reached through casts.
 */
package com.renrenix.crochetknittingtejer.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renrenix.crochetknittingtejer.DetailActivity;
import com.renrenix.crochetknittingtejer.R;
import com.renrenix.crochetknittingtejer.util.CallPhpServer;

import java.util.ArrayList;
import java.util.Random;
import java.util.TimeZone;

/**
 * Holds only static methods and no fields, so all state lives in the activity's views and the
 * default shared preferences.
 */
public class AmazonShop {

    /**
     * Rebuilds the whole shop on every call, so it can be called repeatedly. It switches visible
     * views, works out a column count from the screen width, lays out section titles and rows of
     * item cells, then appends the disclaimer.
     */
    @SuppressLint("ResourceAsColor")

    public static void showShop(final Activity activity){
        // The same list is captured by every cell's click listener, so a tap opens the link of the
        // item that was rendered at that index.
        final ArrayList<AmazonItem> items= getAmazonItems(activity);


        // Scrolling the container back to the top means a reopened shop always starts at its first
        // section rather than where the user left it.
        ScrollView sv = (ScrollView) activity.findViewById(R.id.scroll_container3);
        sv.smoothScrollTo(0,0);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit() writes synchronously, so any code that reads curr_page right after this call
        // already sees cat_shop.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("curr_page","cat_shop").commit();
        // These views must exist in the activity's layout; if findViewById returns null, the
        // setVisibility call throws before the shop is built.
        activity.findViewById(R.id.back_button).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.list_items).setVisibility(View.GONE);
        activity.findViewById(R.id.scroll_container3).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.layout_menu).setVisibility(View.GONE);
        LinearLayout lay_shop = (LinearLayout) activity.findViewById(R.id.layout_shop);
        lay_shop.setVisibility(View.VISIBLE);
        // Clearing old children keeps repeated calls from stacking a second grid and a second
        // disclaimer under the first.
        if (lay_shop.getChildCount() > 0) {
            lay_shop.removeAllViews();
        }

            if (lay_shop.getChildCount() == 0) {
                // This cast is outside the per-item try, so an activity that is not a
                // DetailActivity fails with ClassCastException before any cell is built.
                Typeface tyface = ((DetailActivity)activity).getDefaultTypeface(activity);

                LinearLayout fila = null;

                // getDimensionPixelOffset turns each dimension resource into whole pixels for the
                // current screen density, so all sizes below are in pixels.
                int img_dimen = activity.getResources().getDimensionPixelOffset(R.dimen.img_dimen);
                int txt_dimen = activity.getResources().getDimensionPixelOffset(R.dimen.txt_dimen);
                int paddingButton = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);
                int paddingLow = activity.getResources().getDimensionPixelOffset(R.dimen.paddingLow);
                int paddingButton1 = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton1);
                int orientation = activity.getResources().getConfiguration().orientation;
                // Columns are how many cells of image width plus padding on both sides fit across
                // the screen. For example, a width of 1080 px with img_dimen 240 and
                // paddingButton1 15 gives 1080 / 270 = 4.
                int columnas = (activity.getResources().getDisplayMetrics().widthPixels /
                        (img_dimen + paddingButton1 * 2));
                //Column count follows the screen width, at least 2 and capped per orientation
                if (columnas < 2 ){
                    columnas = 2;
                }else if (columnas > 4 ){
                    // Portrait caps at 4 and landscape at 6. For example, a landscape width of
                    // 2340 px with 270 px cells gives 8, which is cut to 6, while 5 in portrait
                    // becomes 4. Any other orientation value keeps the computed count.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT ){
                        columnas = 4;
                    }else if (orientation == Configuration.ORIENTATION_LANDSCAPE){

                        if (columnas > 6){
                            columnas = 6;
                        }
                    }
                }

                // separator is the height in pixels of the gradient line drawn under each section
                // title.
                int separator = activity.getResources().getDimensionPixelOffset(R.dimen.separator);
                int btn_dialog = activity.getResources().getDimensionPixelOffset(R.dimen.button_dialog_close);
                        // Items are walked in list order, so the order of getAmazonItems decides
                        // both the section grouping and where each cell lands.
                        for (int i1 = 0; i1 < items.size(); i1++) {
                            // Each item is built inside its own try, so an exception on one item
                            // is logged and the loop goes on with the next.
                            try {
                                // A fresh row is needed when there is none yet, when the current
                                // row already holds columnas cells, or when this item has a title.
                                // With 4 columns and no titles, the 5th and 9th items of a run
                                // each open a new row.
                                if ((fila == null || fila.getChildCount() == columnas) || (items.get(i1)).title.length() > 0) {
                                    //A titled item opens a new section: title row and separator before its own row
                                    if ((items.get(i1)).title.length() > 0) {
                                        fila = (new LinearLayout(activity));
                                        fila.setOrientation(LinearLayout.HORIZONTAL);
                                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        fila.setGravity(Gravity.CENTER);
                                        fila.setLayoutParams(params1);
                                        // Only titles after the first item get a top margin, so
                                        // the first section title sits at the top of the shop.
                                        if (i1 > 0 ){
                                            params1.setMargins(0,paddingButton1,0,0);
                                        }
                                        lay_shop.addView(fila);
                                        ImageView filler_img = new ImageView(activity);
                                        filler_img.setPadding(paddingButton1,paddingButton1,paddingButton1,paddingButton1);
                                        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(btn_dialog, btn_dialog);
                                        parm.gravity = Gravity.CENTER;
                                        filler_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                        filler_img.setAdjustViewBounds(true);
                                        filler_img.setLayoutParams(parm);
                                        TextView title = new TextView(activity);
                                        title.setTypeface(tyface, Typeface.BOLD);
                                        title.setText((items.get(i1)).title);
                                        title.setGravity(Gravity.CENTER);
                                        title.setTextColor(activity.getResources().getColor(R.color.red));
                                        title.setAllCaps(true);
                                        // The title shadow is white by default and is switched to
                                        // black below when night_mode is set.
                                        title.setShadowLayer(4.5f, 3, 3, 0xFFFFFFFF);

                                        if (prefs.getBoolean("night_mode", false)) {
                                            title.setShadowLayer(4.5f, 3, 3, 0xFF000000);
                                        }
                                        // getDimension returns pixels, while setTextSize(float)
                                        // expects scaled pixels. Dividing by density converts, for
                                        // example, 36 px at density 3 into a size of 12.
                                        float dimen = activity.getResources().getDimension(R.dimen.textdimen);
                                        dimen = dimen / activity.getResources().getDisplayMetrics().density;
                                        title.setTextSize(dimen);
                                        title.setPadding(paddingButton, paddingButton, paddingButton, 0);
                                        params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        params1.gravity = Gravity.CENTER;
                                        title.setLayoutParams(params1);

                                        fila.addView(title);
                                        View separador = new View(activity);
                                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, separator);
                                        params2.gravity = Gravity.CENTER;
                                        separador.setLayoutParams(params2);
                                        // The gradient runs from transparent at one end, through
                                        // black in the middle, to transparent at the other end.
                                        // Night mode swaps the middle colour for white.
                                        int colors[] = {0, 0xFF000000, 0};
                                        if (prefs.getBoolean("night_mode", false)) {
                                            colors[1] = 0xFFFFFFFF;
                                        }
                                        GradientDrawable gradient = new GradientDrawable(
                                                GradientDrawable.Orientation.RIGHT_LEFT, colors);
                                        separador.setBackground(gradient);
                                        lay_shop.addView(separador);
                                    }
                                    // This row for cells is created after a title as well. A
                                    // titled item therefore always becomes the first cell of a new
                                    // row below its separator, even if the previous row had room.
                                    fila = (new LinearLayout(activity));
                                    fila.setOrientation(LinearLayout.HORIZONTAL);
                                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    fila.setLayoutParams(rowParams);
                                    rowParams.setMargins(0, paddingButton1, 0, paddingButton);
                                    lay_shop.addView(fila);
                                }
                                    LinearLayout layout_togrid = new LinearLayout(activity);
                                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layout_togrid.setOrientation(LinearLayout.VERTICAL);

                                    layout_togrid.setLayoutParams(params2);
                                    // Cell padding alternates by position in the row: even
                                    // positions get right padding and odd ones get left padding.
                                    // Cells 0 and 1 thus have a double gap between them, while
                                    // cells 1 and 2 meet with none.
                                    if(fila.getChildCount() % 2 == 0){
                                        layout_togrid.setPadding(0,paddingButton1,paddingButton,paddingButton1);
                                    }else{
                                        layout_togrid.setPadding(paddingButton,paddingButton1,0,paddingButton1);
                                    }
                                    fila.addView(layout_togrid);
                                    RelativeLayout.LayoutParams paramsR;
                                    // The RelativeLayout stacks three image views of the same
                                    // img_dimen size on top of each other inside one cell.
                                    RelativeLayout fl = new RelativeLayout(activity);
                                    params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params2.gravity = Gravity.CENTER;
                                    fl.setLayoutParams(params2);
                                    ImageView img_back = new ImageView(activity);
                                    paramsR = new RelativeLayout.LayoutParams(img_dimen, img_dimen);
                                    // Both the frame and the background are centred in the cell.
                                    paramsR.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                    img_back.setImageDrawable(activity.getResources().getDrawable(R.drawable.empty_ico3));
                                    img_back.setScaleType(ImageView.ScaleType.FIT_XY);
                                    img_back.setAdjustViewBounds(true);
                                    img_back.setLayoutParams(paramsR);

                                    ImageView img_bg = new ImageView(activity);
                                    paramsR = new RelativeLayout.LayoutParams(img_dimen, img_dimen);
                                    paramsR.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                    img_bg.setScaleType(ImageView.ScaleType.FIT_XY);
                                    img_bg.setBackgroundColor(0xffffffff);
                                    img_bg.setAdjustViewBounds(true);
                                    img_bg.setLayoutParams(paramsR);
                                    // The icon has no centering rule. It still lines up with the
                                    // two centred views only because all three share the img_dimen
                                    // size, and its padding insets the product picture inside the
                                    // frame.
                                    ImageView img_icon = new ImageView(activity);
                                    img_icon.setPadding(paddingButton, paddingButton, paddingButton, paddingButton);
                                    paramsR = new RelativeLayout.LayoutParams(img_dimen, img_dimen);
                                    img_icon.setScaleType(ImageView.ScaleType.FIT_XY);
                                    img_icon.setAdjustViewBounds(true);
                                    img_icon.setLayoutParams(paramsR);

                                    // Glide loads the picture asynchronously and scales it to fit
                                    // an img_dimen square with fitCenter, keeping its aspect
                                    // ratio. The cell is laid out before the picture arrives.
                                    Glide.with(activity)
                                            .load(items.get(i1).img_url)
                                            .apply(new RequestOptions().override(img_dimen,img_dimen))
                                            .fitCenter()
                                            .into(img_icon);
                                    TextView text = new TextView(activity);
                                    text.setTypeface(tyface);
                                    text.setText(items.get(i1).text );
                                    text.setGravity(Gravity.CENTER);
                                    text.setTextColor(Color.BLACK);
                                    if (prefs.getBoolean("night_mode", false)) {
                                        text.setTextColor(Color.WHITE);
                                    }
                                    text.setTextSize(activity.getResources().getDimension(R.dimen.textSize2) / activity.getResources().getDisplayMetrics().density);
                                    text.setPadding(paddingLow, paddingButton, paddingLow, paddingButton);
                                    // The label's width is fixed to txt_dimen, so long names wrap
                                    // onto more lines instead of widening the cell.
                                    params2 = new LinearLayout.LayoutParams(txt_dimen, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params2.gravity = Gravity.CENTER;
                                    text.setLayoutParams(params2);

                                    // finalI1 copies the loop index so the anonymous listener can
                                    // capture it. The listener sits on the whole cell, so tapping
                                    // either the image or the label opens that item's dest_url
                                    // with ACTION_VIEW.
                                    int finalI1 = i1;
                                    layout_togrid.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(finalI1).dest_url));
                                            activity.startActivity(intent);
                                        }
                                    });
                                    //White background, product image, then the frame drawn on top
                                    fl.addView(img_bg);
                                    fl.addView(img_icon);
                                    fl.addView(img_back);
                                    layout_togrid.addView(fl);
                                    layout_togrid.addView(text);

                            } catch (Exception ex) {
                                Log.d("crochet","Exception creating apps menu");
                                ex.printStackTrace();
                            }
                        }

            }

        // The disclaimer is added after the grid on every call. Because the layout was cleared
        // first, it is always the last child of the shop.
        int prb = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);

        LinearLayout.LayoutParams parm;

        TextView txt_about;

        txt_about = new TextView(activity);
        txt_about.setTypeface(((DetailActivity)activity).getDefaultTypeface(activity));
        txt_about.setText(activity.getResources().getString(R.string.disclaim_amazon));
        txt_about.setGravity(Gravity.CENTER);
        txt_about.setTextColor(Color.BLACK);
        if (prefs.getBoolean("night_mode", false)) {
            txt_about.setTextColor(Color.WHITE);
        }
        float dimen = activity.getResources().getDimension(R.dimen.activity_vertical_margin);
        dimen = dimen / activity.getResources().getDisplayMetrics().density;
        txt_about.setTextSize(dimen);
        // Triple top and bottom padding sets the disclaimer apart from the last row of cells.
        txt_about.setPadding(prb, prb*3, prb, prb*3);
        parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parm.gravity = Gravity.CENTER;
        txt_about.setLayoutParams(parm);
        lay_shop.addView(txt_about);
    }

    /**
     * Builds a new list on each call, in display order. showShop starts a section wherever an
     * item's title is non-empty, and showAdAmazon draws from the whole list at random, so adding,
     * removing or reordering entries changes both. The strings are passed unchanged to the image
     * loader and to the view intent.
     */
    public static ArrayList<AmazonItem> getAmazonItems(Activity activity){
        ArrayList<AmazonItem> items = new ArrayList<AmazonItem>();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/41EHIoPr5PS._SL250_.jpg","https://amzn.to/3bg5thK","CLOVER 1042/D Orange Amour Crochet Hook","Crochet/Knitting"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/516HYqvOeJL._SL250_.jpg","https://amzn.to/3hci2hO","96 Pack Crochet Hooks Set"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/417LJs4KxhL._SL250_.jpg","https://amzn.to/2SGv9xB","CLOVER Amour Steel Crochet Hook Set"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/51+0CzDui6L._SL250_.jpg","https://amzn.to/3bgoEIl","20 Sizes Crochet Hooks Complete Set"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/41NKWFkBCWL._SL250_.jpg","https://amzn.to/3uzFwBe","Luxja Knitting Bag with Shoulder Straps"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/51740zrACZL._SL250_.jpg","https://amzn.to/3o1zjvA","Bamboo Stick Needle Set"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/51o2Rm4IZYL._SL250_.jpg","https://amzn.to/3tDhYtU","Chunky Arm Knitting Blanket"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/318f4IuEUzS._SL250_.jpg","https://amzn.to/3o2n6qg","Needles Hand Knitting Machine"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/51JqtPwSwCL._SL250_.jpg","https://amzn.to/3ezttOG","Pandora Jewelry Sparkling Love Knot Cubic Zirconia Charm","Jewelry"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/412k5B1uhEL._SL250_.jpg","https://amzn.to/3f6L5AF","10K 14K 18K Yellow Gold Sun Flower Pendant"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/41X2keOBJFL._SL250_.jpg","https://amzn.to/3o36crH","Freshwater Cultured White Pearl Necklace"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/31Bb2gAlcpL._SL250_.jpg","https://amzn.to/3f9Ig1S","THE PEARL SOURCE 14K Gold 6.5-7.0mm"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/31ZQBdq9JTL._SL250_.jpg","https://amzn.to/3f97jBX","Sterling Silver Diamond 3 Stone Heart "));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/31TWI5nTfAL._SL250_.jpg","https://amzn.to/3o2iNv6","Swarovski Infinity Heart Pendant"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/41skqGWAsgL._SL250_.jpg","https://amzn.to/2SGxatF","Sterling Silver Blue and White Diamond Heart"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/31jrwk2bwzL._SL250_.jpg","https://amzn.to/3exK6KQ","Pandora Jewelry Interlocked Hearts"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/41YcmdObEDL._SL250_.jpg","https://amzn.to/3vUU8LL","14 Karat White Gold Heart Shape "));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/41C+tgdw-kL._SL250_.jpg","https://amzn.to/3hevbqu","Love Heart Necklace Sterling Silver"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/41-j0PbGNEL._SL250_.jpg","https://amzn.to/3f7XzIf","Fossil Women's Riley Quartz Stainless Watch"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/41xCqmAzLvL._SL250_.jpg","https://amzn.to/33vlMTp","Anne Klein Women's Crystal Accented Bangle Watch"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/41OEUgWpbbL._SL250_.jpg","https://amzn.to/2RKkh0X","Pandora Jewelry Moments Sparkling Heart"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/411EeV8z6nL._SL250_.jpg","https://amzn.to/2REFKsr","Michael Kors MK Logo Bangle Bracelet"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/41Jpn21GDkL._SL250_.jpg","https://amzn.to/3f5NOKB","Pandora Jewelry Moments Heart "));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/415sePgg2DL._SL250_.jpg","https://amzn.to/3xUzDAR","Seiko Women's SXGL61 Dress Two-Tone Watch"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/31xyeuKgVIS._SL250_.jpg","https://amzn.to/3fbsROo","Ross-Simons Jade\"Good Fortune\" Bracelet"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/31iYvIOK5FL._SL250_.jpg","https://amzn.to/3heMFDe","Michael Kors Chelsea Sunglasses"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/510dmtX4zJL._SL250_.jpg","https://amzn.to/3ezHV9r","Kate Spade Opal Stud Earrings"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/418Nw30R0dL._SL250_.jpg","https://amzn.to/3tucVvW","Swarovski Heart Drop Pierced Earrings"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/31HA+p05POL._SL250_.jpg","https://amzn.to/3vXLOLw","Swarovski Trilogy Drop Pierced Earrings"));
        items.add(new AmazonItem("https://m.media-amazon.com/images/I/310-q0w8P2L._SL250_.jpg","https://amzn.to/3tvtfwh","Swarovski Bella Drop Pierced Earrings"));
        return items;
    }

    /**
     * Returns true only when the cached country code is us or es. On a first call no value is
     * cached, so the country is detected and stored, then read again. If detection returns null,
     * nothing is stored, the fallback en gives false, and detection runs again on the next call.
     */
    public static boolean isAmazonCountry(Activity activity){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String country = prefs.getString("curr_country", "lol");
        //If is a new user we have to call set_user_country() first
        //if there isn't curr_country in the preferences default would be english "en"
        if (country.equals("lol")){
            set_user_country(activity);
            country = prefs.getString("curr_country", "en");
        }

        // Codes are compared exactly with equals, so they must be lowercase, which is how
        // set_user_country stores them.
        String countries[]= {"us","es"};
        for(int i=0; i < countries.length; i++) {
            String code = countries[i];
            if (code.equals(country))
                return true;
            }
        return false;
    }
    //Sets user country in preferences
    public static void set_user_country(Activity activity) {
        String country = getUserCountry(activity);
        SharedPreferences.Editor prefer = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        // A null country, returned when detection throws, leaves preferences untouched, so the
        // next isAmazonCountry call retries. Lowercasing here also normalises codes that
        // getUserCountry returns without lowercasing them.
        if ( country != null ) {
            prefer.putString("curr_country", country.toLowerCase()).commit();
        }
    }

    //Gets user country
    public static String getUserCountry(Activity activity) {
        // Sources are tried in order: SIM country, then network country on non-CDMA phones, then
        // network country when the SIM is ready, then the country of the first configured locale.
        // Any exception, including a null tm when no telephony service exists, makes the method
        // return null.
        try {
            final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // Only two-letter codes are accepted from the SIM and network checks. For example, a
            // SIM that reports US returns us.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase();
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase();
                }
            }
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                int simState = telephonyManager.getSimState();
                switch (simState) {
                    case (TelephonyManager.SIM_STATE_ABSENT):
                        TimeZone tz =
                                TimeZone.getDefault();
                        tz.getDisplayName();
                        tz.getID();
                        break;

                    // With a ready SIM, the network code is returned without the two-letter check
                    // or the lowercasing used above.
                    case (TelephonyManager.SIM_STATE_READY):
                        return telephonyManager.getNetworkCountryIso();
                }
            }

            // otherwise use the country of the configured locale
            return (activity.getResources().getConfiguration().getLocales().get(0).getCountry());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows one product banner in duhn_cont unless ad-free mode is on or the device is offline, in
     * which case the container is hidden. A row built less than 35 seconds ago is taken back from
     * the activity instead of building a new one, so quick screen changes keep the same product.
     */
    public static void showAdAmazon(Activity activity, LinearLayout duhn_cont){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!AdsDuhnn.isAdFreeActive(activity) && CallPhpServer.isOnline(activity)) {
            if (duhn_cont != null) {
                duhn_cont.setVisibility(View.VISIBLE);

                LinearLayout duhn_lay = ((DetailActivity) activity).getAdAmazon();

                    try {
                        // The reuse window holds while the stored time and now differ by at most
                        // 35000 ms, and abs also accepts a clock set backwards. For example, a
                        // banner loaded at t is reused at t+20 s and rebuilt at t+40 s. The
                        // default of 0 for a never-loaded banner is far outside the window.
                        if (duhn_lay != null && Math.abs(prefs.getLong("last_amazon_load", 0)
                                - System.currentTimeMillis()) <= 35000) {


                            try {
                                // A View can have only one parent, so the cached row is detached
                                // from its old container first. Without this, addView would throw
                                // IllegalStateException.
                                ViewGroup parent = (ViewGroup) duhn_lay.getParent();
                                if (parent != null) {
                                    parent.removeView(duhn_lay);
                                }
                                // When the container already has children, the row goes in at
                                // index 1 so the existing first child stays ahead of the banner.
                                // An empty container simply gets the row appended.
                                if (duhn_cont.getChildCount() == 0) {
                                    duhn_cont.addView(duhn_lay);
                                } else {
                                    duhn_cont.addView(duhn_lay, 1);
                                }
                                duhn_lay.setVisibility(View.VISIBLE);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return;
                        }

                        // The timestamp is committed before the row is built, so the 35-second
                        // window starts even if building later throws.
                        prefs.edit().putLong("last_amazon_load", System.currentTimeMillis()).commit();
                        Typeface tyface = ((DetailActivity) activity).getDefaultTypeface(activity);

                        final ArrayList<AmazonItem> items = getAmazonItems(activity);
                        // nextInt(size) gives an index from 0 to size-1, so each entry has the
                        // same chance of being picked. The pick is made once and then fixed in the
                        // row's click listener.
                        final AmazonItem ad = items.get(new Random().nextInt(items.size()));

                        int paddingButton = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);
                        int row_item = activity.getResources().getDimensionPixelOffset(R.dimen.row_item);
                        LinearLayout duhn_row = new LinearLayout(activity);
                        duhn_row.setOrientation(LinearLayout.HORIZONTAL);
                        duhn_row.setBackground(activity.getResources().getDrawable(R.drawable.custom_btn_white));

                        // The banner's width comes from the dialog_dimen resource instead of
                        // filling the container, and the row is centred in it.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.getResources().getDimensionPixelOffset(R.dimen.dialog_dimen),
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;

                        params.setMargins(0, paddingButton, 0, paddingButton);
                        duhn_row.setLayoutParams(params);

                            duhn_row.setPadding(0, paddingButton, 0, paddingButton);


                        ImageView img_duhn = new ImageView(activity);

                        // The product image is a row_item square with side margins, and Glide
                        // scales the picture to fit that square.
                        params = new LinearLayout.LayoutParams(row_item, row_item);
                        params.gravity = Gravity.CENTER;
                        params.setMargins(paddingButton, 0, paddingButton, 0);

                        img_duhn.setLayoutParams(params);
                        duhn_row.addView(img_duhn);

                        Glide.with(activity)
                                .load(ad.img_url)
                                .apply(new RequestOptions().override(row_item,row_item))
                                .fitCenter()
                                .into(img_duhn);

                        // The info column fills the rest of the row and holds the small ad label
                        // above the product name.
                        LinearLayout duhn_info = new LinearLayout(activity);
                        duhn_info.setOrientation(LinearLayout.VERTICAL);

                        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        params.setMargins(0, paddingButton, 0, paddingButton);
                        duhn_info.setLayoutParams(params);

                        TextView txt_duhn_name = new TextView(activity);

                        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        params.setMargins(0, 0, 0, paddingButton / 2);
                        txt_duhn_name.setPadding(paddingButton, 0, paddingButton * 2, 0);
                        txt_duhn_name.setTextColor(Color.BLACK);
                        txt_duhn_name.setGravity(Gravity.CENTER);
                        txt_duhn_name.setTypeface(tyface);
                        txt_duhn_name.setLayoutParams(params);
                        float dimen = activity.getResources().getDimension(R.dimen.textSize3);
                        dimen = dimen / activity.getResources().getDisplayMetrics().density;
                        txt_duhn_name.setTextSize(dimen);


                        txt_duhn_name.setText(ad.text);

                        TextView ad_txt = new TextView(activity);

                        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.RIGHT;
                        params.setMargins(0, 0, paddingButton, 0);

                        // The negative top padding pulls the (Ad) label up by half a padding,
                        // tightening it against the top of the info column.
                        ad_txt.setPadding(0, -(paddingButton / 2), 0, paddingButton / 2);
                        ad_txt.setTextColor(Color.BLACK);
                        ad_txt.setGravity(Gravity.RIGHT);
                        ad_txt.setTypeface(tyface);
                        ad_txt.setLayoutParams(params);
                        // The label's text size reuses the paddingButton1 dimension, converted
                        // from pixels to scaled pixels the same way as the other text sizes.
                        dimen = activity.getResources().getDimension(R.dimen.paddingButton1);
                        dimen = dimen / activity.getResources().getDisplayMetrics().density;
                        ad_txt.setTextSize(dimen);


                        ad_txt.setText("(Ad)");

                        duhn_row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.dest_url));
                                activity.startActivity(intent);
                            }
                        });


                        // Order of addition decides the vertical order: the right-aligned (Ad)
                        // label comes first, then the centred product name.
                        duhn_info.addView(ad_txt);
                        duhn_info.addView(txt_duhn_name);

                        duhn_row.addView(duhn_info);


                        // This uses the same placement rule as the reuse path. The new row is then
                        // handed to the activity with setAdAmazon, and the reuse path above takes
                        // its row from getAdAmazon.
                        if (duhn_cont.getChildCount() == 0) {
                            duhn_cont.addView(duhn_row);
                        } else {
                            duhn_cont.addView(duhn_row, 1);
                        }

                        ((DetailActivity) activity).setAdAmazon(duhn_row);
                    } catch (Exception duhnn_ex) {

                        duhnn_ex.printStackTrace();
                    }

            } else {
                // A null container is only logged, and nothing is shown or built.
                Log.d("crochet","Container for duhnn ad null");
            }

        }else if (duhn_cont != null) {
            // When ads must not show, the container is hidden but its existing children stay in
            // place.
            duhn_cont.setVisibility(View.GONE);
        }
    }
}
