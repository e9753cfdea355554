/*
 * Runs open_p2p.sh or close_p2p.sh from the native directory that FileOperateUtil supplies. Before
 * each run it calls changeFilesMode with 755 on that directory, and it records the last requested
 * state in the static isP2PStarted flag that every instance shares.
 */
package com.prisavo.p2p;

import android.content.Context;
import android.util.Log;

import com.prisavo.tools.CommandExecutor;
import com.prisavo.tools.file.FileOperateUtil;

import java.io.File;

public class P2PHandler {
	Context mContext = null;
	FileOperateUtil util = null;
	
	public P2PHandler(Context mContext) {
		super();
		this.mContext = mContext;
		util = FileOperateUtil.getFileOperateUtil(mContext);
	}

	/**
	 * Static, so it reflects the last start or stop call made by any instance. It is set as soon
	 * as the commands have been passed to CommandExecutor.
	 */
	public static boolean isP2PStarted = false;
	
	public void startP2P(){
		
		
		Log.d("p2p", "p2p start command --> "+util.getRootNativePath()+"/open_p2p.sh");
		
		CommandExecutor.changeFilesMode(new File(util.getRootNativePath()), "755");
		CommandExecutor.getCommandExecutor().execCommands(new String[]{
				"cd " + FileOperateUtil.getFileOperateUtil(mContext).getRootNativePath(),
				 "./open_p2p.sh"
		});
		isP2PStarted = true;
	}
	
	public void stopP2P(){
		Log.d("p2p", "End P2P");
		CommandExecutor.changeFilesMode(new File(util.getRootNativePath()), "755");
		CommandExecutor.getCommandExecutor().execCommands(new String[]{
				"cd " + FileOperateUtil.getFileOperateUtil(mContext).getRootNativePath(),
			    "./close_p2p.sh"
			});
		isP2PStarted = false;
			
	}

}
