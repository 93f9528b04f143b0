/*
 * Builds GET request URLs for several remote HTTP endpoints: AI answers, purchase and subscription
 * checks, video lists, user registration, ads, playlists and video lookups. Query parameters come
 * from the default SharedPreferences that the constructor loads. Every request passes through
 * readData, callServer and callServer2, which redirect the host via toServerUrl and return the
 * whole response body as one string, or null on any failure. These calls block the calling thread
 * until the server answers. downloadVideos also parses the JSON reply and writes video ids and
 * names back into the same preferences.
 */
package com.renrenix.crochetknittingtejer.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renrenix.crochetknittingtejer.DetailActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallPhpServer {
	/**
	 * Log tag shared with DetailActivity, so messages from both appear under one tag.
	 */
	public static final String tag =  DetailActivity.TAG;
	public HashMap<String,String> charMap = new HashMap<>();
	/**
	 * Sent as the app parameter by notifyShared, downloadVideos and insertNewUser; the constructor
	 * prefixes it with "PRO" in pro mode.
	 */
	String app = "pacodelucia";
	String text;
	/**
	 * Captured once at construction, so later changes to the "uid" preference are not seen here,
	 * although several methods reread the preference for their uid parameter.
	 */
	String uid;
	String dataToEncrypt = "";
	String language = "";

    /**
     * Base for the relative endpoint names; it ends in a slash, so file names are appended
     * directly.
     */
    private String serverUrl = "https://api.example/123supermind/";
    private String ai_code = "AI_CODE_PLACEHOLDER";

	SharedPreferences sp;
	private static final String newCode = "SERVER_CODE_PLACEHOLDER";

    /**
     * Starts from the generic AI endpoint and adds parameters according to type_query; text values
     * go through transformText, and the raw body, or null on failure, is returned.
     */
    public String getAiAnswer(String lang, String type_query){
        String complement = "https://api.example/remote_ai/ask_ai9.php?servercode=" + ai_code + "&app=crochet&lang=" + lang + "&type_query=" + type_query;

        if (type_query.equals("concept_topics")){
            // Topic queries use another endpoint; min_id comes from the preference "curr_" +
            // type_query + "_id", for example "curr_concept_topics_id", and defaults to 0.
            complement = "https://api.example/remote_ai/get_random_topic.php?servercode=" + ai_code + "&app=crochet&lang=" + lang + "&min_id=" + sp.getInt("curr_"+ type_query + "_id",0) + "&type_query="+ type_query;
        }

        if (type_query.equals("quote") || type_query.equals("riddle") || type_query.equals("joke") || type_query.equals("counsel") || type_query.equals("news")) {
            Random r = new Random();
            // rando is 0 to 99: 0 to 32 targets knitting, 33 to 65 targets embroidery, and 66 to
            // 99 adds no target, so each outcome has about a one-in-three chance.
            int rando = r.nextInt(100);
            if (rando < 33) complement += "&app_target=knitting";
            else if (rando < 66) complement += "&app_target=embroidery";
        }

        String prog_skill_selected = sp.getString("prog_skill_selected", "");
        // Optional parameters are added only when the stored preference is non-empty.
        if (prog_skill_selected.length() > 0){
            complement += "&prog_skill=" + transformText(prog_skill_selected);
        }
        String curr_country = sp.getString("curr_country", "");
        if (curr_country.length() > 0){
            // Country is appended as stored, without transformText.
            complement += "&country=" + curr_country;
        }

        if (type_query.equals("program")) {
            String prog_language_selected = sp.getString("prog_language_selected", "");
            // Unlike the other types, program always sends prog_language, even when it is empty,
            // plus version_app=2.
            complement += "&prog_language=" + transformText(prog_language_selected);
            complement += "&version_app=2";
        }
        else if (type_query.equals("detail_task")) {
            String search_task_selected = sp.getString("search_new_selected","");
            // Ampersands become "and" before encoding, e.g. "Knit & Purl" becomes "Knit and Purl"
            // and then "Knit+and+Purl".
            if (search_task_selected.contains("&")){
                search_task_selected = search_task_selected.replaceAll("&","and");
            }
            if (search_task_selected.length() > 0) complement += "&subject=" + transformText(search_task_selected);
        }
        else if (type_query.equals("detail_info")) {
            String search_task_selected = sp.getString("search_new_selected","");
            if (search_task_selected.contains("&")){
                search_task_selected = search_task_selected.replaceAll("&","and");
            }
            int search_task_selected_id = sp.getInt("search_new_selected_id",0);
            if (search_task_selected.length() > 0){
                complement += "&subject=" + transformText(search_task_selected);
                // subject_id is sent only together with a non-empty subject.
                complement += "&subject_id=" + search_task_selected_id;
            }
        }
        else if (type_query.equals("detail_info3")) {
            String search_task_selected = sp.getString("search_new_selected","");
            if (search_task_selected.contains("&")){
                search_task_selected = search_task_selected.replaceAll("&","and");
            }
            if (search_task_selected.length() > 0) complement += "&subject=" + transformText(search_task_selected);
        }
        else if (type_query.equals("detail_info2")) {
            String subject = sp.getString("prog_language_selected", "");
            if (subject.length() > 0) {
                complement += "&prog_language=" + transformText(subject);
            }
            // This type reads search_task_selected, not search_new_selected like the detail types
            // above.
            subject = sp.getString("search_task_selected","");
            if (subject.contains("&")){
                subject = subject.replaceAll("&","and");
            }
            if (subject.length() > 0) complement += "&subject=" + transformText(subject);
        }
        else if (type_query.equals("sumarize")) {
            // Summaries use the stored task description as the subject.
            String subject = sp.getString("search_task_selected_desc", "");
            if (subject.contains("&")){
                subject = subject.replaceAll("&","and");
            }
            if (subject.length() > 0) complement += "&subject=" + transformText(subject);
        }
        else if (type_query.equals("checking")){
            String prog_language_selected = sp.getString("prog_language_selected", "");
            if (prog_language_selected.length() > 0){
                complement += "&prog_language="+ transformText(prog_language_selected);
            }
            String task = sp.getString("search_task_selected","");
            if (task.contains("&")){
                task = task.replaceAll("&","and");
            }
            String task2 = sp.getString("task_response_proposed", "");
            if (task2.contains("&")){
                task2 = task2.replaceAll("&","and");
            }
            // Both the proposed response (subject2) and the task (subject) are sent, each only
            // when non-empty.
            if (task2.length() > 0) complement += "&subject2=" + transformText(task2);
            if (task.length() > 0) complement += "&subject=" + transformText(task);
        }

        String result = readData(complement);
        return result;
    }

	Activity activity;
	public CallPhpServer(Activity ac){
		// sp must be set before any request method runs, since URL building and toServerUrl read
		// it; language defaults to "en" and uid to "".
		sp = PreferenceManager.getDefaultSharedPreferences(ac);
		this.uid = sp.getString("uid", "");
        this.language = sp.getString("language","en");
		this.activity = ac;
		if (DetailActivity.PRO_MODE){
			this.app = "PRO"+this.app;
		}
	}

	//Function to control if device is online
	public static boolean isOnline(Activity a) {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network; a connection still
		// being set up also counts as online.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	//Function to notify to server about any transaction
	public String sendPToken(String p_token, String product_id){
		// The four purchase methods differ only in endpoint and parameter names (seccode or
		// servercode, app_name or package_name); token and product id are appended as given.
		String complement = "https://api.example/math_server/notify_purchase2.php?seccode="+newCode+"&p_token="+p_token+"&product_id="+product_id+"&app_name="+activity.getPackageName();
		String result = readData(complement);
		return result;
	}
	
	//Function to check with server side that this subscription is still valid
	public String checkValidSubscription(String p_token, String product_id){
		String complement = "https://api.example/inappcheck/check_subscription.php?servercode="+newCode+"&p_token="+p_token+"&product_id="+product_id+"&package_name="+activity.getPackageName();
		String result = readData(complement);
		return result;
	}
	
	//Function to check transaction valid
	public String checkValidToken(String p_token, String product_id){
		String complement = "https://api.example/inappcheck/check_purchase.php?servercode="+newCode+"&p_token="+p_token+"&product_id="+product_id+"&package_name="+activity.getPackageName();
		String result = readData(complement);
		return result;
	}
	
	//Function to check a purchase token with the server
	public String checkPToken(String p_token, String product_id){
		String complement = "https://api.example/math_server/purchase_check2.php?seccode="+newCode+"&p_token="+p_token+"&product_id="+product_id+"&package_name="+activity.getPackageName();
		String result = readData(complement);
		return result;
	}
	
	//Function to inform to server about a broken video notified by user
	public String reportBroken(String broken_video){
		String complement = "https://api.example/math_server/notify_broken_vid.php?seccode="+newCode+"&brok_id="+broken_video+"&app_name="+activity.getPackageName();
		String result = readData(complement);
		return result;
	}
	
	//Function to insert a click to the database
	public String insertClick(){
		// cryptData encrypts the uid captured at construction; if it is empty, MCrypt.encrypt
		// throws, cryptData returns null and the URL carries "code=null".
		String enc = cryptData(this.uid);
        String complement = serverUrl + "insertclick.php?code="+enc+"&uid="+this.uid;
		String result = readData(complement);
		return result;
	}
	
	//Function to notify the server that the app was shared
	public String notifyShared(){
		String enc = cryptData(this.uid);
		// Rereads the current uid, falling back to "uniduser", so it can differ from the encrypted
		// this.uid.
		String curr_uid = sp.getString("uid", "uniduser");
        String complement = serverUrl + "notifyshared.php?code="+enc+"&uid="+curr_uid+"&language="+this.language+"&app="+this.app;
		String result = readData(complement);
		return result;
	}
	//Function to download available videos from server
	public String downloadVideos(){

		String enc = cryptData(this.uid);//Encrypt data
		String curr_uid = sp.getString("uid", "uniduser");
		String url_server = serverUrl + "download_video_data.php?code="+enc+"&uid="+curr_uid+"&language="+this.language+"&app="+this.app;
		String res = readData(url_server);//Get result parse it
		try{
			if (res!=null){
				Log.e(tag,"Result from server is: "+res.toString());
				Log.e(tag,"PARSING VIDEO JSON");
					// The reply must be an object with a "videos" array; a missing key or
					// malformed JSON throws and is caught below, which returns null.
					JSONArray jArray = new JSONObject(res).getJSONArray("videos");
					JSONObject json_data;
					String vid_name = "";
					for (int i=0; i<jArray.length(); i++){
						json_data=jArray.getJSONObject(i);
						// Entries without vid_id are skipped without touching preferences.
						if (!json_data.has("vid_id")){
							continue;
						}
						Log.d(tag,"Adding video to list");
						String curr_vid_id = json_data.getString("vid_id");
						// videosarray keeps ids joined by "--"; wrapping both sides in "--" makes
						// the test match whole ids only, e.g. with "12--345" the id "34" is still
						// added because "--12--345--" lacks "--34--".
						String curr_array = sp.getString("videosarray", "");//Get the current array until now
						if (curr_array.length()==0){
							// commit writes synchronously, so the next loop iteration reads the
							// updated list.
							sp.edit().putString("videosarray", curr_vid_id).commit();
						}else{
							if (!("--" + curr_array + "--").contains("--" + curr_vid_id + "--")){//Then include more into the list
								curr_array += "--"+curr_vid_id;
								sp.edit().putString("videosarray", curr_array).commit();
							}
						}
						if (json_data.has("vid_name")){
							vid_name = json_data.getString("vid_name");
							Locale current = Locale.getDefault();
							// The Spanish name replaces the default only when the device language
							// starts with "es" and vid_name_es exists; the name is stored with the
							// video id as key.
							if (current.getLanguage().toLowerCase().startsWith("es")) {
								if (json_data.has("vid_name_es")){
									vid_name = json_data.getString("vid_name_es");
								}
							}
							sp.edit().putString(curr_vid_id, vid_name).commit();
						}
					}
					// The update time is recorded only when at least one entry came back.
					if (jArray.length() > 0){
						sp.edit().putLong("last_video_update",System.currentTimeMillis()).commit();
					}
			}
			// Returns "ok" after a successful parse, or null when the request failed.
			return res != null ? "ok" : null;
		}catch(Exception e){
			Log.d(tag,"Exception parsing JSON: "+e.toString());
			return null;
		}
	}
	
	//Create the username on server database when no subscription found or newly created
	public String insertNewUser(){
		String enc = cryptData(this.uid);
		String curr_uid = sp.getString("uid", "uniduser");
        String complement = serverUrl + "insertnewuser.php?code="+enc+"&uid="+curr_uid+"&language="+this.language+"&app="+this.app;
		String result = readData(complement);
		// usersaved is set only on an exact "ok" reply; the method returns the same message
		// whatever the outcome.
		if (result!=null && result.equals("ok")){
			sp.edit().putBoolean("usersaved", true).commit();//This is set to check that the user has already been saved into the server db
		}
		return "User identified.";
	}
	
	//Methods for the communication with the server
	public String cryptData(String data){
		// Returns the AES ciphertext as lowercase hex, or null if encryption fails, including on
		// empty input.
		String encrypted = null;
		try {
			MCrypt crypt = new MCrypt();
			/* Encrypt */
			encrypted = MCrypt.bytesToHex(crypt.encrypt(data));
		} catch (Exception e) {
			Log.d(tag,"Error crypting data");
		}
		return encrypted;
	}

    //Checks the clicks registered on the server for this UID
    public String checkUserClicks(){
        // Sends the uid without the encrypted code that the other server calls use.
        String complement = serverUrl + "checkUserClicks.php?uid="+ this.uid;
        String result = readData(complement);
        return result;
    }

	public String connectServer(){
		//Send something to the server just in order to bring the server up
        String complement = serverUrl+"checkonline.php?seccode=123";
		String result = readData(complement);
		return result;
	}
	
	public String transformText(String text){
		try{
			// Percent-encodes as UTF-8 with spaces as "+", e.g. "a b" becomes "a+b"; on an
			// exception the input comes back unchanged.
			text = URLEncoder.encode(text,"UTF-8");
			if (text.contains("'")){
				text = text.replaceAll("'", "%coma");
			}
			if (text.contains("&")){
				text = text.replaceAll("&","%ndsb");
			}
		}catch(Exception e){
			return text;
		}
		return text;
	}
	
	public static String transformTextBack(String text){
		try{
			// Decodes first, then turns the "%coma" and "%ndsb" markers back into a quote and an
			// ampersand; on a decoding error the input comes back unchanged.
			text = URLDecoder.decode(text,"UTF-8");
			if (text.contains("%coma")){
				text = text.replaceAll("%coma", "'");
			}
			if (text.contains("%ndsb")){
				text = text.replaceAll("%ndsb","&");
			}
		}catch(Exception e){
			return text;
		}
		return text;
	}
	
	public String readData(String complement){
		// Every request method goes through this single path, so a change here affects all of
		// them.
		String result = callServer(complement);
		return result;
	}

	//Gets the available ads
	public String checkAds(){
		String complement = "https://api.example/math_server/check_ads.php?seccode="+newCode+"&app=crochet";
		String result = readData(complement);
		return result;
	}
	
	public String callServer(String complement){
		return callServer2(complement);		
	}
	
	// The "server_url" setting points every request, and the app's images, at another server, e.g. a local one
	public static String toServerUrl(SharedPreferences sp, String url){
		String server_url = sp.getString("server_url", "");
		if (server_url.length() > 0){
			// Spaces are encoded as Android's HTTP stack does; the JVM's would send them as they are
			url = url.replaceFirst("^https?://[^/]+/", server_url).replace(" ", "%20");
		}
		return url;
	}

	private String callServer2(String dir){
		HttpURLConnection urlConnection = null;
		// Rewriting here applies the override to every request in this class.
		dir = toServerUrl(sp, dir);
		try{
			urlConnection = (HttpURLConnection) new URL(dir).openConnection();
			// getInputStream throws on error status codes, so those replies, like timeouts or bad
			// URLs, end in the catch and give a null result.
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			String result = getStringFromInputStream(in);
			in.close();
			urlConnection.disconnect();
			return result;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (urlConnection!=null){
				// Releases the connection when an exception left it open.
				urlConnection.disconnect();
			}
		}
		return null;
	}

	//Reads the whole stream into a single string, without line breaks
	private static String getStringFromInputStream(InputStream is){
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		String line;
		try{
			// Reads with the platform default charset; on a read error the text gathered so far is
			// returned.
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null){
				sb.append(line);
			}
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if (br != null){
				try{
					br.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	
	public void setDataToEncrypt(String obj){
		this.dataToEncrypt = obj;
	}
	
	public void setText(String obj){
		// Stores the encoded form produced by transformText.
		this.text = transformText(obj);
	}

	/**
	 * Used only by getPlaylistItems, together with curr_app.
	 */
	String seccode = "SERVER_CODE_PLACEHOLDER";
	String curr_app = "yoga";
	public String getPlaylistItems(String playlistId, String pageToken){
		String complement = "https://api.example/youtubeapi/youtube_api.php?servercode="+seccode+"&app="+curr_app+"&playlistId="+playlistId;
		// A non-empty page token requests the next page of the playlist.
		if (pageToken!=null && pageToken.length()>0){
			complement += "&set_page_token="+pageToken;
		}
		String result = readData(complement);
		return result;
	}
	
	public JSONObject checkValidVideo(String vid_id){
		JSONObject jobj = null;
		// The video id is appended without encoding; the result is null when the request fails,
		// when the body contains "Not Found", or when the body is not valid JSON.
		String complement = "https://www.youtube.com/oembed?format=json&url=http://www.youtube.com/watch?v="+vid_id;
		String result = readData(complement);
		if (result!=null && !result.contains("Not Found")){
			try {
				Log.d(tag,"Result on get: "+ result);
				jobj = new JSONObject(result);
				return jobj;	
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}
}
