/*
 * Holds a titled text split into two parts, or just a URL; the URL constructor sets errata to
 * true, while the two-part one leaves it false.
 */
package com.renrenix.crochetknittingtejer.util;

public class Lyric {
	public String title;
	public String url = "";
	public String part1 = "";
	public String part2 = "";
	public boolean errata = false;
	
	public Lyric(String title, String url){
		this.title = title;
		this.url = url;
		this.errata = true;
	}
	
	public Lyric(String title, String lyric1, String lyric2){
		this.part1=lyric1;
		this.part2=lyric2;
		this.title=title;
	}

}
