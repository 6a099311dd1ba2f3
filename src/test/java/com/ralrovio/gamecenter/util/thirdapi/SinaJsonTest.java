/*
 * Parses Weibo user and error answers, including text that is not JSON at all.
 */
package com.ralrovio.gamecenter.util.thirdapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SinaJsonTest {

	@Test
	public void userAndErrorParsing() {
		SinaUser user = SinaUser.parse("{\"id\":5550001,\"screen_name\":\"微博小王\",\"avatar_large\":\"http://tp.sinaimg.cn/1.jpg\"}");
		assertEquals("微博小王", user.screen_name);
		assertEquals("http://tp.sinaimg.cn/1.jpg", user.avatar_large);
		// A missing screen_name becomes an empty string, not null.
		assertEquals("", SinaUser.parse("{\"id\":1}").screen_name);
		// Text that is not JSON, or empty text, gives no user at all.
		assertNull(SinaUser.parse("<html>bad gateway</html>"));
		assertNull(SinaUser.parse(""));

		assertEquals("error: invalid_access_token, error_code: 21332, request: /2/users/show.json",
				SinaErrorInfo.parse("{\"error\":\"invalid_access_token\",\"error_code\":21332,\"request\":\"/2/users/show.json\"}").toString());
		// transport failures are not JSON: their text is the error
		assertEquals("java.net.ConnectException: refused", SinaErrorInfo.parse("java.net.ConnectException: refused").error);
		// Null input still gives an error object, with a null error field.
		assertNull(SinaErrorInfo.parse(null).error);
	}
}
