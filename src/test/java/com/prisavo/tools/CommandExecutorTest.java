/*
 * Checks CommandExecutor's shell helpers in a temporary folder: a command array or list runs in
 * one shell, blocking console output can be read in full, and mode changes reach a whole tree or a
 * chain of parents.
 */
package com.prisavo.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandExecutorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String mode(File file) throws IOException {
		return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
	}

	@Test(timeout = 60000)
	public void commandsRunInOneShell() throws Exception {
		CommandExecutor executor = CommandExecutor.getCommandExecutor();
		// The echo writes array into out only if the cd and the assignment ran in the same shell.
		assertTrue(executor.execCommands(new String[] { "cd " + tmp.getRoot(), "X=array", "echo $X > out" }));
		assertEquals("array\n", Files.readString(new File(tmp.getRoot(), "out").toPath()));
		assertTrue(executor.execCommands(Arrays.asList("cd " + tmp.getRoot(), "X=list", "echo $X >> out")));
		assertEquals("array\nlist\n", Files.readString(new File(tmp.getRoot(), "out").toPath()));
		assertEquals("hello\n", IOUtils.toString(CommandExecutor.getCommandConsoleWithBlock("echo hello")));
		// seq 100000 prints 588895 bytes: 9 lines of 2 bytes, 90 of 3, 900 of 4, 9000 of 5, 90000
		// of 6, and 7 for the last line.
		assertEquals(588895, IOUtils.toByteArray(CommandExecutor.getCommandConsoleWithBlock("seq 100000")).length); // more than a pipe holds
	}

	@Test
	public void modesChangeForATreeAndForParents() throws Exception {
		// The name holds a space and an apostrophe, so the assertions pass only if such a path
		// reaches the mode change intact.
		File dir = tmp.newFolder("it's a dir", "sub");
		File file = new File(dir, "f");
		file.createNewFile();
		CommandExecutor.changeFilesModeQuicklyForAndroid(tmp.getRoot(), "700");
		assertEquals("rwx------", mode(file));
		assertEquals("rwx------", mode(dir));

		File plain = tmp.newFolder("plain", "sub");
		File plainFile = new File(plain, "f");
		plainFile.createNewFile();
		// plainFile, its folder and that folder's parent get 750, while the root passed as the
		// stop point keeps the 700 set above.
		CommandExecutor.changeParentsModeQuicklyForAndroid(plainFile, tmp.getRoot(), "750");
		assertEquals("rwxr-x---", mode(plainFile));
		assertEquals("rwxr-x---", mode(plain));
		assertEquals("rwxr-x---", mode(plain.getParentFile()));
		assertEquals("rwx------", mode(tmp.getRoot()));

		// The path does not exist and nothing is asserted, so the call must simply not throw.
		CommandExecutor.changeFilesMode(new File(tmp.getRoot(), "sub-less"), "777");
		CommandExecutor.changeFilesMode(plain, "640");
		assertEquals("rw-r-----", mode(plainFile));
	}
}
