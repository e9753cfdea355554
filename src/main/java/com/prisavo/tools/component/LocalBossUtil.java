/*
 * Asks an external verification service to handle the calling app. verifyApp sends an intent with
 * the verify action and the caller's package name, resolves a service for it, and starts it. If no
 * service resolves or startService returns null, it shows a toast; ExitWithError also kills the
 * process after 3 seconds. Only an Activity or a Service context gets this handling, and verifyApp
 * must run on the main thread, which checkThread enforces.
 */
package com.prisavo.tools.component;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Toast;

import com.prisavo.exception.CalledFromWrongThreadException;

/**
 * 类描述：真心认证通用类
 * 
 */
public class LocalBossUtil {

	public static enum VerifyType {
		ExitWithError, // 操作失败时，退出程序
		NoticeWithError// 操作失败时，只是提示用户
	}

	/**
	 * 方法描述：verifyApp方法, 请求真心对该应用进行对应的处理，只能在主线程调用
	 * 
	 * @throws CalledFromWrongThreadException
	 */
	public static void verifyApp(Context mContext, VerifyType verifyType)
			throws CalledFromWrongThreadException {
		checkThread();
		Intent intent = new Intent();
		intent.setAction("com.prisavo.localboss.VERIFY");
		intent.putExtra("package", mContext.getPackageName());

		// A null component means no service declares the action; only then are errors handled.
		ComponentName componentName = null;
		ResolveInfo service = mContext.getPackageManager().resolveService(intent, 0);
		if (service != null) {
			// Naming the resolved class makes the intent explicit; recent Android versions reject
			// implicit service intents.
			intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
			componentName = mContext.startService(intent);
		}
		if (componentName == null) {
			// Contexts that are neither an Activity nor a Service, such as an Application, get no
			// message or exit.
			if (mContext instanceof Activity) {

				switch (verifyType) {
				case ExitWithError:
					Toast.makeText(mContext, "缺少认证组件！", Toast.LENGTH_SHORT).show();
					exitAppDelay(mContext, 3000);
					break;
				case NoticeWithError:
					Toast.makeText(mContext, "Application verify occur error !",
							Toast.LENGTH_SHORT).show();
					break;
				}
			} else if (mContext instanceof Service) {
				switch (verifyType) {
				case ExitWithError:
					Toast.makeText(mContext, "缺少认证组件！", Toast.LENGTH_SHORT).show();
					exitAppDelay(mContext, 3000);
					break;
				case NoticeWithError:
					Toast.makeText(mContext, "Application verify occur error !",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}

	/**
	 * Compares looper identity; on a thread without a Looper, myLooper is null, so the check
	 * throws.
	 */
	public static void checkThread() throws CalledFromWrongThreadException {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new CalledFromWrongThreadException(
					"Only the original thread that created a view hierarchy can touch its views.");
		}
	}

	/**
	 * 方法描述：exitAppDelay方法, 退出程序
	 */
	public static void exitAppDelay(final Context mContext, final long delay) {
		// A background thread sleeps for delay ms, then kills this app's own process. If it is
		// interrupted, it instead finishes the Activity or stops the Service.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (InterruptedException e) {
					e.printStackTrace();
					if (mContext instanceof Activity) {
						((Activity) mContext).finish();
					} else if (mContext instanceof Service) {
						((Service) mContext).stopSelf();
					}
				}
			}
		}).start();
	}
}
