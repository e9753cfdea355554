/*
 * Exposes two SQLite tables through a content provider. The URI matcher maps the device_info path
 * to the device_info table and the data_params path to the entries table, and each data method
 * switches on that match. onCreate opens a writable database once and keeps it in db, which every
 * other operation uses, so they cannot run before onCreate. Delete, insert and update notify
 * observers of the given URI after writing, while query does not. Any other URI raises
 * IllegalArgumentException.
 */
package com.prisavo.db;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.prisavo.db.server.DBOpenHelper;

public class EntriesContentProvider extends ContentProvider {
    /**
     * Unregistered paths match as NO_MATCH and fall to each switch's default or to the final
     * throw.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Match codes returned by MATCHER. They only need to differ from each other and from NO_MATCH.
     */
    private static final int DEVICE_INFOS = 2;
    private static final int DATA_PARAMS = 4;
    private static final String ENTIES_TABLE_NAME = "entries";
    private static final String DEVICEINFO_TABLE_NAME = "device_info";
    private DBOpenHelper dbOpenHelper;
    private SQLiteDatabase db = null; // 定义SQLiteDatabase对象

    static{// 静态块只执行一次
        Log.d("@@@", "provider start");
        // This authority must be the same one the DAO URL strings use, or their calls never reach
        // these branches.
        MATCHER.addURI("com.tvata.db.providers", "device_info", DEVICE_INFOS);
        MATCHER.addURI("com.tvata.db.providers", "data_params", DATA_PARAMS);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int num = 0;
        switch (MATCHER.match(uri)) {
            case DEVICE_INFOS:
                // A null selection reaches SQLiteDatabase.delete with no where clause and removes
                // every row. The DAOs' deleteAll relies on this.
                num = db.delete(DEVICEINFO_TABLE_NAME, selection, selectionArgs); // 执行删除
                getContext().getContentResolver().notifyChange(uri, null); // 发出数据变化的通知
                break;
            case DATA_PARAMS:
                num = db.delete(ENTIES_TABLE_NAME, selection, selectionArgs); // 执行删除
                getContext().getContentResolver().notifyChange(uri, null); // 发出数据变化的通知
                break;
            default:
                throw new IllegalArgumentException("Unknow URI:" + uri);// 非法参数异常
        }
        return num;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case DEVICE_INFOS:
                return "vnd.android.cursor.dir/device_infos";
            case DATA_PARAMS:
                return "vnd.android.cursor.item/data_params";
        }
        throw new IllegalArgumentException("Unknow URI:" + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d("@@@", "provider insert");
        switch (MATCHER.match(uri)) {
            case DEVICE_INFOS: {
                // "name" is the null-column hack, so an empty ContentValues still inserts a row
                // with name NULL. On failure insert returns -1, and the returned URI then ends in
                // -1.
                long device_info_rowid = db.insert(DEVICEINFO_TABLE_NAME, "name", values);
                getContext().getContentResolver().notifyChange(uri, null); // 发出数据变化的通知
                return ContentUris.withAppendedId(uri, device_info_rowid);
            }
            case DATA_PARAMS: {
                long data_params_rowid = db.insert(ENTIES_TABLE_NAME, "name", values);
                getContext().getContentResolver().notifyChange(uri, null); // 发出数据变化的通知
                return ContentUris.withAppendedId(uri, data_params_rowid);
            }
            default:
                throw new IllegalArgumentException("Unknow URI:" + uri);// 非法参数异常
        }
    }


    @Override
    public boolean onCreate() {
        dbOpenHelper = new DBOpenHelper(this.getContext());
        // Opening the database here lets the helper create or upgrade the schema when the provider
        // starts, before any request arrives.
        db = dbOpenHelper.getWritableDatabase();
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTrimMemory(int level) {
        Log.d("@@@", "provider onTrimMemory");
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        Log.w("db", "EntriesContentProvider onLowMemory,will release memory ");
        super.onLowMemory();
        // Asks SQLite to free memory it is not using, such as caches, when the system is low on
        // memory.
        SQLiteDatabase.releaseMemory();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case DEVICE_INFOS:
                // The cursor is returned open, so the caller must close it. Grouping and having
                // are always null, and the projection is passed straight through, which is how the
                // DAOs' count(*) projection works.
                return db.query(DEVICEINFO_TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
            case DATA_PARAMS:
                return db.query(ENTIES_TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
        }
        throw new IllegalArgumentException("Unknow URI:" + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int num = 0;
        switch (MATCHER.match(uri)) {
            case DEVICE_INFOS:
                // Returns the number of rows SQLite changed. The notification is sent even when
                // that number is 0.
                num = db.update(DEVICEINFO_TABLE_NAME, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null); // 发出数据变化的通知
                break;
            case DATA_PARAMS:
                num = db.update(ENTIES_TABLE_NAME, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null); // 发出数据变化的通知
                break;
            default:
                throw new IllegalArgumentException("Unknow URI:" + uri);
        }
        return num;
    }
}
