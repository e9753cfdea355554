/*
 * Round-trips key/value pairs through the extra provider util: reads after two puts, a remove and
 * a clear show each step took effect and left other keys alone. It does not call
 * TestSupport.reset, so the util's static singleton may carry over from earlier tests in the run.
 */
package com.prisavo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prisavo.tools.data.ExtraContentProviderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtraContentProviderTest {
	@Test
	public void putGetRemoveAndClearThroughTheRegisteredProvider() {
		ExtraContentProviderUtil util = ExtraContentProviderUtil.getExtraContentProviderUtil(RuntimeEnvironment.getApplication());
		util.putString("a", "1");
		util.putString("b", "2");
		assertEquals("1", util.getString("a"));
		util.remove("a");
		assertNull(util.getString("a"));
		assertEquals("2", util.getString("b"));
		util.clear();
		assertNull(util.getString("b"));
	}
}
