/*
 * Groups helpers for the app's screens: a connectivity check, a list of numbered local audio file
 * paths for a mode, and a HEAD request that tests whether a remote file exists. The instance form
 * only captures the activity, its default preferences and the stored uid.
 */
package com.renrenix.crochetknittingtejer.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.renrenix.crochetknittingtejer.DetailActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PathsAndUtils {
	String tag = "com.renrenix.crochetknittingtejer";
	static final int amount_3x4 = 12;
	//AdMob banner unit of this app
	public static final String adUnitBanner = "ca-app-pub-0000000000000000/0000000000";
	
	Activity activity;
	String uid;
	SharedPreferences sp;
	
	public PathsAndUtils(Activity ac){
		this.activity = ac;
		this.sp = PreferenceManager.getDefaultSharedPreferences(this.activity);
		this.uid = sp.getString("uid", "");
	}
	
	public static boolean isOnline(Activity a) {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	public static ArrayList<String> loadAllFiles(int mode){
		ArrayList<String> fileList = new ArrayList<String>();
		// mode indexes DetailActivity.folder_names, with spaces removed from the name; mode 2
		// lists 25 files and every other mode lists 10, e.g. a folder "My Songs" gives
		// "MySongs/1.m4a" to "MySongs/10.m4a".
		String folder = DetailActivity.folder_names[mode].replace(" ", "");
		int numFiles = 10;
		if (mode==2){
			numFiles = 25;
		}
		for (int i=0; i<numFiles; i++){
			fileList.add(folder+ File.separator+(i+1)+".m4a");
		}
		return fileList;
	}
    public static boolean check_remote_file_exists(String file_url){
        HttpURLConnection con = null;
        try {
            // setFollowRedirects is static, so it also turns off redirects for later
            // HttpURLConnections in the process; here a redirect counts as missing because only
            // 200 returns true, and any exception returns false.
            HttpURLConnection.setFollowRedirects(false);
            con =
                    (HttpURLConnection) new URL(file_url).openConnection();
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
