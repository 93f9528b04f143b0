/*
 * Pairs a video's name and id with a thumbnail image URL built from that id.
 */
package com.renrenix.crochetknittingtejer.util;

public class YoutubeVideo {

    public String vid_name;
    public String vid_id;
    public String vid_image = "";

    public YoutubeVideo(String name, String id){
        this.vid_name=name;
        this.vid_id=id;
        // The URL is built once here, so a later change to vid_id does not update it.
        this.vid_image = "https://img.youtube.com/vi/"+vid_id+"/0.jpg";
    }

}
