/*
 * Picks a mirror server URL by running a native executable under the app's root path and parsing
 * its standard output. The result lives in static fields shared by every instance, so the last
 * chooser constructed sets the paths. A cached lookup is reused until a forced refresh. A static
 * switch turns lookup off, and then the caller's URL comes back unchanged.
 */
package com.prisavo.mirrorserver;

import android.content.Context;
import android.util.Log;

import com.prisavo.exception.FileNotMovedException;
import com.prisavo.tools.CommandExecutor;
import com.prisavo.tools.file.FileOperateUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MirrorServerChooser {
	private static final String TAG = "MirrorServerChooser";
	private static final boolean DEBUG = true;
	private Context mContext;
	/**
	 * Shared cache that is replaced on every lookup that reaches the executable, even when the
	 * result is null.
	 */
	private static  MirrorServer mirrorServer = null;
	private static String mirrorServerPath = null;
	private static String mirrorServerFilePath = null;
	private static boolean isMirrorServerOpen = true;
	public MirrorServerChooser(Context con){
		mContext=con;
		FileOperateUtil myUtil = FileOperateUtil.getFileOperateUtil(mContext);
		mirrorServerPath = myUtil.getRootPath() + "/native";
		mirrorServerFilePath = mirrorServerPath + "/prisavo_mirrorserver/mirrorserver";
	}
	public static void unEnabledMirrorServer(){
		isMirrorServerOpen = false;
	}
	public static void enabledMirrorServer(){
		isMirrorServerOpen = true;
	}
	public String getMirrorServerUrl(String base_mirror_server_url) throws FileNotMovedException{
		return getMirrorServerUrl(base_mirror_server_url, false);
	}
	public String getMirrorServerUrl(String base_mirror_server_url,boolean isForceGetAgain) throws FileNotMovedException{
		if(!isMirrorServerOpen){
			return base_mirror_server_url;
		}
		String serverUrl = base_mirror_server_url;
		
		if(!isForceGetAgain){
			// A cached entry whose URL is null does not count, so the executable runs again.
			if(mirrorServer != null && mirrorServer.getServerUrl() != null){
				return mirrorServer.getServerUrl();
			}
		}
		log("Mirror Server Native App Addr:" + mirrorServerPath);
		File mirrorServerRootFile = new File(mirrorServerPath);
		// A missing native directory raises FileNotMovedException rather than falling back to the
		// given URL.
		if(mirrorServerRootFile.exists())
		{
			CommandExecutor.changeFilesMode(new File(mirrorServerPath), "755");
			mirrorServer = getMirrorServer(mirrorServerFilePath, base_mirror_server_url);
			log("-->base_mirror_server_url--->" + base_mirror_server_url);
			if(mirrorServer != null){
				serverUrl = mirrorServer.getServerUrl();
			}else{
				log("mirror Server get a no , can't find a useful url,It'll be return a address which you input");
			}
			
		}else
		{
			throw new FileNotMovedException();
		}
		return serverUrl;
	}
	
	private MirrorServer getMirrorServer(String mirrorServerFilePath,String base_mirror_server_url){
		MirrorServer mirrorServer = null;
		try {
			// The base URL is passed as the only argument, and only standard output is read.
			Process mirrorServerProcess = Runtime.getRuntime().exec(new String[] { mirrorServerFilePath, base_mirror_server_url });
			InputStream mirrorServerIns = mirrorServerProcess.getInputStream();
			mirrorServer = readMirrorLicenseIns(mirrorServerIns);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return mirrorServer;
	}
	
	/**
	 * Reads lines to end of stream, splitting each at its first colon. For example, yes:abc gives
	 * key yes and value abc, and a later yes line replaces it. A bare no line returns null at
	 * once, discarding any earlier yes. Lines with other keys, with no colon, or starting with a
	 * colon are ignored.
	 */
	private MirrorServer readMirrorLicenseIns(InputStream ins){
		MirrorServer mirrorServer = null;
		DataInputStream dataIns = new DataInputStream(ins);
		String line = null;
		try {
			while((line = dataIns.readLine()) != null){
				int index = line.indexOf(":");
				if(index > 0){
					String key = line.substring(0,index);
					String value = line.substring(index + 1);
					log("Line out -->" + line + "--->" + key + "---" + value);
					if(key.equals("yes")){
						mirrorServer = new MirrorServer(true,value);
					}
				}else{
					if("no".equals(line.trim())){
						return null;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mirrorServer;
	}
	
	
	public void log(String content){
		if(DEBUG){
			Log.d(TAG, "->" + content);
		}
	}
}
