/*
 * Copies files stored under assets/ inside the installed APK into a private app directory and
 * builds paths into that copy. The moveAssetsFiles2Data and moveSpecificAssetsFiles2Data methods
 * take the APK path from ApplicationInfo.sourceDir and call Extract or ExtractSpecifixFiles. Those
 * methods open the APK as a zip, stream each matching entry out, and then the caller fires
 * onOperaterFinish. The getRoot*Path methods compute the same <dataDir>/app_<package>/assets
 * location without extracting anything, and cache it in static fields. Static helpers also copy a
 * single asset with IOUtils and read a text file line by line.
 */
package com.prisavo.tools.file;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;

import com.prisavo.tools.IOperaterFinishedNotice;
import com.prisavo.tools.IOperaterProgressNotice;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class FileOperateUtil {
	private static final  String TAG = "FileOperateUtil";
	private static final boolean DEBUG = true;

	private static void log(String msg){
		if(DEBUG)
			Log.d(TAG,msg);
	}
	private Context mCon;
	/**
	 * BUFFER sizes both the stream buffers and each read chunk in the copy loops.
	 */
	private final int BUFFER = 8192;
	private FileOperateUtil(Context con){
		mCon = con;
	}
	private static FileOperateUtil myUtil = null;
	/**
	 * Lazy, unsynchronized creation; only the first Context is kept, and it serves every later
	 * call.
	 */
	public static FileOperateUtil getFileOperateUtil(Context con){
		if(myUtil == null){
			myUtil = new FileOperateUtil(con);
		}
		return myUtil;
	}
	/**
	 * Returns the external storage root as a string path.
	 */
	public String getSdcardPath() {
		return Environment.getExternalStorageDirectory().toString();
	}
	/**
	 * Move all files under assets folder to data folder
	 * @return data root path
	 */
	public String moveAssetsFiles2Data(boolean forceRefresh){
		// The anonymous IOperaterProgressNotice selects the progress overload and gives it a
		// notice that does nothing.
		return moveAssetsFiles2Data(forceRefresh,new IOperaterProgressNotice() {
			
			@Override
			public void onOperaterSuccess() {
			}
			
			@Override
			public void onOperaterFinish() {
			}
			
			@Override
			public void onOperaterFailure() {
			}
		});
	}
	/**
	 * Move all files under assets folder to data folder
	 * @param forceRefresh - cover the file which is already exist
	 * @param notices - notices when operator is finished
	 * @return data root path
	 */
	@Deprecated
	public String moveAssetsFiles2Data(boolean forceRefresh,IOperaterFinishedNotice notices){
		// The notice fires after extraction even when Extract returned null on an I/O error, so
		// callers must check the returned path rather than rely on the callback.
		ApplicationInfo ai = mCon.getApplicationInfo();
		String data_path = Extract(ai.sourceDir,mCon.getPackageName(),forceRefresh);
		if(notices!=null)
			notices.onOperaterFinish();
		return data_path;
	}
	/**
	 * Move all files under assets folder to data folder
	 * @param forceRefresh - cover the file which is already exist 
	 * @param notices - notices when operator is finished
	 * @return data root path
	 */
	public String moveAssetsFiles2Data(boolean forceRefresh,IOperaterProgressNotice notices){
		ApplicationInfo ai = mCon.getApplicationInfo();
		String data_path = Extract(ai.sourceDir,mCon.getPackageName(),forceRefresh);
		// Only onOperaterFinish is ever called here, never onOperaterSuccess or onOperaterFailure.
		if(notices!=null)
			notices.onOperaterFinish();
		return data_path;
	}
	public String moveSpecificAssetsFiles2Data(boolean forceRefresh,String specificPath){
		return  moveSpecificAssetsFiles2Data(forceRefresh, specificPath,new IOperaterProgressNotice() {
			
			@Override
			public void onOperaterSuccess() {
			}
			
			@Override
			public void onOperaterFinish() {
			}
			
			@Override
			public void onOperaterFailure() {
			}
		});
	}
	public String moveSpecificAssetsFiles2Data(boolean forceRefresh,String specificPath,IOperaterFinishedNotice notices) {
		ApplicationInfo ai = mCon.getApplicationInfo();
		// specificPath is relative to assets/; ExtractSpecifixFiles adds that prefix.
		String data_path = ExtractSpecifixFiles(ai.sourceDir,mCon.getPackageName(),specificPath,forceRefresh);
		if(notices!=null)
			notices.onOperaterFinish();
		return data_path;
	}
	public String moveSpecificAssetsFiles2Data(boolean forceRefresh,String specificPath,IOperaterProgressNotice notices) {
		ApplicationInfo ai = mCon.getApplicationInfo();
		String data_path = ExtractSpecifixFiles(ai.sourceDir,mCon.getPackageName(),specificPath,forceRefresh);
		if(notices!=null)
			notices.onOperaterFinish();
		return data_path;
	}
	@Deprecated
	public String Extract(String zipFILENAME,String pkgName,final boolean isForceMove){	
		ZipFile zipFile = null;
		File targetparentDir=null,targetFilePathDir=null,targetFile=null,destinationParent=null;
		
		// Context.getDir names the folder "app_" + pkgName under the data directory, which is the
		// location getRootPath rebuilds by hand.
		targetparentDir = mCon.getDir(pkgName,Context.MODE_WORLD_READABLE); 
	 	targetFilePathDir = new File(targetparentDir.getAbsolutePath()+"/"+"assets");
		// An existing assets folder counts as already extracted unless isForceMove is set; the
		// check looks at the folder alone, not at its contents.
		if(targetFilePathDir.exists() && !isForceMove)
			return targetFilePathDir.getAbsolutePath(); //file has already been move.
		else
			targetFilePathDir.mkdir();
		

		BufferedOutputStream dest = null;
		BufferedInputStream is = null;
		ZipEntry entry;
		try {
			zipFile = new ZipFile(zipFILENAME);
			Enumeration<?> emu = zipFile.entries();
			while(emu.hasMoreElements()){
				entry = (ZipEntry)emu.nextElement();
				String fullFileName = entry.getName();
				// Only file entries whose names start with "assets" are written, and each keeps
				// its zip path under the package folder, so "assets/html/a.js" lands at
				// <dir>/assets/html/a.js.
				if(fullFileName.startsWith("assets") && !entry.isDirectory()){
					targetFile = new File(targetparentDir + "/" + fullFileName);
					destinationParent = targetFile.getParentFile();
					// Directory entries are skipped, so each file creates its own missing parent
					// folders.
					if (!destinationParent.exists()) {
						destinationParent.mkdirs();
					}
					is = new BufferedInputStream(zipFile.getInputStream(entry),BUFFER);
					int currentByte;
					byte data[] = new byte[BUFFER];
					FileOutputStream fos = new FileOutputStream(targetFile);
					dest = new BufferedOutputStream(fos, BUFFER);
					// Copies up to BUFFER bytes per read until read returns -1.
					while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, currentByte);
					}
					dest.flush();
					dest.close();
					is.close();			
				}
			}
			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Any I/O error ends the whole run with null, and files already written stay on disk.
			return null;
		}
		
		return targetFilePathDir.getAbsolutePath();
	}
	
	@Deprecated
	public String ExtractSpecifixFiles(String zipFILENAME,String pkgName,String specificPathFromSrcRoot, final boolean isForceMove){	
		ZipFile zipFile = null;
		File targetparentDir=null,targetFilePathDir=null,targetFile=null,destinationParent=null;
		
		targetparentDir = mCon.getDir(pkgName,Context.MODE_WORLD_READABLE); 
		// The prefix makes "html" into "assets/html", so the target becomes <dir>/assets/html, and
		// the entry filter below uses the same string.
		specificPathFromSrcRoot = "assets/"+specificPathFromSrcRoot;
		String targetPath = targetparentDir.getAbsolutePath()+"/"+specificPathFromSrcRoot;
		targetFilePathDir = new File(targetPath);
		if(targetFilePathDir.exists() && !isForceMove)
			return targetPath; //file has already been move.
		else
			targetFilePathDir.mkdir();

		BufferedOutputStream dest = null;
		BufferedInputStream is = null;
		ZipEntry entry;
		try {
			zipFile = new ZipFile(zipFILENAME);
			Enumeration<?> emu = zipFile.entries();
			while(emu.hasMoreElements()){
				entry = (ZipEntry)emu.nextElement();
				String fullFileName = entry.getName();
				// The entry itself, or an entry inside it: "assets/html" matches "assets/html/a.js"
				// but not "assets/html2/...".
				if((fullFileName.equals(specificPathFromSrcRoot) || fullFileName.startsWith(specificPathFromSrcRoot + "/")) && !entry.isDirectory()){
					targetFile = new File(targetparentDir + "/" + fullFileName);
					destinationParent = targetFile.getParentFile();
					if (!destinationParent.exists()) {
						destinationParent.mkdirs();
					}
					is = new BufferedInputStream(zipFile.getInputStream(entry),BUFFER);
					int currentByte;
					byte data[] = new byte[BUFFER];
					FileOutputStream fos = new FileOutputStream(targetFile);
					dest = new BufferedOutputStream(fos, BUFFER);
					while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, currentByte);
					}
					dest.flush();
					dest.close();
					is.close();			
				}
			}
			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		// Returns the specific folder, not the assets root that Extract returns.
		return targetPath;
	}
	
	
	@Deprecated
	public String Extract(String zipname,String pkgName){
		// Without force, this returns at once when the assets folder already exists.
		return Extract(zipname,pkgName,false);
	}
	@Deprecated
	public String Extract(boolean forceRefresh){
		ApplicationInfo ai = mCon.getApplicationInfo();
		return Extract(ai.sourceDir,mCon.getPackageName(),forceRefresh);
	}
	@Deprecated
	public static void moveFile2Data(Context context,String inFileName, String outFileName){
		try{
	    	// Writes the asset into the app's files directory under outFileName, replacing any
	    	// earlier content; errors are printed and the method returns normally.
	    	FileOutputStream data_fouts = context.openFileOutput(outFileName, Context.MODE_WORLD_READABLE);
	        InputStream asset_ins = context.getAssets().open(inFileName);
	        IOUtils.copy(asset_ins,data_fouts);
	        asset_ins.close();
	        data_fouts.close();
	    }catch (FileNotFoundException e) {
	    	e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
	    }
	}
	
	@Deprecated
	public static String readFile(String fileFullName)
	{   
	   StringBuilder text = new StringBuilder();
	   try {
		  FileInputStream  fileIS = new FileInputStream(fileFullName);//获取FileInputStream对象
		  BufferedReader br = new BufferedReader(new InputStreamReader(fileIS));
		  String readString = "";     
		  // Each line is followed by '\n', so a non-empty file gives text ending in a newline. A
		  // missing file gives an empty string, and a read error keeps whatever was read before
		  // it.
		  while((readString = br.readLine())!=null){
			  text.append(readString);
			  text.append('\n');
		   }
		   br.close();
	   } catch (IOException e) {
	   }   
	   return text.toString();
	}
	
	
	/**
	 * These are static caches shared by every instance, filled once per process from whichever
	 * Context made the first call.
	 */
	private static String rootPath = null;
	private static String rootNativePath = null;
	private static String rootHtmlPath = null;
	private static String rootCachePath = null;
	public String getRootPath(){
		if(rootPath == null){
			// Cached in a static field after the first call. Package "com.x" gives
			// <dataDir>/app_com.x/assets, the folder Extract() writes to.
			rootPath = mCon.getApplicationInfo().dataDir + "/app_" + mCon.getPackageName() + "/assets";
		}
		return  rootPath;
	}
	public String getRootCachePath(){
		if(rootCachePath == null){
			// Builds the path directly; the result equals getRootPath() + "/cache".
			rootCachePath = mCon.getApplicationInfo().dataDir + "/app_" + mCon.getPackageName() + "/assets/cache";
		}
		return  rootCachePath;
	}
	public String getRootNativePath(){
		if(rootNativePath == null){
			// This path is built from getRootPath(), so it also fills that cache if it is still
			// empty.
			rootNativePath = getRootPath() + "/native";
		}
		return  rootNativePath;
		
	}
	public String getRootHtmlPath(){
		if(rootHtmlPath == null){
			rootHtmlPath = getRootPath() + "/html";
		}
		return  rootHtmlPath;
	}

}
