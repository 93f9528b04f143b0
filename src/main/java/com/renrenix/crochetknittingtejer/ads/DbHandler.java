/*
 * Keeps saved playlists and videos in a local SQLite database with two tables, vids and playlists,
 * and turns their rows into Playlist, YVideo or Video objects. Each read or write method opens the
 * database through getWritableDatabase, runs its statement and closes it again, storing the handle
 * in the shared db field. Exceptions are caught and printed, so callers get an empty list, null or
 * no change instead. A video row's playlist_id holds the playlist row's integer id, not its text
 * p_id.
 */
package com.renrenix.crochetknittingtejer.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renrenix.crochetknittingtejer.util.Video;

import java.util.ArrayList;

public class DbHandler extends SQLiteOpenHelper {
	private static final String tag = "com.renrenix.rdreams";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "y_vids";
	private static final String TABLE_VID = "vids";
	private static final String TABLE_PLAYLIST = "playlists";
	private static final String KEY_ID = "id";
	private static final String KEY_PLAYLIST_ID = "playlist_id";
	private static final String KEY_TITLE = "title";
	private static final String KEY_Y_ID = "yout_id";
	private static final String PLAYLIST_ID = "p_id";
	private static final String PLAYLIST_NAME = "title";

	/**
	 * The column order sets the indexes the parse methods read: 0 id, 1 playlist_id, 2 title, 3
	 * yout_id.
	 */
	String CREATE_TABLE_VIDS = "CREATE TABLE " + TABLE_VID + "(" + KEY_ID
			+ " INTEGER PRIMARY KEY," + KEY_PLAYLIST_ID + " INTEGER,"
			+ KEY_TITLE + " TEXT," + KEY_Y_ID + " TEXT" + ")";

	/**
	 * Because p_id is UNIQUE, a second playlist with the same p_id adds no row; the parse methods
	 * read id, p_id and title at indexes 0, 1 and 2.
	 */
	String CREATE_TABLE_PLAYLISTS = "CREATE TABLE " + TABLE_PLAYLIST + "("
			+ KEY_ID + " INTEGER PRIMARY KEY," + PLAYLIST_ID + " TEXT UNIQUE,"
			+ PLAYLIST_NAME + " TEXT" + ")";

	/**
	 * Overwritten on every call and closed before each method returns normally, so it holds no
	 * usable connection between calls.
	 */
	SQLiteDatabase db = null;

