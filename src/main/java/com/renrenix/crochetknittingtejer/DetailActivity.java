/*
 * Runs the app's single screen: a menu of categories whose rows open pages that share one area (a
 * list, a text block, an apps or shop part, or a web view), with a YouTube player laid over them
 * and one tracked dialog at a time. Every page change goes through showPage, which records the
 * page under "curr_page" in the default shared preferences so that onBackPressed can return to the
 * menu or leave the activity. Video lists come from the videos.tsv asset, from the saved videos
 * database or from id strings kept in preferences, and the list shown is kept in curr_list for the
 * course dialog. onCreate prepares the preferences, the user record, the daily phrase requests,
 * the ads and the billing connection, in that order. Owned and new purchases go to server checks,
 * and the ad-free and subscription switches hide or show the ad holders this class stores.
 */
package com.renrenix.crochetknittingtejer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.renrenix.crochetknittingtejer.ads.AdsDuhnn;
import com.renrenix.crochetknittingtejer.ads.AmazonShop;
import com.renrenix.crochetknittingtejer.ads.DbHandler;
import com.renrenix.crochetknittingtejer.ads.Playlist;
import com.renrenix.crochetknittingtejer.ads.UtilDuhnn;
import com.renrenix.crochetknittingtejer.ads.YVideo;
import com.renrenix.crochetknittingtejer.util.AdapterCate;
import com.renrenix.crochetknittingtejer.util.AdapterCourse;
import com.renrenix.crochetknittingtejer.util.AdapterScheme;
import com.renrenix.crochetknittingtejer.util.AdapterVideos;
import com.renrenix.crochetknittingtejer.util.AsynkTasks;
import com.renrenix.crochetknittingtejer.util.CallPhpServer;
import com.renrenix.crochetknittingtejer.util.Categoria;
import com.renrenix.crochetknittingtejer.util.Scheme;
import com.renrenix.crochetknittingtejer.util.Video;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * The main screen: the category menu and every page it opens (video lists, schemes, text, apps,
 * shop), the YouTube player over them, the dialogs, the ad holders and the purchases.
 */
public class DetailActivity extends YouTubeBaseActivity implements PurchasesUpdatedListener {
	public static final String TAG = "crochet";
	public static final boolean PRO_MODE = false;
	// Remote folder of the promoted apps' icons, for an app that has no icon URL
	public static final String folder = "https://s3-eu-west-1.amazonaws.com/example-bucket/apps/";
	public static final String[] folder_names = {"videos", "images", "audio"};
	// The phrase types asked to the AI; AdapterVideos shows one of them in its phrase rows
	public static final String type_ai_queries = "quote---riddle---joke---counsel---news";
	/**
	 * Product id of the one-time ad removal; checkOwnedPurchases matches owned products against it
	 * with contains, not equals.
	 */
	public static final String sku_free = "crochet_remove_ads";
	public static final String sku_btn4 = "crochet_button_style_4";
	public static final String sku_btn6 = "crochet_button_style_6";
	public static final String sku_btn7 = "crochet_button_style_7";
	static final String sku_subs = "crochet_premium_subscription";
	/**
	 * sku_btns and unlocked_btns are parallel: index i pairs a button-style product with the key
	 * under which its unlock and token are kept, e.g. index 0 pairs crochet_button_style_4 with
	 * unlocked_bt_4 and the token key p_token_unlocked_bt_4.
	 */
	static final String[] sku_btns = {sku_btn4, sku_btn6, sku_btn7};
	static final String[] unlocked_btns = {"unlocked_bt_4", "unlocked_bt_6", "unlocked_bt_7"};
	static final String MENU_PAGE = "menu";
	/**
	 * Milliseconds in 24 hours (24 * 60 * 60 * 1000 = 86400000), the least gap between two
	 * requests of the same phrase type in onCreate.
	 */
	static final long ONE_DAY = 86400000L;
	private static final String youtube_key = "YOUR_YOUTUBE_API_KEY";
	/**
	 * Loaded from the assets by the first getDefaultTypeface call, then shared by every later
	 * caller.
	 */
	private static Typeface default_typeface;

	public int ad_types = 0;
	public View curr_rowview;
	/**
	 * Set by setList, which numbers its positions first; showListCourses picks its course rows
	 * from it.
	 */
	public ArrayList<Video> curr_list = new ArrayList<>();
	public int curr_pos = 0;

	/**
	 * Default shared preferences, set at the start of onCreate; the static helpers reach it
	 * through the activity they cast, so they rely on onCreate having run.
	 */
	SharedPreferences sp;
	/**
	 * The dialog opened by openDialog; the next openDialog dismisses it, and hideDialog dismisses
	 * it and clears the field.
	 */
	Dialog dialog;
	/**
	 * Set by setProgressDialog and cleared by dismissProgressDialog right after it is dismissed.
	 */
	ProgressDialogEx progress_dialog;
	/**
	 * Null until the first YouTube initialization succeeds; after that startYoutube reuses it for
	 * every video.
	 */
	YouTubePlayer player;
	/**
	 * The meme picked by loadMeme; while it is set, loadMeme returns without loading another.
	 */
	Bitmap meme;
	BillingClient billingClient;
	/**
	 * Ad holders handed in through their setters, so that showAds can hide or show whichever are
	 * set and destroyAdFb can release the banner.
	 */
	private com.facebook.ads.InterstitialAd inters_fb;
	private com.facebook.ads.AdView adview_fb;
	private com.facebook.ads.AdView square_fb;
	private View banner_unity;
	private LinearLayout ad_duhnn;
	private LinearLayout ad_amazon;

