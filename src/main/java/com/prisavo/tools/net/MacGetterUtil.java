/*
 * Gets a device MAC address string in one of two ways. One runs a native getmac binary unpacked
 * from the app's assets and returns its console output. The other asks the Wi-Fi service for the
 * current connection's address. Each returns null when its source is unavailable.
 */
package com.prisavo.tools.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.prisavo.tools.CommandExecutor;
import com.prisavo.tools.file.FileOperateUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MacGetterUtil {

    /**
     * Not implemented; always returns null.
     */
    public static String getAMac() {

        return null;
    }

    public static String getMacInSocket(Context context) {
        FileOperateUtil myUtil = FileOperateUtil.getFileOperateUtil(context);

        // If the binary is missing from the native root, it is copied from assets once and checked
        // again.
        File macFile = new File(myUtil.getRootNativePath() + "/getmac");
        if (!macFile.exists()) {
            myUtil.moveSpecificAssetsFiles2Data(true, "native/getmac");
            if (!macFile.exists()) {
                Log.e("mac", "file /assets/native/getmac isn't exist!");
                return null;
            }
        }
        // Mode 777 lets the process execute the copied binary.
        CommandExecutor.changeFilesMode(macFile, "777");
        try {
            String command = macFile.getAbsolutePath();
            InputStream ins = CommandExecutor.getCommandConsoleWithBlock(command);
            // The whole console output is returned as is, including any trailing newline.
            return IOUtils.toString(ins);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getWifiMac(Context context) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {

            return null;
        }

        return wifiInfo.getMacAddress();
    }
}
