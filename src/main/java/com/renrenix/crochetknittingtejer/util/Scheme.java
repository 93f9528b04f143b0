/*
 * Describes a scheme image; the constructor builds file_name from type and id, e.g. type "hat"
 * with id 7 ends in "/crochet/hat7.jpg", and fav starts false.
 */
package com.renrenix.crochetknittingtejer.util;

public class Scheme {
    public String name;
    public int id;
    public String type;
    public String file_name = ""; // Full URL of the scheme image
    public boolean fav = false;

    public Scheme(int id, String name, String type){
        this.id = id;
        this.name = name;
        this.type = type;

        this.file_name = "https://s3-eu-west-1.amazonaws.com/example-bucket/crochet/"+ this.type + this.id + ".jpg";
    }
}
