/*
 * Tool entry with a name, a picture, a URL and an int enable value.
 */
package com.sylavik.wanan.bean;

public class ToolsBean {
	public String id;
	public String name;
	public String pic;
	public String url;
	public int enable;
}
