/*
 * Runs the app's server calls off the main thread as AsyncTask subclasses. Each one builds a
 * CallPhpServer in doInBackground and acts on the reply in onPostExecute, mostly by writing
 * default SharedPreferences or calling back into DetailActivity. The playlist task pages through
 * results by starting a new copy of itself with each returned page token, storing videos through
 * DbHandler and limiting requests with a counter kept in preferences. CheckAds copies server
 * settings into preferences, among them max_quota, which that limit reads. The AI tasks share
 * parseJsonAI, which files each answer under a key chosen by the query type. The purchase tasks
 * verify tokens and report them with sendPToken or sendPToken2, which clear the stored token once
 * the server accepts it.
 */
package com.renrenix.crochetknittingtejer.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.renrenix.crochetknittingtejer.DetailActivity;
import com.renrenix.crochetknittingtejer.R;
import com.renrenix.crochetknittingtejer.ads.DbHandler;
import com.renrenix.crochetknittingtejer.ads.Playlist;
import com.renrenix.crochetknittingtejer.ads.UtilDuhnn;
import com.renrenix.crochetknittingtejer.ads.YVideo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holder for the static task classes and the parseJsonAI helper; it keeps no instance state.
 */
public class AsynkTasks {

    /**
     * Log tag used by the tasks below, taken from DetailActivity.
     */
    public static final String tag = DetailActivity.TAG;

    /**
     * Downloads one page of a playlist, saves its new videos and chains itself for the next page.
     * The result string is a small protocol: "quota_exc" when the request limit was hit, "no_list"
     * when the server reports error 2, a page token when more pages follow, and "" when the list
     * is done or the reply could not be read.
     */
    public static class GetPlaylistItems extends AsyncTask<String, Integer, String> {

        SharedPreferences sp;
        /**
         * True only for the first page. Follow-up pages are built with false and rely on the
         * dialog that the first page handed to DetailActivity.
         */
        boolean show_progress;
        Activity activity;
        DetailActivity.ProgressDialogEx pd;
        public String playlist_id;
        /**
         * Token returned by the previous page, passed unchanged to getPlaylistItems.
         */
        String page_token;
        /**
         * Set in the constructor when the limit is already reached, so that doInBackground returns
         * at once without any network call.
         */
        boolean quota_exc = false;

        /**
         * Runs on the caller's thread and does the quota bookkeeping here rather than in
         * doInBackground. As a result, every constructed task, including each chained page, counts
         * as one query as soon as it is built. When show_progress is true, activity must be a
         * DetailActivity because of the cast below.
         */
        public GetPlaylistItems(Activity activity, String playlist_id, boolean show_progress, String page_token) {

            this.activity = activity;
            this.playlist_id = playlist_id;
            this.show_progress = show_progress;
            // These are the same default preferences that CheckAds writes, so a max_quota sent by
            // the server takes effect here.
            sp = PreferenceManager.getDefaultSharedPreferences(activity);
            this.page_token = page_token;

            if (show_progress) {

                pd = new DetailActivity.ProgressDialogEx(activity);
                pd.setIndeterminate(true);
                pd.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress_icon_drawable));
                pd.setCancelable(true);

                String msg = activity.getResources().getString(R.string.check_playlist);

                pd.setMessage(msg);

                try {

                    // show() can throw once the activity window is gone. That failure is ignored,
                    // and the dialog is still handed to the activity so that dismissProgressDialog
                    // can close it later.
                    pd.show();
                } catch (Exception e) {
                }
                ((DetailActivity)activity).setProgressDialog(pd);
            }

            // Reset the query counter once the last query is old enough
            if (Math.abs(sp.getLong("last_query_pl", 0) - System.currentTimeMillis()) > 12000000L) {
                // The window is 12,000,000 ms, about 3 h 20 min, measured from the last accepted
                // query. Math.abs also triggers the reset when the stored time lies in the future.
                // Refused queries do not update last_query_pl, so the reset comes that long after
                // the last accepted one.
                sp.edit().putInt("num_queries_pl", 0).commit();
            }