	public static class ProgressDialogEx extends ProgressDialog {
		public ProgressDialogEx(Context context) {
			super(context);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// A random UUID is stored as the user id only when none exists, so later launches keep the
		// first one.
		if (sp.getString("uid", "").length() == 0) {
			sp.edit().putString("uid", UUID.randomUUID().toString()).commit();
		}
		sp.edit().putLong("app_opened", System.currentTimeMillis()).commit();
		UtilDuhnn.set_ad_random(this);
		UtilDuhnn.getInstallSource(this);
		UtilDuhnn.check_installer(this);
		UtilDuhnn.set_os_version(this);
		UtilDuhnn.set_is_tablet(this);

		// The on-screen back button takes the same path as the system back key.
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.back_yout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeYoutube();
			}
		});
		findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogChoose();
			}
		});
		// Each menuButton call pairs a title with a list key; a tap sets the title and opens that
		// list through setList.
		menuButton(R.id.button_1, R.string.cat_recent, "recent");
		menuButton(R.id.button_starr, R.string.cat_starr, "starred");
		menuButton(R.id.button_2, R.string.cat_videos_saved, "videos_saved");
		findViewById(R.id.button_type_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTitle(getString(R.string.shop), DetailActivity.this);
				AmazonShop.showShop(DetailActivity.this);
			}
		});
		// The menu is the first page shown, which also stores "curr_page" as the menu.
		showMenu();

		// Only when online: the user record is sent while usersaved is false, and each phrase type
		// is asked for again once its stored time is more than a day old.
		if (CallPhpServer.isOnline(this)) {
			if (!sp.getBoolean("usersaved", false)) {
				new AsynkTasks.insertNewUser(this).execute();
			}
			// Language codes are sent upper-cased, "EN" when none is stored.
			String language = sp.getString("language", "en").toUpperCase();
			// Splitting on --- gives six types; for example a quote fetched 25 hours ago (90000000
			// ms > 86400000) is asked for again and one fetched 2 hours ago is not, while a type
			// never fetched reads 0 and is always asked for.
			for (String type : (type_ai_queries + "---concept_topics").split("---")) {
				if (System.currentTimeMillis() - sp.getLong("last_" + type + "_phrase", 0) > ONE_DAY) {
					new AsynkTasks.GetAiAnswer(this, language, type).execute();
				}
			}
		}

		// startBilling comes last; it creates billingClient, which onDestroy, buy and the consume
		// methods use.
		AdsDuhnn ads = new AdsDuhnn();
		ads.check_ads_init(this);
		ads.loadAdMain(this);
		showBanner();
		startBilling();
	}

	@Override
	protected void onDestroy() {
		// Closes the connection opened by startBilling before the activity goes away.
		billingClient.endConnection();
		super.onDestroy();
	}

	void menuButton(int id, final int title, final String key) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTitle(getString(title), DetailActivity.this);
				setList(key, DetailActivity.this);
			}
		});
	}

	/**
	 * The menu page: the categories in list_items and the controls of layout_menu.
	 */
	void showMenu() {
		// keys and names are parallel arrays of equal length; index i pairs a category key with
		// its title, e.g. images2 with cat_meme.
		String[] keys = {"videos", "videos2", "videos3", "videos4", "videos5", "videos6", "videos7",
				"images", "images2", "info", "apps"};
		int[] names = {R.string.cat_videos, R.string.cat_videos2, R.string.cat_videos3, R.string.cat_videos4,
				R.string.cat_videos5, R.string.cat_videos6, R.string.cat_videos7, R.string.cat_images,
				R.string.cat_meme, R.string.cat_info, R.string.cat_apps};
		ArrayList<Categoria> categories = new ArrayList<>();
		for (int i = 0; i < keys.length; i++) {
			categories.add(new Categoria(keys[i], getString(names[i])));
		}
		// For MENU_PAGE, showPage shows layout_menu and hides the back button; the search and add
		// buttons are hidden as on every page.
		showPage(this, MENU_PAGE, R.id.list_items);
		UtilDuhnn.set_background_img(this);
		setTitle(getString(R.string.app_name), this);
		((ListView) findViewById(R.id.list_items)).setAdapter(new AdapterCate(this, categories));
		if (sp.getInt("show_amazon", 0) == 1 && AmazonShop.isAmazonCountry(this)) {
			// showAdAmazon adds its row to the container, or hides it when there is no ad to show
			LinearLayout linear_ads = (LinearLayout) findViewById(R.id.linear_ads);
			// Cleared first so that each return to the menu does not stack another ad row.
			linear_ads.removeAllViews();
			AmazonShop.showAdAmazon(this, linear_ads);
		}
	}

	/**
	 * Shows one page: part is list_items, or the part of scroll_container3 to show. Stores the page
	 * under "curr_page" and returns the activity.
	 */
	static DetailActivity showPage(Activity activity, String page, int part) {
		// The activity must be a DetailActivity, since the cast and detail.sp need one.
		DetailActivity detail = (DetailActivity) activity;
		boolean menu = page.equals(MENU_PAGE);
		// showing_wiki is true only for the web view page; commit writes synchronously, so
		// onBackPressed reads the new page at once.
		detail.sp.edit().putString("curr_page", page).putBoolean("showing_wiki", part == R.id.webview_custom).commit();
		activity.findViewById(R.id.layout_menu).setVisibility(menu ? View.VISIBLE : View.GONE);
		activity.findViewById(R.id.back_button).setVisibility(menu ? View.GONE : View.VISIBLE);
		// list_items and scroll_container3 exclude each other: a list page shows the first, any
		// other part the container, and inside it only the layout whose id equals part stays
		// visible, e.g. part layout_text shows the text and hides the apps, shop and web view.
		activity.findViewById(R.id.list_items).setVisibility(part == R.id.list_items ? View.VISIBLE : View.GONE);
		activity.findViewById(R.id.scroll_container3).setVisibility(part == R.id.list_items ? View.GONE : View.VISIBLE);
		for (int id : new int[]{R.id.layout_text, R.id.layout_apps, R.id.layout_shop, R.id.webview_custom}) {
			activity.findViewById(id).setVisibility(id == part ? View.VISIBLE : View.GONE);
		}
		// Search and add are hidden on every page change; setList shows add again for the saved
		// videos.
		for (int id : new int[]{R.id.search_button, R.id.et_search, R.id.add_button}) {
			activity.findViewById(id).setVisibility(View.GONE);
		}
		return detail;
	}

	@Override
	public void onBackPressed() {
		// Order matters: an open player closes first, then the menu page leaves the activity, and
		// any other page returns to the menu after an interstitial attempt.
		if (findViewById(R.id.layout_youtube).getVisibility() == View.VISIBLE) {
			closeYoutube();
		} else if (sp.getString("curr_page", MENU_PAGE).equals(MENU_PAGE)) {
			super.onBackPressed();
		} else {
			new AdsDuhnn().show_inters_back(this);
			showMenu();
		}
	}

	public static Typeface getDefaultTypeface(Activity activity) {
		if (default_typeface == null) {
			default_typeface = Typeface.createFromAsset(activity.getAssets(), "champ.ttf");
		}
		return default_typeface;
	}

	public static void setTitle(String title, Activity activity) {
		((TextView) activity.findViewById(R.id.titleId)).setText(title);
	}

	/**
	 * A video list: a catalogue category, "videos_saved", "recent" or "starred".
	 */
	public static void setList(String key, Activity activity) {
		DetailActivity detail = showPage(activity, key, R.id.list_items);
		ArrayList<Video> videos = new ArrayList<>();
		// Saved videos list the playlists first, then the videos of playlist 0, and only this list
		// shows the add button.
		if (key.equals("videos_saved")) {
			DbHandler db = new DbHandler(activity);
			videos.addAll(db.getPlaylistsVid());
			videos.addAll(db.getPlaylistVids(0));
			activity.findViewById(R.id.add_button).setVisibility(View.VISIBLE);
		} else if (key.equals("recent") || key.equals("starred")) {
			boolean recent = key.equals("recent");
			// Recent ids are joined with --- and favourites with --, e.g. "a---b" gives a and b;
			// ids that findVideo cannot resolve are skipped.
			String ids = detail.sp.getString(recent ? "recent_vids" : "favs", "");
			for (String id : ids.split(recent ? "---" : "--")) {
				Video video = detail.findVideo(id);
				if (video != null) {
					videos.add(video);
				}
			}
			// When no id resolves, the list stays empty and a message says there are no recent or
			// favourite videos.
			if (videos.isEmpty()) {
				showMessage(activity.getString(recent ? R.string.no_recent : R.string.no_favs), activity);
			}
		} else {
			videos = detail.loadVideos(key);
		}
		// Positions are renumbered in list order, e.g. 0, 1, 2 for three videos, so each row knows
		// its index.
		for (int i = 0; i < videos.size(); i++) {
			videos.get(i).position = i;
		}
		detail.curr_list = videos;
		((ListView) activity.findViewById(R.id.list_items)).setAdapter(new AdapterVideos(activity, videos));
	}

	/**
	 * The video with this id from the catalogue, or else from the saved videos; null if none.
	 */
	Video findVideo(String youtube_id) {
		// Each call reads the whole videos.tsv again through loadVideos(null) and returns the
		// first id match.
		for (Video video : loadVideos(null)) {
			if (video.youtube_id.equals(youtube_id)) {
				return video;
			}
		}
		// Falls back to the saved videos; the first match's name is used with the videos_saved
		// category.
		ArrayList<YVideo> saved = new DbHandler(this).getVideos(youtube_id);
		if (saved != null) {
			return new Video("videos_saved", youtube_id, saved.get(0).v_name);
		}
		return null;
	}

	/**
	 * The catalogue's videos of one category (all of them when key is null), from videos.tsv:
	 * category, YouTube id, name, course title and 1 on the last video of a course.
	 */
	ArrayList<Video> loadVideos(String key) {
		ArrayList<Video> videos = new ArrayList<>();
		for (String[] row : readAsset("videos.tsv", 5)) {
			// A null key keeps every row; otherwise only rows whose first field equals key, and a
			// last field of "1" gives 1, anything else 0.
			if (key == null || row[0].equals(key)) {
				videos.add(new Video(row[0], row[1], row[2], row[3], row[4].equals("1") ? 1 : 0));
			}
		}
		return videos;
	}

	/**
	 * The schemes of schemes.tsv (id, name, type): the memes or the stitch schemes.
	 */
	ArrayList<Scheme> loadSchemes(boolean memes) {
		ArrayList<Scheme> schemes = new ArrayList<>();
		for (String[] row : readAsset("schemes.tsv", 3)) {
			// A type containing "meme" goes to the meme list when memes is true and to the schemes
			// when it is false, so each row lands in exactly one; the id field must parse as an
			// integer.
			if (row[2].contains("meme") == memes) {
				schemes.add(new Scheme(Integer.parseInt(row[0]), row[1], row[2]));
			}
		}
		return schemes;
	}

	/**
	 * The rows of a tab-separated asset that have the given number of fields.
	 */
	ArrayList<String[]> readAsset(String name, int fields) {
		ArrayList<String[]> rows = new ArrayList<>();
		// try-with-resources closes the reader whether the loop ends or throws.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(name), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Limit -1 keeps trailing empty fields, e.g. "videos\tabc\tName\t\t" splits into 5
				// fields, not 3, so a row with empty last fields still has the full count.
				String[] row = line.split("\t", -1);
				// Rows with any other count, such as blank lines, are skipped without notice.
				if (row.length == fields) {
					rows.add(row);
				}
			}
		} catch (IOException e) {
			// On a read error the rows read so far are returned, possibly none.
			Log.d(TAG, "Cannot read " + name + ": " + e.getMessage());
		}
		return rows;
	}

	public static void showImgs(Activity activity, String key) {
		DetailActivity detail = showPage(activity, key, R.id.list_items);
		String favs = detail.sp.getString("favs_scheme", "");
		// images2 is the meme category (titled cat_meme in showMenu), so it loads the memes;
		// images loads the stitch schemes.
		ArrayList<Scheme> schemes = detail.loadSchemes(key.equals("images2"));
		for (Scheme scheme : schemes) {
			// A scheme is a favourite when favs_scheme holds a00a + type + id + --, e.g. type
			// chart and id 12 match the text a00achart12--.
			scheme.fav = favs.contains("a00a" + scheme.type + scheme.id + "--");
		}
		((ListView) activity.findViewById(R.id.list_items)).setAdapter(new AdapterScheme(activity, schemes));
	}

	public static void showText(String key, Activity activity) {
		showPage(activity, key, R.id.layout_text);
		// Both texts are looked up by name: key info reads text_info and text_info2 from the
		// string resources.
		String packageName = activity.getPackageName();
		((TextView) activity.findViewById(R.id.tv_info)).setText(
				activity.getResources().getIdentifier("text_" + key, "string", packageName));
		((TextView) activity.findViewById(R.id.tv_info2)).setText(
				activity.getResources().getIdentifier("text_" + key + "2", "string", packageName));
	}

	public static void showPDFCate(String url, Activity activity) {
		// Stored as the page "wiki" with showing_wiki true, so back returns to the menu.
		showPage(activity, "wiki", R.id.webview_custom);
		WebView webView = (WebView) activity.findViewById(R.id.webview_custom);
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	/**
	 * A dialog with the layout, its close_dialog wired, shown.
	 */
	static Dialog newDialog(Activity activity, int layout) {
		final Dialog new_dialog = new Dialog(activity);
		// The title bar is removed before setContentView, as the window feature must be requested
		// first.
		new_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		new_dialog.setContentView(layout);
		// Each layout passed must contain close_dialog, since its click listener is set unchecked.
		new_dialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new_dialog.dismiss();
			}
		});
		new_dialog.show();
		return new_dialog;
	}

	/**
	 * Replaces the dialog this screen shows with a new one.
	 */
	Dialog openDialog(int layout) {
		// Dismissing first keeps at most one dialog in the field; dialogs made by newDialog alone,
		// like showMessage's, are not tracked.
		hideDialog();
		dialog = newDialog(this, layout);
		return dialog;
	}

	public void hideDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public static void showMessage(String message, Activity activity) {
		Dialog message_dialog = newDialog(activity, R.layout.custom_dialog_info);
		((TextView) message_dialog.findViewById(R.id.tv_info_message)).setText(message);
	}

	public void showCustomToast(String message, Activity activity) {
		View layout = activity.getLayoutInflater().inflate(R.layout.toast_layout, null);
		((TextView) layout.findViewById(R.id.textToast)).setText(message);
		Toast toast = new Toast(activity.getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	public void hideKeyboard(Activity activity) {
		// Falls back to the decor view when nothing has focus, since hideSoftInputFromWindow needs
		// a window token.
		View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
		((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void setProgressDialog(ProgressDialogEx pd) {
		progress_dialog = pd;
	}

	public void dismissProgressDialog() {
		if (progress_dialog != null) {
			progress_dialog.dismiss();
			progress_dialog = null;
		}
	}

	public static void goto_googleplay(String package_name, Activity activity) {
		try {
			// The market scheme opens the Play Store app; when no app handles it, the web page of
			// the same package opens instead.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
		}
		// The click is reported whichever page opened.
		new AsynkTasks.InsertClick(activity).execute();
	}

	void share(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_actions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			showSettings();
		} else if (item.getItemId() == R.id.action_share) {
			share("https://play.google.com/store/apps/details?id=" + getPackageName());
			// The share notice runs through AsyncTask.execute, off the main thread, while the
			// chooser opens at once.
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					new CallPhpServer(DetailActivity.this).notifyShared();
				}
			});
		} else {
			// Items other than settings and share go to the superclass; handled ones return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	void showSettings() {
		Dialog settings = openDialog(R.layout.dialog_settings);
		bindSwitch((Switch) settings.findViewById(R.id.btn_night), "night_mode");
		bindSwitch((Switch) settings.findViewById(R.id.btn_font), "use_higher_font");
		// On dismiss the background is reapplied and the list redrawn after the settings change;
		// the list adapter must be an ArrayAdapter for the cast.
		settings.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				UtilDuhnn.set_background_img(DetailActivity.this);
				((ArrayAdapter<?>) ((ListView) findViewById(R.id.list_items)).getAdapter()).notifyDataSetChanged();
			}
		});
	}

	void bindSwitch(Switch option, final String key) {
		// Starts from the stored value, false by default, and commits each change at once, before
		// the dialog closes.
		option.setChecked(sp.getBoolean(key, false));
		option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				sp.edit().putBoolean(key, checked).commit();
			}
		});
	}

	// Video player

	public void startYoutube(final String youtube_id) {
		findViewById(R.id.layout_youtube).setVisibility(View.VISIBLE);
		// showing_youtube marks the open player; video_opened records that a video has been
		// opened.
		sp.edit().putBoolean("showing_youtube", true).putBoolean("video_opened", true).commit();
		// Once a player exists the new id loads at once; only the first call initializes the view,
		// and the id it captured loads on success.
		if (player != null) {
			player.loadVideo(youtube_id);
			return;
		}
		((YouTubePlayerView) findViewById(R.id.youtube_view)).initialize(youtube_key, new YouTubePlayer.OnInitializedListener() {
			@Override
			public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
				player = youTubePlayer;
				player.loadVideo(youtube_id);
			}

			@Override
			public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
				// A failed initialization closes the player area and explains why; player stays
				// null, so the next call tries again.
				closeYoutube();
				showMessage(getString(R.string.player_error), DetailActivity.this);
			}
		});
	}

	void closeYoutube() {
		if (player != null) {
			// Pausing instead of releasing keeps the player for the next startYoutube.
			player.pause();
		}
		findViewById(R.id.layout_youtube).setVisibility(View.GONE);
		sp.edit().putBoolean("showing_youtube", false).commit();
		// The banner is requested again once the player area is gone.
		showBanner();
	}

	public void hideAd() {
		findViewById(R.id.ad_main).setVisibility(View.GONE);
	}

	// Row options of a video

	public void show_notes(final String youtube_id, String name) {
		Dialog notes = openDialog(R.layout.custom_dialog_info);
		((TextView) notes.findViewById(R.id.tv_info_message)).setText(name);
		final EditText et_notes = (EditText) notes.findViewById(R.id.et_notes);
		et_notes.setVisibility(View.VISIBLE);
		// Notes are kept per video under notes_ plus the YouTube id, empty when none.
		et_notes.setText(sp.getString("notes_" + youtube_id, ""));
		// Saved on dismiss, so the close button and a dialog replacing this one through openDialog
		// both save the text.
		notes.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				sp.edit().putString("notes_" + youtube_id, et_notes.getText().toString()).commit();
			}
		});
	}

	public void share_vid(String youtube_id) {
		share("https://www.youtube.com/watch?v=" + youtube_id);
	}

	public void showReport(final String youtube_id) {
		final Dialog report = openDialog(R.layout.dialog_broken);
		report.findViewById(R.id.yout_report).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task gets the YouTube id and the dialog; the dialog is dismissed right after
				// the task starts.
				new AsynkTasks.reportBroken(DetailActivity.this, youtube_id, report).execute();
				report.dismiss();
			}
		});
	}

	public void showListCourses() {
		ArrayList<Video> courses = new ArrayList<>();
		for (Video video : curr_list) {
			// Only videos with a non-empty course title become rows, so a list of untitled videos
			// gives an empty dialog.
			if (video.title.length() > 0) {
				courses.add(video);
			}
		}
		Dialog course_dialog = openDialog(R.layout.dialog_menu_course);
		((ListView) course_dialog.findViewById(R.id.listView1)).setAdapter(new AdapterCourse(this, courses));
	}

	public void goto_list_position(int position) {
		((ListView) findViewById(R.id.list_items)).setSelection(position);
		hideDialog();
	}

	// Saved videos and playlists

	void showDialogChoose() {
		Dialog choose = openDialog(R.layout.dialog_choose);
		// Button 1 asks for a video id, button 2 for a playlist id.
		choose.findViewById(R.id.dialog_button_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askId(false);
			}
		});
		choose.findViewById(R.id.dialog_button_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askId(true);
			}
		});
	}

	/**
	 * Asks for a playlist id to import, or a video id to check before it is added.
	 */
	void askId(final boolean playlist) {
		Dialog ask = openDialog(R.layout.dialog_add_video);
		((TextView) ask.findViewById(R.id.tv_video_info)).setText(playlist ? R.string.add_playlist : R.string.add_video);
		final EditText et_id = (EditText) ask.findViewById(R.id.et_video_id);
		et_id.setVisibility(View.VISIBLE);
		ask.findViewById(R.id.dialog_button_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read and trimmed before hideDialog dismisses the dialog that owns the field.
				String id = et_id.getText().toString().trim();
				hideDialog();
				if (playlist) {
					new AsynkTasks.GetPlaylistItems(DetailActivity.this, id, true, "").execute();
				} else {
					new AsynkTasks.CheckValidVideo(DetailActivity.this, id).execute();
				}
			}
		});
	}

	/**
	 * The dialog that edits a saved name; returns its field.
	 */
	EditText editDialog(int label, String name, boolean deletable) {
		// Opens through openDialog, so dialog points to it; callers wire its dialog_button_1 and
		// delete_record right after.
		Dialog edit = openDialog(R.layout.dialog_add_video);
		((TextView) edit.findViewById(R.id.tv_video_info)).setText(label);
		EditText et_title = (EditText) edit.findViewById(R.id.et_video_title);
		et_title.setVisibility(View.VISIBLE);
		et_title.setText(name);
		// The delete button shows only when editing an existing record.
		edit.findViewById(R.id.delete_record).setVisibility(deletable ? View.VISIBLE : View.GONE);
		return et_title;
	}

	void showSaved() {
		// Closes the edit dialog and reopens the saved list so the change shows.
		hideDialog();
		setTitle(getString(R.string.cat_videos_saved), this);
		setList("videos_saved", this);
	}

	public void showDialogAddVideo(final String youtube_id, String title) {
		final EditText et_title = editDialog(R.string.add_video, title, false);
		// dialog here is the one editDialog has just opened.
		dialog.findViewById(R.id.dialog_button_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new record with db id 0 and playlist id 0, the playlist whose videos setList
				// shows through getPlaylistVids(0).
				new DbHandler(DetailActivity.this).addYVideo(new YVideo(0, youtube_id, et_title.getText().toString(), 0));
				showSaved();
			}
		});
	}

	public void showDialogEditPL(Video video) {
		editSaved(video, true);
	}

	public void showDialogEditVideoDB(Video video) {
		editSaved(video, false);
	}

	void editSaved(final Video video, final boolean playlist) {
		final EditText et_title = editDialog(playlist ? R.string.edit_playlist : R.string.edit_video, video.name, true);
		dialog.findViewById(R.id.dialog_button_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_title.getText().toString();
				if (playlist) {
					// Playlist edits keep the db and playlist ids and change only the name; video
					// edits keep the db id, YouTube id and playlist id.
					new DbHandler(DetailActivity.this).updatePlaylist(new Playlist(video.db_id, video.playlist_id, name));
				} else {
					new DbHandler(DetailActivity.this).updateVid(new YVideo(video.db_id, video.youtube_id, name, video.db_p_id));
				}
				showSaved();
			}
		});
		// Deletes by db id and returns to the refreshed saved list.
		dialog.findViewById(R.id.delete_record).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playlist) {
					new DbHandler(DetailActivity.this).deletePlaylist(video.db_id);
				} else {
					new DbHandler(DetailActivity.this).deleteVid(video.db_id);
				}
				showSaved();
			}
		});
	}

	// Schemes and memes

	public void showDialogScheme(final Scheme scheme, final ArrayList<Scheme> items) {
		Dialog scheme_dialog = openDialog(R.layout.dialog_scheme);
		((TextView) scheme_dialog.findViewById(R.id.tv_title)).setText(scheme.name);
		// The image URL is built from the file name by CallPhpServer.toServerUrl; the loading
		// picture shows while loading and on error.
		Glide.with(this).load(CallPhpServer.toServerUrl(sp, scheme.file_name)).placeholder(R.drawable.loading).error(R.drawable.loading)
				.into((ImageView) scheme_dialog.findViewById(R.id.img));
		// pos comes from indexOf; the arrows reopen this dialog for the neighbour, which replaces
		// it through openDialog, and do nothing at the ends, e.g. left at pos 0 or right at pos
		// size - 1.
		final int pos = items.indexOf(scheme);
		scheme_dialog.findViewById(R.id.arrow_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pos > 0) {
					showDialogScheme(items.get(pos - 1), items);
				}
			}
		});
		scheme_dialog.findViewById(R.id.arrow_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pos < items.size() - 1) {
					showDialogScheme(items.get(pos + 1), items);
				}
			}
		});
	}

	public void loadMeme() {
		// Stops once a meme has loaded, and when offline.
		if (meme != null || !CallPhpServer.isOnline(this)) {
			return;
		}
		ArrayList<Scheme> memes = loadSchemes(true);
		// A random index from 0 to size - 1 picks one meme.
		final Scheme picked = memes.get(new Random().nextInt(memes.size()));
		Glide.with(this).asBitmap().load(CallPhpServer.toServerUrl(sp, picked.file_name)).into(new CustomTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
				meme = resource;
				// The picked meme's name is stored once its bitmap is ready.
				sp.edit().putString("last_meme_filename", picked.name).commit();
			}

			@Override
			public void onLoadCleared(@Nullable Drawable placeholder) {
			}
		});
	}

	public Bitmap getCurrentMeme() {
		return meme;
	}

	// AI item dialogs

	public void createDialogShowNews(int type) {
		Dialog news = openDialog(R.layout.dialog_news);
		// The texts come from keys built on curr_hash_id: hash_desc, hash_concepts and hash_task,
		// e.g. hash h1 reads h1_desc.
		String hash = sp.getString("curr_hash_id", "");
		((TextView) news.findViewById(R.id.dialog_tasks_title)).setText(sp.getString("search_new_selected", ""));
		showStored(news, R.id.tv_info, hash + "_desc");
		showStored(news, R.id.tv_info2, hash + "_concepts");
		showStored(news, R.id.tv_info3, hash + "_task");
		// Each button asks the AI again with its own query type and the upper-cased language, "EN"
		// by default.
		askAiOn(news, R.id.dialog_button_1, "detail_info3");
		askAiOn(news, R.id.dialog_button_2, "detail_task");
		askAiOn(news, R.id.dialog_button_3, "concepts");
	}

	void showStored(Dialog shown, int id, String key) {
		String text = sp.getString(key, "");
		TextView view = (TextView) shown.findViewById(id);
		view.setText(text);
		// Empty text hides the view, so a missing key shows nothing.
		view.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
	}

	void askAiOn(Dialog shown, int id, final String type_query) {
		shown.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AsynkTasks.GetAiAnswer2(DetailActivity.this, sp.getString("language", "en").toUpperCase(), type_query).execute();
			}
		});
	}

	public void createDialogConcepts() {
		// Shows the stored concepts phrase, empty when none was saved.
		showMessage(sp.getString("curr_concepts_phrase", ""), this);
	}

	// Ads

	void showBanner() {
		// An ad_type_g value containing unity puts the Unity banner in ad_main; any other value,
		// or none, loads the Facebook banner.
		if (sp.getString("ad_type_g", "").contains("unity")) {
			new AdsDuhnn().show_banner(this, (LinearLayout) findViewById(R.id.ad_main));
		} else {
			new AdsDuhnn().load_banner_fb(this);
		}
	}

	public com.facebook.ads.InterstitialAd getIntersFb() {
		return inters_fb;
	}

	public void setIntersFb(com.facebook.ads.InterstitialAd inters) {
		inters_fb = inters;
	}

	public com.facebook.ads.AdView getAdviewFb() {
		return adview_fb;
	}

	public void setAdViewFb(com.facebook.ads.AdView adview) {
		adview_fb = adview;
	}

	public void destroyAdFb() {
		if (adview_fb != null) {
			// The banner is destroyed, detached from its parent, then dropped so that showAds
			// skips it.
			adview_fb.destroy();
			if (adview_fb.getParent() != null) {
				((ViewGroup) adview_fb.getParent()).removeView(adview_fb);
			}
			adview_fb = null;
		}
	}

	public com.facebook.ads.AdView getSquareFb() {
		return square_fb;
	}

	public void setSquareFb(com.facebook.ads.AdView square) {
		square_fb = square;
	}

	public View getBannerUnity() {
		return banner_unity;
	}

	public void setBannerUnity(View banner) {
		banner_unity = banner;
	}

	public LinearLayout getAdDuhnn() {
		return ad_duhnn;
	}

	public void setAdDuhnn(LinearLayout ad) {
		ad_duhnn = ad;
	}

	public LinearLayout getAdAmazon() {
		return ad_amazon;
	}

	public void setAdAmazon(LinearLayout ad) {
		ad_amazon = ad;
	}

	public void removeAds() {
		// Sets wachuplin to 1027 and hides every ad; activateAds sets it back to 0.
		sp.edit().putInt("wachuplin", 1027).commit();
		showAds(false);
	}

	public void activateAds() {
		sp.edit().putInt("wachuplin", 0).commit();
		// Ads return only when AdsDuhnn.isAdFreeActive is false.
		showAds(!AdsDuhnn.isAdFreeActive(this));
	}

	public void unlock_subscription() {
		// Sets wetrislo to 1027 and hides every ad; disable_subscription sets it back to 0.
		sp.edit().putInt("wetrislo", 1027).commit();
		showAds(false);
	}

	public void disable_subscription() {
		sp.edit().putInt("wetrislo", 0).commit();
		showAds(!AdsDuhnn.isAdFreeActive(this));
	}

	void showAds(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		// ad_main is always switched; each holder only when it is set.
		findViewById(R.id.ad_main).setVisibility(visibility);
		for (View ad : new View[]{adview_fb, square_fb, banner_unity, ad_duhnn, ad_amazon}) {
			if (ad != null) {
				ad.setVisibility(visibility);
			}
		}
	}

	// Purchases

	void startBilling() {
		// This activity receives the purchase updates; pending purchases must be enabled for the
		// client to build.
		billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Owned purchases are checked only after a setup that returns OK.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					checkOwnedPurchases();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
		// Stored tokens are sent again at each start, apart from the connection: p_token for the
		// ad removal and p_token_ plus the unlock key for each style, e.g. p_token_unlocked_bt_6
		// with crochet_button_style_6.
		String token = sp.getString("p_token", "");
		if (token.length() > 0) {
			new AsynkTasks.sendPToken(this, token, sku_free).execute();
		}
		for (int i = 0; i < sku_btns.length; i++) {
			token = sp.getString("p_token_" + unlocked_btns[i], "");
			if (token.length() > 0) {
				new AsynkTasks.sendPToken2(this, token, unlocked_btns[i], sku_btns[i]).execute();
			}
		}
	}

	/**
	 * Checks again with the server what the store says this user owns. A one-time purchase not yet
	 * acknowledged is also handed to CheckValidTokenNoAction, which consumes it once it is valid.
	 */
	void checkOwnedPurchases() {
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
				for (Purchase purchase : purchases) {
					// Only the first product of each purchase is used.
					String product = purchase.getSkus().get(0);
					String token = purchase.getPurchaseToken();
					if (product.contains(sku_free)) {
						// checkPToken3 runs when ad-free is already active, checkPToken otherwise.
						if (AdsDuhnn.isAdFreeActive(DetailActivity.this)) {
							new AsynkTasks.checkPToken3(DetailActivity.this, token, product).execute();
						} else {
							new AsynkTasks.checkPToken(DetailActivity.this, token, product).execute();
						}
					}
					// A product matching a style gets that style's unlock key, e.g.
					// crochet_button_style_7 pairs with unlocked_bt_7.
					for (int i = 0; i < sku_btns.length; i++) {
						if (product.contains(sku_btns[i])) {
							new AsynkTasks.checkPToken2(DetailActivity.this, token, unlocked_btns[i], product).execute();
						}
					}
					if (!purchase.isAcknowledged()) {
						new AsynkTasks.CheckValidTokenNoAction(DetailActivity.this, token, product, purchase).execute();
					}
				}
			}
		});
		billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
				for (Purchase purchase : purchases) {
					// Each subscription found is checked with false as the last flag;
					// onPurchasesUpdated passes true for a new one.
					new AsynkTasks.CheckValidSubscription(DetailActivity.this, purchase.getPurchaseToken(), purchase.getSkus().get(0), purchase, false).execute();
				}
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// Failed, cancelled or empty updates are ignored.
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
			return;
		}
		for (Purchase purchase : purchases) {
			String product = purchase.getSkus().get(0);
			// Only an exact match with the subscription goes to its own check; every other product
			// goes to CheckValidToken.
			if (product.equals(sku_subs)) {
				new AsynkTasks.CheckValidSubscription(this, purchase.getPurchaseToken(), product, purchase, true).execute();
			} else {
				new AsynkTasks.CheckValidToken(this, purchase.getPurchaseToken(), product).execute();
			}
		}
	}

	public void createDialogDonate() {
		Dialog donate = openDialog(R.layout.dialog_ad_free);
		// buttons and skus are parallel, e.g. donate_2 buys the subscription and button_type_6 the
		// style 6 product.
		int[] buttons = {R.id.donate_1, R.id.button_type_4, R.id.button_type_6, R.id.button_type_7, R.id.donate_2};
		String[] skus = {sku_free, sku_btn4, sku_btn6, sku_btn7, sku_subs};
		for (int i = 0; i < buttons.length; i++) {
			// Copied into a final local on each pass, so each listener keeps its own product.
			final String sku = skus[i];
			donate.findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buy(sku);
				}
			});
		}
	}

	void buy(String sku) {
		// Only sku_subs is queried as a subscription; all others as one-time products.
		String type = sku.equals(sku_subs) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
		billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(type).build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
						// The flow launches with the first details found; a failed query or an
						// unknown product shows the error toast instead.
						if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null && !details.isEmpty()) {
							billingClient.launchBillingFlow(DetailActivity.this, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
						} else {
							showCustomToast(getString(R.string.error_show_purchase), DetailActivity.this);
						}
					}
				});
	}

	public void consume_purchase(Purchase purchase) {
		// Consuming lets the same product be bought again; the result is only logged.
		billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
				new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult result, String token) {
						Log.d(TAG, "Consumed " + token + ": " + result.getResponseCode());
					}
				});
	}

	public void consume_subscription(Purchase purchase) {
		// Subscriptions are acknowledged, not consumed, and only while not yet acknowledged; the
		// result is only logged.
		if (!purchase.isAcknowledged()) {
			billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
					new AcknowledgePurchaseResponseListener() {
						@Override
						public void onAcknowledgePurchaseResponse(BillingResult result) {
							Log.d(TAG, "Subscription acknowledged: " + result.getResponseCode());
						}
					});
		}
	}
}
