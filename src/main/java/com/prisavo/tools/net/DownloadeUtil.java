package com.prisavo.tools.net;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP downloader
 */

public class DownloadeUtil {

    /**
     * Source URL and target path set by the constructor and read by start and start1.
     */
    String mUrl = null;
    String mPath = null;

    /**
     * Returns true only when bytes were copied. It returns false when the file exists and
     * overwrite is false, or when HTTP gives a status of 300 or more or no entity. I/O failures
     * propagate as IOException.
     */
    public static boolean download(Context context, String downloadURL, String destDirName, String destFileName,
            Boolean overwrite) throws IOException {

        Log.d("Downloader", "Downloading " + downloadURL + " into " + destDirName + "/" + destFileName);
        InputStream instreams;

        File dir = new File(destDirName);
        if (!dir.exists()) {
            Log.d("Downloader", "directory " + destDirName + " created");
            dir.mkdirs();
        }

        // The missing directory is created first, so a nested destDirName works on a fresh device.
        File file = new File(destDirName, destFileName);
        if (overwrite == false && file.exists()) {
            Log.d("DownloaderPlugin", "File already exist,we don't overwrite it!");
            return false;
        }
        // The target is opened, and so created or truncated, before the source is chosen, so an
        // HTTP false return still leaves an empty file behind.
        FileOutputStream fos = new FileOutputStream(file);

        if (downloadURL.startsWith("file:///android_asset/")) {
            String tempUrl = downloadURL.substring("file:///android_asset/".length());
            InputStream ins = context.getAssets().open(tempUrl);

            try {
                IOUtils.copy(ins, fos);
            } finally {

                fos.close();
                ins.close();
            }

            return true;

        } else if (downloadURL.startsWith("file://")) {
            InputStream ins = new FileInputStream(new File(URI.create((downloadURL))));

            try {
                IOUtils.copy(ins, fos);
            } finally {
                fos.close();
                ins.close();
            }
            return true;

        } else {

            HttpGet httpgets = new HttpGet(downloadURL);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpgets);

            HttpEntity entity = response.getEntity();

            // Any status of 300 or more, including redirects, counts as a failure here.
            if (response.getStatusLine().getStatusCode() >= 300) {
                fos.close();
                return false;
            } else if (entity != null) {
                instreams = entity.getContent();
                try {
                    IOUtils.copy(instreams, fos);
                    httpgets.abort();
                } finally {
                    instreams.close();
                    fos.close();
                }
                return true;
            } else {
                fos.close();
                return false;
            }
        }
    }

    public DownloadeUtil(String down_url, String save_filepath) {

        mUrl = down_url;
        mPath = save_filepath;
    }

    /**
     * Optional XOR key. Null or empty means bytes are written unchanged.
     */
    byte[] key = null;

    public void setKey(byte[] k) {
        key = k;
    }

    /**
     * Stays -1 until a transfer reads a length, and stays -1 if the server sends none, which
     * getDownloadRate reports as -1.
     */
    long contentLength = -1;

    public long getContentLength() {

        return contentLength;
    }

    /**
     * Bytes written so far in the current transfer. Reset to 0 when copying starts.
     */
    long writeCount = 0;

    public long getWriteCount() {
        return writeCount;
    }

    long startTime = 0;

    public long getStartTime() {
        return startTime;
    }

    /**
     * Bytes per second since startTime. For example, 200000 bytes after 4000 ms gives 200000 *
     * 1000.0 / 4000 = 50000.0.
     */
    public double getDownloadSpeed() {

        long t = System.currentTimeMillis() - startTime;
        return writeCount * 1000.0 / t;
    }

    /**
     * Fraction done from 0 to 1. For example, 5000 of 20000 bytes gives 0.25.
     */
    public double getDownloadRate() {

        if (contentLength <= 0) {
            return -1;
        }

        return writeCount * 1.0 / contentLength;
    }

    /**
     * Fetches mUrl through HttpURLConnection into mPath, deleting any old file first. Returns
     * false on a status of 300 or more or on an IOException, which also covers malformed URLs.
     */
    public boolean start1() {
        File file = new File(mPath);
        if (file.exists()) {
            file.delete();
        }
        Log.d("Downloader", " start download " + mUrl);
        InputStream in = null;
        OutputStream out = null;
        try {

            URL url = new URL(mUrl);
            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
            ucon.setRequestMethod("GET");
            ucon.setDoOutput(false);
            ucon.connect();
            Log.d("Downloader", "Download start");
            in = ucon.getInputStream();

            int code = ucon.getResponseCode();
            if (code >= 300) {
                return false;
            }
            contentLength = ucon.getContentLength();
            out = new FileOutputStream(mPath);
            writeCount = 0;
            startTime = System.currentTimeMillis();
            byte[] buffer = new byte[1024 * 100];
            int count = in.read(buffer);
            // read returns -1 at end of stream. A count of 0 just loops again.
            while (count >= 0) {

                if (key != null && key.length > 0) {

                    // XOR each byte with the key, cycling by the absolute stream position
                    for (int i = 0; i < count; i++) {
                        // The key index comes from the absolute byte position rather than the
                        // buffer index, so the pattern continues across reads. With a 3-byte key,
                        // byte 4 uses key[1]. Running the output through again with the same key
                        // restores the original.
                        byte k = key[(int) (writeCount % key.length)];
                        buffer[i] ^= k;
                        writeCount++;
                    }
                } else {
                    writeCount += count;
                }

                out.write(buffer, 0, count);
                count = in.read(buffer);
            }
            out.close();
            in.close();
            return true;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same copy loop as start1 but through Apache HttpClient, taking the length from the entity.
     * The Location header values are only logged.
     */
    public boolean start() {
        File file = new File(mPath);
        if (file.exists()) {
            file.delete();
        }
        Log.d("Download", " start download 111 " + mUrl);
        InputStream in = null;
        OutputStream out = null;
        HttpGet httpgets = new HttpGet(mUrl);
        HttpClient httpclient = new DefaultHttpClient();
        try {

            HttpResponse response = httpclient.execute(httpgets);
            String redirectURL = "";
            Log.d("Download", " check download " + response.getHeaders("Location").length);
            for (Header header : response.getHeaders("Location")) {

                redirectURL = header.getValue();

                Log.d("Downloader", "redirectURL: " + redirectURL);
            }

            StatusLine sline = response.getStatusLine();
            if (sline == null) {
                return false;
            }
            int code = sline.getStatusCode();
            if (code >= 300) {
                return false;
            }

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                contentLength = entity.getContentLength();
                in = entity.getContent();
                out = new FileOutputStream(mPath);
                writeCount = 0;
                startTime = System.currentTimeMillis();
                byte[] buffer = new byte[1024 * 100];
                int count = in.read(buffer);
                while (count >= 0) {

                    if (key != null && key.length > 0) {

                        // XOR each byte with the key, cycling by the absolute stream position
                        for (int i = 0; i < count; i++) {
                            byte k = key[(int) (writeCount % key.length)];
                            buffer[i] ^= k;
                            writeCount++;
                        }
                    } else {
                        writeCount += count;
                    }

                    out.write(buffer, 0, count);
                    count = in.read(buffer);
                }

                out.close();
                in.close();

                return true;
            } else {
                return false;
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
