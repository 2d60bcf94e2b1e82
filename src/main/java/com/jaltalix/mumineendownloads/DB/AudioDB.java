package com.jaltalix.mumineendownloads.DB;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jaltalix.mumineendownloads.Model.AudioItem;

import java.util.ArrayList;

/**
 * SQLite helper for the audio catalogue table. Every method opens its own connection and closes it
 * before returning.
 */
public class AudioDB extends SQLiteOpenHelper {

    // database settings
    private static final int DATABASE_VERSION = 1;  //increment this if you make any changes to your table
    private static final String DATABASE_NAME = "audio";
    private static final String TABLE_MARASIYA = "marasiya";
    // column names
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ALBUM = "album";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_SIZE = "size";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_PDF = "pdf";


    private SharedPreferences sharedPreferences;

    private Context mContext;

    public AudioDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // save instance of context to mContext
        mContext = context;

    }

    /**
     * Title is UNIQUE, so two items whose normalized titles match cannot both be stored. id is
     * INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create our table
        String CREATE_AUDIO_TABLE = "CREATE TABLE " + TABLE_MARASIYA + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TITLE + " TEXT UNIQUE,"
                + KEY_ALBUM + " TEXT,"
                + KEY_SOURCE + " TEXT, "
                + KEY_SIZE + " TEXT,"
                + KEY_DURATION + " INTEGER ,"
                + KEY_PDF + " TEXT)";
        // execute SQL statement
        db.execSQL(CREATE_AUDIO_TABLE);
    }

    /**
     * Any version bump drops every row; nothing is migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MARASIYA);

        // create fresh table
        onCreate(db);
    }

    /**
     * Stores a new item with an id assigned by SQLite. The title must be non-empty, or substring
     * throws.
     */
    public void Add(AudioItem audioItem) {

        String title = audioItem.getTitle();
        String source = audioItem.getSource();

        // Upper-cases the first character and lower-cases the rest, e.g. "sURAH fATIHA" becomes
        // "Surah fatiha". Delete later matches on this stored form.
        title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
        // Decodes only "%20"; other percent escapes stay as they are.
        source = source.replace("%20", " ");


        String album = audioItem.getAlbum();

        // map raw album keys to display names
        if (album.equals("rasa")){
            album = "Rasa";
        }
        if (album.equals("Quran30")){
            album = "Quran (Sipaara)";
        }
        if (album.equals("Quran114")){
            album = "Quran (Surah)";
        }


        // create and/or open a database to store the audio item
        SQLiteDatabase db = this.getWritableDatabase();
        //Prepare audio data to store in DB
        ContentValues values = new ContentValues();

        values.put(KEY_TITLE, title); // AudioItem title
        values.put(KEY_ALBUM, album); // AudioItem album
        values.put(KEY_SOURCE, source); // AudioItem source
        values.put(KEY_SIZE, audioItem.getSize()); // AudioItem size
        values.put(KEY_DURATION, audioItem.getDuration()); // AudioItem duration
        values.put(KEY_PDF, audioItem.getPdf()); // AudioItem pdf

        // A duplicate title hits the UNIQUE constraint. It is logged and the insert is skipped,
        // leaving the existing row unchanged.
        try {
            // insert a new row
            db.insertOrThrow(TABLE_MARASIYA, null, values);
        } catch (SQLiteConstraintException e) {
            Log.d("ERROR", "" + title);
        }

        //Close database connection
        db.close();

    }

    /**
     * Returns the lowest id in the album (ORDER BY id ASC), or -1 when the album has no rows.
     */
    public int getLastOutOfAlbum(String album) {
        ArrayList<AudioItem> audioItemArrayList = new ArrayList();

        String selectQuery = "SELECT  * FROM marasiya where album = ? ORDER BY id ASC LIMIT 1";

        //Open a connection to read data
        SQLiteDatabase db = this.getWritableDatabase();
        //cursor point to a location in your results
        Cursor cursor = db.rawQuery(selectQuery, new String[]{album});
        //Loop through all rows and add to the list
        AudioItem audioItem;
        //Move to first row in your results
        if (cursor.moveToFirst()) {
            do {
                //Normalize the title for display
                String title = cursor.getString(1);
                title = title.toLowerCase();
                title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();

                audioItem = new AudioItem();
                audioItem.setId(Integer.parseInt(cursor.getString(0)));
                audioItem.setTitle(title);
                audioItem.setAlbum(cursor.getString(2));
                audioItem.setSource(cursor.getString(3));
                audioItem.setSize(cursor.getString(4));
                audioItem.setDuration(Integer.parseInt(cursor.getString(5)));
                audioItemArrayList.add(audioItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // -1 is the empty-album result; callers must check for it.
        int i = -1;
        try {
            i = audioItemArrayList.get(0).getId();
        } catch (IndexOutOfBoundsException e) {

        }
        return i;
    }

    /**
     * Returns the highest id in the album (ORDER BY id DESC). Unlike the method above, an empty
     * album throws IndexOutOfBoundsException instead of returning a marker.
     */
    public int getFirstOutOfAlbum(String album) {
        Log.e("" + album, album);
        ArrayList<AudioItem> audioItemArrayList = new ArrayList();
        //Select the row with the highest id in the album
        String selectQuery = "SELECT  * FROM marasiya where album = ? ORDER BY id DESC LIMIT 1";

        //Open a connection to read data
        SQLiteDatabase db = this.getWritableDatabase();
        //cursor point to a location in your results
        Cursor cursor = db.rawQuery(selectQuery, new String[]{album});
        //Loop through all rows and add to the list
        AudioItem audioItem;
        //Move to first row in your results
        if (cursor.moveToFirst()) {
            do {
                //Normalize the title for display
                String title = cursor.getString(1);
                title = title.toLowerCase();
                title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();

                audioItem = new AudioItem();
                audioItem.setId(Integer.parseInt(cursor.getString(0)));
                audioItem.setTitle(title);
                audioItem.setAlbum(cursor.getString(2));
                audioItem.setSource(cursor.getString(3));
                audioItem.setSize(cursor.getString(4));
                audioItem.setDuration(Integer.parseInt(cursor.getString(5)));
                audioItemArrayList.add(audioItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        Log.e("LAST", "" + audioItemArrayList.get(0).getId());


        return audioItemArrayList.get(0).getId();
    }

    /**
     * Removes by title, not id. Because title is UNIQUE, at most one row goes, and the title must
     * match the stored normalized form.
     */
    public void Delete(AudioItem audioItem) {

        // create and/or open a database
        SQLiteDatabase db = this.getWritableDatabase();
        // A filter in an SQL query to delete only the row that corresponds to the item's title
        // where clause - column title arguments

        String where = KEY_TITLE + " = ?";
        String[] whereArgs = {audioItem.getTitle()};

        // Issue SQL statement.
        db.delete(TABLE_MARASIYA, where, whereArgs);

        //Close database connection
        db.close();

    }

    /**
     * Sort codes: 0 = title A–Z, 1 = title Z–A, 2 = size ascending, 3 = size descending. Only 0–3
     * are handled.
     */
    public ArrayList<AudioItem> RetrieveItems(String album, int sort) {
        String orderBy = null;
        String AscDesc = null;
        String into = "";
        switch (sort) {

            case 0:
                orderBy = "title";
                AscDesc = "ASC";
                into = "";
                break;
            case 1:
                orderBy = "title";
                AscDesc = "DESC";
                into = "";
                break;
            case 2:
                orderBy = "size";
                AscDesc = "ASC";
                // Size is stored as TEXT. Multiplying by 1 makes it sort numerically, so "9" comes
                // before "10".
                into = " * 1";
                break;
            case 3:
                orderBy = "size";
                AscDesc = "DESC";
                into = " * 1";
                break;

        }
        ArrayList<AudioItem> audioItemArrayList = new ArrayList();
        //Select all rows of the album from the AudioItem table

        String selectQuery = "SELECT  * FROM " + TABLE_MARASIYA + " where album = ?" + " ORDER BY " + orderBy + " " + into + " " + AscDesc;


        Log.e("SQL", "" + selectQuery);


        //Open a connection to read data
        SQLiteDatabase db = this.getWritableDatabase();
        //cursor point to a location in your results
        Cursor cursor = db.rawQuery(selectQuery, new String[]{album});
        //Loop through all rows and add to the list
        int count = 0;
        AudioItem audioItem;
        //Move to first row in your results
        if (cursor.moveToFirst()) {
            do {
                //Normalize the title for display
                String title = cursor.getString(1);
                title = title.toLowerCase();
                title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();

                audioItem = new AudioItem();
                audioItem.setId(Integer.parseInt(cursor.getString(0)));
                audioItem.setTitle(title);
                audioItem.setAlbum(cursor.getString(2));
                audioItem.setSource(cursor.getString(3));
                audioItem.setSize(cursor.getString(4));
                audioItem.setDuration(Integer.parseInt(cursor.getString(5)));
                // tempid is the 0-based position in this sorted result, not the database id.
                audioItem.setTempid(count++);
                audioItem.setPdf(cursor.getString(6));
                audioItemArrayList.add(audioItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return audioItemArrayList;
    }

    /**
     * Returns the album's ids in ascending order, or an empty list when none exist.
     */
    public ArrayList<Integer> getListOfArrayList(String album) {
        ArrayList<Integer> audioItemArrayList = new ArrayList();
        //Select all rows of the album from the Item table
        String selectQuery = "SELECT  * FROM marasiya where album = ? ORDER BY id ASC";


        //Open a connection to read data
        SQLiteDatabase db = this.getWritableDatabase();
        //cursor point to a location in your results
        Cursor cursor = db.rawQuery(selectQuery, new String[]{album});
        //Loop through all rows and collect their ids
        AudioItem audioItem;
        //Move to first row in your results
        if (cursor.moveToFirst()) {
            do {
                audioItem = new AudioItem();
                audioItem.setId(Integer.parseInt(cursor.getString(0)));
                audioItemArrayList.add(audioItem.getId());
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return audioItemArrayList;
    }

    /**
     * Returns 1 when the album holds a row with this id, else 0. The id is inlined as quoted text,
     * but the column's INTEGER affinity converts it, so '5' still matches 5.
     */
    public int checkCurrentAudioId(int id, String album) {

        String selectQuery = "SELECT  * FROM marasiya where album = ? AND id = '" + id + "' ORDER by id ASC LIMIT 1";
        Log.e("QUERY", selectQuery);
        ArrayList<AudioItem> audioItemArrayList = new ArrayList();
        //Open a connection to read data
        SQLiteDatabase db = this.getWritableDatabase();
        //cursor point to a location in your results
        Cursor cursor = db.rawQuery(selectQuery, new String[]{album});
        //Loop through all rows and add to the list
        AudioItem audioItem;
        //Move to first row in your results
        if (cursor.moveToFirst()) {
            do {
                //Normalize the title for display
                String title = cursor.getString(1);
                title = title.toLowerCase();
                title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();

                audioItem = new AudioItem();
                audioItem.setId(Integer.parseInt(cursor.getString(0)));
                audioItem.setTitle(title);
                audioItem.setAlbum(cursor.getString(2));
                audioItem.setSource(cursor.getString(3));
                audioItem.setSize(cursor.getString(4));
                audioItem.setDuration(Integer.parseInt(cursor.getString(5)));
                audioItemArrayList.add(audioItem);



            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        Log.e("" + audioItemArrayList.size(), selectQuery);
        return audioItemArrayList.size();
    }

    /**
     * True when any row has this id, whatever its album.
     */
    public boolean checkIfCurrentAudioIdExistingPlaylist(int a_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_MARASIYA, new String[]{
                KEY_ID, KEY_TITLE, KEY_ALBUM,
                KEY_SOURCE, KEY_SIZE,
                KEY_DURATION}, KEY_ID + "=?", new String[]{String.valueOf(a_id)}, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        assert cursor != null;
        boolean existing = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return existing;
    }

    /**
     * Returns the matching item, or null when no row exists. On an empty cursor, moveToFirst
     * leaves it before the first row, so getString throws, and that exception is caught.
     */
    public AudioItem retreiveitembyid(int a_id) {
        AudioItem audioItem = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_MARASIYA, new String[]{
                KEY_ID, KEY_TITLE, KEY_ALBUM,
                KEY_SOURCE, KEY_SIZE,
                KEY_DURATION, KEY_PDF}, KEY_ID + "=?", new String[]{String.valueOf(a_id)}, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor != null) {
            try {
                audioItem = new AudioItem(Integer.parseInt(cursor.getString(0)), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        Integer.parseInt(cursor.getString(5)), cursor.getString(6));
            } catch (CursorIndexOutOfBoundsException e) {

            }
            cursor.close();
        }
        db.close();

        return audioItem;
    }

    /**
     * Reinserts an item keeping its existing id. Unlike Add, the album and source are stored
     * unchanged and no pdf is written.
     */
    public void AddRecovered(AudioItem audioItem) {

        String title = audioItem.getTitle();

        title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();


        SQLiteDatabase db = this.getWritableDatabase();
        //Prepare audio data to store in DB
        ContentValues values = new ContentValues();
        values.put(KEY_ID, audioItem.getId()); // AudioItem id
        values.put(KEY_TITLE, title); // AudioItem title
        values.put(KEY_ALBUM, audioItem.getAlbum()); // AudioItem album
        values.put(KEY_SOURCE, audioItem.getSource()); // AudioItem source
        values.put(KEY_SIZE, audioItem.getSize()); // AudioItem size
        values.put(KEY_DURATION, audioItem.getDuration()); // AudioItem duration
        // A duplicate id or title throws SQLiteConstraintException to the caller; it is not caught
        // here.
        db.insertOrThrow(TABLE_MARASIYA, null, values);

        //Close database connection
        db.close();

    }

}
