/*
 * Plain data holder for one video: a numeric id, its playlist id, a string video id and a display
 * name.
 */
package com.renrenix.crochetknittingtejer.ads;

public class YVideo {
    public int id;
    public int playlist_id;
    public String v_id;
    public String v_name;

    public YVideo() {}

    public YVideo(int id, String v_id, String v_name, int playlist_id) {
        this.id = id;
        this.playlist_id = playlist_id;
        this.v_id = v_id;
        this.v_name = v_name;
    }
}
