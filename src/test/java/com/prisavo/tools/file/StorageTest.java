package com.prisavo.tools.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Environment;

import com.prisavo.TestSupport;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		InnerFlashSharedPeference.close();
		app = RuntimeEnvironment.getApplication();
	}

	/** The same app seen from another package. */
	private ContextWrapper otherApp() {
		return new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.other";
			}
		};
	}

	@Test
	public void storageRootsAreFoldersUnderExternalStorage() {
		SystemStorageUtil util = SystemStorageUtil.getSystemStorageUtil(app);
		File root = new File(Environment.getExternalStorageDirectory(), "TVATA");
		assertEquals(root.getAbsolutePath(), util.getRootPath());
		assertEquals(new File(root, app.getPackageName()).getAbsolutePath(), util.getAppRootPath());
		assertTrue(util.getAppRootFile().isDirectory());
	}

	@Test
	public void privatePreferencesCommitAndReloadFromTheFile() {
		InnerFlashSharedPeference prefs = InnerFlashSharedPeference.getInnerFlashSharedPeference(app, "p", InnerFlashSharedPeference.MODE_PRIVATE);
		prefs.editor.putString("a", "1").putString("b", "2").putString("c", "3").remove("b");
		assertTrue(prefs.editor.commit());
		assertTrue(new File(app.getFilesDir(), "p.xml").isFile());

		InnerFlashSharedPeference.close();
		InnerFlashSharedPeference again = InnerFlashSharedPeference.getInnerFlashSharedPeference(app, "p", InnerFlashSharedPeference.MODE_PRIVATE);
		assertEquals("1", again.getString("a", null));
		assertFalse(again.contains("b"));
		assertEquals("def", again.getString("b", "def"));
		again.editor.clear().commit();
		assertTrue(again.getAll().isEmpty());
		assertFalse(again.editor.putString("bad", "\u0000").commit()); // no XML can hold it
	}

	@Test
	public void worldReadableFilesAreReadOnlyForOtherPackages() {
		InnerFlashSharedPeference mine = InnerFlashSharedPeference.getInnerFlashSharedPeference(app, "w", InnerFlashSharedPeference.MODE_WORLD_READABLE);
		mine.editor.putString("k", "v").commit();
		InnerFlashSharedPeference.close();

		InnerFlashSharedPeference theirs = InnerFlashSharedPeference.getInnerFlashSharedPeference(otherApp(), "w", InnerFlashSharedPeference.MODE_WORLD_READABLE);
		assertEquals("v", theirs.getString("k", null));
		theirs.editor.putString("k", "changed");
		assertFalse(theirs.editor.commit());
		assertEquals("v", theirs.getString("k", null));
		assertNull(InnerFlashSharedPeference.getInnerFlashSharedPeference(otherApp(), "w", InnerFlashSharedPeference.MODE_PRIVATE));

		InnerFlashSharedPeference writable = InnerFlashSharedPeference.getInnerFlashSharedPeference(otherApp(), "w",
				InnerFlashSharedPeference.MODE_WORLD_READABLE_AND_WRITEABLE);
		assertTrue(writable.editor.putString("k", "changed").commit());
		assertNull(InnerFlashSharedPeference.getInnerFlashSharedPeference(app, "w", 99));
	}
}
