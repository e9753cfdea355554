/*
 * Checks that ZipChilkatsoftUtil.unzip returns false both for a small zip file written byte by
 * byte and for an archive path that does not exist.
 */
package com.prisavo.tools.file;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipChilkatsoftUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unzipStopsAtTheTrialUnlockAndAtAMissingFile() throws Exception {
		File zip = tmp.newFile("a.zip");
		Files.write(zip.toPath(), new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		File out = tmp.newFolder("out");
		assertFalse(ZipChilkatsoftUtil.unzip(zip, out));
		// missing.zip is never created in the temporary folder.
		assertFalse(ZipChilkatsoftUtil.unzip(new File(tmp.getRoot(), "missing.zip"), out));
	}
}
