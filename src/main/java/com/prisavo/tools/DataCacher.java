/*
 * Caches string data keyed by URL. Each value is stored as a file named by the URL-encoded key
 * under the cache root, and a Hashtable holds per-key metadata plus a copy of values shorter than
 * 32768 characters. A SQLite table keeps url, count and time so the metadata survives restarts.
 * Callers get the shared instance, call initCacheData to load up to 200 rows and open the writable
 * database, then use getCacheData and addCacheData. saveCacheData writes changed rows, prunes
 * expired entries and closes the database.
 */
package com.prisavo.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisavo.tools.file.FileOperateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;

public class DataCacher
{
	public Context mContext = null ;
	private String cachePath = null;
	private DatabaseHelper databaseHelper = null;
	private final Hashtable<String,CacheData> cacheDatas = new Hashtable<String,CacheData>(20,2 );
	/**
	 * This is ten days in milliseconds: 864,000,000, which still fits in an int.
	 */
	private long mLastModefyInterval = 10 * 24 * 60 * 60 * 1000;
	private final int MEMORY_CACHE_LENGTH = 1024*32;


	/**
	 * The Timestamp's millisecond value is used as the interval length, not as a point in time.
	 */
	public void setLastModefyInterval(Timestamp time ){
		mLastModefyInterval = time.getTime();
	}
	
	class CacheData
	{
		String url; //关键字
		/**
		 * Set on creation and by addCacheData only. Reads do not change it, so expiry in
		 * saveCacheData depends on the last write.
		 */
		long modefyTime; //最后查询的时间
		int count; //查询的次数
		String data;//数据,此项只有在一开始比较小的情况下才被存入内存
		public CacheData(String url , long modefyTime , int count )
		{
			this.url = url;
			this.modefyTime = modefyTime;
			this.count = count;
		}
	}	
	
	private DataCacher( Context context)
	{
		mContext = context;
		databaseHelper = new DatabaseHelper(mContext);
		cachePath = FileOperateUtil.getFileOperateUtil(mContext).getRootCachePath();
		File cachePathFile = new File(cachePath);
		if (!cachePathFile.exists()) {
			cachePathFile.mkdirs();
		}
	}
	private static DataCacher mDataCacher = null; 
	public static DataCacher getDataCacher(Context context) {
		if (mDataCacher == null) {
			mDataCacher = new DataCacher(context);
		}
		return mDataCacher;
	}

	/**清除无效的缓存对象
	 */
	public void clearErrorCacheData() {
		if (write_db == null || !write_db.isOpen()) {
			write_db = databaseHelper.getWritableDatabase();
		}
		Iterator<CacheData> iterator = cacheDatas.values().iterator();
		while (iterator.hasNext()) {
			CacheData cacheData = iterator.next();
			if (!new File(cachePath+"/"+URLEncoder.encode(cacheData.url)).exists()) {
				iterator.remove();
				write_db.execSQL("delete  from CacheData where url = ?" , new Object[]{cacheData.url });
			}
		}
	}
	
