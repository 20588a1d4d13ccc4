/*
 * Checks that each launch sends exactly one GCMToken message to the GCMReceiver game object. The
 * token stays the same across launches until DeleteGCMToken, and GetGCMSenderID returns the sender
 * ID as a string.
 */
package com.selvidex.irism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
	static String launchForToken() {
		UnityHost.launch();
		List<?> sent = (List<?>) SignInTest.sent("GCMReceiver");
		assertEquals(1, sent.size());
		return sent.get(0).toString();
	}

	@Test
	public void launchSendsTheSameTokenEachTime() throws Exception {
		String token = launchForToken();
		// The first nine characters are the method name and its opening parenthesis.
		assertEquals("GCMToken(", token.substring(0, 9));
		assertEquals(token, launchForToken());
		assertEquals("123456789012", UnityHost.call("GetGCMSenderID"));
	}

	@Test
	public void deletedTokenIsReplacedAtTheNextRegistration() throws Exception {
		String token = launchForToken();
		UnityHost.call("DeleteGCMToken");
		assertEquals(Arrays.asList(token, "callBackGCMDeleteToken()"), SignInTest.sent("GCMReceiver"));
		// DeleteGCMToken answers with callBackGCMDeleteToken(), and the next launch's registration
		// brings a different token.
		assertNotEquals(token, launchForToken());
	}
}
