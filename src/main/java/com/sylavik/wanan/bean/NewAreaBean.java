/*
 * Area entry for selection lists, holding pinyin spellings, level, hierarchy ids and a checked
 * flag. Its only constructor sets id, aname, code and isChecked; the other fields stay null until
 * assigned.
 */
package com.sylavik.wanan.bean;

public class NewAreaBean {
    public boolean isChecked = false;   //是否选中
    public String aflag;    //0:禁用 1:正常
    public String leftId;   //指定父级id
    public String firstSpell;//首写拼音字母
    public String fullSpell; //全名的拼音
    public String perSpell;  //当前拼音
    public String code;      //编码
    public String nlevel;    //等级
    public String postcode;
    public String rightId;
    public String isHot;     //是否热门
    public String aname;     //名称
    public String id;

    public NewAreaBean(String id, String aname, String code, boolean isChecked) {
        this.id = id;
        this.aname = aname;
        this.code = code;
        this.isChecked = isChecked;
    }
}
