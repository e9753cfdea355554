/*
 * Creates and versions the SQLite file tvata.db for the two service beans, which each build their
 * own helper over the same file. It holds two name/value tables: device_info, and entries with an
 * extra type column. Android calls onCreate when the file is new, and onUpgrade when the stored
 * version is below 3. An upgrade drops both tables and rebuilds them through onCreate, so every
 * stored row is lost.
 */
package com.prisavo.db.server;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * 数据库文件名
	 */
	private static final String NAME = "tvata.db";

	/**
	 * 数据库版本
	 */
	private static final int VERSION = 3;

	/**
	 * Kept so that notifyInitDefaultDBService can reach the package name and package manager after
	 * the constructor returns.
	 */
	private Context mContext =null;
	public static final String DATAPARAMS_TABLE_NAME = "entries";
	public static final String DEVICEINFO_TABLE_NAME = "device_info";
	
	public DBOpenHelper(Context context) {
		super(context, NAME, null, VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The name column is unique with REPLACE on conflict, so inserting a name that already
		// exists overwrites that row instead of failing.
		db.execSQL("CREATE TABLE ["+DEVICEINFO_TABLE_NAME+"] ("
				+"  [name] CHAR NOT NULL ON CONFLICT REPLACE CONSTRAINT [savekey] UNIQUE ON CONFLICT REPLACE" 
				+",   [value] CHAR"
				+");");
		db.execSQL("CREATE TABLE ["+DATAPARAMS_TABLE_NAME+"] ("
				+"  [name] CHAR NOT NULL ON CONFLICT REPLACE CONSTRAINT [savekey] UNIQUE ON CONFLICT REPLACE" 
				+",   [value] CHAR"
				+",  [type] INT"
				+");");
		// This runs only when the tables are built, and it starts the service that declares
		// com.prisavo.db.INITDEFAULT, if one does, with this package's name.
		notifyInitDefaultDBService();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBOpenHelper.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");

		// IF EXISTS lets an upgrade run without error even when one of the tables was never
		// created.
		db.execSQL("DROP TABLE IF EXISTS "+DATAPARAMS_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+DEVICEINFO_TABLE_NAME);
		onCreate(db);
	}
	
	private void notifyInitDefaultDBService() {
		Intent intent = new Intent("com.prisavo.db.INITDEFAULT");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("PACKAGE_NAME", mContext.getPackageName());
		// resolveService with flags 0 gives null when no installed service matches the action and
		// default category, and then nothing is started.
		ResolveInfo service = mContext.getPackageManager().resolveService(intent, 0);
		if (service != null) {
			intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
			mContext.startService(intent);
		}
	}
	
}
