/*
 * Started service that downloads the audio and PDF catalogues as JSON, parses them with Gson and
 * adds each entry to AudioDB or PDFDB. onStartCommand launches a DownloadData task whose
 * background thread runs getData and then getDataPDF. Both use a SyncHttpClient, so each request
 * and its row inserts finish before the next step starts. Either request's failure sets the shared
 * failed flag and broadcasts SENDCOMPLETE with "completed" set to "false". onPostExecute
 * broadcasts "true" and records "database_created" only when neither request failed, then clears
 * the flag.
 */
package com.jaltalix.mumineendownloads.Service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.jaltalix.mumineendownloads.DB.AudioDB;
import com.jaltalix.mumineendownloads.DB.PDFDB;
import com.jaltalix.mumineendownloads.Model.AudioItem;
import com.jaltalix.mumineendownloads.Model.AudioProvider;
import com.jaltalix.mumineendownloads.Model.PDFItem;
import com.jaltalix.mumineendownloads.Model.PDFProvider;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class DataRetriever extends Service {

    /**
     * Action of the completion broadcast; its "completed" extra holds the string "true" or
     * "false", not a boolean.
     */
    public static final String SENDCOMPLETE = "com.muminenedownloads.sendCompelete";

    /**
     * One Intent is reused for every broadcast, and each putExtra overwrites "completed", so each
     * send carries the latest value.
     */
    private Intent sendCompleteIntent;
    private AudioDB database;
    private AudioProvider audioProvider;
    private PDFProvider pdfProvider;
    private ArrayList<AudioProvider.MusicEntity> audioItems;
    private ArrayList<PDFProvider.PdfEntity> pdfEntities;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private static final String URL = "http://downloads.example/mp3files.json";
    private static final String URLPDF = "http://downloads.example/pdf.json";
    // Preference naming another catalogue server, e.g. "http://127.0.0.1:8080", in place of the
    // one in the URLs above
    public static final String CATALOGUE_SERVER = "catalogue_server";
    private Gson gson;
    private AsyncHttpClient client;
    // set when a request of the running download fails
    private boolean failed;

    @Override
    public void onCreate() {
        super.onCreate();
        // This client is replaced by a SyncHttpClient at the start of each request method.
        client = new AsyncHttpClient();
        gson = new Gson();
        database = new AudioDB(getApplicationContext());
        audioProvider = new AudioProvider();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sendCompleteIntent = new Intent(SENDCOMPLETE);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command runs a new download task; START_STICKY asks the system to recreate
        // the service if it is killed.
        DownloadData downloadData = new DownloadData();
        downloadData.execute();
        return START_STICKY;
    }


    /**
     * Method to initiate json request and retrieve data from server
     */

    public void getData() {
        // A SyncHttpClient runs the handler callbacks before get returns, so getData returns only
        // after the rows are added or the failure is broadcast.
        client = new SyncHttpClient();
        client.get(this, catalogueUrl(URL), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // new String(byte[]) decodes with the platform default charset, which is UTF-8 on
                // Android.
                String responseStr = new String(responseBody);
                audioProvider = gson.fromJson(responseStr, AudioProvider.class);

                AudioDB db = new AudioDB(getApplicationContext());

                audioItems = audioProvider.getMusic();

                // The try sits inside the loop, so a NullPointerException on one entry skips only
                // that entry and the rest are still added.
                for (int i = 0; i < audioItems.size(); i++) {
                    try {
                        // The six-argument constructor leaves the item's id at 0.
                        db.Add(new AudioItem(audioItems.get(i).getTitle(),
                                audioItems.get(i).getAlbum(),
                                audioItems.get(i).getSource(),
                                audioItems.get(i).getSize(),
                                audioItems.get(i).getPlaytime(),
                                audioItems.get(i).getPdf()));
                    } catch (NullPointerException ignored) {

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] error, byte[] responseBody, Throwable throwable) {
                // If both requests fail, receivers get two "false" broadcasts, one from each
                // handler.
                failed = true;
                sendCompleteIntent.putExtra("completed", "false");
                sendBroadcast(sendCompleteIntent);
            }
        });
    }

    public void getDataPDF() {
        client = new SyncHttpClient();
        // The PDF request runs even after the audio request failed; failed is not checked here.
        client.get(this, catalogueUrl(URLPDF), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                pdfProvider = gson.fromJson(responseStr, PDFProvider.class);

                PDFDB db = new PDFDB(getApplicationContext());
                pdfEntities = pdfProvider.getPdf();

                for (int i = 0; i < pdfEntities.size(); i++) {
                    try {
                        db.Add(new PDFItem(pdfEntities.get(i).getTitle(),
                                pdfEntities.get(i).getSource(),
                                pdfEntities.get(i).getAlbum(),
                                pdfEntities.get(i).getSize()));
                    } catch (NullPointerException ignored) {

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] error, byte[] responseBody, Throwable throwable) {
                failed = true;
                sendCompleteIntent.putExtra("completed", "false");
                sendBroadcast(sendCompleteIntent);
            }
        });

    }

    private String catalogueUrl(String url) {
        String server = sharedPreferences.getString(CATALOGUE_SERVER, null);
        return server == null ? url : server + url.substring(url.lastIndexOf('/'));
    }

    /**
     * Inner class, so the task calls the service's request methods and reads its failed flag
     * directly.
     */
    class DownloadData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // a pooled worker thread may already have its looper from an earlier download
            if (Looper.myLooper() == null) {
                // Looper.prepare throws if the thread already has a looper, hence the check.
                Looper.prepare();
            }
            // Audio first, then PDF; because both calls block, doInBackground returns only after
            // both have finished.
            getData();
            getDataPDF();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // a failed request has already sent "false"; the next launch tries again
            if (!failed) {
                // "database_created" is written only after both catalogues loaded without a
                // request failure.
                sharedPreferences.edit().putBoolean("database_created", true).apply();
                sendCompleteIntent.putExtra("completed", "true");
                sendBroadcast(sendCompleteIntent);
            }
            // Cleared after the check, so a failure in one run doesn't suppress the success
            // broadcast of the next.
            failed = false;
        }
    }
}