	private SQLiteDatabase write_db = null;
	public void initCacheData()
	{
		SQLiteDatabase read_db = databaseHelper.getReadableDatabase();
		Cursor cursor = read_db.rawQuery("select * from CacheData limit 200", null);
		while(cursor.moveToNext())
		{
			// Columns are read by position in table order: url, count, modefytime.
			String url = cursor.getString(0);
			int count = cursor.getInt(1);
			long modefyTime = cursor.getLong(2);
			cacheDatas.put(url , new CacheData(url,modefyTime,count));
		}

		cursor.close();
		read_db.close();
		write_db = databaseHelper.getWritableDatabase();
	}

	
	public String getCacheData(String url )
	{
		CacheData cacheData = cacheDatas.get(url);
		if (cacheData == null) {
			return null ;
		}
		// The count is raised for any key in the map, even when its file turns out to be missing.
		cacheData.count ++;
		if (cacheData.data != null) //如果数据已经保存在内存中了,就返回
		{
			 return cacheData.data;
		}
			//数据没有保存在内存中
		File file = new File(cachePath+"/"+URLEncoder.encode(url));
		// A missing file gives null, but the entry stays in the map until clearErrorCacheData
		// removes it.
		if (!file.exists()) {
			return null;
		}
		{
			FileInputStream fins = null;
			String result = null;
			try {
				fins = new FileInputStream(file);
				result = IOUtils.toString(fins);
				if ( result.length() < MEMORY_CACHE_LENGTH) { //在一定长度范围内把数据缓存至内存.
					cacheData.data = result; 
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					if (fins != null) {
						fins.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			//通过返回result而不是cacheData.data ,减少内存占用时间. 
			return result;
		}
	}
	
	/**
	 * @param url
	 * @param data
	 * @return  是否保存缓存成功
	 */
	public boolean addCacheData(String url , String data )
	{
		CacheData cacheData;
		cacheData = cacheDatas.get(url);
		if (cacheData == null) {
                cacheData = new CacheData(url,System.currentTimeMillis(),1);
                cacheDatas.put(url,cacheData);
        }
		else {  
			cacheData.modefyTime = System.currentTimeMillis() ;
		}
		
		// Only values shorter than 32768 characters stay in memory. Clearing data for larger ones
		// stops getCacheData returning an older in-memory value after the file has been replaced.
		if ( data.length() < MEMORY_CACHE_LENGTH ) //在一定长度范围内把数据缓存至内存.
		{
			cacheData.data = data; 
		}
		else
		{
			cacheData.data = null; //这里加一个置空的语句
		}
		
		try {
			// The file is always overwritten with the new data. The map is updated before the
			// write, so a failed write still leaves the entry in place.
			FileWriter writer = new FileWriter(cachePath+"/"+URLEncoder.encode(url));
			writer.write(data);
			writer.close();
			return true ;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false ;
		
	}
	
	public void saveCacheData()
	{
		if (write_db == null || !write_db.isOpen()) {
			write_db = databaseHelper.getWritableDatabase();
		}
		// With the default interval, entries last written more than ten days ago are removed from
		// the map, the table and disk.
		long clearTime = System.currentTimeMillis() - mLastModefyInterval;
		ArrayList<CacheData> needDeleteList = new ArrayList<CacheData>(20);
		ArrayList<CacheData> needUpdateList = new ArrayList<CacheData>(20);
		for (CacheData cacheData : cacheDatas.values()) {
			// Entries older than the interval are deleted. Of the rest, only those touched since
			// construction or the last save are written.
			if ( cacheData.modefyTime < clearTime ) {	// 删除
				needDeleteList.add(cacheData);
			} else if ( cacheData.modefyTime > lastSaveTime ) {	// 只更新
				needUpdateList.add(cacheData);
			}
		}
		write_db.beginTransaction(); 
		for (CacheData cacheData : needUpdateList) {
			// The url column has ON CONFLICT REPLACE, so this insert replaces an existing row. The
			// data column is always written as null, since values live only in files.
			write_db.execSQL( "insert into CacheData values( ?, ? , ?,?);",new Object[]{ cacheData.url , cacheData.count ,cacheData.modefyTime, null });
		}
		write_db.setTransactionSuccessful();
		write_db.endTransaction();
		
		for (CacheData cacheData : needDeleteList) {
			cacheDatas.remove(cacheData.url);
			write_db.beginTransaction();
			write_db.execSQL("delete  from CacheData where url = ?" , new Object[]{cacheData.url });
			File file = new File(cachePath+"/"+ URLEncoder.encode(cacheData.url));
			file.delete();
			write_db.setTransactionSuccessful();
			write_db.endTransaction();
		}
		// The database is closed here. clearErrorCacheData and the next save reopen it.
		write_db.close();
		lastSaveTime = System.currentTimeMillis();
	}
	
	class DatabaseHelper extends SQLiteOpenHelper {

		private static final String name = "TVATA";

		private static final int version = 1;

		public DatabaseHelper(Context context) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The primary key uses COLLATE NOCASE, so URLs that differ only in case share one row.
			db.execSQL("CREATE TABLE [CacheData] ( [url] CHAR NOT NULL ON CONFLICT REPLACE,[count] INT,[modefytime] INT64,[data] BLOB_TEXT, CONSTRAINT [] PRIMARY KEY ([url] COLLATE NOCASE ASC) ON CONFLICT REPLACE);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			db.execSQL("DROP TABLE IF EXISTS person");// 删除旧表
			onCreate(db);//重新建表

		}

	}
	
	/**
	 * This starts at construction time, so rows loaded by initCacheData carry older times and are
	 * not rewritten unless addCacheData touches them.
	 */
	private long lastSaveTime = System.currentTimeMillis();
}
