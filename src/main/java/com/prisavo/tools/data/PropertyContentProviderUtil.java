/*
 * Singleton that stores and fetches string values by key through GlobalDataParamsDAO, mirroring
 * the device-info utility but for DataParams rows. Obtain it via getPropertyContentProviderUtil.
 * Writes, removes and clear are synchronized on the instance, and reads are not. Once close() has
 * cleared the DAO, each method returns null or 0.
 */
package com.prisavo.tools.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.prisavo.db.dao.GlobalDataParamsDAO;
import com.prisavo.db.domain.DataParams;

import java.util.List;

public class PropertyContentProviderUtil {
	private static PropertyContentProviderUtil mPropertyContentProviderUtil = null;
	private GlobalDataParamsDAO globalDataParamsDAO = null;
	
	/**
	 * Unlike the device-info variant, the constructor does no row-count checks.
	 */
	private PropertyContentProviderUtil(Context context){
		globalDataParamsDAO = GlobalDataParamsDAO.getGlobalDataParamsDAO(context);
	}
	
	
	/**
	 * Only the first caller's Context is used to build the DAO.
	 */
	public static PropertyContentProviderUtil getPropertyContentProviderUtil(Context context){
		if(mPropertyContentProviderUtil == null)
			mPropertyContentProviderUtil = new PropertyContentProviderUtil(context);
		
		return mPropertyContentProviderUtil;
	}
	public String getString(String key) {
		if(globalDataParamsDAO == null){
			Log.e("wae","PropertyContentProviderUtil globalDataParamsDAO is null ");
			return null;
		}
		
	    // A missing row gives null; otherwise the row's value field is returned.
	    DataParams dataParam = globalDataParamsDAO.find(key);
		if(dataParam == null){
		    Log.w("wae","PropertyContentProviderUtil getString() return DataParams is null! ");
			return null;
		}
		
		return dataParam.value;
	}
	public synchronized String putString(String key, String value) {
		if(globalDataParamsDAO == null){
			Log.e("wae","PropertyContentProviderUtil globalDataParamsDAO is null ");
			return null;
		}
		
		// Returns the saved row's URI as a string, or null when the DAO reports none.
		Uri retUri = globalDataParamsDAO.save(new DataParams(key,value));
		if(retUri!=null){
		    return retUri.toString();
		}else{
		    return null;
		}
	}
	public synchronized int putString(List<DataParams> dataParams) {
		if(globalDataParamsDAO == null){
			Log.e("wae","PropertyContentProviderUtil globalDataParamsDAO is null ");
			return 0;
		}
		// Returns the DAO's count for the batch; 0 also means a closed instance, so 0 alone does
		// not tell the cases apart.
		return globalDataParamsDAO.save(dataParams);
	}
	public synchronized int remove(String key) {
		if(globalDataParamsDAO == null){
			Log.e("wae","PropertyContentProviderUtil globalDataParamsDAO is null ");
			return 0;
		}
		return globalDataParamsDAO.delete(key);
	}
	public synchronized int clear() {
		if(globalDataParamsDAO == null){
			Log.e("wae","PropertyContentProviderUtil globalDataParamsDAO is null ");
			return 0;
		}
		return globalDataParamsDAO.deleteAll();
	}
	/**
	 * Clears the static instance as well, so the next getter call creates a new DAO, while old
	 * references keep returning null or 0.
	 */
	public void close() {
		globalDataParamsDAO = null;
		mPropertyContentProviderUtil = null;
	}

}
