/*
 * Downloads a URL into a local file. It reads the whole response into memory and writes the file
 * only after the read completes. Each error is logged and returned as false, and an unknown host
 * also cancels the AsyncTask passed to the constructor.
 */
package com.Lanrera.IslamQuran.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadManager {
    private Context mContext;
    private AsyncTask<URL, Integer, Void> mAsynTask;
    public DownloadManager(Context context, AsyncTask<URL, Integer, Void> asynTask) {
        mContext = context;
        mAsynTask = asynTask;
    }
    /**
     * Returns true once the file is written; a failure is logged and returns false.
     */
    public boolean downloadFromUrl(String fromLink, File file) {
        try {
            URL url = new URL(fromLink);
            URLConnection ucon = url.openConnection();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            // The buffer starts at 50 bytes and grows as bytes are appended one at a time, so
            // memory use reaches the full response size.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            try {
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
            } finally {
                bis.close();
            }
            // The file is opened only after the stream is fully read, so a failed read leaves the
            // file untouched.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baf.toByteArray());
            } finally {
                fos.close();
            }
            return true;
        } catch (SocketException c) {
            Log.e("Network unreachable", "Error: " + c);
        } catch (UnknownHostException u) {
            Log.e("DownloadManager", "Error: " + u);
            // cancel(true) allows the task's running thread to be interrupted, and whether the
            // cancel succeeded is logged.
            Log.e("Cancel", "" + mAsynTask.cancel(true));
        } catch (FileNotFoundException f) {
            Log.e("DownloadManager", "Error: " + f);
        } catch (MalformedURLException m) {
            Log.e("DownloadManager", "Error: " + m);
        } catch (IOException e) {
            Log.e("DownloadManager", "Error: " + e);
        }
        return false;
    }
}
