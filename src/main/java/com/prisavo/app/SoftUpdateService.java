/*
 * Checks whether the package named in a start intent is installed and whether the update server
 * offers a newer build, then shows a system-alert dialog offering a download, an update, or a "no
 * update needed" notice. onCreate first syncs this app's own version code into preferences.
 * onStartCommand reads the intent extras and hands them to checkUpdates. checkUpdates deletes any
 * previously recorded apk, looks up the installed package, fetches server info on a worker thread
 * and posts one dialog to mHandler. The download buttons start another worker thread that records
 * the apk path in preferences, downloads, installs, and sets a flag read through SoftUpdateUtil.
 */
package com.prisavo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.prisavo.softupdate.domain.AppInfo;
import com.prisavo.softupdate.util.SoftUpdateUtil;
import com.prisavo.tools.ApkInstallUtil;
import com.prisavo.tools.res.ResourceUtils;

import java.io.File;

/**
 * @details 检测APP是否需要升级，如果有需要就展示升级Dialog
 */
public class SoftUpdateService extends Service {
	/** 需要下载的软件包名 */
	public final static String PACKAGE_NAME = "PACKAGE_NAME";

	/** DeviceType Name */
	public final static String DEVICE_TYPE_NAME = "DEVICE_TYPE_NAME";

	/**
	 * 已下载的Apk的存储地址
	 */
	public final static String DOWNLOAD_APK_SAVE_DIRECTORY = "DOWNLOAD_APK_SAVE_DIRECTORY";

	/**
	 * Intent extra key: when true, the "already up to date" dialog is shown even when the
	 * installed version is not older than the server version; when false, that case shows nothing.
	 */
	public final static String FORCED_OPEN_DIALOG = "FORCED_OPEN_DIALOG";

	/** 市场检索地址 */
	public final static String MARKET_SEARCH_ADDR = "MARKET_SEARCH_ADDR";

	/**
	 * Because this is true, a non-blank MARKET_SEARCH_ADDR extra is always applied in
	 * onStartCommand; setting it false would make the service ignore that extra.
	 */
	private final static boolean DEBUG = true;

	/** 打印log的TAG */
	private static final String TAG = "SoftUpdateActivity";

	/** get SharedPreference的cache文件夹名称 */
	private static final String SharedPerferenceTAG = "SoftUpdate";

	/** 已下载的apk的的绝对路径 ---> SharedPerference */
	private static final String DOWNLOAD_APK_ABSOLUTE_PATH_KEY = "DOWNLOAD_APK_ABSOLUTE_PATH";

	/** 当前版本号 ---> SharedPerference */
	private static final String CUR_VERSION_KEY = "CUR_VERSION";

	/** 升级软件的当前版本名称名称 */
	private String curVersionName = null;

	/** 升级软件的当前版本号 */
	private int curVersionCode;

	/**
	 * Set to the service itself in onCreate and used for preferences, dialogs, toasts and the
	 * SoftUpdateUtil singleton.
	 */
	private Context mContext = null;

	private static final int RETRY_TAG = 0;

