/*
 * Checks two users of the extracted native folder: MirrorServerChooser, which needs that folder
 * and chooses a reachable URL, and P2PHandler, which starts and stops a process through scripts
 * there. tearDown enables the mirror server again because that switch is static.
 */
package com.prisavo.tools.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prisavo.TestSupport;
import com.prisavo.exception.FileNotMovedException;
import com.prisavo.mirrorserver.MirrorServerChooser;
import com.prisavo.p2p.P2PHandler;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeProgramsTest {
	private Application app;
	private FileOperateUtil util;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		util = FileOperateUtil.getFileOperateUtil(app);
	}

	@After
	public void tearDown() {
		MirrorServerChooser.enabledMirrorServer();
	}

	@Test(expected = FileNotMovedException.class)
	public void theMirrorServerNeedsTheNativeFolder() throws Exception {
		// No assets were moved here, so the chooser throws FileNotMovedException.
		new MirrorServerChooser(app).getMirrorServerUrl("http://127.0.0.1:1/");
	}

	@Test
	public void theMirrorServersAnswerIsUsedAndCached() throws Exception {
		util.moveAssetsFiles2Data(false);
		MirrorServerChooser chooser = new MirrorServerChooser(app);
		String dead = "http://127.0.0.1:1/epg";
		// A listener on a free loopback port makes this URL reachable; nothing listens on port 1,
		// so the dead URL is not.
		try (ServerSocket live = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + live.getLocalPort() + "/epg";
			assertEquals(url, chooser.getMirrorServerUrl(url, true));
			// Without the flag, the dead URL is answered with the live URL found just before.
			assertEquals(url, chooser.getMirrorServerUrl(dead));
		}
		// Once the listener is closed, a call with the flag returns the dead URL itself.
		assertEquals(dead, chooser.getMirrorServerUrl(dead, true));

		MirrorServerChooser.unEnabledMirrorServer();
		// With the mirror server disabled, the input URL comes back unchanged.
		assertEquals("http://other/", chooser.getMirrorServerUrl("http://other/", true));
	}

	@Test
	public void p2pStartsAndStopsThroughItsScripts() throws Exception {
		util.moveAssetsFiles2Data(false);
		File pidFile = new File(util.getRootNativePath(), "p2p.pid");
		P2PHandler p2p = new P2PHandler(app);

		p2p.startP2P();
		assertTrue(P2PHandler.isP2PStarted);
		// The pid file names the started process, whose /proc entry must exist.
		File process = new File("/proc/" + Files.readString(pidFile.toPath()).trim());
		assertTrue(process.exists());

		p2p.stopP2P();
		assertFalse(P2PHandler.isP2PStarted);
		assertFalse(pidFile.exists());
		// Polls up to 100 times at 20 ms, about 2 s, for the stopped process to leave /proc.
		for (int i = 0; i < 100 && process.exists(); i++) {
			Thread.sleep(20);
		}
		assertFalse(process.exists());
	}
}
