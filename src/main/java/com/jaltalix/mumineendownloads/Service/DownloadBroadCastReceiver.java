/*
 * Handles DownloadManager broadcasts using a Gson-serialised ArrayList<Long> of pending download
 * ids kept under the "downloadIds" preference. Each method re-reads that preference on its own
 * rather than passing the list along. On every broadcast, onReceive first queries DownloadManager
 * for those ids if the list exists. A notification click opens MainActivity, broadcasts "Saved" as
 * the playing-from source and shows a toast. A completion looks up the AudioItem through
 * DownloadDB, shows a notification when the title isn't empty, removes the id from the stored list
 * and broadcasts "com.mumineendownloads.download".
 */
package com.jaltalix.mumineendownloads.Service;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltalix.mumineendownloads.Activity.MainActivity;
import com.jaltalix.mumineendownloads.Class.ToastIt;
import com.jaltalix.mumineendownloads.DB.DownloadDB;
import com.jaltalix.mumineendownloads.Model.AudioItem;
import com.jaltalix.mumineendownloads.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DownloadBroadCastReceiver extends BroadcastReceiver {

    private long enqueue;
    private DownloadManager dm;
    SharedPreferences prefs;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Gson gson = new Gson();
        ArrayList<Long> arrayList = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPreferences.getString("downloadIds", null);
        // The TypeToken keeps the generic type, so Gson builds Long elements instead of the Double
        // it uses for untyped numbers.
        Type type = new TypeToken<ArrayList<Long>>() {
        }.getType();
        if (json != null) {
            arrayList = gson.fromJson(json, type);
        }

        // Skipped only when the preference is absent; a stored "[]" still reaches the query.
        if (arrayList != null) {
            queryDownloadStatus(context);
        }

        // Must be set before updateSharedPrefs runs, because that method reads this field rather
        // than a parameter.
        this.context = context;
        String action = intent.getAction();
        // Defaults to 0 when the intent has no EXTRA_DOWNLOAD_ID; only the completion branch uses
        // it.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);

        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            context.startActivity(new Intent(context, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("album", "hussain"));
            sendContextBroadCast("Saved", context);
        }
        // On completion, notify the user and drop the id from the pending download list
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            DownloadDB downloadDB = new DownloadDB(context);
            AudioItem audioItem = downloadDB.getAudioFromDownloadId(downloadId);
            try {
                // A null item or null title throws a NullPointerException that is caught here, so
                // the list update and broadcast below still run.
                if (!audioItem.getTitle().equals(""))
                    ShowCompleteNotification(downloadId, context);
            } catch (NullPointerException ignored) {

            }
            try {
                // When "downloadIds" is absent, the list is null and remove throws a
                // NullPointerException, which is caught here; Java assertions are off unless
                // enabled.
                updateSharedPrefs(downloadId);
            } catch (NullPointerException ignored) {}

            Intent intent1 = new Intent("com.mumineendownloads.download");
            context.sendBroadcast(intent1);

        }
    }

    private void updateSharedPrefs(long downloadid) {
        Gson gson = new Gson();
        ArrayList<Long> arrayList = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPreferences.getString("downloadIds", null);
        Type type = new TypeToken<ArrayList<Long>>() {
        }.getType();
        if (json != null) {
            arrayList = gson.fromJson(json, type);
        }
        assert arrayList != null;
        // A long argument can't narrow to remove(int), so it boxes to Long and calls
        // remove(Object). Id 42 removes the first element equal to 42L, not index 42; an id not in
        // the list changes nothing.
        arrayList.remove(downloadid);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The shortened list is written back as JSON; duplicates of the id beyond the first
        // remain.
        json = gson.toJson(arrayList);
        editor.putString("downloadIds", json);
        editor.apply();
    }

    private void sendContextBroadCast(String what, Context context) {
        Intent intent1 = new Intent("com.mumineendownloads.playingfrom");
        intent1.putExtra("playingFrom", what);
        context.sendBroadcast(intent1);
        // The toast is shown on every notification click.
        ToastIt.MakeToast("File is being downloading", context);
    }


    private void ShowCompleteNotification(long downloadID, Context context) {

        try {
            DownloadDB downloadDB = new DownloadDB(context);
            AudioItem audioItem = downloadDB.getAudioFromDownloadId(downloadID);
            Intent notificationIntent = new Intent(context, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("album", "hussain");
            // setFlags replaces the flags set above, so the intent ends with only CLEAR_TOP and
            // SINGLE_TOP.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Every completion notification uses request code 0 with an equal intent, so they
            // share one PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            Notification noti = new NotificationCompat.Builder(context)
                    .setColor(context.getResources().getColor(R.color.md_teal_500))
                    .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                    .setContentText("Download Successful")
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setContentTitle(audioItem.getTitle())
                    .build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A second notify with the same download id replaces the earlier notification. An id
            // above Integer.MAX_VALUE makes parseInt throw a NumberFormatException, which is not
            // one of the caught types.
            notificationManager.notify(Integer.parseInt(String.valueOf(downloadID)), noti);
        } catch (NullPointerException | IllegalStateException ignored) {
        }
    }


    private void queryDownloadStatus(Context context) {
        dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        DownloadManager.Query query = new DownloadManager.Query();
        Gson gson = new Gson();
        ArrayList<Long> arrayList = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPreferences.getString("downloadIds", null);
        Type type = new TypeToken<ArrayList<Long>>() {
        }.getType();
        if (json != null) {
            arrayList = gson.fromJson(json, type);
        }
        // setFilterById replaces the filter on each call, so for a stored list [3, 7] only id 7 is
        // queried.
        for (int i = 0; i < arrayList.size(); i++) {
            query.setFilterById(arrayList.get(i));
        }
        Cursor c = dm.query(query);
        // Only the first row's status is read.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    break;
                case DownloadManager.STATUS_FAILED:
                    break;
            }
        }
        // Closes the cursor to release its resources.
        c.close();

    }
}
