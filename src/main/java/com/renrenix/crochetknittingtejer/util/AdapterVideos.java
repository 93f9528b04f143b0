/*
 * Builds each row of a video list shown inside DetailActivity, where a row may be a video, a
 * playlist or a course title, and wires the row's taps to favourites, playback, notes, sharing and
 * editing. The constructor reads its thresholds from the default SharedPreferences once. getView
 * then uses them, by row position, to lock rows, load square ads, and add a phrase, a meme or a
 * book suggestion. Favourites and recently watched ids are kept in those preferences as joined
 * strings and rewritten on taps. Tapping a row's image calls reveal_img, which records the row in
 * DetailActivity before its option icons are shown.
 */
package com.renrenix.crochetknittingtejer.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renrenix.crochetknittingtejer.DetailActivity;
import com.renrenix.crochetknittingtejer.R;
import com.renrenix.crochetknittingtejer.ads.AdsDuhnn;
import com.renrenix.crochetknittingtejer.ads.DbHandler;
import com.renrenix.crochetknittingtejer.ads.UtilDuhnn;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One adapter is made per list shown; opening a playlist or typing a search gives the ListView a
 * new adapter instead of changing items.
 */
public class AdapterVideos extends ArrayAdapter<Video> {
    /**
     * Assigned the same list object passed to the constructor and to super, so the fav flags set
     * in the click handlers land on the caller's Video objects.
     */
    ArrayList<Video> items = new ArrayList<>();
    boolean ad_placed = false;
    int selected_pos = 4;
    /**
     * Set from CallPhpServer.isOnline at construction and set to true after a video starts; the
     * tap handlers check connectivity again instead of reading this field.
     */
    boolean connected = false;
    int img_dimen = 0;
    boolean type_ad= false;
    /**
     * The constructor replaces this with the saved "ad_position" value, also 70 when none is
     * saved; getView loads an ad at each positive multiple of it.
     */
    int ad_position = 70;
    /**
     * The constructor replaces 15 with the saved "first_pos_list" value, or 8 when none is saved,
     * so by default the first ad goes on row 8.
     */
    int first_pos = 15;
    /**
     * When true, getView loads no ads and locks no rows.
     */
    boolean ad_free = false;
    boolean valid_country=true;
    /**
     * Rows at positive multiples of this value are locked while ads are on, e.g. with 25 rows 25,
     * 50 and 75 are locked and row 0 never is. A saved value of 0 makes the modulo in getView
     * throw ArithmeticException.
     */
    int view_restriction3_jump = 25;
    /**
     * A book card goes on row 22 and on each positive multiple of three times this value, so on
     * rows 22, 66, 132 and 198.
     */
    int position_concept = 22;
    /**
     * A phrase goes on row 39 and on each positive multiple of twice this value, so on rows 39, 78
     * and 156 but not on 117.
     */
    int phrase_position = 39;

    /**
     * Lets the anonymous listeners refer to this adapter.
     */
    AdapterVideos adapter = AdapterVideos.this;
    Typeface custom_font;
    public SharedPreferences sp;

    /**
     * Cast to DetailActivity throughout, starting in the constructor, so any other Activity fails
     * there with ClassCastException.
     */
    private final Activity context;

