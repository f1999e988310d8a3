/*
 * Stand-in for the Ping++ payment SDK (com.pingplusplus.android), which no package registry serves.
 * No payment takes place: the activity finishes as soon as it is created, with RESULT_OK and the
 * extra "pay_result" = "cancel" (the user cancelled). Only after a test's own call
 * setAnswerSuccess(true) does it answer "success", until setAnswerSuccess(false).
 * The charge it was started with is the string extra EXTRA_CHARGE.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	private static volatile boolean answerSuccess;

	public static void setAnswerSuccess(boolean success) {
		answerSuccess = success;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		// Never "fail" or "invalid", which the Ping++ SDK can also answer.
		result.putExtra("pay_result", answerSuccess ? "success" : "cancel");
		setResult(RESULT_OK, result);
		finish();
	}
}
