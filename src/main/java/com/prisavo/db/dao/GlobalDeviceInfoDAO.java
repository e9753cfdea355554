/*
 * Turns name/value operations on DeviceInfo into ContentResolver calls on the device_info URI,
 * which the entries provider serves from its device_info table. One lazily created instance keeps
 * the Context from the first call. Every method parses the URI and sends one resolver request,
 * using a "name=?" selection when a single record is targeted. Writes turn an
 * IllegalArgumentException from the provider into null or 0. Reads close their cursors in finally
 * blocks before returning.
 */
package com.prisavo.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.prisavo.db.domain.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class GlobalDeviceInfoDAO {
    private static final String deviceInfosContentProviderUrl = "content://com.tvata.db.providers/device_info";

    private Context mContext = null;
    private static GlobalDeviceInfoDAO mGlobalDeviceInfoDAO = null;

    private GlobalDeviceInfoDAO(Context context){
        this.mContext = context;
    }

    /**
     * The instance is built on the first call with that call's context. Later calls return it
     * unchanged and ignore their argument.
     */
    public static GlobalDeviceInfoDAO getGlobalDeviceInfoDAO(Context context){
        if(mGlobalDeviceInfoDAO == null){
            mGlobalDeviceInfoDAO = new GlobalDeviceInfoDAO(context);
        }
        return mGlobalDeviceInfoDAO;
    }

    /**
     * 保存一条数据信息
     * @param deviceInfo
     * @return   返回uri，包含返回记录在数据库中的行号
     */
    public Uri save(DeviceInfo deviceInfo) {
        Uri uri = Uri.parse(deviceInfosContentProviderUrl);
        ContentResolver resolver = mContext.getContentResolver(); // 获得内容解析器
        // 为插入操作准备数据
        ContentValues values = new ContentValues();
        values.put("name", deviceInfo.name);
        // statusDetailInfo is stored in the value column. find and getScrollData pass that column
        // back as the second constructor argument.
        values.put("value", deviceInfo.statusDetailInfo);
        try{
            return resolver.insert(uri, values);
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存多条数据信息
     * @param deviceInfos
     * @return  返回成功插入记录的条数
     */
    public int save(List<DeviceInfo> deviceInfos) {
        Uri uri = Uri.parse(deviceInfosContentProviderUrl);
        ContentResolver resolver = mContext.getContentResolver(); // 获得内容解析器
        // 为插入操作准备数据
        ContentValues[] values = new ContentValues[deviceInfos.size()];
        int i = 0;
        for (DeviceInfo deviceInfo : deviceInfos) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", deviceInfo.name);
            contentValues.put("value", deviceInfo.statusDetailInfo);
            values[i++] = contentValues;
        }
        try{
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
        Uri uri = Uri.parse(deviceInfosContentProviderUrl);
        ContentResolver contentResolver = mContext.getContentResolver(); // 获得内容解析器
        try{
            // String.valueOf turns a null name into "null", so a null argument targets rows named
            // "null" instead of throwing.
            return contentResolver.delete(uri, "name=?", new String[]{String.valueOf(name)});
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
        Uri uri = Uri.parse(deviceInfosContentProviderUrl);
        ContentResolver contentResolver = mContext.getContentResolver(); // 获得内容解析器
        try{
            // The provider forwards the null selection to SQLite as a missing where clause, which
            // removes every device_info row.
            return contentResolver.delete(uri, null, null);  // 删除所有的记录
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 更新数据
     * @param deviceInfo
     * @return  返回影响的记录数
     */
    public int update(DeviceInfo deviceInfo){
        Uri uri = Uri.parse(deviceInfosContentProviderUrl);
        ContentValues values = new ContentValues();
        // Only the value column changes. The name selects the row and cannot itself be updated
        // here.
        values.put("value", deviceInfo.statusDetailInfo);
        ContentResolver contentResolver = mContext.getContentResolver(); // 获得内容解析器
        try{
            return contentResolver.update(uri, values, "name=?", new String[]{String.valueOf(deviceInfo.name)});
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * 查询一条记录
     * @param name   数据键值
     * @return
     */
    public DeviceInfo find(String name){
        Uri uri = Uri.parse(deviceInfosContentProviderUrl);
        ContentResolver contentResolver = mContext.getContentResolver();
        // With a null projection every column comes back, including the "name" and "value" columns
        // read below.
        Cursor cursor = contentResolver.query(uri, null, "name=?",
                new String[]{String.valueOf(name)}, null);
        Log.d("wae", "--" + cursor + " craeted");
        if(cursor == null){
            return null;
        }
        try{
            // Only the first row is used when several share the name, and no match returns null.
            if(cursor.moveToNext()){
                String nameStr = cursor.getString(cursor.getColumnIndex("name"));
                String valueStr = cursor.getString(cursor.getColumnIndex("value"));
                return new DeviceInfo(nameStr, valueStr);
            }
            return null;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally{
            cursor.close();
            Log.d("wae", "++" + cursor + " closed");
            cursor = null;
        }
    }


    /**
     * 获取信息
     * @param offset  跳过多少条记录
     * @param maxResult 查询多少条数据
     * @return
     */
    public  List<DeviceInfo> getScrollData(int offset, int maxResult){
        List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
        Uri uri = Uri.parse(deviceInfosContentProviderUrl);
        ContentResolver contentResolver = mContext.getContentResolver();
        String projection[] = new String[] {"name", "value"};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        // A null cursor gives null rather than an empty list, unlike a query that simply finds no
        // rows.
        if(cursor == null)
            return null;
        try {
            int currentCount = 0;
            // Offset 0 moves to position -1, so moveToNext reads row 0. Offset 4 moves to 3 and
            // reading starts at the fifth row. An offset past the end leaves the cursor after the
            // last row, so the list stays empty.
            cursor.moveToPosition(offset - 1); // 跳过前面的offset条记录
            while(cursor.moveToNext()){
                String name  = cursor.getString(cursor.getColumnIndex("name"));
                String value = cursor.getString(cursor.getColumnIndex("value"));
                DeviceInfo deviceInfo = new DeviceInfo(name, value);
                deviceInfos.add(deviceInfo);
                // The check runs after each add, so maxResult 2 returns at most two rows. Any row
                // past the offset is added before the first check, even with maxResult 0.
                if(++currentCount >= maxResult)
                    break;
            }
        }finally{
            cursor.close();
            cursor = null;
        }
        return deviceInfos;
    }


    /**
     * 获取记录总数
     * @return  -1 查询失败
     */
    public long getCount(){
        Uri uri = Uri.parse(deviceInfosContentProviderUrl);
        ContentResolver contentResolver = mContext.getContentResolver();
        // count(*) is passed unchanged through the provider into SQLite, which answers with one
        // row holding the total.
        String projection[] = new String[] {"count(*)"};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if(cursor == null)
            return -1;
        try {
            // The return of moveToFirst is ignored because count(*) always yields exactly one row,
            // 0 when the table is empty.
            cursor.moveToFirst();
            return cursor.getLong(0);  // 只返回了一个字段的数据
        }finally{
            cursor.close();
            cursor = null;
        }
    }


}
