/*
 * One points change: an int type code, an amount and a time.
 */
package com.sylavik.wanan.bean;

public class ScoreRecordBean {
	public int score_type;   //类型
	public String amount;    //数量
	public String record_time;
}
