/*
 * Entry with a name, an English name, a picture and a link URL.
 */
package com.sylavik.wanan.bean;

public class TipBean{
	public String id;
	public String name;
	public String english_name;
	public String pic_url;
	public String link_url;
}
