package com.jaltalix.mumineendownloads.DB;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltalix.mumineendownloads.Model.AudioItem;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Tracks downloads keyed by the download id (longId). aid holds the item's id from AudioDB.
 */
public class DownloadDB extends SQLiteOpenHelper {

    // database settings
    private static final int DATABASE_VERSION = 1;  //increment this if you make any changes to your table
    private static final String DATABASE_NAME = "downloadLoadDB";
    private static final String TABLE_DOWNLOAD = "download";
    // column names
    private static final String KEY_TITLE = "title";
    private static final String KEY_ALBUM = "album";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_SIZE = "size";
    private static final String KEY_DURATION = "duration";

    private static final String KEY_PDF = "pdf";

    private static final String AUDIO_ID = "aid";
    private static final String ID = "longId";


    private SharedPreferences sharedPreferences;

    private Context mContext;

    public DownloadDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // save instance of context to mContext
        mContext = context;

    }

    /**
     * longId is a plain primary key, not SQLite's rowid alias, so Add must supply it. Title is
     * UNIQUE here as well.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create our table
        String CREATE_AUDIO_TABLE = "CREATE TABLE " + TABLE_DOWNLOAD + "("
                + ID + " LONG PRIMARY KEY," + AUDIO_ID + " INTEGER," + KEY_TITLE + " TEXT UNIQUE,"
                + KEY_ALBUM + " TEXT,"
                + KEY_SOURCE + " TEXT, "
                + KEY_SIZE + " TEXT,"
                + KEY_DURATION + " INTEGER,"
                + KEY_PDF + " TEXT)";
        // execute SQL statement
        db.execSQL(CREATE_AUDIO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);

        // create fresh table
        onCreate(db);
    }

    /**
     * Normalizes title and source the same way AudioDB.Add does, but stores the album key without
     * mapping it.
     */
    public void Add(AudioItem audioItem) {

        String title = audioItem.getTitle();
        String source = audioItem.getSource();

        title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
        source = source.replace("%20", " ");


        // create and/or open a database to store the download
        SQLiteDatabase db = this.getWritableDatabase();
        //Prepare download data to store in DB
        ContentValues values = new ContentValues();

        values.put(ID, audioItem.getdId());
        values.put(AUDIO_ID, audioItem.getId());
        values.put(KEY_TITLE, title); // AudioItem title
        values.put(KEY_ALBUM, audioItem.getAlbum()); // AudioItem album
        values.put(KEY_SOURCE, source); // AudioItem source
        values.put(KEY_SIZE, audioItem.getSize()); // AudioItem size
        values.put(KEY_DURATION, audioItem.getDuration()); // AudioItem duration
        values.put(KEY_PDF, audioItem.getPdf()); // AudioItem pdf

        // A repeated download id or title is logged and skipped.
        try {
            // insert a new row
            db.insertOrThrow(TABLE_DOWNLOAD, null, values);
        } catch (SQLiteConstraintException e) {
            Log.d("ERROR", "" + title);
        }

        //Close database connection
        db.close();

    }

    public void Delete(AudioItem audioItem) {

        // create and/or open a database
        SQLiteDatabase db = this.getWritableDatabase();
        // A filter in an SQL query to delete only the row that corresponds to the item's title
        // where clause - column title arguments

        String where = KEY_TITLE + " = ?";
        String[] whereArgs = {audioItem.getTitle()};

        // Issue SQL statement.
        db.delete(TABLE_DOWNLOAD, where, whereArgs);
        Log.e("Deleted", audioItem.getTitle());
        //Close database connection
        db.close();

    }

    /**
     * Returns rows newest download id first. Side effect: rows whose file is missing and whose id
     * is not pending are deleted from the table.
     */
    public ArrayList<AudioItem> RetrieveItems() {
        ArrayList<AudioItem> audioItemArrayList = new ArrayList();
        ArrayList<AudioItem> dropped = new ArrayList<>();
        //Select all rows from the download table, newest first
        String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " ORDER BY " + ID + " DESC";

        //Open a connection to read data
        SQLiteDatabase db = this.getWritableDatabase();
        //cursor point to a location in your results
        Cursor cursor = db.rawQuery(selectQuery, null);
        //Loop through all rows and add to the list
        AudioItem audioItem;
        //Move to first row in your results
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                //Normalize the title for display
                String title = cursor.getString(2);
                title = title.toLowerCase();
                title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();

                audioItem = new AudioItem();
                audioItem.setdId(Long.parseLong(cursor.getString(0)));
                audioItem.setId(Integer.parseInt(cursor.getString(1)));
                audioItem.setTitle(title);
                audioItem.setAlbum(cursor.getString(3));
                audioItem.setSource(cursor.getString(4));
                audioItem.setSize(cursor.getString(5));
                audioItem.setDuration(Integer.parseInt(cursor.getString(6)));
                // count rises for every row read, including pruned ones. If the second of three
                // rows is dropped, the kept tempids are 0 and 2.
                audioItem.setTempid(count++);
                audioItem.setPdf(cursor.getString(7));

                // drop entries that are neither downloaded nor still pending
                if (checkIfDownloaded(audioItem) || isPendingDownload(audioItem)) {
                    audioItemArrayList.add(audioItem);
                } else {
                    dropped.add(audioItem);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // Deletes run only after the cursor and connection are closed. Each Delete opens its own
        // connection.
        for (AudioItem audio : dropped) {
            Delete(audio);
        }

        return audioItemArrayList;
    }

    /**
     * Reads the "downloadIds" JSON list of longs from default preferences. A missing key means
     * nothing is pending.
     */
    public boolean isPendingDownload(AudioItem audioItem) {
        Gson gson = new Gson();
        String json = PreferenceManager.getDefaultSharedPreferences(mContext).getString("downloadIds", null);
        Type type = new TypeToken<ArrayList<Long>>() {
        }.getType();


        ArrayList<Long> arrayList;
        if (json != null) {
            arrayList = gson.fromJson(json, type);
        } else {
            arrayList = new ArrayList<>();
        }
        return arrayList.contains(audioItem.getdId());
    }

    /**
     * Never returns null. When no row matches, the result is a freshly constructed AudioItem with
     * nothing set.
     */
    public AudioItem getAudioFromDownloadId(long longid) {
        ArrayList<AudioItem> audioItemArrayList = new ArrayList();
        //Select the row with the given download id

        String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " WHERE " + ID + " = '" + longid + "' ORDER BY " + ID + " ASC";
        //Open a connection to read data
        SQLiteDatabase db = this.getWritableDatabase();
        //cursor point to a location in your results
        Cursor cursor = db.rawQuery(selectQuery, null);
        AudioItem audioItem = new AudioItem();
        //Move to first row in your results
        if (cursor.moveToFirst()) {
            do {
                //Normalize the title for display
                String title = cursor.getString(2);
                title = title.toLowerCase();
                title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();

                audioItem.setdId(Long.parseLong(cursor.getString(0)));
                audioItem.setId(Integer.parseInt(cursor.getString(1)));
                audioItem.setTitle(title);
                audioItem.setAlbum(cursor.getString(3));
                audioItem.setSource(cursor.getString(4));
                audioItem.setSize(cursor.getString(5));
                audioItem.setDuration(Integer.parseInt(cursor.getString(6)));
                audioItem.setPdf(cursor.getString(7));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return audioItem;
    }

    /**
     * Looks for <external storage>/Mumineen Downloads/files/dirs/audios/<album>/<title>.mp3. The
     * title here is the normalized one, so the file name must match that casing.
     */
    private boolean checkIfDownloaded(AudioItem audio) {


        String localFile = Environment.getExternalStorageDirectory() + "/Mumineen Downloads/files/dirs/audios/" + audio.getAlbum() + "/" + audio.getTitle() + ".mp3";

        File file = new File(localFile);
        return file.exists();
    }

}
