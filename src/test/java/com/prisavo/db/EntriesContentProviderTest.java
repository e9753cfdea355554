/*
 * Drives both DAOs and their util wrappers through the content provider declared under
 * com.tvata.db.providers, checking that saving an existing name replaces its row, that counts
 * returned by list saves, updates, deletes and clears are row counts, that paging takes an offset
 * and a limit, and that a closed util answers null or 0 while the stored data stays. An unknown
 * provider path must be refused.
 */
package com.prisavo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.prisavo.TestSupport;
import com.prisavo.db.dao.GlobalDataParamsDAO;
import com.prisavo.db.dao.GlobalDeviceInfoDAO;
import com.prisavo.db.domain.DataParams;
import com.prisavo.db.domain.DeviceInfo;
import com.prisavo.tools.data.DeviceInfoContentProviderUtil;
import com.prisavo.tools.data.PropertyContentProviderUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntriesContentProviderTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void dataParamsDaoWorksThroughTheDeclaredProvider() {
		GlobalDataParamsDAO dao = GlobalDataParamsDAO.getGlobalDataParamsDAO(app);
		Uri uri = dao.save(new DataParams("a", "1"));
		// A single save returns the inserted row's uri under data_params.
		assertTrue(uri.toString().startsWith("content://com.tvata.db.providers/data_params/"));
		// Saving a list returns the number of rows written, here 3.
		assertEquals(3, dao.save(Arrays.asList(new DataParams("b", "2"), new DataParams("c", "3"), new DataParams("d", "4"))));
		dao.save(new DataParams("a", "again"));
		// Saving "a" again replaced its row instead of adding one: 4 rows (a, b, c, d), not 5,
		// with the newer value.
		assertEquals(4, dao.getCount());
		assertEquals("again", dao.find("a").value);

		assertEquals(1, dao.update(new DataParams("b", "22")));
		assertEquals("22", dao.find("b").value);
		// Update only touches existing rows; an unknown name gives 0 and inserts nothing.
		assertEquals(0, dao.update(new DataParams("zz", "1")));

		// The first argument is an offset and the second a limit: of 4 rows, (1, 2) gives 2 and
		// (1, 10) gives the 3 rows after the first.
		List<DataParams> page = dao.getScrollData(1, 2);
		assertEquals(2, page.size());
		assertEquals(3, dao.getScrollData(1, 10).size());

		assertEquals(1, dao.delete("c"));
		assertNull(dao.find("c"));
		// After "c" was deleted, deleteAll removes and counts the 3 remaining rows.
		assertEquals(3, dao.deleteAll());
		assertEquals(0, dao.getCount());
	}

	@Test
	public void deviceInfoDaoWorksThroughTheDeclaredProvider() {
		GlobalDeviceInfoDAO dao = GlobalDeviceInfoDAO.getGlobalDeviceInfoDAO(app);
		dao.save(new DeviceInfo("a", "1"));
		// The list save counts both items, but "a" replaces the earlier row, so the table still
		// holds 2 rows with "a" now "3".
		assertEquals(2, dao.save(Arrays.asList(new DeviceInfo("b", "2"), new DeviceInfo("a", "3"))));
		assertEquals(2, dao.getCount());
		assertEquals("3", dao.find("a").statusDetailInfo);
		assertEquals(1, dao.update(new DeviceInfo("b", "4")));
		assertEquals("4", dao.find("b").statusDetailInfo);
		// Offset 1 over 2 rows leaves 1.
		assertEquals(1, dao.getScrollData(1, 5).size());
		assertEquals(1, dao.delete("a"));
		assertEquals(1, dao.deleteAll());
		assertNull(dao.find("b"));
	}

	@Test
	public void utilsPutGetRemoveClearAndAnswerNothingAfterClose() {
		PropertyContentProviderUtil property = PropertyContentProviderUtil.getPropertyContentProviderUtil(app);
		assertTrue(property.putString("k", "v").startsWith("content://com.tvata.db.providers/data_params/"));
		assertEquals("v", property.getString("k"));
		assertEquals(2, property.putString(Arrays.asList(new DataParams("x", "1"), new DataParams("y", "2"))));
		assertEquals(1, property.remove("k"));
		assertNull(property.getString("k"));
		// After "k" was removed only "x" and "y" remain, so clear reports 2.
		assertEquals(2, property.clear());
		property.putString("k", "v");
		// After close, this instance answers null or 0 for every call and writes nothing.
		property.close();
		assertNull(property.getString("k"));
		assertNull(property.putString("k", "w"));
		assertEquals(0, property.remove("k"));
		assertEquals(0, property.clear());
		// The getter hands back a working instance, and the value stored before close is still
		// there.
		assertEquals("v", PropertyContentProviderUtil.getPropertyContentProviderUtil(app).getString("k"));

		DeviceInfoContentProviderUtil device = DeviceInfoContentProviderUtil.getDeviceInfoContentProviderUtil(app);
		device.setDeviceID("id1");
		device.setTvataNetStatus("up");
		assertEquals("id1", device.getString(DeviceInfo.TVATA_DEVICE_ID_NAME));
		assertEquals(1, device.remove(DeviceInfo.TVATA_DEVICE_ID_NAME));
		assertEquals(1, device.putString(Arrays.asList(new DeviceInfo("z", "1"))));
		// The device id was removed, leaving the net status row and "z", so clear reports 2.
		assertEquals(2, device.clear());
		device.close();
		// Setters on a closed device util also return null.
		assertNull(device.setRemoteControlStatus("on"));
		assertEquals(0, device.clear());
	}

	@Test(expected = IllegalArgumentException.class)
	public void anUnknownPathIsRefused() {
		// Querying a path the provider does not know must throw rather than return an empty
		// cursor.
		app.getContentResolver().query(Uri.parse("content://com.tvata.db.providers/other"), null, null, null, null);
	}
}
