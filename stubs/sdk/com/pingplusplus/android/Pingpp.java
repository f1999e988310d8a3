/*
 * Stand-in for the Ping++ payment SDK (com.pingplusplus.android), which no package registry serves.
 * createPayment starts the stand-in PaymentActivity for result with REQUEST_CODE_PAYMENT, handing it
 * the charge; see PaymentActivity for what it answers.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class Pingpp {

	// Below 0x10000, as a support Fragment's request code must be.
	public static final int REQUEST_CODE_PAYMENT = 8001;

	public static void createPayment(Activity activity, String charge) {
		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
		activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

	public static void createPayment(Fragment fragment, String charge) {
		Intent intent = new Intent(fragment.getActivity(), PaymentActivity.class);
		intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
		fragment.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}
}
