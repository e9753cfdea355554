/*
 * Shared helpers for the Robolectric tests: reset() clears library singletons by reflection,
 * installInstaller registers an activity that accepts apk views, await drives the main looper
 * while polling a condition, and serve/url run a loopback HTTP server addressed by its chosen
 * port. Tests call reset() first in setUp, before any library singleton is created, so no state
 * leaks from an earlier test.
 */
package com.prisavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Robolectric gives each test a new application and data folder, while the library keeps its
 * singletons in static fields: reset() drops them so each test starts as a fresh process would.
 */
public final class TestSupport {
	/**
	 * Each entry is "class#field" relative to the com.prisavo package; every named field must be
	 * static, because it is written with a null instance, and a renamed or removed field makes
	 * reset() throw instead of silently skipping it.
	 */
	private static final String[] SINGLETONS = { "tools.file.FileOperateUtil#myUtil", "tools.file.FileOperateUtil#rootPath",
			"tools.file.FileOperateUtil#rootNativePath", "tools.file.FileOperateUtil#rootHtmlPath",
			"tools.file.FileOperateUtil#rootCachePath", "tools.file.SystemStorageUtil#myUtil",
			"tools.file.SystemStorageUtil#rootFile", "tools.file.SystemStorageUtil#appRootFile", "tools.DataCacher#mDataCacher",
			"softupdate.util.SoftUpdateUtil#mSoftUpdateUtil", "db.dao.GlobalDataParamsDAO#mGlobalDataParamsDAO",
			"db.dao.GlobalDeviceInfoDAO#mGlobalDeviceInfoDAO", "tools.data.PropertyContentProviderUtil#mPropertyContentProviderUtil",
			"tools.data.DeviceInfoContentProviderUtil#mDeviceInfoContentProviderUtil",
			"tools.data.ExtraContentProviderUtil#mExtraContentProviderUtil", "player.PlayerFinderUtils#mContext",
			"mirrorserver.MirrorServerChooser#mirrorServer" };

	public static void reset() throws Exception {
		for (String singleton : SINGLETONS) {
			// For example "tools.DataCacher#mDataCacher" splits into the class
			// com.prisavo.tools.DataCacher and the field mDataCacher.
			String[] parts = singleton.split("#");
			Field field = Class.forName("com.prisavo." + parts[0]).getDeclaredField(parts[1]);
			// Lets the write succeed on fields that are not public.
			field.setAccessible(true);
			field.set(null, null);
		}
		// The pool map is emptied in place rather than set to null, so any code still holding the
		// map keeps a usable, empty instance.
		Field pool = Class.forName("com.prisavo.tools.res.ResourceUtils").getDeclaredField("resourceUtilsPool");
		pool.setAccessible(true);
		((Map<?, ?>) pool.get(null)).clear();
	}

	/** The platform's package installer, the host's part. */
	public static void installInstaller(Application app) throws Exception {
		ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallerActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/vnd.android.package-archive");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
	}

	/** Runs the main looper until the condition holds, for up to 15 seconds. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 300 rounds of at most 50 ms sleep give the 15 second limit; the looper is idled before
		// each check so callbacks posted to the main thread, such as dialog shows, run before the
		// condition is read.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// Sleeping on the test thread gives work on other threads, such as downloads, time to
			// progress between checks.
			Thread.sleep(50);
		}
		return false;
	}

	/** An HTTP server on 127.0.0.1 that serves the given bodies by path, 404 otherwise. */
	public static HttpServer serve(Map<String, byte[]> bodies) throws IOException {
		// Port 0 lets the system pick a free port, which url() reads back; backlog 0 means the
		// default queue length.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = bodies.get(exchange.getRequestURI().getPath());
			// A length of -1 tells the exchange no body follows, used for the 404; a 200 carries
			// the exact body length.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
