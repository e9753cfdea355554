/*
 * Process-wide singleton that reads and writes device status strings by key through
 * GlobalDeviceInfoDAO, turning DAO results into plain strings or counts. Callers get the instance
 * from getDeviceInfoContentProviderUtil, then use the typed setters or putString, getString,
 * remove and clear. The DAO is assigned before the constructor's table checks, so it is kept even
 * when the table is empty. After close() clears the DAO, the data methods return null or 0, and
 * the next getter call builds a fresh instance.
 */
package com.prisavo.tools.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.prisavo.db.dao.GlobalDeviceInfoDAO;
import com.prisavo.db.domain.DeviceInfo;

import java.util.List;

public class DeviceInfoContentProviderUtil {
	private static DeviceInfoContentProviderUtil mDeviceInfoContentProviderUtil = null;
	private GlobalDeviceInfoDAO globalDeviceInfoDAO = null;
	
	/**
	 * The constructor only logs two cases, an empty table (count ≤ 0) and one over 200 rows;
	 * neither case prevents construction.
	 */
	private DeviceInfoContentProviderUtil(Context context){
		globalDeviceInfoDAO = GlobalDeviceInfoDAO.getGlobalDeviceInfoDAO(context);
		
		long count = globalDeviceInfoDAO.getCount();
		if(count<=0){
		    Log.w("wae","in PropertyContentProviderUtil constructor find the data table is empty ");
		    return ;
		}
		if(count>200){
		    Log.w("wae","in PropertyContentProviderUtil constructor find the data too much,exceed 200 lines");
		}
	}
	
	
	/**
	 * Creation is lazy and unsynchronized; only the first caller's Context reaches the DAO, and
	 * later contexts are ignored.
	 */
	public static DeviceInfoContentProviderUtil getDeviceInfoContentProviderUtil(Context context){
		if(mDeviceInfoContentProviderUtil == null)
			mDeviceInfoContentProviderUtil = new DeviceInfoContentProviderUtil(context);
		
		return mDeviceInfoContentProviderUtil;
	}
	/**
	 * Each of the three setters stores under a fixed DeviceInfo key name and returns putString's
	 * URI string, or null.
	 */
	public String setTvataNetStatus(String value){
		return putString(DeviceInfo.TVATA_NET_STATUS_NAME, value);
	}
	public String setDeviceID(String value){
		return putString(DeviceInfo.TVATA_DEVICE_ID_NAME, value);
	}
	public String setRemoteControlStatus(String value){
		return putString(DeviceInfo.TVATA_REMOTE_CONTROL_STATUS_NAME, value);
	}
	public String getString(String key) {
		if(globalDeviceInfoDAO == null){
			Log.e("wae","PropertyContentProviderUtil globalDeviceInfoDAO is null ");
			return null;
		}
		
	    DeviceInfo deviceInfo = globalDeviceInfoDAO.find(key);
		if(deviceInfo == null){
		    Log.w("wae","PropertyContentProviderUtil getString() return DataParams is null! ");
			return null;
		}
		
		// The stored text lives in the statusDetailInfo field, not in a field named value.
		return deviceInfo.statusDetailInfo;
	}
	public synchronized String putString(String key, String value) {
		if(globalDeviceInfoDAO == null){
			Log.e("wae","PropertyContentProviderUtil globalDeviceInfoDAO is null ");
			return null;
		}
		
		// Returns the URI the DAO reports for the saved row as a string, or null when save gives
		// no URI.
		Uri retUri = globalDeviceInfoDAO.save(new DeviceInfo(key,value));
		if(retUri!=null){
		    return retUri.toString();
		}else{
		    return null;
		}
	}
	public synchronized int putString(List<DeviceInfo> deviceInfos) {
		if(globalDeviceInfoDAO == null){
			Log.e("wae","PropertyContentProviderUtil globalDeviceInfoDAO is null ");
			return 0;
		}
		return globalDeviceInfoDAO.save(deviceInfos);
	}
	public synchronized int remove(String key) {
		if(globalDeviceInfoDAO == null){
			Log.e("wae","PropertyContentProviderUtil globalDeviceInfoDAO is null ");
			return 0;
		}
		return globalDeviceInfoDAO.delete(key);
	}
	public synchronized int clear() {
		if(globalDeviceInfoDAO == null){
			Log.e("wae","PropertyContentProviderUtil globalDeviceInfoDAO is null ");
			return 0;
		}
		return globalDeviceInfoDAO.deleteAll();
	}
	/**
	 * Any reference held elsewhere keeps its nulled DAO, so from then on it returns only null or
	 * 0.
	 */
	public void close() {
		globalDeviceInfoDAO = null;
		mDeviceInfoContentProviderUtil = null;
	}

}