    /**
     * Each construction rereads the preferences and calls loadMeme on the activity. This happens
     * for each opened playlist and for each search keystroke as well, since those paths build new
     * adapters.
     */
    public AdapterVideos(Activity context, ArrayList<Video> items) {
        super(context, R.layout.list_letras2, items);
        this.context = context;
        custom_font = DetailActivity.getDefaultTypeface(context);
        this.items = items;
        img_dimen = context.getResources().getDimensionPixelOffset(R.dimen.icon_dimen);
        this.sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A snapshot only; the click handlers call CallPhpServer.isOnline again at tap time.
        this.connected = CallPhpServer.isOnline(context);
        Random rand = new Random();
        type_ad = rand.nextBoolean();
        first_pos = sp.getInt("first_pos_list", 8);
        ad_position = sp.getInt("ad_position", 70);
        ad_free = AdsDuhnn.isAdFreeActive(context);
        valid_country = sp.getBoolean("valid_country", true);
        view_restriction3_jump = sp.getInt("view_restriction3_jump", 25);
        ((DetailActivity)context).loadMeme();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view argument is not used. Each row
        // starts from the layout's defaults, and no listener from an earlier row carries over.
        final View rowView = context.getLayoutInflater().inflate(R.layout.list_letras2, null, true);
        ((TextView) rowView.findViewById(R.id.tv_letra)).setTypeface(custom_font);
        ((TextView) rowView.findViewById(R.id.tv_letra)).setText(String.valueOf(items.get(position).name));
        // Final so that the play handler can update this row's view count in place without
        // rebinding.
        final TextView tv_letra_views = ((TextView) rowView.findViewById(R.id.tv_letra_views));
        tv_letra_views.setTypeface(custom_font);

        // The dimension is in pixels and one-argument setTextSize takes sp, so it is divided by
        // the display density.
        if(this.sp.getBoolean("use_higher_font", false)) {
            ((TextView) rowView.findViewById(R.id.tv_letra)).setTextSize(context.getResources().getDimension(R.dimen.textSizeInfo) / context.getResources().getDisplayMetrics().density);
        }

        // Favourites are one string of ids each followed by "--"; the test matches a whole entry.
        if (("--" + this.sp.getString("favs", "")).contains("--" + items.get(position).youtube_id + "--")) {
            ((ImageView) rowView.findViewById(R.id.img_icon)).setImageDrawable(context.getResources().getDrawable(R.drawable.fav2));
        } else {
            ((ImageView) rowView.findViewById(R.id.img_icon)).setImageDrawable(context.getResources().getDrawable(R.drawable.fav));
        }

        // Default background; the locked-row and night-mode branches further down overwrite it, in
        // that order.
        rowView.findViewById(R.id.layout_main).setBackgroundColor(context.getResources().getColor(R.color.blue_light));
        rowView.findViewById(R.id.img_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception in the toggle is swallowed, so a failure shows no message.
                try {
                    // "favs" is read fresh on each tap rather than taken from bind time, so
                    // repeated taps on one row keep toggling correctly.
                    String favs = AdapterVideos.this.sp.getString("favs", "");
                    if (("--" + favs).contains("--" + items.get(position).youtube_id + "--")) {
                        // Removing b from "a--b--c--": prefixing gives "--a--b--c--", replacing
                        // "--b--" with "--" gives "--a--c--", and dropping the two added
                        // characters gives "a--c--".
                        String new_favs = ("--" + favs).replaceAll("--" + items.get(position).youtube_id + "--", "--").substring(2);
                        // commit writes synchronously, so rows bound later read the new list.
                        AdapterVideos.this.sp.edit().putString("favs", new_favs).commit();
                        items.get(position).fav = false;
                        ((ImageView) rowView.findViewById(R.id.img_icon)).setImageDrawable(AdapterVideos.this.context.getResources().getDrawable(R.drawable.fav));
                    } else {
                        // Appending id plus "--" keeps every entry in the form the whole-entry
                        // match above depends on.
                        String new_favs = favs + items.get(position).youtube_id + "--";
                        AdapterVideos.this.sp.edit().putString("favs", new_favs).commit();
                        items.get(position).fav = true;
                        ((ImageView) rowView.findViewById(R.id.img_icon)).setImageDrawable(AdapterVideos.this.context.getResources().getDrawable(R.drawable.fav2));
                    }
                } catch (Exception e) {
                }
            }
        });

        // Playlist rows need a playlist_id and a positive db_id; tapping anywhere on such a row
        // opens the playlist in the same ListView.
        if (items.get(position).playlist_id != null && items.get(position).db_id > 0) {
            ((ImageView) rowView.findViewById(R.id.img_prev)).setImageDrawable(context.getResources().getDrawable(R.drawable.ico_list));
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The playlist's videos come from the database, and a new adapter over them
                    // replaces the current one; this row's adapter is no longer shown afterwards.
                    ArrayList<Video> videos = new DbHandler(context).getPlaylistVids(items.get(position).db_id);
                    sp.edit().putInt("last_playlist_id", items.get(position).db_id).commit();
                    ListView lv = (ListView) context.findViewById(R.id.list_items);
                    lv.setAdapter(new AdapterVideos(context, videos));
                    // The play handler checks curr_page for "dialog_"; here it marks the playlist
                    // screen.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("curr_page", "videos_playlist").commit();
                    ((DetailActivity) context).setTitle(items.get(position).name, context);
                    // The search button gets a new listener each time a playlist opens, and that
                    // listener replaces any earlier one.
                    context.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
                    final EditText et = (EditText) context.findViewById(R.id.et_search);
                    et.setTypeface(DetailActivity.getDefaultTypeface(context));
                    context.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EditText et = (EditText) context.findViewById(R.id.et_search);
                            // The button toggles the field: a visible field is hidden along with
                            // the keyboard, and a hidden one is shown and given a fresh watcher.
                            if (et.getVisibility() == View.VISIBLE) {
                                ((DetailActivity)context).hideKeyboard(context);
                                et.setVisibility(View.GONE);
                            } else {
                                try {
                                    // Posted 200 ms later on this thread, so the touch events
                                    // arrive after the setVisibility call below has run.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // simulated tap to focus the search field
                                            et.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0));
                                            et.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0));
                                        }
                                    }, 200);
                                } catch (Exception e) {
                                }
                                // Each reveal replaces the TextWatcher that the last reveal kept in
                                // the EditText's tag.
                                et.setVisibility(View.VISIBLE);
                                // Detaching the previous reveal's watcher first means each
                                // keystroke triggers one search, not one per reveal.
                                et.removeTextChangedListener((TextWatcher) et.getTag());
                                et.setTag(new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // The query is lower-cased. Two or more characters search
                                        // the database; one character or none restores the
                                        // playlist's own videos.
                                        String query = et.getText().toString().toLowerCase();
                                        if (query.length() > 1) {
                                            // Every qualifying keystroke builds a new adapter,
                                            // which reruns the constructor's preference reads and
                                            // loadMeme.
                                            ArrayList<Video> list = new DbHandler(context).searchVids(query);
                                            AdapterVideos adapter_videos = new AdapterVideos(context, list);
                                            lv.setAdapter(adapter_videos);
                                        } else {
                                            AdapterVideos adapter_videos = new AdapterVideos(context, videos);
                                            lv.setAdapter(adapter_videos);
                                        }
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                    }
                                });
                                et.addTextChangedListener((TextWatcher) et.getTag());
                                // Runs after the new watcher is attached, so the watcher sees the
                                // cleared text and the list shows the playlist videos again.
                                et.setText("");
                            }

                        }
                    });

                }
            });
        }


        // Computed once per bind from the constructor's ad_free snapshot. The tap handlers also
        // check isAdFreeActive, so turning on ad-free lets a locked row open without rebinding.
        final boolean is_restricted=(valid_country && !ad_free && position > 0 && (position % view_restriction3_jump == 0));
        // Only rows with a non-empty youtube_id get the preview and play handlers.
        if (items.get(position).youtube_id.length() > 0) {
            // While online, a tap shows the donate dialog for a locked row; for any other row it
            // reveals the thumbnail and the option icons.
            rowView.findViewById(R.id.img_prev).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CallPhpServer.isOnline(context)) {
                        if (is_restricted && !AdsDuhnn.isAdFreeActive(context)) {
                            ((DetailActivity)context).createDialogDonate();
                        } else {
                            reveal_img(rowView, position);
                        }
                    } else {
                        ((DetailActivity)context).showMessage(context.getResources().getString(R.string.no_connection_message), context);
                    }
                }
            });
            // While online and not locked, a tap reveals the row, closes a dialog page if one is
            // showing, starts playback and hides the ad. It then counts the view and updates the
            // recent list; locked rows do none of this.
            rowView.findViewById(R.id.list_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CallPhpServer.isOnline(context)) {
                        if (is_restricted && !AdsDuhnn.isAdFreeActive(context)) {
                            ((DetailActivity)context).createDialogDonate();
                        } else {
                            reveal_img(rowView, position);
                            // curr_page holding "dialog_" marks that the list sits in a dialog,
                            // which is hidden before playback.
                            if (AdapterVideos.this.sp.getString("curr_page", "").contains("dialog_")) {
                                ((DetailActivity)context).hideDialog();
                            }
                            ((DetailActivity)context).startYoutube(items.get(position).youtube_id);
                            ((DetailActivity)context).hideAd();
                        AdapterVideos.this.connected = true;
                        // Each video's count lives under "views_" plus its id and goes up by one
                        // per play; the label shows the new value immediately.
                        AdapterVideos.this.sp.edit().putInt("views_" + items.get(position).youtube_id, AdapterVideos.this.sp.getInt("views_" + items.get(position).youtube_id, 0) + 1).commit();
                        tv_letra_views.setVisibility(View.VISIBLE);
                        tv_letra_views.setText(String.valueOf(AdapterVideos.this.sp.getInt("views_" + items.get(position).youtube_id, 0)));
                        rowView.findViewById(R.id.img_eye).setVisibility(View.VISIBLE);
                        //store video id from video watched recently
                        String recent_str = AdapterVideos.this.sp.getString("recent_vids", "");
                        // recent_vids joins ids with "---", newest first; when it is empty the id
                        // becomes the whole list.
                        if (recent_str.length() > 0) {
                            boolean store_in_recent = true;
                            String[] recent = recent_str.split("---");
                            for (String vid : recent) {
                                if (vid.equals(items.get(position).youtube_id)) {
                                    store_in_recent = false;
                                    break;
                                }
                            }
                            // A new id goes in front. Once the list holds more than 25 entries,
                            // the last one is cut at the final "---" before prepending, so the
                            // count stays the same. For example, "b---c" with a becomes
                            // "a---b---c".
                            if (store_in_recent) {
                                if (recent.length > 25) {
                                    AdapterVideos.this.sp.edit().putString("recent_vids", items.get(position).youtube_id + "---" + AdapterVideos.this.sp.getString("recent_vids", "").substring(0, AdapterVideos.this.sp.getString("recent_vids", "").lastIndexOf("---"))).commit();
                                } else {
                                    AdapterVideos.this.sp.edit().putString("recent_vids", items.get(position).youtube_id + "---" + AdapterVideos.this.sp.getString("recent_vids", "")).commit();
                                }
                            } else { //move the video to the front of the recent list
                                // Rebuilds the list with this id first and the others in their old
                                // order, e.g. "b---a---c" with a gives "a---b---c". The loop stops
                                // after the entry counted as 26, so at most 27 stored entries are
                                // examined.
                                String youtube_id = items.get(position).youtube_id;
                                int count = 0;
                                for (String vid : recent) {
                                    if (!vid.equals(items.get(position).youtube_id)) {
                                        youtube_id += "---" + vid;
                                    }
                                    if (count > 25) {
                                        break;
                                    }
                                    count++;
                                }
                                AdapterVideos.this.sp.edit().putString("recent_vids", youtube_id).commit();
                            }
                        }else {
                            AdapterVideos.this.sp.edit().putString("recent_vids", items.get(position).youtube_id).commit();
                        }



                        }
                    } else {
                        ((DetailActivity)context).showMessage(context.getResources().getString(R.string.no_connection_message), context);
                    }
                }
            });
        }



        // Picks one of the "---"-separated types in DetailActivity.type_ai_queries at random and
        // reads that type's current phrase from "curr_" plus type plus "_phrase".
        if(position==phrase_position || (position %(phrase_position   *2) == 0 && position > 0) ) {
            try {
                String[] types = DetailActivity.type_ai_queries.split("---");
                int selected_pos = new Random().nextInt(types.length);
                String type = types[selected_pos];
                String phrase = sp.getString("curr_" + type + "_phrase","");
                Random rand = new Random();
                // Half the time, a random entry of "curr_guide_phrase" replaces the phrase. The
                // type becomes "precept" whenever the guide text splits, even if the chosen entry
                // is too short to use.
                if (rand.nextBoolean()) {
                    String guide= sp.getString("curr_guide_phrase","");
                    String []guide_phrases=null;
                    if(guide.contains(" --- ")){
                        guide_phrases= guide.split(" --- ");
                    }
                    // This split runs after the first one and replaces it whenever the text
                    // contains "---", which is true of every text that contains " --- ".
                    if(guide.contains("---")){
                        guide_phrases= guide.split("---");
                    }
                    if( guide_phrases != null && guide_phrases.length > 0){
                        String guide_phrase=guide_phrases[new Random().nextInt(guide_phrases.length)];
                        // Guide entries longer than five characters lose their first three, e.g.
                        // "1. Knit loosely" becomes "Knit loosely"; shorter ones leave the earlier
                        // phrase in place.
                        if(guide_phrase.length() >  5){
                            phrase=guide_phrase.substring(3);
                        }
                        type="precept";
                    }
                }
                if(phrase != null && phrase.length() > 0 ){
                    // At most one leading marker is removed, tested in this order, e.g. "10.
                    // Block" becomes "Block" and ". Block" becomes "Block".
                    if (phrase.startsWith(". ")){ //fixing dot
                        phrase=phrase.substring(2);
                    }else if (phrase.startsWith("1. ")){ //fixing dot
                        phrase=phrase.substring(3);
                    }else if (phrase.startsWith("0. ")){ //fixing dot
                        phrase=phrase.substring(3);
                    }else if (phrase.startsWith("10. ")){ //fixing dot
                        phrase=phrase.substring(4);
                    }

                    rowView.findViewById(R.id.tv_phrase).setVisibility(View.VISIBLE);

                    // Any earlier click listener is cleared, so only riddles get one below.
                    rowView.findViewById(R.id.tv_phrase).setOnClickListener(null);

                    ((TextView)rowView.findViewById(R.id.tv_phrase)).setTypeface(custom_font);
                    String phrase_text=String.valueOf(phrase);
                    // The answer is the text from the last "(" onward and is shown as a toast on
                    // tap; the question keeps text up to its last "?". For example, "What has
                    // keys? (a piano)" displays "What has keys?" and toasts "(a piano)".
                    if(type.equals("riddle") && phrase_text.contains("(")){
                        String answer=phrase_text.substring(phrase_text.lastIndexOf("("));
                        phrase_text=phrase_text.substring(0,phrase_text.lastIndexOf("("));
                        // indexOf above zero requires a "?" that is not the first character.
                        if(phrase_text.indexOf("?") > 0){
                            phrase_text=phrase_text.substring(0,phrase_text.lastIndexOf("?")+1);
                        }
                        rowView.findViewById(R.id.tv_phrase).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((DetailActivity)context).showCustomToast(String.valueOf(answer),context);
                            }
                        });
                    }

                    ((TextView)rowView.findViewById(R.id.tv_phrase)).setText(phrase_text);





                }

            } catch (Exception e) {
                // Failures are only logged; the row is still built and returned.
                e.printStackTrace();
            }
        }


        // A stored count above zero shows the count and the eye icon; at zero they stay as the
        // layout sets them.
        if (this.sp.getInt("views_" + items.get(position).youtube_id, 0) > 0) {
            tv_letra_views.setVisibility(View.VISIBLE);
            tv_letra_views.setText(String.valueOf(this.sp.getInt("views_" + items.get(position).youtube_id, 0)));
            rowView.findViewById(R.id.img_eye).setVisibility(View.VISIBLE);
        }
        // Row first_pos gets an ad unless the search field exists and is visible. Other rows get
        // one at each positive multiple of ad_position more than four rows before the end, e.g.
        // with 100 items and 70, row 70 qualifies because 70 < 96.
        if (!ad_free) {
            if (position == first_pos) {
                if (context.findViewById(R.id.et_search) == null || context.findViewById(R.id.et_search).getVisibility() != View.VISIBLE) {
                    LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.ad_container);
                    new AdsDuhnn().load_fb_square(context, layout);
                }
            } else {
                LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.ad_container);
                if (position % ad_position == 0 && position > 0) {
                        if (position < items.size() - 4) {
                            new AdsDuhnn().load_fb_square(context, layout);
                        }
                }

            }
        }
        // Saved items can be edited via long press; returning true consumes it, so the row's click
        // does not follow.
        if (items.get(position).saved) {
            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    editItem(position);
                    return true;
                }
            });
        }

        // A non-empty title turns the row into a course header that opens the course list.
        // Otherwise, finish_tuto equal to 1 appends a fading line to layout_container.
        if (items.get(position).title.length() > 0) {
            ((TextView) rowView.findViewById(R.id.tv_title)).setTypeface(custom_font, Typeface.BOLD);
            ((TextView) rowView.findViewById(R.id.tv_title)).setText(String.valueOf(items.get(position).title));
            rowView.findViewById(R.id.linear_title).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.linear_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DetailActivity)context).showListCourses();
                }
            });
        } else if (items.get(position).finish_tuto == 1) {
            int separator = context.getResources().getDimensionPixelOffset(R.dimen.separator);
            LinearLayout linear = (LinearLayout) rowView.findViewById(R.id.layout_container);
            View view2 = new View(context);
            // The line is twice the separator dimension tall and spans the full width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2 * separator); //view height
            params.gravity = Gravity.CENTER;
            view2.setLayoutParams(params);
            // Transparent at both ends and black in the middle, or white in night mode, so the
            // line fades toward the sides.
            int[] fadingColorsArray = new int[]{0, Color.BLACK, 0};
            if (this.sp.getBoolean("night_mode", false)) {
                fadingColorsArray[1] = Color.WHITE;
            }
            GradientDrawable mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, fadingColorsArray);
            view2.setBackground(mGradientDrawable);
            linear.addView(view2);
        }

        // Row 30 shows the meme bitmap DetailActivity currently holds, only while online and only
        // when that bitmap is not null.
        if (position == 30 && CallPhpServer.isOnline(context)) {
            Bitmap bmp=((DetailActivity)context).getCurrentMeme();
            if(bmp != null) {
                try {
                    // The meme's file name from "last_meme_filename" is shown as its caption.
                    String meme_file = this.sp.getString("last_meme_filename", "");
                    ((TextView) rowView.findViewById(R.id.tv_meme)).setTypeface(custom_font);
                    ((TextView) rowView.findViewById(R.id.tv_meme)).setText(String.valueOf(meme_file));
                    rowView.findViewById(R.id.meme_container).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.meme_container).setOnClickListener(null);
                    LinearLayout layout_meme = (LinearLayout) rowView.findViewById(R.id.meme_container);
                    int orientation = context.getResources().getConfiguration().orientation;

                    RelativeLayout relLayoutMain = context.findViewById(R.id.relLayoutMain);
                    // Uses the larger side of relLayoutMain. For 1200 by 700 that is 1200, and in
                    // landscape the image is 1200 - 400 = 800 px wide.
                    int layout_width = relLayoutMain.getWidth();
                    int layout_height = relLayoutMain.getHeight();
                    int layout_dimen = layout_width;
                    if (layout_height > layout_width) {
                        layout_dimen = layout_height;
                    }
                    ImageView imageView = new ImageView(context);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) { //smaller image
                        params = new LinearLayout.LayoutParams(layout_dimen - layout_dimen / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    int separator = context.getResources().getDimensionPixelOffset(R.dimen.separator);
                    params.gravity = Gravity.CENTER;
                    imageView.setLayoutParams(params);
                    imageView.setImageBitmap(bmp);
                    imageView.setPadding(separator, separator, separator, separator);
                    layout_meme.addView(imageView);
                } catch (Exception e) {
                }
            }
        }


        //suggest browsing books for current item
        try {
            // The book card is built from a random entry of the JSON array in
            // "curr_concept_topics_phrase". Entries without "item_title" add nothing, and
            // malformed JSON is caught and logged below.
            if(position==position_concept || (position > 0 && position %(position_concept * 3) == 0 )) {
                String concept_topics = this.sp.getString("curr_concept_topics_phrase", "");
                if(concept_topics.length() > 0) {
                    JSONArray array = new JSONArray(concept_topics);
                    JSONObject jsonObject = null;
                    if (array.length() > 0) {
                        jsonObject = array.getJSONObject(new Random().nextInt(array.length()));
                    }
                    if (jsonObject != null && jsonObject.has("item_title")) {
                        int margins = context.getResources().getDimensionPixelOffset(R.dimen.paddingButton);
                        // item_topics is optional and defaults to an empty string. curr_data is
                        // read with getString, which throws when it is missing, and the catch
                        // below then drops the card.
                        String item_topics = jsonObject.has("item_topics")?jsonObject.getString("item_topics"):"";
                        //Creating concepts button
                        LinearLayout linear = new LinearLayout(context);
                        linear.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params_linear.setMargins(margins, margins, margins, margins);
                        params_linear.gravity = Gravity.CENTER;
                        linear.setGravity(Gravity.CENTER);
                        linear.setBackground(context.getResources().getDrawable(R.drawable.shape_round_borders));
                        linear.setLayoutParams(params_linear);

                        int card_height = context.getResources().getDimensionPixelOffset(R.dimen.row_item);

                        ImageView image = new ImageView(context);
                        // The book icon is square at 60% of the row_item height, e.g. 100 px gives
                        // 60 px.
                        LinearLayout.LayoutParams params_image = new LinearLayout.LayoutParams((int)(0.60*card_height), (int)(0.60*card_height)); //image size
                        params_image.gravity = Gravity.CENTER;
                        params_image.setMargins(margins, 0, 0, 0);
                        image.setLayoutParams(params_image);


                        image.setImageDrawable(context.getResources().getDrawable(R.drawable.book));
                        linear.addView(image);

                        LinearLayout.LayoutParams params_linear_horizontal = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params_linear_horizontal.setMargins(margins, 0, margins, 0);
                        params_linear_horizontal.gravity = Gravity.LEFT;

                        final String title=jsonObject.getString("item_title");
                        TextView tv_linear = new TextView(context); //book title
                        tv_linear.setTypeface(custom_font, Typeface.BOLD);
                        tv_linear.setText(String.valueOf(title));
                        tv_linear.setLayoutParams(params_linear_horizontal);
                        tv_linear.setGravity(Gravity.LEFT);
                        tv_linear.setTextColor(context.getResources().getColor(R.color.black));
                        // Converted from pixels to sp by dividing by density, as for the title
                        // above.
                        tv_linear.setTextSize(context.getResources().getDimension(R.dimen.activity_vertical_margin) / context.getResources().getDisplayMetrics().density);
                        tv_linear.setPadding(0, margins, margins, margins);
                        final String raw_desc = jsonObject.getString("curr_data");
                        String description = raw_desc;
                        // Descriptions longer than 80 characters show their first 80 plus "...",
                        // while raw_desc keeps the full text for the tap handler.
                        if (description != null && description.length() > 80) {
                            description = description.substring(0, 80) + "...";
                        }


                        TextView tv_description = new TextView(context); //book sub
                        tv_description.setTypeface(custom_font);
                        tv_description.setText(String.valueOf(description));
                        tv_description.setLayoutParams(params_linear_horizontal);
                        tv_description.setGravity(Gravity.LEFT);
                        tv_description.setTextColor(context.getResources().getColor(R.color.black));
                        tv_description.setTextSize(context.getResources().getDimension(R.dimen.textSize2) / context.getResources().getDisplayMetrics().density);
                        tv_description.setPadding(0, 0, margins, 0);


                        LinearLayout linear2 = new LinearLayout(context); //layout to put title and sub
                        linear2.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams params_linear2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params_linear2.setMargins(margins, margins, 0, margins);
                        linear2.setGravity(Gravity.CENTER);
                        linear2.setLayoutParams(params_linear2);
                        linear2.addView(tv_linear);
                        linear2.addView(tv_description);
                        linear.addView(linear2);
                        linear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The title's md5 keys this item's stored data. The description
                                // and concepts are written only when nothing is saved under that
                                // key yet, so earlier values are kept.
                                String hash= UtilDuhnn.md5(title);
                                sp.edit().putInt("last_item_type",3).commit();
                                sp.edit().putString("search_new_selected", title).commit();
                                sp.edit().putString("curr_hash_id", hash).commit();
                                if(sp.getString(hash+"_desc","").length() ==0 ){ //setting item description
                                    sp.edit().putString(hash+"_desc",raw_desc).commit();
                                }
                                if(sp.getString(hash+"_concepts","").length() ==0 ){
                                        if(item_topics != null && item_topics.length() > 0){
                                            sp.edit().putString(hash+"_concepts",item_topics).commit();
                                        }
                                }
                                ((DetailActivity)context).createDialogShowNews(3);
                            }
                        });

                        ((LinearLayout)rowView.findViewById(R.id.layout_container)).addView(linear);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // Locked rows get the lock icon and a grey background; the night-mode block below skips
        // them, so the lock stays visible.
        if(is_restricted){
            ((ImageView)rowView.findViewById(R.id.img_prev)).setImageDrawable(context.getResources().getDrawable(R.drawable.lock));
            rowView.findViewById(R.id.layout_main).setBackgroundColor(context.getResources().getColor(R.color.grey_light));
        }



        // Night mode sets white text, a dark background and inverted icons via UtilDuhnn.NEGATIVE;
        // playlist rows keep their list icon.
        if(!is_restricted && this.sp.getBoolean("night_mode", false)) {
            ((ImageView)rowView.findViewById(R.id.img_prev)).setImageDrawable(context.getResources().getDrawable(R.drawable.ico_expand));
            ((ImageView)rowView.findViewById(R.id.img_eye)).setImageDrawable(context.getResources().getDrawable(R.drawable.ico_eye_w));
            if(items.get(position).playlist_id != null && items.get(position).db_id > 0){
                ((ImageView)rowView.findViewById(R.id.img_prev)).setImageDrawable(context.getResources().getDrawable(R.drawable.ico_list));
            }
            ((ImageView)rowView.findViewById(R.id.img_prev)).setColorFilter(new ColorMatrixColorFilter(UtilDuhnn.NEGATIVE));
            ((TextView) rowView.findViewById(R.id.tv_title)).setTextColor(context.getResources().getColor(R.color.white));
            ((TextView) rowView.findViewById(R.id.tv_letra)).setTextColor(context.getResources().getColor(R.color.white));
            tv_letra_views.setTextColor(context.getResources().getColor(R.color.white));
            rowView.findViewById(R.id.layout_main).setBackgroundColor(context.getResources().getColor(R.color.grey_high));
            rowView.setBackgroundColor(context.getResources().getColor(R.color.grey_high));
        }


        try {
            LinearLayout linear = (LinearLayout) rowView.findViewById(R.id.linear_options);
            String bg_icon = this.sp.getString("curr_bg_icon", "");
            // Every child of linear_options except the last two gets a background: the drawable
            // named by "curr_bg_icon", looked up by name in this package, or empty_ico when none
            // is set. A child that is not an ImageView, or a name with no drawable, fails for that
            // child only.
            for (int i = 0; i < linear.getChildCount() - 2; i++) {
                try {
                    final ImageView v = (ImageView) linear.getChildAt(i);
                    if (bg_icon.length() > 0) {
                        v.setBackground(rowView.getResources().getDrawable(rowView.getResources().getIdentifier(bg_icon, "drawable", rowView.getContext().getPackageName())));
                    } else {
                        v.setBackground(rowView.getResources().getDrawable(R.drawable.empty_ico));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rowView.setAlpha(0.93f);

        return rowView;

    }

    /**
     * Replaces the preview icon with the video's thumbnail, loaded by Glide with a center crop and
     * a loading placeholder, at height_ad pixels wide. It then stores the row, list and position
     * in DetailActivity's curr_rowview, curr_list and curr_pos, shows the option icons and wires
     * each one.
     */
    public void reveal_img(final View rowView, final int position) {
        String url = "https://i.ytimg.com/vi/" + items.get(position).youtube_id + "/hqdefault.jpg";
        final ImageView iv = (ImageView) rowView.findViewById(R.id.img_prev);
        try {
            int height = context.getResources().getDimensionPixelOffset(R.dimen.height_ad);
            iv.setLayoutParams(new LinearLayout.LayoutParams(height, ViewGroup.LayoutParams.WRAP_CONTENT)); //custom img size
            iv.setPadding(0, 0, 0, 0);
            iv.setImageBitmap(null);
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .centerCrop().placeholder(R.drawable.loading)
                    .into(new CustomTarget<Bitmap>() {
                        // The bitmap is set straight on the captured ImageView; onLoadCleared
                        // leaves the last bitmap in place.
                        @Override
                        public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            iv.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } catch (Exception e) {
        }
        ((DetailActivity)context).curr_rowview =rowView;
        ((DetailActivity)context).curr_list = items;
        ((DetailActivity)context).curr_pos = position;

        rowView.findViewById(R.id.linear_options).setVisibility(View.VISIBLE);
        // Once revealed, a preview tap forwards to list_image's handler, which plays the video,
        // instead of revealing again.
        rowView.findViewById(R.id.img_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rowView.findViewById(R.id.list_image).performClick();
            }
        });

        rowView.findViewById(R.id.img_notes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DetailActivity)context).show_notes(items.get(position).youtube_id, items.get(position).name);
            }
        });


        rowView.findViewById(R.id.img_expand).setVisibility(View.GONE);

        rowView.findViewById(R.id.img_flag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DetailActivity)context).showReport(items.get(position).youtube_id);
            }
        });
        rowView.findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DetailActivity)context).share_vid(items.get(position).youtube_id);
            }
        });

        // Saved items hide the report and favourite icons and show an edit icon that calls
        // editItem.
        if (items.get(position).saved) {
            rowView.findViewById(R.id.img_flag).setVisibility(View.GONE);
            rowView.findViewById(R.id.img_icon).setVisibility(View.GONE);
            rowView.findViewById(R.id.img_edit).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.img_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editItem(position);
                }
            });
        }
    }

    /**
     * Items with a playlist_id open the playlist edit dialog. Otherwise a positive db_id opens the
     * database video edit dialog, and items with neither get no dialog.
     */
    public void editItem(final int pos) {
        if (items.get(pos).playlist_id != null) {
            ((DetailActivity)context).showDialogEditPL(items.get(pos));
        } else if (items.get(pos).db_id > 0) {
            ((DetailActivity)context).showDialogEditVideoDB(items.get(pos));
        }
    }

}
