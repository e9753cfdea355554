/*
 * Checks the network helpers against a local HTTP server answering from the served map:
 * DownloadeUtil's static and instance downloads with and without an XOR key, HttpUtil.get,
 * resource packs unpacked into two alternating folders, and NtpUtil's time from a local NTP
 * responder. Each test fills served before it requests, and the server stops after every test.
 */
package com.prisavo.tools.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prisavo.TestSupport;
import com.prisavo.tools.file.SecurityResDownloadAndCompassUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.NtpServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Maps a request path such as /c to the bytes returned for it.
	 */
	private final Map<String, byte[]> served = new HashMap<>();
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.serve(served);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private File saved(String name) {
		return new File(tmp.getRoot(), name);
	}

	@Test
	public void staticDownloadOfAssetsFilesAndHttp() throws Exception {
		String dir = tmp.getRoot().getPath();
		// Covers the three sources in turn: an asset URL, a file URL copied into a sub folder not
		// yet made, and an HTTP URL.
		assertTrue(DownloadeUtil.download(app, "file:///android_asset/common_module/values/strings.xml", dir, "a", true));
		assertArrayEquals(app.getAssets().open("common_module/values/strings.xml").readAllBytes(), Files.readAllBytes(saved("a").toPath()));
		assertTrue(DownloadeUtil.download(app, "file://" + saved("a").getPath(), dir + "/sub", "b", true));
		assertArrayEquals(Files.readAllBytes(saved("a").toPath()), Files.readAllBytes(saved("sub/b").toPath()));
		served.put("/c", "served".getBytes(StandardCharsets.UTF_8));
		assertTrue(DownloadeUtil.download(app, TestSupport.url(server, "/c"), dir, "c", true));
		assertEquals("served", Files.readString(saved("c").toPath()));
		// With overwrite off, downloading onto the existing a fails and leaves a with the asset
		// bytes that b was copied from.
		assertFalse(DownloadeUtil.download(app, TestSupport.url(server, "/c"), dir, "a", false));
		assertArrayEquals(Files.readAllBytes(saved("sub/b").toPath()), Files.readAllBytes(saved("a").toPath()));
		assertFalse(DownloadeUtil.download(app, TestSupport.url(server, "/missing"), dir, "d", true));
	}

	@Test
	public void downloadsWithAndWithoutAnXorKeyCountTheirBytes() throws Exception {
		// 250 × 1024 = 256000 bytes from a seeded Random, the same on every run.
		byte[] data = new byte[250 * 1024];
		new Random(1).nextBytes(data);
		served.put("/data", data);
		byte[] key = { 7, 1, 9 };
		// Runs each case through both start and start1.
		for (boolean withHttpClient : new boolean[] { true, false }) {
			DownloadeUtil plain = new DownloadeUtil(TestSupport.url(server, "/data"), saved("plain").getPath());
			assertTrue(withHttpClient ? plain.start() : plain.start1());
			assertArrayEquals(data, Files.readAllBytes(saved("plain").toPath()));
			// Written count and content length are both 256000, so the rate is exactly 1.0.
			assertEquals(data.length, plain.getWriteCount());
			assertEquals(data.length, plain.getContentLength());
			assertEquals(1.0, plain.getDownloadRate(), 0);

			DownloadeUtil keyed = new DownloadeUtil(TestSupport.url(server, "/data"), saved("keyed").getPath());
			keyed.setKey(key);
			assertTrue(withHttpClient ? keyed.start() : keyed.start1());
			byte[] encoded = Files.readAllBytes(saved("keyed").toPath());
			// XORing byte i with key[i % 3] again undoes the key: byte 0 with 7, byte 1 with 1,
			// byte 2 with 9, byte 3 with 7 once more.
			for (int i = 0; i < encoded.length; i++) {
				encoded[i] ^= key[i % key.length];
			}
			assertArrayEquals(data, encoded);

			DownloadeUtil missing = new DownloadeUtil(TestSupport.url(server, "/missing"), saved("missing").getPath());
			assertFalse(withHttpClient ? missing.start() : missing.start1());
		}
	}

	@Test
	public void httpGetReturnsTheBodyOrNothing() {
		served.put("/page", "body".getBytes(StandardCharsets.UTF_8));
		assertEquals("body", HttpUtil.get(TestSupport.url(server, "/page")));
		// Nothing listens on port 1, so the failed request gives an empty string.
		assertEquals("", HttpUtil.get("http://127.0.0.1:1/page"));
	}

	/**
	 * Builds an in-memory zip with one entry under res/ holding the given text.
	 */
	private static byte[] zip(String name, String content) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("res/" + name));
			zip.write(content.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	@Test
	public void resourcePacksAreUnpackedAndRotated() throws Exception {
		File dir = tmp.newFolder("packs");
		File resA = new File(dir, "res_a");
		File resB = new File(dir, "res_b");
		served.put("/pack.zip", zip("one.txt", "1"));
		// The first pack is returned as res_b and lands in both res_a and res_b.
		assertEquals(resB.getPath(), SecurityResDownloadAndCompassUtil.downlaodAndCompassZipFile(app, TestSupport.url(server, "/pack.zip"), dir));
		assertTrue(new File(resA, "res/one.txt").isFile());
		assertTrue(new File(resB, "res/one.txt").isFile());

		served.put("/pack.zip", zip("two.txt", "2"));
		// The second pack replaces res_b's content, which loses one.txt, while res_a keeps the
		// first pack.
		assertEquals(resB.getPath(), SecurityResDownloadAndCompassUtil.downlaodAndCompassZipFile(app, TestSupport.url(server, "/pack.zip"), dir));
		assertTrue(new File(resA, "res/one.txt").isFile());
		assertTrue(new File(resB, "res/two.txt").isFile());
		assertFalse(new File(resB, "res/one.txt").exists());

		served.put("/pack.zip", "not a zip".getBytes(StandardCharsets.UTF_8));
		// A body that is not a zip gives null and leaves only the two pack folders in dir.
		assertNull(SecurityResDownloadAndCompassUtil.downlaodAndCompassZipFile(app, TestSupport.url(server, "/pack.zip"), dir));
		assertEquals(2, dir.list().length);
	}

	@Test
	public void networkTimeComesFromTheConfiguredServer() throws Exception {
		// Points NtpUtil at loopback, where the NTP responder listens on UDP port 123.
		NtpUtil.setNtpServers("127.0.0.1");
		try (DatagramSocket ntp = NtpServer.start(123)) {
			long utc = NtpUtil.getNtpTimeOfZone0();
			assertTrue(Math.abs(utc - System.currentTimeMillis()) < 3000);
			long local = NtpUtil.getNtpTimeOfCurZone();
			long offset = TimeZone.getDefault().getOffset(utc);
			// Local time must equal UTC plus the default zone's offset at that instant, within 3
			// s.
			assertTrue(Math.abs(local - utc - offset) < 3000);
		}
		// After the responder's socket closes, no answer comes and the result is 0.
		assertEquals(0, NtpUtil.getNtpTimeOfZone0());
	}
}
