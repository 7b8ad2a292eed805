/*
 * A started service that works on its own thread for each start intent. It copies the file at the
 * "download_url" extra into update-<version_name>.apk in the app's external files folder, then
 * opens that file with the package installer. The start id is stopped whether or not the copy
 * worked.
 */
package com.syvimex.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.syvimex.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the new version's package from "download_url" into the app's files and hands it to
 * the installer. It runs on after the game exits.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound and can only be started.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread() {
            @Override
            public void run() {
                File apk = new File(getExternalFilesDir(null), "update-" + intent.getStringExtra("version_name") + ".apk");
                try {
                    InputStream in = new URL(intent.getStringExtra("download_url")).openStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    // A service has no task of its own, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (IOException e) {
                    DebugLog.logException(e);
                }
                stopSelf(startId);
            }
        }.start();
        // If the process is killed before stopSelf(startId), the system restarts the service with
        // the same intent, so an unfinished download starts over.
        return START_REDELIVER_INTENT;
    }
}
