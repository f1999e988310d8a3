/*
 * Stand-in for Alipay's payment SDK (com.alipay.sdk.app), which no package registry serves.
 * No payment takes place: pay() answers at once, in Alipay's result form
 * "resultStatus={..};memo={..};result={..}", that the user cancelled (6001). Only after a test's own
 * call setAnswerPaid(true) does it answer paid (9000), with the order info in the result, until
 * setAnswerPaid(false).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean answerPaid;

	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Alipay also answers 4000, 6002 and 8000; this stub never does.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		if (answerPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
