/*
 * Holds one ad entry as public fields: image URL, destination URL and text, plus a title (empty by
 * default) or finish_row (0 by default), which only the matching constructor sets.
 */
package com.renrenix.crochetknittingtejer.ads;

public class AmazonItem {
	public String img_url;
	public String dest_url;
	public String text;
	public String title = "";
	public int finish_row = 0;

	public AmazonItem(String img_url, String dest_url, String text) {
		this.img_url = img_url;
		this.dest_url = dest_url;
		this.text = text;
	}

	public AmazonItem(String img_url, String dest_url, String text,
			int finish_row) {
		this.img_url = img_url;
		this.dest_url = dest_url;
		this.text = text;
		this.finish_row = finish_row;
	}

	public AmazonItem(String img_url, String dest_url, String text, String title) {
		this.img_url = img_url;
		this.dest_url = dest_url;
		this.text = text;
		this.title = title;
	}

}
