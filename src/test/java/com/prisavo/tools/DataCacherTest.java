/*
 * Checks DataCacher's two stores, a file per URL under the root cache path and a CacheData row per
 * URL in the TVATA database, through a miss, adds, hits, saving and loading again, removal of
 * entries older than the interval, and clearing entries whose file is gone. The helpers read both
 * stores directly, so each test sees what DataCacher left on disk.
 */
package com.prisavo.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisavo.TestSupport;
import com.prisavo.tools.file.FileOperateUtil;

import java.io.File;
import java.net.URLEncoder;
import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import test.TestAcitivity;

@RunWith(RobolectricTestRunner.class)
public class DataCacherTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Rebuilds an entry's file name, the URL-encoded URL, to find it on disk.
	 */
	private File cacheFile(String url) {
		return new File(FileOperateUtil.getFileOperateUtil(app).getRootCachePath(), URLEncoder.encode(url));
	}

	/**
	 * Opens the database read-only and counts one URL's rows, closing cursor and database before
	 * returning.
	 */
	private int rows(String url) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("TVATA").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("select count(*) from CacheData where url = ?", new String[] { url });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

	/** A fresh process: the cache loaded again from its table. */
	private DataCacher reloaded() throws Exception {
		TestSupport.reset();
		DataCacher cacher = DataCacher.getDataCacher(app);
		cacher.initCacheData();
		return cacher;
	}

	@Test
	public void testActivityLeavesItsDataInTheCacheFolderAndTable() {
		// Setting up the activity must leave one cache file and exactly one row for the URL it
		// caches.
		Robolectric.buildActivity(TestAcitivity.class).setup();
		assertTrue(cacheFile("http://www.baidu.com2").isFile());
		assertEquals(1, rows("http://www.baidu.com2"));
	}

	@Test
	public void missAddHitSaveAndReload() throws Exception {
		DataCacher cacher = DataCacher.getDataCacher(app);
		cacher.initCacheData();
		assertNull(cacher.getCacheData("u1"));
		StringBuilder big = new StringBuilder();
		// Appends ten characters until the length reaches 32768, ending at 32770 characters.
		while (big.length() < 32 * 1024) {
			big.append("0123456789");
		}
		assertTrue(cacher.addCacheData("u1", "small"));
		assertTrue(cacher.addCacheData("u2", big.toString()));
		assertTrue(cacheFile("u1").delete()); // a memory hit needs no file
		assertEquals("small", cacher.getCacheData("u1"));
		assertEquals(big.toString(), cacher.getCacheData("u2"));
		// u1 is added a second time before saving, and the reload must still return its value.
		cacher.addCacheData("u1", "small");
		cacher.saveCacheData();

		DataCacher fresh = reloaded();
		assertEquals("small", fresh.getCacheData("u1"));
		assertEquals(big.toString(), fresh.getCacheData("u2"));
	}

	@Test
	public void savingRemovesEntriesOlderThanTheInterval() throws Exception {
		DataCacher cacher = DataCacher.getDataCacher(app);
		cacher.initCacheData();
		cacher.addCacheData("old", "1");
		cacher.saveCacheData();
		Thread.sleep(20);
		// A 10 ms Timestamp serves as the interval; old was saved more than 20 ms earlier, so the
		// next save drops its entry, file and row, while new survives.
		cacher.setLastModefyInterval(new Timestamp(10));
		cacher.addCacheData("new", "2");
		cacher.saveCacheData();
		assertNull(cacher.getCacheData("old"));
		assertFalse(cacheFile("old").exists());
		assertEquals(0, rows("old"));
		assertEquals("2", reloaded().getCacheData("new"));
	}

	@Test
	public void entriesWhoseFileIsGoneAreCleared() throws Exception {
		DataCacher cacher = DataCacher.getDataCacher(app);
		cacher.initCacheData();
		cacher.addCacheData("gone", "1");
		cacher.addCacheData("kept", "2");
		cacher.saveCacheData();
		assertTrue(cacheFile("gone").delete());
		DataCacher fresh = reloaded();
		// After reloading, only the entry whose file was deleted loses its row; the other keeps
		// its row and value.
		fresh.clearErrorCacheData();
		assertEquals(0, rows("gone"));
		assertEquals(1, rows("kept"));
		assertNull(fresh.getCacheData("gone"));
		assertEquals("2", fresh.getCacheData("kept"));
	}
}
