/*
 * Unit checks of the app's small helpers: DoubleUtil arithmetic and price formatting, MatchUtil
 * regex matching, MD5Util hashing and PreferenceUtil object storage, run under Robolectric for a
 * real Context.
 */
package com.sylavik.wanan.base;

import static org.junit.Assert.*;

import android.content.Context;

import com.sylavik.wanan.bean.SearchRecordBean;
import com.sylavik.wanan.util.DoubleUtil;
import com.sylavik.wanan.util.MD5Util;
import com.sylavik.wanan.util.MatchUtil;
import com.sylavik.wanan.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/** The phone regex every form of the app checks with. */
	private static final String PHONE = "^((13[0-9])|(147)|(15[^4,\\D])|(17[0-1,3,5-8])|(18[0-9]))\\d{8}$";

	@Test
	public void doubleUtilIsExactAndFormatsTwoDecimals() {
		// A delta of 0 demands exact results, which plain double arithmetic such as 0.1 + 0.2 does
		// not give.
		assertEquals(0.3, DoubleUtil.add(0.1, 0.2), 0);
		assertEquals(0.1, DoubleUtil.sub(1.0, 0.9), 0);
		assertEquals(59.7, DoubleUtil.mul("3", "19.9"), 0);
		// div keeps two decimals: 10 / 3 gives 3.33.
		assertEquals(3.33, DoubleUtil.div(10, 3), 0);
		assertEquals("12.50", DoubleUtil.formatPrice("12.5"));
		// Formatting rounds half up to two decimals, so 0.005 becomes 0.01; empty, null and 0 all
		// give 0.00.
		assertEquals("0.01", DoubleUtil.formatPrice("0.005"));
		assertEquals("0.00", DoubleUtil.formatPrice(""));
		assertEquals("0.00", DoubleUtil.formatPrice((String) null));
		assertEquals("0.00", DoubleUtil.formatPrice(0));
		// 3 × 19.9 = 59.7, plus 40.2 is 99.9, formatted as 99.90.
		assertEquals("99.90", DoubleUtil.formatPrice(DoubleUtil.add(DoubleUtil.mul("3", "19.9"), 40.2)));
	}

	@Test
	public void matchUtilMatchesTheWholeInput() {
		assertTrue(MatchUtil.regStr(PHONE, "13812345678"));
		assertTrue(MatchUtil.regStr(PHONE, "14712345678"));
		// The 154 and 166 prefixes are rejected, and ten or twelve digits fail because the pattern
		// is anchored at both ends.
		assertFalse(MatchUtil.regStr(PHONE, "15412345678"));
		assertFalse(MatchUtil.regStr(PHONE, "16612345678"));
		assertFalse(MatchUtil.regStr(PHONE, "1381234567"));
		assertFalse(MatchUtil.regStr(PHONE, "138123456789"));
		assertFalse(MatchUtil.regStr(PHONE, ""));
	}

	@Test
	public void md5IsLowerCaseHex() {
		// Both digests are 32 lower-case hex characters.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.md5("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.md5(""));
	}

	@Test
	public void preferenceObjectRoundTrip() {
		Context context = RuntimeEnvironment.getApplication();
		// A key that was never written reads back as null, and so does one after remove.
		assertNull(PreferenceUtil.readObject(context, "history"));
		SearchRecordBean srb = new SearchRecordBean();
		srb.type = "history";
		srb.record.add("火锅");
		srb.record.add("酒店");
		PreferenceUtil.writeObject(context, "history", srb);
		SearchRecordBean back = (SearchRecordBean) PreferenceUtil.readObject(context, "history");
		assertEquals("history", back.type);
		// The stored object comes back with its type and its list contents equal.
		assertEquals(srb.record, back.record);
		PreferenceUtil.remove(context, "history");
		assertNull(PreferenceUtil.readObject(context, "history"));
	}
}
