/*
 * Turns name/value operations on DataParams into ContentResolver calls on the data_params URI,
 * which the entries provider serves from its entries table. One lazily created instance keeps the
 * Context from the first call. Every method parses the URI and sends one resolver request, using a
 * "name=?" selection when a single record is targeted. Writes turn an IllegalArgumentException
 * from the provider into null or 0. Reads close their cursors in finally blocks before returning.
 */
package com.prisavo.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.prisavo.db.domain.DataParams;

import java.util.ArrayList;
import java.util.List;

public class GlobalDataParamsDAO {
    private static final String entriesContentProviderUrl = "content://com.tvata.db.providers/data_params";
    private Context mContext = null;
    private static GlobalDataParamsDAO mGlobalDataParamsDAO = null;

    private GlobalDataParamsDAO(Context context){
        this.mContext = context;
    }

    /**
     * Only the first caller's context is stored. Later calls get the same instance, and their
     * argument is ignored.
     */
    public static GlobalDataParamsDAO getGlobalDataParamsDAO(Context context){
        if(mGlobalDataParamsDAO == null){
            mGlobalDataParamsDAO = new GlobalDataParamsDAO(context);
        }
        return mGlobalDataParamsDAO;
    }

    /**
     * 保存数据信息
     * @param dataParam
     * @return   返回uri，包含返回记录在数据库中的行号
     */
    public Uri save(DataParams dataParam) {
        Uri uri = Uri.parse(entriesContentProviderUrl);
        // 获得内容解析器
        ContentResolver resolver = mContext.getContentResolver();
        // 为插入操作准备数据
        ContentValues values = new ContentValues();
        // The keys match the entries table's column names, which the provider passes to SQLite
        // unchanged.
        values.put("name", dataParam.name);
        values.put("value", dataParam.value);
        try {
            return resolver.insert(uri, values);
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 保存数据信息
     * @param dataParams
     * @return   返回成功插入记录的条数
     */
    public int save(List<DataParams> dataParams) {
        Uri uri = Uri.parse(entriesContentProviderUrl);
        // 获得内容解析器
        ContentResolver resolver = mContext.getContentResolver();
        // 为插入操作准备数据
        ContentValues[] values = new ContentValues[dataParams.size()];
        int i = 0;
        for (DataParams dataParam : dataParams) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", dataParam.name);
            contentValues.put("value", dataParam.value);
            values[i++] = contentValues;
        }
        try {
            return resolver.bulkInsert(uri, values);
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * 删除一条记录
     * @param name
     * @return   返回影响的行数
     */
    public int delete(String name) {
        Uri uri = Uri.parse(entriesContentProviderUrl);
        // 获得内容解析器
        ContentResolver resolver = mContext.getContentResolver();
        try {
            // String.valueOf turns a null name into the text "null", so a null argument deletes
            // rows named "null" instead of failing.
            return resolver.delete(uri, "name=?", new String[]{String.valueOf(name)});
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 删除所有记录
     * @return   返回影响的行数
     */
    public int deleteAll(){
        Uri uri = Uri.parse(entriesContentProviderUrl);
        // 获得内容解析器
        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            // With no selection, the provider deletes without a where clause and clears the whole
            // table.
            return contentResolver.delete(uri, null, null);  // 删除所有的记录
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 更新数据
     * @param info
     * @return  返回影响的记录数
     */
    public int update(DataParams info){
        Uri uri = Uri.parse(entriesContentProviderUrl);
        ContentValues values = new ContentValues();
        // Only the value column is written. The name is used solely in the where clause, so a
        // record cannot be renamed this way.
        values.put("value", info.value);
        ContentResolver resolver = mContext.getContentResolver();
        try {
            return resolver.update(uri, values, "name=?", new String[]{String.valueOf(info.name)});
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * 查询一条记录
     * @param name  数据键值
     * @return
     */
    public DataParams find(String name){
        Uri uri = Uri.parse(entriesContentProviderUrl);
        ContentResolver resolver = mContext.getContentResolver();
        // A null projection returns all columns, which lets find read both "name" and "value" by
        // index lookup.
        Cursor cursor = resolver.query(uri, null, "name=?",
                new String[]{String.valueOf(name)}, null);
        if(cursor == null){
            return null;
        }
        try{
            // Only the first matching row is read, and further rows with the same name are
            // ignored.
            if(cursor.moveToNext()){
                String nameStr = cursor.getString(cursor.getColumnIndex("name"));
                String valueStr = cursor.getString(cursor.getColumnIndex("value"));
                return new DataParams(nameStr, valueStr);
            }
            return null;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally{
            cursor.close();
            cursor = null;
        }
    }


    /**
     * 获取信息
     * @param offset  跳过多少条记录
     * @param maxResult 查询多少条数据
     * @return
     */
    public  List<DataParams> getScrollData(int offset, int maxResult){
        List<DataParams> infos = new ArrayList<DataParams>();
        Uri uri = Uri.parse(entriesContentProviderUrl);
        // 获得内容解析器
        ContentResolver resolver = mContext.getContentResolver();
        String projection[] = new String[] {"name", "value"};
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        Log.d("wae", "--" + cursor + " craeted");
        // A missing cursor gives null rather than an empty list, so callers must handle both.
        if(cursor == null)
            return null;
        try {
            int currentCount = 0;
            // Offset 0 moves to position -1, before the first row, so the first moveToNext reads
            // row 0. Offset 2 moves to 1, so reading starts at the third row. An offset past the
            // end leaves the cursor after the last row, and the loop adds nothing.
            cursor.moveToPosition(offset - 1); // 跳过前面的offset条记录
            while(cursor.moveToNext()){
                String name  = cursor.getString(cursor.getColumnIndex("name"));
                String value = cursor.getString(cursor.getColumnIndex("value"));
                DataParams dataParam = new DataParams(name, value);
                infos.add(dataParam);
                // The count is checked after each add, so maxResult 3 stops after three rows. Any
                // row past the offset is added before the first check, even with maxResult 0.
                if(++currentCount >= maxResult)
                    break;
            }
        }finally{
            cursor.close();
            Log.d("wae", "++" + cursor + " closed");
            cursor = null;
        }
        return infos;
    }

    /**
     * 获取记录总数
     * @return  -1 查询失败
     */
    public long getCount(){
        Uri uri = Uri.parse(entriesContentProviderUrl);
        ContentResolver resolver = mContext.getContentResolver();
        // The count(*) projection makes SQLite return a single row whose only column is the total.
        String projection[] = new String[] {"count(*)"};
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if(cursor == null)
            return -1;
        try {
            // The result of moveToFirst is not checked because count(*) always produces exactly
            // one row, 0 for an empty table.
            cursor.moveToFirst();
            return cursor.getLong(0);  // 只返回了一个字段的数据
        }finally{
            cursor.close();
            cursor = null;
        }
    }

}
