/*
 * Singleton that reads and writes key/value pairs through a ContentResolver against the params
 * path of a fixed provider authority, rather than through a DAO. Each call rebuilds the same
 * content URI. The key string is passed to the provider as the selection argument, so how a key
 * matches rows is decided by the provider.
 */
package com.prisavo.tools.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ExtraContentProviderUtil {
	private String authorities = "com.tvata.db.extra.providers" ;
	private static ExtraContentProviderUtil mExtraContentProviderUtil = null;
	private Context mContext;
	private ExtraContentProviderUtil(Context context){
		mContext = context;
	}
	/**
	 * Lazy, unsynchronized creation; the first caller's Context is kept for every later resolver
	 * lookup.
	 */
	public static ExtraContentProviderUtil getExtraContentProviderUtil(Context context){
		if(mExtraContentProviderUtil == null)
			mExtraContentProviderUtil = new ExtraContentProviderUtil(context);
		
		return mExtraContentProviderUtil;
	}
	public String getString(String key) {
		ContentResolver cr = mContext.getContentResolver();
		// Only column 0 of the first row is returned; the result is null when there is no row or
		// the read throws.
		Cursor cur = cr.query(Uri.parse("content://"+authorities+"/params"), null, key, null, null);
		if(cur == null)
			return null;
		try{
			if(cur.moveToNext()){
				return cur.getString(0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The finally block closes the cursor on every path past the null check, including the
			// early return from inside the try.
			if(cur!=null)
				cur.close();
			cur = null;
		}
		return null;
	}
	public synchronized String putString(String key, String value) {
		ContentResolver cr = mContext.getContentResolver();
		ContentValues cValue = new ContentValues();
		cValue.put("key", key);
		cValue.put("value", value);
		try{
			cr.insert(Uri.parse("content://"+authorities+"/params"), cValue);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Always returns null; the URI from insert is discarded, and failures are only printed.
		return null;
	}
	public synchronized int remove(String key) {
		ContentResolver cr = mContext.getContentResolver();
		int num = 0;
		try{
			num = cr.delete(Uri.parse("content://"+authorities+"/params"), key, null);		
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returns the rows the provider removed, 0 when none matched or the delete threw.
		return num;
	}
	public synchronized int clear() {
		ContentResolver cr = mContext.getContentResolver();
		try{
			// Passes "*" as the selection and reports 1 whatever the provider removed, even when
			// delete threw.
			cr.delete(Uri.parse("content://"+authorities+"/params"), "*", null);		
		}catch(Exception e){
			e.printStackTrace();
		}
		return 1;
	}

}
