package com.ralrovio.gamecenter.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeTextTest {

	/** The current unix second, taken early in it so that the calls below happen within the same second. */
	private static long now() throws InterruptedException {
		long ms;
		// A time exactly on the second is skipped, since then no part of the second has gone. The
		// last 300 ms are skipped so the asserts finish before the second turns.
		while ((ms = System.currentTimeMillis()) % 1000 == 0 || ms % 1000 > 700) {
			Thread.sleep(5);
		}
		return ms / 1000;
	}

	@Test
	public void compareTwoDateGivesTheFullSecondsLeft() throws Exception {
		long now = now(); // part of the current second has gone: an end n seconds ahead leaves n - 1 full seconds
		// 3662 s ahead leaves 3661 full seconds, which is 1 h 1 min 1 s.
		assertEquals("01:01:01", Constants.compareTwoDate("" + (now + 3662)));
		// 172801 s ahead gives 172800 s. Hours go past 24 as "48" and are not turned into days.
		assertEquals("48:00:00", Constants.compareTwoDate("" + (now + 2 * 86400 + 1)));
		assertEquals("00:00:01", Constants.compareTwoDate(" " + (now + 2) + " "));
		// An end one second ahead leaves 0 full seconds, which gives "" like a past end.
		assertEquals("", Constants.compareTwoDate("" + (now + 1)));
		assertEquals("", Constants.compareTwoDate("" + (now - 3600)));
		assertEquals("", Constants.compareTwoDate(null));
		assertEquals("", Constants.compareTwoDate("soon"));
	}

	@Test
	public void standardDateNamesTheTimePassed() throws Exception {
		long now = now();
		assertEquals("刚刚", TimeUtil.getStandardDate("" + (now - 59)));
		// A time ahead of the device clock still gives 刚刚, not a negative age.
		assertEquals("刚刚", TimeUtil.getStandardDate("" + (now + 600))); // server clock ahead
		assertEquals("1分钟前", TimeUtil.getStandardDate("" + (now - 60)));
		assertEquals("59分钟前", TimeUtil.getStandardDate("" + (now - 3599)));
		assertEquals("1小时前", TimeUtil.getStandardDate("" + (now - 3600)));
		assertEquals("23小时前", TimeUtil.getStandardDate("" + (now - 86399)));
		assertEquals("1天前", TimeUtil.getStandardDate("" + (now - 86400)));
		assertEquals("", TimeUtil.getStandardDate(null));
	}
}
