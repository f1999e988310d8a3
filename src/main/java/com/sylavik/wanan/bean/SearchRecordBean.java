/*
 * Search history strings grouped by page type, with a shared SIZE constant of 5.
 */
package com.sylavik.wanan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchRecordBean implements Serializable {
	public static final int SIZE = 5 ; //添加到历史纪录，是否删除元素
	public String type;//current页面对应的type
	public List<String> record = new ArrayList<String>();
}
