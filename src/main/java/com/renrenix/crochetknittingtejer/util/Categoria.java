/*
 * Holds one category's key and name; the two-argument constructor leaves title_name and
 * res_drawable as empty strings.
 */
package com.renrenix.crochetknittingtejer.util;

public class Categoria {
	public String name = "";
	public String title_name = "";
	public String res_drawable = "";
	public String key_cate = "";
	
	public Categoria(String key_cate, String name){
		this.key_cate = key_cate;
		this.name = name;
	}
	
	public Categoria(String key_cate, String name, String title_name, String res_drawable){
		this.key_cate = key_cate;
		this.name = name;
		this.title_name = title_name;
		this.res_drawable = res_drawable;
	}
}
