/*
 * Holds one video entry's metadata, its favourite, saved and finished-count state, and its list
 * position, and sorts entries by that position. Each argument constructor sets only the fields it
 * takes. Every other field keeps its initializer, so name_es and title start as empty strings and
 * type, youtube_id, name and playlist_id start as null unless they are passed in.
 */
package com.renrenix.crochetknittingtejer.util;

public class Video implements Comparable<Video>{
    public String name;
    public String name_es = "";
    public String type;
    public String youtube_id;
    public boolean fav=false;
    public boolean saved=false;
    public int finish_tuto=0;
    public String title= "";
    public String playlist_id;
    /**
     * A value of -1 means no position has been set, so such entries sort ahead of any entry at
     * position 0 or above.
     */
    public int position =-1;
    public int db_id = 0;
    public int db_p_id=0;

    /**
     * Replaces every string default with an empty string except playlist_id, which stays null.
     */
    public Video(){
        this.name= "";
        this.name_es= "";
        this.type= "";
        this.youtube_id= "";
        this.fav=false;
        this.saved=false;
        this.finish_tuto=0;
        this.title= "";
        this.position = -1;
        this.db_id = 0;
        this.db_p_id=0;

    }

    public Video(String type, String youtube_id, String name, boolean fav){
        this.name= name;
        this.youtube_id= youtube_id;
        this.type= type;
        this.fav=fav;

    }

    public Video(String type, String youtube_id, String name, String title){
        this.name= name;
        this.youtube_id= youtube_id;
        this.type= type;
        this.title = title;
    }

    public Video(String type, String youtube_id, String name){
        this.name= name;
        this.youtube_id= youtube_id;
        this.type= type;
    }

    public Video(String type, String youtube_id, String name, int finish_tuto){
        this.name= name;
        this.youtube_id= youtube_id;
        this.type= type;
        this.finish_tuto=finish_tuto;
    }

    public Video(String type, String youtube_id, String name, String title, int finish_tuto){
        this.name= name;
        this.youtube_id= youtube_id;
        this.type= type;
        this.title = title;
        this.finish_tuto=finish_tuto;
    }

    @Override
    public int compareTo(Video otherVideo) {
        // Subtracting the positions gives ascending order: position 3 against 5 yields -2, so 3
        // comes first.
        return this.position - otherVideo.position;
    }
}