	public DbHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this once, when the database file is first created; each CREATE has
	 * its own try, so a failure on vids still lets playlists be created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_TABLE_VIDS);
			Log.d(tag, "Created table vids");
		} catch (Exception e) {
			Log.d(tag, "Table vids exists");
		}
		try {
			db.execSQL(CREATE_TABLE_PLAYLISTS);
			Log.d(tag, "Created table playlist");
		} catch (Exception e) {
			Log.d(tag, "Table playlists exists");
		}

	}

	public void addPlaylist(Playlist playlist) {
		try {
			db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(PLAYLIST_ID, playlist.p_id);
			values.put(PLAYLIST_NAME, playlist.p_name);

			try {
				db.insert(TABLE_PLAYLIST, null, values);
				Log.d(tag, "Playlist added succesfully");
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(tag, "Playlist not added. Exists");
			}

			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addYVideo(YVideo video) {
		try {
			db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(KEY_Y_ID, video.v_id);
			values.put(KEY_TITLE, video.v_name);
			// getPlaylistVids and deletePlaylist match this value against the playlist row's
			// integer id.
			values.put(KEY_PLAYLIST_ID, video.playlist_id);

			try {
				db.insert(TABLE_VID, null, values);
				Log.d(tag, "Video added succesfully: " + video.v_id);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(tag, "Video not added. Exists");
			}

			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Playlist> getPlaylists() {
		ArrayList<Playlist> playlists = new ArrayList<Playlist>();
		// Highest id first, so auto-assigned keys put the newest playlist first.
		String query = "SELECT  * FROM " + TABLE_PLAYLIST
				+ " ORDER by id DESC";
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			playlists = parseCursorPlaylist(cursor);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playlists;
	}

	/**
	 * Reads the same rows as getPlaylists but wraps each in a Video marked saved, with p_id in
	 * playlist_id and the title in name.
	 */
	public ArrayList<Video> getPlaylistsVid() {
		ArrayList<Video> playlists = new ArrayList<Video>();
		String query = "SELECT  * FROM " + TABLE_PLAYLIST
				+ " ORDER by id DESC";
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			playlists = parseCursorPlaylist2(cursor);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playlists;
	}

	/**
	 * Matches the text p_id, not the integer id; returns the first match, or null when nothing
	 * matches or the query fails.
	 */
	public Playlist getPlaylistById(String id) {
		ArrayList<Playlist> playlists = new ArrayList<Playlist>();
		String query = "SELECT  * FROM " + TABLE_PLAYLIST + " WHERE "
				+ PLAYLIST_ID + " = ?";
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(query,
					new String[] { String.valueOf(id) });
			playlists = parseCursorPlaylist(cursor);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (playlists.size() > 0) {
			return playlists.get(0);
		} else {
			return null;
		}

	}

	/**
	 * id is the playlist row's integer id, joined straight into the SQL; an empty list comes back
	 * when no video matches.
	 */
	public ArrayList<Video> getPlaylistVids(int id) {
		ArrayList<Video> vids = new ArrayList<Video>();
		String query = "SELECT  * FROM " + TABLE_VID + " WHERE "
				+ KEY_PLAYLIST_ID + " = " + id;
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			vids = parseCursorVid2(cursor);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vids;
	}

	/**
	 * Gives null, not an empty list, for an empty table, because parseCursorVid does.
	 */
	public ArrayList<YVideo> getVids() {
		ArrayList<YVideo> videos = new ArrayList<YVideo>();
		String query = "SELECT  * FROM " + TABLE_VID + " ORDER by id DESC";
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			videos = parseCursorVid(cursor);
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videos;
	}

	/**
	 * The % on each side lets LIKE match anywhere in the title, so "knit" becomes %knit% and finds
	 * "Easy knitting"; no match gives an empty list, a failed query gives null.
	 */
	public ArrayList<Video> searchVids(String keyword) {
		String query = "SELECT  * FROM " + TABLE_VID + " WHERE " + KEY_TITLE
				+ " LIKE ?";
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(query,
					new String[] { "%" + keyword + "%" });
			ArrayList<Video> videos = parseCursorVid2(cursor);
			cursor.close();
			db.close();
			return videos;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Null both when no row has this yout_id and when the query fails.
	 */
	public ArrayList<YVideo> getVideos(String yt_id) {
		String query = "SELECT  * FROM " + TABLE_VID + " WHERE " + KEY_Y_ID
				+ " = ?";
		try {
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(query,
					new String[] { String.valueOf(yt_id) });
			ArrayList<YVideo> videos = parseCursorVid(cursor);
			cursor.close();
			db.close();
			return videos;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each video goes through deleteVid, which opens and closes the database itself; the playlist
	 * row is then deleted even if that loop failed.
	 */
	public void deletePlaylist(int id) {
		ArrayList<Video> playlist_videos = getPlaylistVids(id);
		try {
			for (Video v : playlist_videos) {
				deleteVid(v.db_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			db = this.getWritableDatabase();
			db.delete(TABLE_PLAYLIST, KEY_ID + " = ?",
					new String[] { String.valueOf(id) });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void deleteVid(int id) {
		try {
			db = this.getWritableDatabase();
			db.delete(TABLE_VID, KEY_ID + " = ?",
					new String[] { String.valueOf(id) });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void updateVid(YVideo video) {
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_TITLE, video.v_name);
			// Only the title changes, on the row whose id equals video.id, so the video must carry
			// the id it was read back with.
			db.update(TABLE_VID, values, KEY_ID + "=" + video.id, null);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updatePlaylist(Playlist playlist) {
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(PLAYLIST_NAME, playlist.p_name);
			// Only the title changes; the row is found by playlist.id, so p_id cannot be renamed
			// here.
			db.update(TABLE_PLAYLIST, values, KEY_ID + "=" + playlist.id, null);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A NULL p_id or title becomes the string "null" through String.valueOf, and a row that throws
	 * while being read is skipped.
	 */
	private ArrayList<Playlist> parseCursorPlaylist(Cursor cursor) {
		ArrayList<Playlist> playlists = new ArrayList<Playlist>();
		if (cursor.moveToFirst()) {
			do {
				try {
					Playlist playlist = new Playlist();
					playlist.id = cursor.getInt(0);
					playlist.p_id = String.valueOf(cursor.getString(1));
					playlist.p_name = String.valueOf(cursor.getString(2));
					playlists.add(playlist);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} while (cursor.moveToNext());
		}
		return playlists;
	}

	private ArrayList<Video> parseCursorPlaylist2(Cursor cursor) {
		ArrayList<Video> playlists = new ArrayList<Video>();
		if (cursor.moveToFirst()) {
			do {
				try {
					Video playlist = new Video();
					playlist.db_id = cursor.getInt(0);
					playlist.playlist_id = String.valueOf(cursor.getString(1));
					playlist.name = String.valueOf(cursor.getString(2));
					playlist.saved = true;
					playlists.add(playlist);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} while (cursor.moveToNext());
		}
		return playlists;
	}

	/**
	 * The list is created only inside the moveToFirst branch, so an empty cursor yields null,
	 * unlike the other parse methods.
	 */
	private ArrayList<YVideo> parseCursorVid(Cursor cursor) {
		if (cursor.moveToFirst()) {
			ArrayList<YVideo> videos = new ArrayList<YVideo>();
			do {
				try {
					YVideo video = new YVideo();
					video.id = cursor.getInt(0);
					video.playlist_id = cursor.getInt(1);
					video.v_name = String.valueOf(cursor.getString(2));
					video.v_id = String.valueOf(cursor.getString(3));
					videos.add(video);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} while (cursor.moveToNext());
			return videos;
		} else {
			return null;
		}

	}

	/**
	 * Maps id to db_id, playlist_id to db_p_id, title to name and yout_id to youtube_id, marking
	 * each video saved.
	 */
	private ArrayList<Video> parseCursorVid2(Cursor cursor) {
		ArrayList<Video> videos = new ArrayList<Video>();
		if (cursor.moveToFirst()) {
			do {
				try {

					Video video = new Video();

					video.db_id = cursor.getInt(0);
					video.db_p_id = cursor.getInt(1);
					video.name = String.valueOf(cursor.getString(2));
					video.youtube_id = String.valueOf(cursor.getString(3));
					video.saved = true;

					videos.add(video);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} while (cursor.moveToNext());
		}
		return videos;
	}

	/**
	 * With DATABASE_VERSION at 1 and nothing here, raising the version leaves existing tables
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