	/**
	 * Created during service construction, so its messages and posted Runnables run on the thread
	 * that created the service. The dialog methods post here so dialogs are built off the worker
	 * threads. RETRY_TAG replays the last start request.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RETRY_TAG:
				// Replays the intent saved by the most recent onStartCommand, with zero flags and
				// start id.
				onStartCommand(tempIntent, 0, 0);
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate() {
		super.onCreate();

		mContext = this;

		// 1.保证已经安装的APP的版本号和SharedPreference存储的版本号是一致的,如果不一致就要更新SharedPreference存储的版本号
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SharedPerferenceTAG, Activity.MODE_PRIVATE);
		// Local variable that shadows the field of the same name; a missing key reads as 0.
		int curVersionCode = sharedPreferences.getInt(CUR_VERSION_KEY, 0);
		int trueVersionCode = 0;
		try {
			// Reads this app's own version code, not the target package's; if the lookup fails the
			// value stays 0.
			trueVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Writes only on a mismatch, e.g. stored 0 on first run and installed 12 gives a stored
		// value of 12.
		if (trueVersionCode != curVersionCode) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(CUR_VERSION_KEY, trueVersionCode).commit();
		}

	}

	/**
	 * Left empty; every start request is handled in onStartCommand.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
	}

	private ResourceUtils resourceUtils = null;

	private Intent tempIntent = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Kept so the retry message can rerun the same check with the same extras.
		tempIntent = intent;

		System.out.println(" SoftUpdataService onStartCommand ");

		// Rebuilt on every start; all dialog titles, messages and button labels come from it, so
		// it must be set before any dialog is posted.
		resourceUtils = ResourceUtils.getResourceUtils(mContext, "common_module/");

		if (DEBUG) {
			if (intent != null) {
				String marketSearchAddr = intent.getStringExtra(MARKET_SEARCH_ADDR);

				// 设置作为输出的市场地址
				Log.d(SharedPerferenceTAG, marketSearchAddr + " ---> " + intent.getStringExtra(PACKAGE_NAME) + " ---> " + intent.getStringExtra(DEVICE_TYPE_NAME) + " ---> "
						+ intent.getStringExtra(DOWNLOAD_APK_SAVE_DIRECTORY) + " ---> " + intent.getBooleanExtra(FORCED_OPEN_DIALOG, false));
				// A null or blank address leaves SoftUpdateUtil's current market address
				// unchanged.
				if (marketSearchAddr != null && marketSearchAddr.trim().length() > 0) {
					SoftUpdateUtil.setMarketAddr(marketSearchAddr);
				}
			}
		}

		// With a null intent no check runs and no dialog appears.
		if (intent != null) {
			checkUpdates(intent.getStringExtra(DEVICE_TYPE_NAME), intent.getStringExtra(PACKAGE_NAME),
					intent.getStringExtra(DOWNLOAD_APK_SAVE_DIRECTORY), intent.getBooleanExtra(FORCED_OPEN_DIALOG, false));
		}

		// 0 is the value of Service.START_STICKY_COMPATIBILITY.
		return 0;
	}

	/** 需要进行软件更新的包名 */
	private static String mPackageName = null;

	private static String mDeviceTypeName = null;

	/** 下载到的apk保存到手机上的路径 */
	private static String mDownloadApkSaveDirectory = null;

	/**
	 * Null means the target package is not installed; written here and read by the worker thread
	 * in checkUpdates.
	 */
	PackageInfo curAppPackageInfo = null;

	/**
	 * 检测更新 <blockquote>
	 * 
	 * <pre>
	 * 1.首先删除已经下载的.apk文件
	 * 2.检查要更新的包是否存在，不存在，就弹出下载Dialog
	 * 3.比较当前安装的应用版本和服务器上的同名应用版本，如果前者小于后者，就提示更新Dialog
	 * </pre>
	 * 
	 * </blockquote>
	 * */
	private void checkUpdates(String deviceTypeName, String packageName, String downloadApkSaveDirectory, final boolean forcedOpenDialog) {
		// Static, so the worker threads and button handlers read these values; a later start
		// request overwrites them for all of them.
		SoftUpdateService.mDeviceTypeName = deviceTypeName;
		SoftUpdateService.mPackageName = packageName;
		SoftUpdateService.mDownloadApkSaveDirectory = downloadApkSaveDirectory;

		// 1。首先删除已经下载的.apk文件
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SharedPerferenceTAG, Activity.MODE_PRIVATE);
		// Path of the apk saved by an earlier download. That file is deleted and the key removed
		// before any new check; the result of delete is not checked.
		String sharedPreferencesApkSavePath = sharedPreferences.getString(DOWNLOAD_APK_ABSOLUTE_PATH_KEY, null);
		if (sharedPreferencesApkSavePath != null && sharedPreferencesApkSavePath.trim().length() > 0) {
			new File(sharedPreferencesApkSavePath).delete();

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(DOWNLOAD_APK_ABSOLUTE_PATH_KEY);
			editor.commit();
		}

		// 2.首先获取当前应用的版本号
		try {
			// Installed info for the target package, whose versionCode is compared with the
			// server's version below.
			curAppPackageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e2) {
			curAppPackageInfo = null;
			Log.e(TAG, "Soft is't exist ,Maybe will Download new soft. ");
		}

