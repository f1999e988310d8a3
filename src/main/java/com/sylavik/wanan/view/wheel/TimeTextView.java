/*
 * Countdown label that reposts itself on the view's queue every second. The first run() shows the
 * loaded time, each later one subtracts a second first, and stop() clears the flag and drops the
 * pending callback.
 */
package com.sylavik.wanan.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时文字：run() 后每秒减一秒，显示“剩余：d天h小时m分s秒”，到 0 停止；stop() 停止计时
 */
public class TimeTextView extends TextView implements Runnable {

	private long mday, mhour, mmin, msecond;
	private boolean run = false;

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 剩余时间 {天, 小时, 分, 秒} */
	public void setTimes(long[] times) {
		mday = times[0];
		mhour = times[1];
		mmin = times[2];
		msecond = times[3];
	}

	public boolean isRun() {
		return run;
	}

	public void stop() {
		run = false;
		removeCallbacks(this);
	}

	/** 减一秒，借位到分、小时、天 */
	private void computeTime() {
		// Borrowing example: 1 day 0:00:00 becomes 0 days 23:59:59.
		msecond--;
		if (msecond < 0) {
			mmin--;
			msecond = 59;
			if (mmin < 0) {
				mhour--;
				mmin = 59;
				if (mhour < 0) {
					mday--;
					mhour = 23;
				}
			}
		}
	}

	@Override
	public void run() {
		if (run) {
			computeTime();
		}
		run = true;
		setText("剩余：" + mday + "天" + mhour + "小时" + mmin + "分" + msecond + "秒");
		// Only an exact zero ends it, so 0:00:01 shows one second, and the next tick shows zero
		// and stops.
		if (mday == 0 && mhour == 0 && mmin == 0 && msecond == 0) {
			// 时间到
			stop();
			return;
		}
		postDelayed(this, 1000);
	}
}
