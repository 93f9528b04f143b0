package com.renrenix.crochetknittingtejer.ads;

public class Playlist {
    public int id;
    public String  p_id;
    public String p_name;

    public Playlist(){

    }

    /**
     * id stays 0 until the row is read back from the database.
     */
    public Playlist(String p_id, String p_name){
        this.p_name = p_name;
        this.p_id = p_id;
    }
    public Playlist(int id, String p_id, String p_name){
        this.id = id;
        this.p_id = p_id;
        this.p_name = p_name;
    }
}
