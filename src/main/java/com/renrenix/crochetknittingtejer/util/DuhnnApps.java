/*
 * Describes an app entry with English and Spanish names, a package name and a drawable name, all
 * as plain public strings.
 */
package com.renrenix.crochetknittingtejer.util;

public class DuhnnApps {
	public String app_name = "";
	public String app_name_es = "";
	public String package_name = "";
	public String drawable_name = "";
    public String drawable_url = "";
	
	public DuhnnApps(String app_name, String app_name_es, String package_name, String drawable_name){
		this.app_name = app_name;
		this.app_name_es = app_name_es;
		this.package_name = package_name;
		this.drawable_name = drawable_name;
	}

    /**
     * Only this constructor sets drawable_url; with the four-argument one it stays an empty
     * string.
     */
    public DuhnnApps(String app_name, String app_name_es, String package_name, String drawable_name, String drawable_url){
        this.app_name = app_name;
        this.app_name_es = app_name_es;
        this.package_name = package_name;
        this.drawable_name = drawable_name;
        this.drawable_url = drawable_url;
    }
}
