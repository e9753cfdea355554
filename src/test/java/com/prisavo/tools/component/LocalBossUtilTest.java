/*
 * Checks LocalBossUtil.verifyApp on the main thread with a verifying service registered, on the
 * main thread with none, and from a worker thread. The activity is a field, so JUnit builds a
 * fresh one for each test.
 */
package com.prisavo.tools.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.prisavo.exception.CalledFromWrongThreadException;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalBossUtilTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void onTheMainThreadTheVerifyRequestGoesToTheVerifyingService() throws Exception {
		// the verifying app's service, the host's part
		ComponentName verifier = new ComponentName("com.prisavo.localboss", "com.prisavo.localboss.VerifyService");
		// Registers the service with an intent filter for the VERIFY action, so resolving that
		// action finds this component.
		shadowOf(activity.getPackageManager()).addServiceIfNotPresent(verifier);
		shadowOf(activity.getPackageManager()).addIntentFilterForService(verifier, new IntentFilter("com.prisavo.localboss.VERIFY"));

		LocalBossUtil.verifyApp(activity, LocalBossUtil.VerifyType.NoticeWithError);
		// The started intent must name that component and carry this app's package name in the
		// package extra, with no toast shown.
		Intent sent = shadowOf(activity).getNextStartedService();
		assertEquals(verifier, sent.getComponent());
		assertEquals(activity.getPackageName(), sent.getStringExtra("package"));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void withoutAVerifyingServiceTheUserIsTold() throws Exception {
		// With no service to resolve, nothing starts and an error toast appears instead.
		LocalBossUtil.verifyApp(activity, LocalBossUtil.VerifyType.NoticeWithError);
		assertNull(shadowOf(activity).getNextStartedService());
		assertEquals("Application verify occur error !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offTheMainThreadItThrows() throws Exception {
		AtomicReference<Exception> thrown = new AtomicReference<>();
		// An exception on the worker thread would not reach the test, so it is kept in an
		// AtomicReference; join makes the thread finish before the check.
		Thread thread = new Thread(() -> {
			try {
				LocalBossUtil.verifyApp(activity, LocalBossUtil.VerifyType.NoticeWithError);
			} catch (Exception e) {
				thrown.set(e);
			}
		});
		thread.start();
		thread.join();
		assertTrue(thrown.get() instanceof CalledFromWrongThreadException);
	}
}
