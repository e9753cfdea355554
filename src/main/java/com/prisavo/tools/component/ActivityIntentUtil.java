/*
 * Starts activities from a package name, a package plus class name, a class, or a ready Intent.
 * Every overload passes its work to the Intent form, which checks that some activity resolves the
 * intent before starting it. A missing target is therefore logged instead of thrown. The goTo
 * methods use the context given to the constructor and return nothing. The static startActivity
 * methods return whether the start was made, and startActivityForResult requires an Activity.
 */
package com.prisavo.tools.component;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class ActivityIntentUtil {

	private static final String TAG = "ActivityIntentUtil";

	private Context mCon = null;

	public ActivityIntentUtil(Context mCon) {
		this.mCon = mCon;
	}

	/**
	 * getLaunchIntentForPackage returns null when the package has no launchable activity;
	 * goTo(Intent) logs that case and returns.
	 */
	public void goTo(String packageName) {
		Intent intent = mCon.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		goTo(intent);
	}

	public void goTo(String packageName, String className) {
		goTo(new Intent().setComponent(new ComponentName(packageName,
				className)));
	}

	public void goTo(Class<Activity> needOpenClass) {
		goTo(new Intent(mCon, needOpenClass));
	}

	public void goTo(Intent intent) {
		if (intent == null) {
			Log.e(TAG, "intent is null ");
			return;
		}
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. setFlags
		// replaces any flags already on the intent rather than adding to them.
		if (!(mCon instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		if (mCon.getPackageManager().resolveActivity(intent, 0) != null) {
			mCon.startActivity(intent);
		} else {
			// 不存在该Activity
			Log.i("jiapeng", "goto 跳转到本地工程时不成功，可能工程并不存在！");
		}
	}

	public static boolean startActivity(Context mCon, String packageName) {
		Intent intent = mCon.getPackageManager().getLaunchIntentForPackage(
				packageName);
		return startActivity(mCon, intent);
	}

	public static boolean startActivity(Context mCon, String packageName,
			String className) {
		return startActivity(
				mCon,
				new Intent().setComponent(new ComponentName(packageName,
						className)));
	}

	public static boolean startActivity(Context mCon,
			Class<Activity> needOpenClass) {
		return startActivity(mCon, new Intent(mCon, needOpenClass));
	}

	/**
	 * Returns true only when an activity resolved and startActivity was called; a null intent or
	 * an unresolvable target gives false.
	 */
	public static boolean startActivity(Context mCon, Intent intent) {
		if (intent == null) {
			Log.e(TAG, "intent is null ");
			return false;
		}
		if (!(mCon instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		if (mCon.getPackageManager().resolveActivity(intent, 0) != null) {
			mCon.startActivity(intent);
			return true;
		} else {
			// 不存在该Activity
			Log.i("jiapeng", "goto 跳转到本地工程时不成功，可能工程并不存在！");
			return false;
		}
	}

	public static boolean startActivityForResult(Activity mCon,
			String packageName, int requestCode) {
		Intent intent = mCon.getPackageManager().getLaunchIntentForPackage(
				packageName);
		return startActivityForResult(mCon, intent, requestCode);
	}

	public static boolean startActivityForResult(Activity mCon,
			String packageName, String className, int requestCode) {
		return startActivityForResult(
				mCon,
				new Intent().setComponent(new ComponentName(packageName,
						className)), requestCode);
	}

	public static boolean startActivityForResult(Activity mCon,
			Class<Activity> needOpenClass, int requestCode) {
		return startActivityForResult(mCon, new Intent(mCon, needOpenClass),
				requestCode);
	}

	/**
	 * No NEW_TASK flag is set here, because the caller is always an Activity and the result must
	 * come back to it.
	 */
	public static boolean startActivityForResult(Activity mCon, Intent intent,
			int requestCode) {
		if (intent == null) {
			Log.e(TAG, "intent is null ");
			return false;
		}
		if (mCon.getPackageManager().resolveActivity(intent, 0) != null) {
			mCon.startActivityForResult(intent, requestCode);
			return true;
		} else {
			// 不存在该Activity
			Log.i("jiapeng", "goto 跳转到本地工程时不成功，可能工程并不存在！");
			return false;
		}
	}

	public static Intent createIntent(String packageName, String className) {
		return new Intent().setComponent(new ComponentName(packageName,
				className));
	}
	
	/**
	 * Builds a view intent for the address with a video MIME type; it is neither resolved nor
	 * started here.
	 */
	public static Intent getPlayerIntent(String videoAddr) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setDataAndType(Uri.parse(videoAddr), "video/*");
		return intent;
	}
}
