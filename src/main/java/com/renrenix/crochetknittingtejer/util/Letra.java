/*
 * Holds one entry's category, type and text; id stays empty until setId is called.
 */
package com.renrenix.crochetknittingtejer.util;

public class Letra {
	public String cate = "";
	public String tipo = "";
	public String id = "";
	public String letra = "";
	
	public Letra(String cate, String tipo, String letra){
		this.letra=letra;
		this.tipo=tipo;
		this.cate=cate;
	}
	
	public void setId(String id){
		this.id = id;
	}
}