		// 2.获取需要下载的App信息
		final SoftUpdateUtil softUpdateUtil = SoftUpdateUtil.getSoftUpdateUtil(mContext);
		// The server lookup runs off the calling thread; every dialog it triggers is posted back
		// through mHandler.
		new Thread(new Runnable() {
			public void run() {
				// Uses the static mPackageName, which matches packageName unless another start
				// request has already replaced it.
				final AppInfo downloadAppInfo = softUpdateUtil.getUpdateAppInfo(mPackageName);

				if (curAppPackageInfo == null) {
					if (downloadAppInfo != null) {
						showNeedDownloadNewSoftDialog(downloadAppInfo);
					} else {
						// Not installed and no server info: schedules a retry of the whole check
						// after 5000 ms.
						mHandler.sendEmptyMessageDelayed(RETRY_TAG, 5000);
					}
				} else {
					if (downloadAppInfo != null) {
						// Stored in fields so the dialog messages can show them. For example,
						// installed 3 and server 5 shows the update dialog; installed 5 and server
						// 5 shows a dialog only when forcedOpenDialog is true.
						curVersionCode = curAppPackageInfo.versionCode;
						curVersionName = curAppPackageInfo.versionName;

						// 3.比较
						if (curVersionCode < downloadAppInfo.getVersion()) {
							showNeedUpdateDialog(downloadAppInfo);
						} else {
							if (forcedOpenDialog) {
								showNeedNotUpdateDialog();
							}
						}
					} else {
						// Installed but the server returned no info, so only a log entry is
						// written.
						Log.e(TAG, "This package App is not installed Or isn's exist useful .apk file in the web server");
					}
				}

				// Reached on every branch as soon as the decision is made, before any dialog is
				// answered.
				stopSelf();
			}
		}).start();
	}

	/**
	 * 当前应用已经是最新的了
	 */
	private void showNeedNotUpdateDialog() {
		mHandler.post(new Runnable() {
			public void run() {
				// The message is formatted with the installed version name and version code set by
				// checkUpdates.
				AlertDialog notUpdateDialog = new AlertDialog.Builder(mContext).setTitle(resourceUtils.getString("softupdate_dialog_title_str"))
						.setMessage(resourceUtils.getString("softupdate_dialog_showneednotupdate_content_str", curVersionName, curVersionCode))
						.create();

				notUpdateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

				// The only button, which just closes the dialog.
				notUpdateDialog.setButton(resourceUtils.getString("softupdate_dialog_confirm_btn_str"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				notUpdateDialog.show();
			}
		});
	}

	/**
	 * 当前是可以进行更新操作的
	 */
	private void showNeedUpdateDialog(final AppInfo downloadAppInfo) {
		mHandler.post(new Runnable() {
			public void run() {
				// AlertDialog尽量使用ApplicationContext，AlertDialog的window类型是TYPE_APPLICATION，需要一个token，一般为Activity的token。
				// 而使用非Activity的context activity就不是一个activty，它没有token，因此报错了
				// 解决：增加一行代码 getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				AlertDialog updateDialog = new AlertDialog.Builder(mContext).setTitle(resourceUtils.getString("softupdate_dialog_title_str"))
						.setMessage(
								resourceUtils.getString("softupdate_dialog_showneedupdate_content_str", curVersionCode, downloadAppInfo.getVersion()))
						.create();

				// The same window-type change is needed for each of the three dialogs built from
				// the service context.
				updateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

				// setButton3 fills the neutral slot and starts the download; the network work goes
				// to a new thread because this click runs on the handler thread.
				updateDialog.setButton3(resourceUtils.getString("softupdate_dialog_udpate_btn_str"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(mContext, "downloading", Toast.LENGTH_LONG).show();

						// 1.下载并存储到指定的位置
						final SoftUpdateUtil softUpdateUtil = SoftUpdateUtil.getSoftUpdateUtil(mContext);

						new Thread(new Runnable() {

							@Override
							public void run() {
								// Null means the download location is not usable, and then nothing
								// further happens in this thread.
								File apkFile = softUpdateUtil.getWillDownloadFile(mDownloadApkSaveDirectory);

								if (apkFile != null) { // 保证要下载apk,对应的外存区域是可以访问的
									SharedPreferences sharedPreferences = mContext.getSharedPreferences(SharedPerferenceTAG, Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									// The path is saved before downloading, so the next
									// checkUpdates deletes the file even if this download never
									// completes.
									editor.putString(DOWNLOAD_APK_ABSOLUTE_PATH_KEY, apkFile.getAbsolutePath());
									editor.commit();

									// On failure the partial file is deleted and the saved path is
									// cleared.
									boolean isDownloadSuccess = softUpdateUtil.downloadFile(downloadAppInfo.getDownloadAddr(), apkFile);
									if (!isDownloadSuccess) { // 下载失败
										if (apkFile != null) {
											apkFile.delete();

											editor.remove(DOWNLOAD_APK_ABSOLUTE_PATH_KEY);
											editor.commit();
										}
									}

									// On success the path stays in preferences, so the next
									// checkUpdates deletes this apk file.
									if (isDownloadSuccess) {
										// 2.安装并启动该APK
										ApkInstallUtil.installApk(mContext, apkFile);

										// 3.存储一个以后不要提示没有下载的Tag
										saveUpdateTag(mContext);
									}

                                    stopSelf();
								}
							}
						}).start();
						// The dialog closes right away while the download continues on its own
						// thread.
						dialog.dismiss();
					}
				});

				// setButton2 fills the negative slot: decline and stop the service.
				updateDialog.setButton2(resourceUtils.getString("softupdate_dialog_notupdate_btn_str"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

						stopSelf();
					}
				});
				updateDialog.show();
			}
		});
	}

	/**
	 * 此应用尚未安装，提示下载
	 */
	private void showNeedDownloadNewSoftDialog(final AppInfo downloadAppInfo) {
		// Shown when the target package is not installed; the download flow matches the update
		// dialog, differing only in its strings.
		mHandler.post(new Runnable() {
			public void run() {
				AlertDialog updateDialog = new AlertDialog.Builder(mContext).setTitle(resourceUtils.getString("newsoft_dialog_title_str"))
						.setMessage(resourceUtils.getString("newsoft_dialog_needdownload_content_str")).create();

				updateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

				updateDialog.setButton3(resourceUtils.getString("newsoft_dialog_download_btn_str"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(mContext, "downloading", Toast.LENGTH_LONG).show();

						// 1.下载并存储到指定的位置
						final SoftUpdateUtil softUpdateUtil = SoftUpdateUtil.getSoftUpdateUtil(mContext);

						new Thread(new Runnable() {

							@Override
							public void run() {
								File apkFile = softUpdateUtil.getWillDownloadFile(mDownloadApkSaveDirectory);

								// Without a usable download file this thread neither records a
								// path nor downloads anything.
								if (apkFile != null) { // 保证要下载apk,对应的外存区域是可以访问的
									SharedPreferences sharedPreferences = mContext.getSharedPreferences(SharedPerferenceTAG, Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString(DOWNLOAD_APK_ABSOLUTE_PATH_KEY, apkFile.getAbsolutePath());
									editor.commit();

									// Failure is handled as in the update flow: delete the file
									// and clear the saved path.
									boolean isDownloadSuccess = softUpdateUtil.downloadFile(downloadAppInfo.getDownloadAddr(), apkFile);
									if (!isDownloadSuccess) { // 下载失败
										if (apkFile != null) {
											apkFile.delete();

											editor.remove(DOWNLOAD_APK_ABSOLUTE_PATH_KEY);
											editor.commit();
										}
									}

									// Installs the apk and sets the flag in SoftUpdateUtil's
									// preferences.
									if (isDownloadSuccess) {
										// 2.安装并启动该APK
										ApkInstallUtil.installApk(mContext, apkFile);

										// 3.存储一个以后不要提示没有下载的Tag
										saveUpdateTag(mContext);
									}

                                  stopSelf();
								}
							}
						}).start();
						dialog.dismiss();
					}
				});

				// Decline button: close the dialog and stop the service without downloading.
				updateDialog.setButton2(resourceUtils.getString("newsoft_dialog_notdownload_btn_str"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

                        stopSelf();
					}
				});
				updateDialog.show();
			}
		});
	}

	/**
	 * Writes to SoftUpdateUtil's own preferences file, not the file this service uses. The
	 * parameter shadows the field of the same name.
	 */
	private void saveUpdateTag(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SoftUpdateUtil.sp_name_tag, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(SoftUpdateUtil.hasDownloadAndInstallApk_tag, true).commit();
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Binding always throws; the service works only through start requests.
		throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
	}

}