            // With the default max_quota of 30, counts 0 through 30 pass and are incremented. So
            // 31 queries go through in a window, and the 32nd finds 31 > 30 and sets quota_exc.
            if (sp.getInt("num_queries_pl", 0) > sp.getInt("max_quota", 30)) {
                quota_exc = true;
            } else {
                sp.edit().putLong("last_query_pl", System.currentTimeMillis()).commit();
                // The counter is read again after the reset above has been committed, so after a
                // reset this stores 1.
                sp.edit().putInt("num_queries_pl", sp.getInt("num_queries_pl", 0) + 1).commit();
            }

        }

        @Override
        protected String doInBackground(String... params) {


            if (quota_exc) {
                return "quota_exc";
            }

            // A null or empty playlist id skips the network and returns "", which onPostExecute
            // handles like a finished list.
            if (playlist_id != null && playlist_id.length() > 0) {

                CallPhpServer callphpserver = new CallPhpServer(activity);
                String json_string = callphpserver.getPlaylistItems(playlist_id, page_token);

                JSONObject json;

                if (json_string != null && json_string.length() > 0) {

                    try {
                        json = new JSONObject(json_string);

                        // Only replies carrying "channel" are treated as success. The channel is
                        // used only when the playlist is not yet stored, as the second argument to
                        // the Playlist constructor.
                        if (json.has("channel")) {

                            String channel = json.getString("channel");

                            Log.d(tag, "channel: " + channel);

                            if (json.has("items")) {
                                JSONArray items = json.getJSONArray("items");

                                Playlist playlist = new DbHandler(activity).getPlaylistById(playlist_id);

                                if (playlist == null) {
                                    // Create playlist
                                    new DbHandler(activity).addPlaylist(new Playlist(playlist_id, channel));
                                    // Re-read so that playlist.id, which is copied into every
                                    // video below, comes from the stored record rather than the
                                    // locally built object. If the lookup still yields null, this
                                    // page's items are skipped but its page token is still
                                    // returned.
                                    playlist = new DbHandler(activity).getPlaylistById(playlist_id);
                                }

                                if (items.length() > 0 && playlist != null) {

                                    for (int i = 0; i < items.length(); i++) {

                                        // Each item must carry vid_id and title. A missing key
                                        // throws JSONException, which the catch below handles by
                                        // abandoning the rest of the page and returning "", so
                                        // paging stops. Videos already added from this page stay
                                        // stored.
                                        JSONObject item = (JSONObject) items.get(i);

                                        String vid = item.getString("vid_id");
                                        String title = item.getString("title");

                                        Log.d(tag, "vid: " + vid + " || title: " + title);

                                        Boolean vid_saved = false;

                                        YVideo newvideo = new YVideo();
                                        newvideo.v_id = vid;
                                        newvideo.v_name = title;
                                        newvideo.playlist_id = playlist.id;

                                        // getVideos(vid) returns every stored copy of this video
                                        // id, possibly in other playlists. The video counts as
                                        // saved only if one copy belongs to this playlist, so the
                                        // same video can be stored once per playlist.
                                        ArrayList<YVideo> videos = new DbHandler(activity).getVideos(vid);
                                        if (videos != null && videos.size() > 0) {

                                            Iterator<YVideo> it = videos.iterator();

                                            while(it.hasNext()) {
                                                YVideo curr_video = it.next();
                                                // There is no break: the scan continues, but
                                                // vid_saved stays true once set.
                                                if (curr_video.playlist_id == playlist.id)
                                                    vid_saved = true;
                                            }
                                        }

                                        // Video not yet saved in this playlist, add it to the database
                                        if (!vid_saved) {
                                            new DbHandler(activity).addYVideo(newvideo);
                                        }
                                    }
                                }
                            }

                            // A page token is returned only when the key exists, so a reply
                            // without one falls through to "" and ends paging. An empty token
                            // string also reaches onPostExecute as "" and ends paging the same
                            // way.
                            if (json.has("page_token")) {
                                String curr_page_token = json.getString("page_token");
                                return curr_page_token;
                            }

                        } else if (json.has("error") && json.getInt("error") == 2) {

                            // Other error codes, or a reply with neither "channel" nor "error",
                            // end with "" just like a finished list.
                            return "no_list";
                        }

                    } catch (Exception je) {

                        je.printStackTrace();
                    }
                } else
                    Log.d(tag, "JSON null");
            }
            return "";
        }

        /**
         * Runs on the main thread, and the casts require a DetailActivity. Any non-empty result
         * other than the two markers is a page token, so a new task is built with show_progress
         * false and that token. Its constructor counts one more query. For example, pages
         * returning T1, T2 and then "" run three tasks, and the third shows the saved list.
         */
        @Override
        protected void onPostExecute(String result) {

            if (result != null && result.length() > 0) {

                if (result.equals("quota_exc")) {
                    ((DetailActivity) activity).dismissProgressDialog();
                    // On both stop paths the dialog handed over by the first page is closed before
                    // the message is shown.
                    DetailActivity.showMessage(activity.getResources().getString(R.string.exceded_pl), activity);
                } else if (result.equals("no_list")) {
                    ((DetailActivity) activity).dismissProgressDialog();
                    DetailActivity.showMessage(activity.getResources().getString(R.string.no_list), activity);
                }
                else
                    new GetPlaylistItems(activity, playlist_id, false, result).execute();
            } else {
                ((DetailActivity) activity).dismissProgressDialog();
                // Reached on the last page, and also when the request failed or the reply could
                // not be parsed. In every case the screen switches to the stored "videos_saved"
                // list, holding whatever pages were saved.
                DetailActivity.setTitle(activity.getResources().getString(R.string.cat_videos_saved), activity);
                DetailActivity.setList("videos_saved", activity);
            }
        }
    }

    /**
     * Sends a broken-video report for vid_id and shows a thank-you Toast when done.
     */
    public static class reportBroken extends AsyncTask<String, Integer, String> {

        Activity activity;
        Dialog dialog;
        String vid_id;

        public reportBroken(Activity activity, String vid_id, Dialog dialog) {

            this.activity = activity;
            this.vid_id = vid_id;
        }

        @Override
        protected String doInBackground(String... params) {

            CallPhpServer callphpserver = new CallPhpServer(activity);
            // The reply is only logged. The Toast below appears whatever came back, including
            // null.
            String result = callphpserver.reportBroken(vid_id);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                Log.d(tag, result);

            }

            Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.thanks_report), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the server about a video id and treats a "title" in the reply as the sign that the
     * video is valid. It then opens the add-video dialog with that title or shows
     * R.string.no_valid. The dialog is created and shown in the constructor, so the task must be
     * constructed on the main thread.
     */
    public static class CheckValidVideo extends AsyncTask<String, Integer, String> {

        Activity activity;
        DetailActivity.ProgressDialogEx pd;
        public String video_id;

        public CheckValidVideo(Activity activity, String video_id) {

            this.activity = activity;
            this.video_id = video_id;

            pd = new DetailActivity.ProgressDialogEx(activity);
            pd.setIndeterminate(true);
            pd.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress_icon_drawable));
            pd.setCancelable(true);

            String msg = activity.getResources().getString(R.string.check_video_valid);

            pd.setMessage(msg);

            try {

                pd.show();
            } catch (Exception e) {
            }

        }

        @Override
        protected String doInBackground(String... params) {


            // Stays "" for a null id, a null reply, or a reply without "title" (getString throws
            // and the exception is caught); onPostExecute treats all of these as invalid.
            String valid = "";

            if (video_id != null && video_id.length() > 0) {

                CallPhpServer callphpserver = new CallPhpServer(activity);

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

                JSONObject result = callphpserver.checkValidVideo(video_id);

                if (result != null) {

                    try {
                        valid = result.getString("title");

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }

            return valid;
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                // A dismiss failure, for instance after the window is gone, is ignored so that the
                // result handling below still runs.
                pd.dismiss();
            } catch (Exception e) {

            }

            try {
                // Requires a DetailActivity. Any exception from the cast or either call is
                // swallowed, and then no message appears at all.
                if (result != null && result.length() > 0) {

                    ((DetailActivity) activity).showDialogAddVideo(video_id, result);
                } else
                    DetailActivity.showMessage(activity.getResources().getString(R.string.no_valid), activity);
            } catch (Exception e) {

            }

        }
    }

    /**
     * Fire-and-forget call whose reply is only logged; no app state changes here.
     */
    public static class insertNewUser extends AsyncTask<String, Integer, String> {

        Activity activity;

        public insertNewUser(Activity activity) {

            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            CallPhpServer callphpserver = new CallPhpServer(activity);
            result = callphpserver.insertNewUser();

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                Log.d(tag, result);

            }
        }
    }

    /**
     * Same fire-and-forget pattern as insertNewUser, calling insertClick; the reply is only
     * logged.
     */
    public static class InsertClick extends AsyncTask<String, Integer, String> {

        Activity activity;

        public InsertClick(Activity activity) {

            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            CallPhpServer callphpserver = new CallPhpServer(activity);
            result = callphpserver.insertClick();

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                Log.d(tag, result);

            }
        }
    }

    /**
     * Fetches remote settings and copies each field present in the reply into default
     * SharedPreferences. Fields missing from the reply keep their stored values.
     */
    public static class CheckAds extends AsyncTask<String, Integer, String> {

        Activity activity;

        public CheckAds (Activity activity) {

            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {

            String resultAds = "";

            CallPhpServer callphpserver = new CallPhpServer(activity);
            resultAds = callphpserver.checkAds();

            return resultAds;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                JSONObject json;

                try {
                    // Malformed text throws here, and the catch below leaves every preference
                    // unchanged.
                    json = new JSONObject(result);

                    if (json.has("error")) {

                        // Settings are stored only for error 0.
                        if (json.getInt("error") == 0) {

                            SharedPreferences sharedPref = PreferenceManager
                                    .getDefaultSharedPreferences(activity);

                            // Several JSON names differ from their preference keys: ads becomes
                            // ad_type_g, ads_int ad_type_i, ads_native ad_type_n and ads_sq
                            // ad_type_sq. The other fields keep their names.
                            if (json.has("ads")) {

                                sharedPref.edit().putString("ad_type_g", json.getString("ads")).commit();
                            }

                            if (json.has("ads_int")) {

                                sharedPref.edit().putString("ad_type_i", json.getString("ads_int")).commit();
                            }

                            if (json.has("ads_native")) {

                                sharedPref.edit().putString("ad_type_n", json.getString("ads_native")).commit();
                            }

                            // Each key is committed on its own. If getInt throws on a non-numeric
                            // value, keys written before it stay stored and those after it are
                            // skipped.
                            if (json.has("view_restriction2")) {

                                sharedPref.edit().putInt("view_restriction2", json.getInt("view_restriction2")).commit();
                            }

                            if (json.has("show_notes_vid")) {

                                sharedPref.edit().putInt("show_notes_vid", json.getInt("show_notes_vid")).commit();
                            }

                            if (json.has("locked_cates")) {

                                sharedPref.edit().putString("locked_cates", json.getString("locked_cates")).commit();
                            }

                            if (json.has("not_valid_countries")) {

                                sharedPref.edit().putString("not_valid_countries", json.getString("not_valid_countries")).commit();
                            }

                            if (json.has("show_fb_ads")) {

                                sharedPref.edit().putInt("show_fb_ads", json.getInt("show_fb_ads")).commit();
                            }

                            if (json.has("show_fb_banner")) {

                                sharedPref.edit().putInt("show_fb_banner", json.getInt("show_fb_banner")).commit();
                            }

                            if (json.has("show_fb_small")) {

                                sharedPref.edit().putInt("show_fb_small", json.getInt("show_fb_small")).commit();
                            }

                            if (json.has("ads_sq")) {

                                sharedPref.edit().putString("ad_type_sq", json.getString("ads_sq")).commit();
                            }

                            if (json.has("show_subs2")) {

                                sharedPref.edit().putInt("show_subs2", json.getInt("show_subs2")).commit();
                            }

                            if (json.has("first_pos_list")) {

                                sharedPref.edit().putInt("first_pos_list", json.getInt("first_pos_list")).commit();
                            }

                            if (json.has("show_buy2")) {

                                sharedPref.edit().putInt("show_buy2", json.getInt("show_buy2")).commit();
                            }

                            if (json.has("max_quota")) {

                                // This is the limit GetPlaylistItems compares its counter against;
                                // until the server sends it, that check uses 30.
                                sharedPref.edit().putInt("max_quota", json.getInt("max_quota")).commit();
                            }

                            if (json.has("show_duhnn_ad")) {

                                sharedPref.edit().putInt("show_duhnn_ad", json.getInt("show_duhnn_ad")).commit();
                            }

                            if (json.has("show_ads_back")) {

                                sharedPref.edit().putInt("show_ads_back", json.getInt("show_ads_back")).commit();
                            }

                            if (json.has("use_gplay_url")) {

                                sharedPref.edit().putInt("use_gplay_url", json.getInt("use_gplay_url")).commit();
                            }

                            if (json.has("time_refresh_ad")) {

                                sharedPref.edit().putInt("time_refresh_ad", json.getInt("time_refresh_ad")).commit();
                            }

                            if (json.has("times_inters_videos")) {

                                sharedPref.edit().putInt("times_inters_videos", json.getInt("times_inters_videos")).commit();
                            }

                            if (json.has("times_inters_videos2")) {

                                sharedPref.edit().putInt("times_inters_videos2", json.getInt("times_inters_videos2")).commit();
                            }

                            if (json.has("time_not_gplay")) {

                                // This key and the interval keys below are read with getInt but
                                // stored with putLong, so readers must use getLong for them.
                                // SharedPreferences.getInt on a long entry throws
                                // ClassCastException.
                                sharedPref.edit().putLong("time_not_gplay", json.getInt("time_not_gplay")).commit();
                            }

                            if (json.has("ad_type_list")) {

                                sharedPref.edit().putString("ad_type_list", json.getString("ad_type_list")).commit();
                            }

                            if (json.has("inters_interval")) {

                                sharedPref.edit().putLong("inters_interval", json.getInt("inters_interval")).commit();

                            }

                            if (json.has("inters_interval2")) {

                                sharedPref.edit().putLong("inters_interval2", json.getInt("inters_interval2")).commit();

                            }

                            if (json.has("first_time_open_ad_back")) {

                                sharedPref.edit().putLong("first_time_open_ad_back", json.getInt("first_time_open_ad_back")).commit();

                            }

                            if (json.has("next_open_ad_back")) {

                                sharedPref.edit().putLong("next_open_ad_back", json.getInt("next_open_ad_back")).commit();

                            }

                            if (json.has("ad_position")) {

                                sharedPref.edit().putInt("ad_position", json.getInt("ad_position")).commit();

                            }

                            if (json.has("show_amazon")) {

                                sharedPref.edit().putInt("show_amazon", json.getInt("show_amazon")).commit();

                            }

                            if (json.has("show_unity2")) {

                                sharedPref.edit().putInt("show_unity2", json.getInt("show_unity2")).commit();

                            }

                            if (json.has("referral_links")) {

                                sharedPref.edit().putString("referral_links", json.getString("referral_links")).commit();

                            }

                            if (json.has("insta_name")) {

                                sharedPref.edit().putString("insta_name", json.getString("insta_name")).commit();

                            }

                            if (json.has("show_purchase")) {

                                sharedPref.edit().putInt("show_purchase", json.getInt("show_purchase")).commit();

                            }

                            if (json.has("show_study")) {

                                sharedPref.edit().putInt("show_study", json.getInt("show_study")).commit();

                            }

                        }

                        // Called whenever the reply has an "error" key, whatever its value, after
                        // any writes above. A reply without that key is only logged.
                        UtilDuhnn.checkValidCountry(activity);

                    } else
                        Log.d(tag, "Error fetching json ads");

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Verifies a purchase token with the server and calls removeAds only when the reply has error
     * 0. Any other reply, a missing key or unparsable text leaves ads as they are. The raw reply
     * is logged whenever it is not null.
     */
    public static class checkPToken extends AsyncTask<String, Integer, String> {

        Activity activity;
        String p_token;
        String product_id;

        public checkPToken(Activity activity, String p_token, String product_id) {

            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
        }

        @Override
        protected String doInBackground(String... params) {

            String resultAds = "";

            CallPhpServer callphpserver = new CallPhpServer(activity);
            resultAds = callphpserver.checkPToken(p_token, product_id);

            return resultAds;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                JSONObject json;

                try {
                    json = new JSONObject(result);

                    if (json.has("error")) {

                        if (json.getInt("error") == 0) {

                            Log.d(tag, "User already unlocked free ads");

                            ((DetailActivity)activity).removeAds();
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                Log.d(tag, result);

            }
        }
    }

    /**
     * Makes the same server call as checkPToken with the opposite reaction: any error other than 0
     * calls activateAds, and error 0 does nothing. A reply without an error key, or bad JSON, does
     * neither.
     */
    public static class checkPToken3 extends AsyncTask<String, Integer, String> {

        Activity activity;
        String p_token;
        String product_id;

        public checkPToken3(Activity activity, String p_token, String product_id) {

            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
        }

        @Override
        protected String doInBackground(String... params) {

            String resultAds = "";

            CallPhpServer callphpserver = new CallPhpServer(activity);
            resultAds = callphpserver.checkPToken(p_token, product_id);

            return resultAds;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                JSONObject json;

                try {
                    json = new JSONObject(result);

                    if (json.has("error")) {

                        if (json.getInt("error") != 0) {

                            Log.d("purchases", "User removeads no longer valid");

                            ((DetailActivity)activity).activateAds();
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                Log.d(tag, result);

            }
        }
    }

    /**
     * Verifies a token for a single unlockable item. On error 0 it sets the preference named by
     * identifier to 1; for example, "unlocked_bt_4" stores unlocked_bt_4 = 1. A failed check never
     * clears that flag.
     */
    public static class checkPToken2 extends AsyncTask<String, Integer, String> {

        Activity activity;
        String p_token;
        String product_id;
        String identifier;

        public checkPToken2(Activity activity, String p_token, String identifier, String product_id) {

            this.activity = activity;
            this.p_token = p_token;
            this.identifier = identifier;
            this.product_id = product_id;
        }

        @Override
        protected String doInBackground(String... params) {

            String resultAds = "";

            CallPhpServer callphpserver = new CallPhpServer(activity);
            resultAds = callphpserver.checkPToken(p_token, product_id);

            return resultAds;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                JSONObject json;

                try {
                    json = new JSONObject(result);

                    if (json.has("error")) {

                        if (json.getInt("error") == 0) {

                            Log.d("purchases", "User already purchased "+identifier);

                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

                            sp.edit().putInt(identifier, 1).commit();
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                Log.d(tag, result);

            }
        }
    }

    /**
     * Background AI request with no UI. The answer is only stored by parseJsonAI under keys chosen
     * by type_query, for the screen to read later.
     */
    public static class GetAiAnswer extends AsyncTask<String, Integer, String> {

        Activity activity;
        String lang;
        String type_query;

        public GetAiAnswer (Activity activity, String lang, String type_query) {

            this.activity = activity;
            this.lang = lang;
            this.type_query = type_query;
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            CallPhpServer callphpserver = new CallPhpServer(activity);
            result = callphpserver.getAiAnswer(lang, type_query);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                parseJsonAI(result, activity, type_query);

            }
        }
    }

    /**
     * Same AI request as GetAiAnswer, but with a progress dialog and a follow-up step chosen by
     * type_query once the answer is stored. type_query must not be null, since equals is called on
     * it here and in onPostExecute.
     */
    public static class GetAiAnswer2 extends AsyncTask<String, Integer, String> {

        Activity activity;
        String lang;
        String type_query;
        DetailActivity.ProgressDialogEx pd;

        public GetAiAnswer2 (Activity activity, String lang, String type_query) {

            this.activity = activity;
            this.lang = lang;
            this.type_query = type_query;

            pd = new DetailActivity.ProgressDialogEx(activity);
            pd.setIndeterminate(true);
            pd.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress_icon_drawable));
            pd.setCancelable(true);

            String msg = activity.getResources().getString(R.string.updating_tasks3);

            // Picks the dialog text by query type; any other type keeps updating_tasks3.
            if (type_query.equals("sumarize"))
                msg = activity.getResources().getString(R.string.updating_tasks6);
            else if (type_query.equals("detail_task"))
                msg = activity.getResources().getString(R.string.updating_tasks5);
            else if (type_query.equals("concepts"))
                msg = activity.getResources().getString(R.string.req_topics);

            pd.setMessage(msg);

            try {

                pd.show();
            } catch (Exception e) {
            }

        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            CallPhpServer callphpserver = new CallPhpServer(activity);
            result = callphpserver.getAiAnswer(lang, type_query);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                // Parsing happens before the follow-up checks below, so that they read the
                // preference values this answer has just written.
                parseJsonAI(result, activity, type_query);
            }

            try {

                pd.dismiss();
            } catch (Exception e) {

            }

            try {

                // Query types other than the four handled below only close the dialog. Any
                // exception here, including a failed cast to DetailActivity, is swallowed.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

                // For detail_info3 on an item whose last_item_type is 3, a second request of type
                // sumarize is started; it shows its own dialog and then opens the news dialog. For
                // other item types, the news dialog opens only if this answer filled
                // search_task_selected_desc.
                if (type_query.equals("detail_info3")) {

                    if (sp.getInt("last_item_type", 1)==3) {

                        // The stored language is upper-cased, so the default "en" is sent as "EN".
                        String language = sp.getString("language", "en").toUpperCase();
                        new GetAiAnswer2(activity, language, "sumarize").execute();
                    }

                    else {

                        if (sp.getString("search_task_selected_desc", "").length() > 0)
                            ((DetailActivity) activity).createDialogShowNews(sp.getInt("last_item_type", 1));
                        else
                            ((DetailActivity) activity).showCustomToast(activity.getResources().getString(R.string.error_ai3), activity);
                    }
                }
                else if (type_query.equals("sumarize")) {

                    ((DetailActivity) activity).createDialogShowNews(sp.getInt("last_item_type", 1));
                } else if (type_query.equals("concepts")) {

                    // For type concepts this checks curr_concepts_phrase, the key that parseJsonAI
                    // writes for this type through its default branch.
                    if (sp.getString("curr_"+type_query+"_phrase", "").length() > 0)

                        ((DetailActivity) activity).createDialogConcepts();

                    else
                        ((DetailActivity) activity).showCustomToast(activity.getResources().getString(R.string.error_ai3), activity);
                }
                else if (type_query.equals("detail_task")) {

                    // detail_task answers are stored under "<curr_hash_id>_task", so with
                    // curr_hash_id "h1" the key is h1_task. The same key is rebuilt here to see
                    // whether anything was stored.
                    String hash_id = sp.getString("curr_hash_id", "");

                    if (sp.getString(hash_id+"_task", "").length() > 0)

                        ((DetailActivity) activity).createDialogShowNews(sp.getInt("last_item_type", 1));

                    else
                        ((DetailActivity) activity).showCustomToast(activity.getResources().getString(R.string.error_ai3), activity);
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Stores an AI reply in default SharedPreferences, but only when it parses as JSON with error
     * 0; otherwise nothing is written. The key depends on type, so callers must read back the key
     * that matches the type they requested.
     */
    public static void parseJsonAI(String result_string, Activity activity, String type) {

        JSONObject result;

        try {

            result = new JSONObject(result_string);

            if (result.has("error") && result.getInt("error") == 0) {

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

                // concept_topics replies carry an array instead of a text response. The whole
                // array is saved as JSON text, and the id of its last element becomes the current
                // id.
                if (type.equals("concept_topics")) {

                    // Without an items array, the id is reset to 0 and the stored phrase is left
                    // unchanged.
                    if (result.has("items")) {

                        JSONArray items = result.getJSONArray("items");

                        if (items.length() > 0) {

                            // Takes the last element's id. An empty array still stores "[]" as the
                            // phrase but keeps the previous id. An element without "id" throws,
                            // and nothing more is written for this reply.
                            JSONObject last_item = items.getJSONObject(items.length() - 1);

                            sp.edit().putInt("curr_"+type+"_id", last_item.getInt("id")).commit();
                        }

                        sp.edit().putString("curr_"+type+"_phrase", String.valueOf(items.toString())).commit();
                        // Records when the topics were stored, under last_concept_topics_phrase.
                        sp.edit().putLong("last_"+type+"_phrase", System.currentTimeMillis()).commit();
                    } else
                        sp.edit().putInt("curr_"+type+"_id", 0).commit();

                } else {

                    // Every other type needs a string "response". Without it getString throws, and
                    // the catch leaves all keys untouched.
                    String response = result.getString("response");

                    if (type.equals("detail_info")) {

                        sp.edit().putString("search_new_selected_desc", String.valueOf(response)).commit();
                    }
                    else if (type.equals("sumarize")) {

                        // With curr_hash_id "h1": sumarize writes h1_concepts, detail_info3 writes
                        // h1_desc and detail_task writes h1_task. The hash is read when the reply
                        // arrives, not when the request was made.
                        String hash_id = sp.getString("curr_hash_id", "");

                        sp.edit().putString(hash_id+"_concepts", String.valueOf(response)).commit();
                    }
                    else if (type.equals("detail_info3")) {

                        String hash_id = sp.getString("curr_hash_id", "");

                        sp.edit().putString(hash_id+"_desc", String.valueOf(response)).commit();
                        // detail_info3 also copies the answer to search_task_selected_desc, which
                        // GetAiAnswer2 checks before opening the news dialog. detail_info2 writes
                        // only that key.
                        sp.edit().putString("search_task_selected_desc", String.valueOf(response)).commit();
                    }
                    else if (type.equals("detail_task")) {

                        String hash_id = sp.getString("curr_hash_id", "");

                        sp.edit().putString(hash_id+"_task", String.valueOf(response)).commit();
                    }
                    else if (type.equals("detail_info2"))
                        sp.edit().putString("search_task_selected_desc", String.valueOf(response)).commit();

                    else if (type.equals("checking")) {

                        sp.edit().putString("task_response_proposed_desc", String.valueOf(response)).commit();
                    }
                    else if (type.equals("message")) {

                        sp.edit().putString("custom_message", String.valueOf(response)).commit();
                        // message also records its arrival time, under last_message_phrase.
                        sp.edit().putLong("last_"+type+"_phrase", System.currentTimeMillis()).commit();

                    } else {

                        // Any other type, such as concepts, is stored in curr_concepts_phrase,
                        // with its time in last_concepts_phrase.
                        sp.edit().putString("curr_" + type + "_phrase", String.valueOf(response)).commit();
                        sp.edit().putLong("last_" + type + "_phrase", System.currentTimeMillis()).commit();
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Reports a purchase token to the server and empties the stored "p_token" once the server
     * answers error 0. CheckValidToken saves the token first and then starts this task, and this
     * task clears it only on error 0.
     */
    public static class sendPToken extends AsyncTask<String, Integer, String> {

        Activity activity;
        String p_token;
        String product_id;

        public sendPToken(Activity activity, String p_token, String product_id) {

            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            CallPhpServer callphpserver = new CallPhpServer(activity);
            result = callphpserver.sendPToken(p_token, product_id);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                JSONObject json;

                try {
                    json = new JSONObject(result);

                    if (json.has("error")) {

                        if (json.getInt("error") == 0) {

                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                            sp.edit().putString("p_token", "").commit();
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                Log.d(tag, result);

            }
        }
    }

    /**
     * Per-item variant of sendPToken. On error 0 it empties "p_token_" + identifier; for example,
     * identifier unlocked_bt_6 clears p_token_unlocked_bt_6, the key CheckValidToken filled before
     * starting this task.
     */
    public static class sendPToken2 extends AsyncTask<String, Integer, String> {

        Activity activity;
        String p_token;
        String product_id;
        String identifier;

        public sendPToken2(Activity activity, String p_token, String identifier, String product_id) {

            this.activity = activity;
            this.p_token = p_token;
            this.identifier = identifier;
            this.product_id = product_id;
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            CallPhpServer callphpserver = new CallPhpServer(activity);
            result = callphpserver.sendPToken(p_token, product_id);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                JSONObject json;

                try {
                    json = new JSONObject(result);

                    if (json.has("error")) {

                        if (json.getInt("error") == 0) {

                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                            sp.edit().putString("p_token_"+identifier, "").commit();
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                Log.d(tag, result);

            }
        }
    }

    /**
     * Validates a new purchase token. On error 0 it grants the product the id names, stores the
     * token and reports it with sendPToken or sendPToken2. Any other reply changes nothing.
     */
    public static class CheckValidToken extends AsyncTask<String, Integer, String> {

        Activity activity;
        String product_id;
        String p_token;

        public CheckValidToken(Activity activity, String p_token, String product_id) {

            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            CallPhpServer callphpserver = new CallPhpServer(activity);
            result = callphpserver.checkValidToken(p_token, product_id);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                JSONObject json;

                try {
                    json = new JSONObject(result);

                    if (json.has("error")) {

                        if (json.getInt("error") == 0) {

                            // onPostExecute already runs on the main thread, where runOnUiThread
                            // executes the block at once rather than queuing it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                                        // Marks a button purchase so the three button branches
                                        // share one hide-and-toast step. The ad-free product shows
                                        // its own toast and leaves this false.
                                        boolean valid = false;

                                        // Products are matched with contains, in this order, and
                                        // the first match wins. An id that matches no SKU changes
                                        // nothing and shows no message.
                                        if (product_id.contains(DetailActivity.sku_free)) {

                                            ((DetailActivity) activity).removeAds();
                                            // The token is saved before sendPToken starts, so it
                                            // remains stored if that send fails.
                                            sp.edit().putString("p_token", p_token).commit();
                                            new sendPToken(activity, p_token, product_id).execute();
                                            ((DetailActivity) activity).hideDialog();
                                            Toast toast = Toast.makeText(activity, ((DetailActivity) activity).getResources().getString(R.string.grats_purchase), Toast.LENGTH_LONG);
                                            toast.show();

                                        } else if (product_id.contains(DetailActivity.sku_btn4)) {

                                            sp.edit().putInt("unlocked_bt_4", 1).commit();
                                            // Buying a button also makes it the current background
                                            // icon; the two later branches do the same with their
                                            // own icons.
                                            sp.edit().putString("curr_bg_icon", "empty_ico4").commit();
                                            sp.edit().putString("p_token_unlocked_bt_4", p_token).commit();
                                            new sendPToken2(activity, p_token, "unlocked_bt_4", product_id).execute();
                                            valid = true;
                                        } else if (product_id.contains(DetailActivity.sku_btn6)) {

                                            sp.edit().putInt("unlocked_bt_6", 1).commit();
                                            sp.edit().putString("p_token_unlocked_bt_6", p_token).commit();
                                            sp.edit().putString("curr_bg_icon", "empty_ico6").commit();
                                            new sendPToken2(activity, p_token, "unlocked_bt_6", product_id).execute();
                                            valid = true;
                                        } else if (product_id.contains(DetailActivity.sku_btn7)) {

                                            sp.edit().putInt("unlocked_bt_7", 1).commit();
                                            sp.edit().putString("p_token_unlocked_bt_7", p_token).commit();
                                            sp.edit().putString("curr_bg_icon", "empty_ico7").commit();
                                            new sendPToken2(activity, p_token, "unlocked_bt_7", product_id).execute();
                                            valid = true;
                                        }

                                        if (valid) {

                                            ((DetailActivity) activity).hideDialog();
                                            Toast toast = Toast.makeText(activity, ((DetailActivity) activity).getResources().getString(R.string.button_purchased), Toast.LENGTH_LONG);
                                            toast.show();
                                        }

                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Validates a token and, on error 0, consumes the purchase through DetailActivity. No other
     * state changes and no message is shown.
     */
    public static class CheckValidTokenNoAction extends AsyncTask<String, Integer, String> {

        Activity activity;
        Purchase purchase;
        String product_id;
        String p_token;

        public CheckValidTokenNoAction(Activity activity, String p_token, String product_id, Purchase purchase) {

            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
            this.purchase = purchase;
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            CallPhpServer callphpserver = new CallPhpServer(activity);
            result = callphpserver.checkValidToken(p_token, product_id);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                JSONObject json;

                try {
                    json = new JSONObject(result);

                    if (json.has("error")) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        // json is assigned only once, so the anonymous Runnable
                                        // may read it. getInt sits inside this try, so a
                                        // non-numeric error value is caught here.
                                        if (json.getInt("error") == 0)
                                            ((DetailActivity) activity).consume_purchase(purchase);

                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            });
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks a subscription token. On error 0 it either consumes the purchase or, when
     * consume_product is false, unlocks the subscription unless the stored wetrislo value is
     * already 1027. On any other error it disables the subscription and shows code_invalid, but
     * only when wetrislo equals 1027.
     */
    public static class CheckValidSubscription extends AsyncTask<String, Integer, String> {

        Activity activity;
        Purchase purchase;
        String product_id;
        String p_token;
        /**
         * Chosen by the caller. It decides whether a confirmed subscription is consumed or
         * unlocked.
         */
        boolean consume_product;

        public CheckValidSubscription(Activity activity, String p_token, String product_id, Purchase purchase, boolean consume_product) {

            this.activity = activity;
            this.p_token = p_token;
            this.product_id = product_id;
            this.purchase = purchase;
            this.consume_product = consume_product;
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            CallPhpServer callphpserver = new CallPhpServer(activity);
            result = callphpserver.checkValidSubscription(p_token, product_id);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                JSONObject json;

                try {
                    json = new JSONObject(result);

                    if (json.has("error")) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

                                        if (json.getInt("error") == 0) {

                                            if (consume_product)
                                                ((DetailActivity) activity).consume_subscription(purchase);
                                            else {

                                                if (sp.getInt("wetrislo", 0) != 1027)
                                                    ((DetailActivity) activity).unlock_subscription();
                                            }
                                        }
                                        else {

                                            // With any other stored wetrislo value, a failed check
                                            // changes nothing and shows nothing.
                                            if (sp.getInt("wetrislo", 0) == 1027) {

                                                ((DetailActivity) activity).disable_subscription();
                                                ((DetailActivity) activity).showCustomToast(activity.getResources().getString(R.string.code_invalid), activity);
                                            }
                                        }


                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            });

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }


}
