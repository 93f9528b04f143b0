/*
 * Shows a splash screen and then hands off to DetailActivity. It picks a background from the
 * night-mode preference and the screen orientation, and hides the system bars. When online, it may
 * start an ad check and, on first launch, a language setup and guide request, and each of these
 * lengthens the splash delay. A delayed runnable on the shared handler opens DetailActivity and
 * finishes this activity, and pressing back cancels that runnable.
 */
package com.renrenix.crochetknittingtejer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenix.crochetknittingtejer.ads.UtilDuhnn;
import com.renrenix.crochetknittingtejer.util.AsynkTasks;
import com.renrenix.crochetknittingtejer.util.CallPhpServer;
import com.google.android.youtube.player.YouTubeBaseActivity;

import java.util.ArrayList;

public class MainActivity extends YouTubeBaseActivity {
	Activity activity;
	String tag = "crochet";
	ArrayList<String> fileList = new ArrayList<String>();
	Handler handler = new Handler();

	/**
	 * Chooses bg4 or bg4_land when night_mode is true, and bg3 or bg3_land otherwise (night_mode
	 * defaults to false). The drawables are found by name through getIdentifier, so each name must
	 * exist as a drawable resource, or getDrawable receives id 0 and throws.
	 */
	public void set_background_img(Activity activity) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		int orientation = activity.getResources().getConfiguration().orientation;
		boolean night_mode = preferences.getBoolean("night_mode", false);
		if (night_mode) {
			// Any other orientation leaves the layout's own background unchanged.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				RelativeLayout relLayoutMain = (RelativeLayout) activity
						.findViewById(R.id.relLayoutMain);
				Drawable drawable = activity.getResources().getDrawable(
						activity.getResources().getIdentifier("bg4",
								"drawable", activity.getPackageName()));
				relLayoutMain.setBackground(drawable);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				RelativeLayout relLayoutMain = (RelativeLayout) activity
						.findViewById(R.id.relLayoutMain);
				Drawable drawable = activity.getResources().getDrawable(
						activity.getResources().getIdentifier("bg4_land",
								"drawable", activity.getPackageName()));
				relLayoutMain.setBackground(drawable);
			}

		} else {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				RelativeLayout relLayoutMain = (RelativeLayout) activity
						.findViewById(R.id.relLayoutMain);
				Drawable drawable = activity.getResources().getDrawable(
						activity.getResources().getIdentifier("bg3",
								"drawable", activity.getPackageName()));
				relLayoutMain.setBackground(drawable);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				RelativeLayout relLayoutMain = (RelativeLayout) activity
						.findViewById(R.id.relLayoutMain);
				Drawable drawable = activity.getResources().getDrawable(
						activity.getResources().getIdentifier("bg3_land",
								"drawable", activity.getPackageName()));
				relLayoutMain.setBackground(drawable);
			}
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		activity = this;
		// Must run after setContentView, because it looks up relLayoutMain in the inflated splash
		// layout.
		set_background_img(this);

		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);

		final int splash_nwt_internet = 500;
		final int splash_nwt_loading = 1500;
		final int splash_nwt_firsttime = 2000;
		// Offline the delay stays at 500 ms. A due ad check raises it to 1500 ms, and a first run
		// sets it to 2000 ms. The first-run branch runs second, so when both apply the delay is
		// 2000 ms.
		int splashTime = splash_nwt_internet;
		final TextView tv_updating = (TextView) activity
				.findViewById(R.id.tv_updating);
		Typeface tf = Typeface.createFromAsset(activity.getAssets(),
				"champ.ttf");
		tv_updating.setTypeface(tf);
		tv_updating.setVisibility(View.GONE);

		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		if (CallPhpServer.isOnline(activity)) {
			// minimum time between ad checks, in milliseconds
			long ads_check_interval = 20000000L;
			long last_ads = preferences.getLong("check_ads", 0);
			long now_seg = System.currentTimeMillis();
			// With no stored value, last_ads is 0, so the difference is the current time and the
			// check runs. Math.abs also lets a stored time later than now trigger a check once it
			// is more than 20,000,000 ms (about 5.6 hours) away.
			if (Math.abs(last_ads - now_seg) > ads_check_interval) {
				splashTime = splash_nwt_loading;
				tv_updating.setVisibility(View.VISIBLE);
				// The timestamp is saved before the task starts, so the next check waits a full
				// interval even if this one fails.
				preferences.edit().putLong("check_ads", System.currentTimeMillis()).commit();
				new AsynkTasks.CheckAds(activity).execute();
			}
			// first_time is only read and set inside the online branch, so a first launch made
			// offline leaves it at 0 and the setup runs on a later online launch.
			int firsttime = preferences.getInt("first_time", 0);
			if (firsttime == 0) {
				tv_updating.setVisibility(View.VISIBLE);
				splashTime = splash_nwt_firsttime;
				preferences.edit().putInt("first_time", 1).commit();
				new UtilDuhnn().setLanguage(activity);
				// The language preference is read after setLanguage has run, with en as the
				// fallback, and is upper-cased before it is passed, for example EN.
				new AsynkTasks.GetAiAnswer(activity, preferences
						.getString("language", "en").toUpperCase(), "guide")
						.execute();
			}

		}

		// The delay is not tied to the background tasks, so DetailActivity opens when the timer
		// ends even if they are still running.
		handler.postDelayed(new Runnable() {

			/*
			 * Showing splash screen with a timer.
			 */

			@Override
			public void run() {
				// This method will be executed once the timer is over
				Intent i = new Intent(MainActivity.this, DetailActivity.class);
				startActivity(i);

				// close this activity
				finish();
			}
		}, splashTime);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// finish() is called before the default handling, so back always closes the splash without
		// waiting for the timer; the pending runnable is removed so DetailActivity is not started.
		handler.removeCallbacksAndMessages(null);
		finish();
		super.onBackPressed();
	}

}
