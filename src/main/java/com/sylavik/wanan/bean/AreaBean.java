/*
 * Area id and name pair; the constructor takes the id first, then the name.
 */
package com.sylavik.wanan.bean;

public class AreaBean {
	public String areaName;
	public String id;
	public AreaBean(){}
	public AreaBean(String id,String name){
		this.id = id ;this.areaName = name;
	}
}
