/*
 * Tests the service beans that work on the SQLite tables directly, without the provider: replacing
 * a row on a duplicate name, updates that ignore unknown names, offset paging, counting, lookups
 * and deletes. It also checks what creating the database does, namely starting a service that
 * declares the init action, and that a version 2 database file is rebuilt empty at version 3 with
 * names unique again.
 */
package com.prisavo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;

import com.prisavo.db.domain.DataParams;
import com.prisavo.db.domain.DeviceInfo;
import com.prisavo.db.server.DataParamsServiceBean;
import com.prisavo.db.server.DeviceInfoServiceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalTablesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void dataParamsTableSavesUpdatesFindsPagesCountsAndDeletes() {
		DataParamsServiceBean bean = new DataParamsServiceBean(app);
		bean.save(new DataParams("a", "1"));
		bean.save(new DataParams("b", "2"));
		// The second save of "a" replaces the first row, so the count stays at 2 with value "3".
		bean.save(new DataParams("a", "3"));
		bean.update(new DataParams("b", "4"));
		// Updating an unknown name inserts nothing, hence the count of 2 and the null lookup
		// below.
		bean.update(new DataParams("unknown", "5"));
		assertEquals(2, bean.getCount());
		assertEquals("3", bean.find("a").value);
		assertEquals("4", bean.find("b").value);
		assertNull(bean.find("unknown"));
		// Offset paging over 2 rows: (1, 5) skips one and returns 1, (2, 5) skips both and returns
		// 0.
		assertEquals(1, bean.getScrollData(1, 5).size());
		assertEquals(0, bean.getScrollData(2, 5).size());
		bean.delete("a");
		assertEquals(1, bean.getCount());
	}

	@Test
	public void deviceInfoTableSavesUpdatesFindsPagesCountsAndDeletes() {
		DeviceInfoServiceBean bean = new DeviceInfoServiceBean(app);
		bean.save(new DeviceInfo("a", "1"));
		bean.save(new DeviceInfo("b", "2"));
		bean.update(new DeviceInfo("a", "3"));
		bean.update(new DeviceInfo("unknown", "5"));
		assertEquals(2, bean.getCount());
		assertEquals("3", bean.find("a").statusDetailInfo);
		// Offset 0 with limit 2 returns both rows.
		assertEquals(2, bean.getScrollData(0, 2).size());
		bean.delete("b");
		assertNull(bean.find("b"));
	}

	@Test
	public void creatingTheDatabaseStartsTheServiceDeclaringInitDefault() {
		// another app's service for the action, the host's part
		ComponentName service = new ComponentName("com.prisavo.dbinit", "com.prisavo.dbinit.InitService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		IntentFilter filter = new IntentFilter("com.prisavo.db.INITDEFAULT");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForService(service, filter);

		// Any call that opens the database first creates it, which starts the service declaring
		// the init action with this app's package name as an extra.
		new DataParamsServiceBean(app).getCount();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(service, started.getComponent());
		assertEquals(app.getPackageName(), started.getStringExtra("PACKAGE_NAME"));
	}

	@Test
	public void aVersion2DatabaseIsRebuiltAtVersion3() {
		// Builds an old database file by hand: version 2, tables without a unique name column, and
		// one device_info row.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("tvata.db"), null);
		old.execSQL("CREATE TABLE entries (name CHAR, value CHAR)");
		old.execSQL("CREATE TABLE device_info (name CHAR, value CHAR)");
		old.execSQL("INSERT INTO device_info VALUES ('old', '1')");
		old.setVersion(2);
		old.close();

		DeviceInfoServiceBean bean = new DeviceInfoServiceBean(app);
		// Opening at version 3 discards the old rows instead of migrating them, so the count
		// starts at 0.
		assertEquals(0, bean.getCount());
		bean.save(new DeviceInfo("a", "1"));
		bean.save(new DeviceInfo("a", "2"));
		// Two saves of "a" leave one row, showing the rebuilt table keys on name again.
		assertEquals(1, bean.getCount());
		new DataParamsServiceBean(app).save(new DataParams("a", "1"));
		// The entries table was rebuilt as well and accepts rows.
		assertEquals(1, new DataParamsServiceBean(app).getCount());
	}
}
