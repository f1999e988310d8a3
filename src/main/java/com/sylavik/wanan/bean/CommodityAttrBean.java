/*
 * Product attribute with an id, a name and a list of inner id and value pairs.
 */
package com.sylavik.wanan.bean;

import java.util.List;

public class CommodityAttrBean {
	public String attrName;
	public String attrid;
	public List<CommodityAttrVaule> attrValues;

	public class CommodityAttrVaule {
		public String id;
		public String value;
	}
}
