package com.prisavo.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayerFinderUtils {
	/**
	 * Shared by all finders. Each non-null context argument replaces it and nothing clears it, so
	 * a null argument falls back to the last context seen.
	 */
	private static Context mContext = null;
	public static List<PlayerInfo> getAllInstallPlayer(Context context){
		if( context != null)
			mContext = context;
		if(mContext == null){
			log("context is null ");
			return null;
		}
		
		Set<PlayerInfo>appInfosSet = new HashSet<PlayerInfo>();
		
		List<PlayerInfo>appInfos = new ArrayList<PlayerInfo>();
		
		PackageManager packageManager = mContext.getPackageManager();
		
		Intent mmshIntent = new Intent(Intent.ACTION_VIEW);
		mmshIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mmshIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		// This intent is only resolved, never started. With CATEGORY_BROWSABLE it matches
		// activities that accept mmsh links opened from a browser.
		mmshIntent.setData(Uri.parse("mmsh://aa"));
		
		List<ResolveInfo> mmshResults = packageManager.queryIntentActivities(mmshIntent, 0);
		addResolveInfos2AppInfos(packageManager, appInfos, mmshResults);
		
		Intent rtspIntent = new Intent(Intent.ACTION_VIEW);
		rtspIntent.addCategory(Intent.CATEGORY_DEFAULT);
		rtspIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		rtspIntent.setData(Uri.parse("rtsp://aa"));
		
		List<ResolveInfo> rtspResults = packageManager.queryIntentActivities(rtspIntent, 0);
		addResolveInfos2AppInfos(packageManager, appInfos, rtspResults);
		
		Intent videoIntent = new Intent(Intent.ACTION_VIEW);
		videoIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses a MIME type instead of a URI, so it finds activities registered for video content
		// rather than for a link scheme.
		videoIntent.setType("video/*");
		
		List<ResolveInfo> videoResults = packageManager.queryIntentActivities(videoIntent, 0);
		addResolveInfos2AppInfos(packageManager, appInfos, videoResults);
		
		
		Intent prisavoIntent = new Intent(Intent.ACTION_VIEW);
		prisavoIntent.addCategory(Intent.CATEGORY_DEFAULT);
		prisavoIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		prisavoIntent.setData(Uri.parse("prisavo://aa"));
		
		List<ResolveInfo> prisavoResults = packageManager.queryIntentActivities(prisavoIntent, 0);
		addResolveInfos2AppInfos(packageManager, appInfos, prisavoResults);
		
		Intent httpIntent = new Intent(Intent.ACTION_VIEW);
		httpIntent.addCategory(Intent.CATEGORY_DEFAULT);
		httpIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		httpIntent.setData(Uri.parse("http://aa"));
		
		List<ResolveInfo> httpResults = packageManager.queryIntentActivities(httpIntent, 0);
		addResolveInfos2AppInfos(packageManager, appInfos, httpResults);
		
		// Duplicate removal relies on PlayerInfo's equals and hashCode. If those compare by
		// identity, every new PlayerInfo is kept, and an app matching several probes stays listed
		// more than once.
		appInfosSet.addAll(appInfos);
		
		PlayerInfo[] appInfosArray = new PlayerInfo[appInfosSet.size()];
		appInfosSet.toArray(appInfosArray);
		
		return Arrays.asList(appInfosArray);
	}
	
	public static List<PlayerInfo> getAllInstallVODPlayer(Context context){
		if( context != null)
			mContext = context;
		if(mContext == null){
			log("context is null ");
			return null;
		}
		
		Set<PlayerInfo>appInfosSet = new HashSet<PlayerInfo>();
		
		List<PlayerInfo>appInfos = new ArrayList<PlayerInfo>();
		
		PackageManager packageManager = mContext.getPackageManager();
		
		Intent videoIntent = new Intent(Intent.ACTION_VIEW);
		videoIntent.addCategory(Intent.CATEGORY_DEFAULT);
		videoIntent.setType("video/*");
		
		List<ResolveInfo> videoResults = packageManager.queryIntentActivities(videoIntent, 0);
		addResolveInfos2AppInfos(packageManager, appInfos, videoResults);
		
		
		Intent prisavoIntent = new Intent(Intent.ACTION_VIEW);
		prisavoIntent.addCategory(Intent.CATEGORY_DEFAULT);
		prisavoIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		prisavoIntent.setData(Uri.parse("prisavo://aa"));
		
		List<ResolveInfo> prisavoResults = packageManager.queryIntentActivities(prisavoIntent, 0);
		addResolveInfos2AppInfos(packageManager, appInfos, prisavoResults);
		
		
		
		Intent httpIntent = new Intent(Intent.ACTION_VIEW);
		httpIntent.addCategory(Intent.CATEGORY_DEFAULT);
		httpIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		httpIntent.setData(Uri.parse("http://aa"));
		
		List<ResolveInfo> httpResults = packageManager.queryIntentActivities(httpIntent, 0);
		addResolveInfos2AppInfos(packageManager, appInfos, httpResults);
		
		appInfosSet.addAll(appInfos);
		
		PlayerInfo[] appInfosArray = new PlayerInfo[appInfosSet.size()];
		appInfosSet.toArray(appInfosArray);
		
		return Arrays.asList(appInfosArray);
	}
	
	/**
	 * Sends the same five probes as getAllInstallPlayer in the same order, so both return the same
	 * set for the same installed apps.
	 */
	public static List<PlayerInfo> getAllInstallLivePlayer(Context context){
		if( context != null)
			mContext = context;
		if(mContext == null){
			log("context is null ");
			return null;
		}
		
		Set<PlayerInfo>appInfosSet = new HashSet<PlayerInfo>();
		
		List<PlayerInfo>appInfos = new ArrayList<PlayerInfo>();
		
		PackageManager packageManager = mContext.getPackageManager();
		
		Intent mmshIntent = new Intent(Intent.ACTION_VIEW);
		mmshIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mmshIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		mmshIntent.setData(Uri.parse("mmsh://aa"));
		
		List<ResolveInfo> mmshResults = packageManager.queryIntentActivities(mmshIntent, 0);
		addResolveInfos2AppInfos(packageManager, appInfos, mmshResults);
		
		Intent rtspIntent = new Intent(Intent.ACTION_VIEW);
		rtspIntent.addCategory(Intent.CATEGORY_DEFAULT);
		rtspIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		rtspIntent.setData(Uri.parse("rtsp://aa"));
		
		List<ResolveInfo> rtspResults = packageManager.queryIntentActivities(rtspIntent, 0);
		addResolveInfos2AppInfos(packageManager, appInfos, rtspResults);
		
		Intent videoIntent = new Intent(Intent.ACTION_VIEW);
		videoIntent.addCategory(Intent.CATEGORY_DEFAULT);
		videoIntent.setType("video/*");
		
		List<ResolveInfo> videoResults = packageManager.queryIntentActivities(videoIntent, 0);
		addResolveInfos2AppInfos(packageManager, appInfos, videoResults);
		
		
		Intent prisavoIntent = new Intent(Intent.ACTION_VIEW);
		prisavoIntent.addCategory(Intent.CATEGORY_DEFAULT);
		prisavoIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		prisavoIntent.setData(Uri.parse("prisavo://aa"));
		
		List<ResolveInfo> prisavoResults = packageManager.queryIntentActivities(prisavoIntent, 0);
		addResolveInfos2AppInfos(packageManager, appInfos, prisavoResults);
		
		Intent httpIntent = new Intent(Intent.ACTION_VIEW);
		httpIntent.addCategory(Intent.CATEGORY_DEFAULT);
		httpIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		httpIntent.setData(Uri.parse("http://aa"));
		
		List<ResolveInfo> httpResults = packageManager.queryIntentActivities(httpIntent, 0);
		addResolveInfos2AppInfos(packageManager, appInfos, httpResults);
		
		appInfosSet.addAll(appInfos);
		
		PlayerInfo[] appInfosArray = new PlayerInfo[appInfosSet.size()];
		appInfosSet.toArray(appInfosArray);
		
		return Arrays.asList(appInfosArray);
	}
	
	/**
	 * Appends to appInfos rather than returning a list, so several probe results can pile up in
	 * one list, and the caller's HashSet removes duplicates. loadLabel uses the activity's label
	 * and falls back to the application label.
	 */
	private static void addResolveInfos2AppInfos(PackageManager packageManager,List<PlayerInfo>appInfos, List<ResolveInfo>list){
		for(ResolveInfo ri : list){
			PlayerInfo appInfo = new PlayerInfo(ri.activityInfo.loadLabel(packageManager).toString(), ri.activityInfo.packageName, ri.activityInfo.name);
			appInfos.add(appInfo);
		}
	}
	
	/**
	 * Converts without removing duplicates, keeping the order of list. The result is presized to
	 * list.size() because each entry yields exactly one PlayerInfo. The cached static context is
	 * not touched.
	 */
	public static List<PlayerInfo> getAppInfosFromResolveInfos(PackageManager packageManager,List<ResolveInfo> list){
		List<PlayerInfo>appInfos = new ArrayList<PlayerInfo>(list.size());
		for(ResolveInfo ri : list){
			PlayerInfo appInfo = new PlayerInfo(ri.activityInfo.loadLabel(packageManager).toString(), ri.activityInfo.packageName, ri.activityInfo.name);
			appInfos.add(appInfo);
		}
		return appInfos;
	}
	
	/**
	 * Same conversion, but it takes the PackageManager from the given context. This context is not
	 * stored in the static cache.
	 */
	public static List<PlayerInfo> getAppInfosFromResolveInfos(Context context,List<ResolveInfo> list){
		List<PlayerInfo>appInfos = new ArrayList<PlayerInfo>(list.size());
		PackageManager packageManager  = context.getPackageManager();
		for(ResolveInfo ri : list){
			PlayerInfo appInfo = new PlayerInfo(ri.activityInfo.loadLabel(packageManager).toString(), ri.activityInfo.packageName, ri.activityInfo.name);
			appInfos.add(appInfo);
		}
		return appInfos;
	}
	
	
	/**
	 * Sends every message of this class under one debug tag with a fixed prefix.
	 */
	private static void log(String value){
		Log.d("vakaka", "Vakaka--> "+value);
	}
}
