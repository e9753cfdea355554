/*
 * Keeps string key/value pairs in an in-memory map and serves them through the content-provider
 * interface at a single params path. The db field is never opened, so nothing is persisted. Insert
 * and update read the pair from the "key" and "value" entries of ContentValues, while query and
 * delete take the key from the selection argument. The data lives only as long as this provider
 * instance, and no change notifications are sent.
 */
package com.prisavo.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExtraContentProvider extends ContentProvider {
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int PARAMS = 2;
    private SQLiteDatabase db = null; // 定义SQLiteDatabase对象


    static{// 静态块只执行一次
        MATCHER.addURI("com.tvata.db.extra.providers", "params", PARAMS);
    }

    /**
     * Synchronized because provider methods can be called on several binder threads at once.
     */
    private Map<String,String> paramsContainer = Collections.synchronizedMap(new HashMap<String,String>());

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int num = 0;
        switch (MATCHER.match(uri)) {
            case PARAMS:
                String key = selection;
                // "*" clears the map and reports the size it had, so three stored pairs return 3.
                if("*".equals(key)){
                    num = paramsContainer.size();
                    paramsContainer.clear();
                }else{
                    // An absent key leaves the map unchanged and returns 0. A present key returns
                    // 1.
                    if(paramsContainer.containsKey(key)){
                        paramsContainer.remove(key);
                        num = 1;
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Unknow URI:" + uri);// 非法参数异常
        }
        return num;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case PARAMS: {
                String key = values.getAsString("key");
                String value = values.getAsString("value");
                // put replaces any existing value for the key. The returned URI ends in 1 whatever
                // the key.
                paramsContainer.put(key, value);
                return ContentUris.withAppendedId(uri, 1);

            }
            default:
                throw new IllegalArgumentException("Unknow URI:" + uri);// 非法参数异常
        }
    }


    @Override
    public boolean onCreate() {
       return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // 返回一个内存游标tempCursor，伪装成是SQLite数据库查询的cursor
        String[] columnNames = { "key" };
        int initialCapacity = 1;
        MatrixCursor tempCursor = new MatrixCursor(columnNames, initialCapacity);
        switch (MATCHER.match(uri)) {
            case PARAMS:
                String key = selection;
                // A missing key still yields one row holding null, never an empty cursor, so
                // callers must test the value rather than the row count.
                Object[] columnValues = { paramsContainer.get(key)};
                tempCursor.addRow(columnValues);
                return tempCursor;
            default:
                throw new IllegalArgumentException("Unknow URI:" + uri);
        }

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int num = 0;
        switch (MATCHER.match(uri)) {
            case PARAMS: {
                String key = values.getAsString("key");
                String value = values.getAsString("value");
                // Update behaves like insert: an absent key is added, and the result is always 1.
                paramsContainer.put(key, value);
                num = 1;
                break;
            }
            default:
                throw new IllegalArgumentException("Unknow URI:" + uri);
        }
        return num;
    }

}
