package com.renrenix.crochetknittingtejer.ads;

public class Playlist {
    public int id;
    public String  p_id;
    public String p_name;

    public Playlist(){

    }

    /**
     * The arguments map in order to p_id and p_name; id stays 0 until the row is read back from
     * the database.
     */
    public Playlist(String v_id, String v_name){
        this.p_name = v_name;
        this.p_id = v_id;
    }
    public Playlist(int id, String v_id, String v_name){
        this.id = id;
        this.p_id = v_id;
        this.p_name = v_name;
    }
}
