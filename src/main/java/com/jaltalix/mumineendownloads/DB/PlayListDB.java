/*
 * Keeps a playlist of audio items in the "audioplaylist" SQLite database, one row per distinct
 * normalized title. The item's own id sits in a separate column next to an auto-assigned row key.
 * Add normalizes title and source exactly as HistoryDB.Add does, and Delete and DeleteAll remove
 * rows by that stored title. RetrieveItems turns a numeric sort code into an ORDER BY clause, and
 * two lookups answer whether an audio id is already in the playlist. Each method opens the
 * database and closes it before returning.
 */
package com.jaltalix.mumineendownloads.DB;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jaltalix.mumineendownloads.Model.AudioItem;

import java.util.ArrayList;

public class PlayListDB extends SQLiteOpenHelper {
    /**
     * Raising it runs onUpgrade, which drops the playlist table with all its rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "audioplaylist";
    private static final String TABLE_PLAYLIST = "playlist";
    private static final String KEY_ALBUM = "album";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_SIZE = "size";
    private static final String KEY_PDF = "pdf";
    private static final String KEY_DURATION = "duration";
    /**
     * Appended after the ORDER BY expression; SQLite reads these keywords case-insensitively.
     */
    private static final String ASC = "Asc";
    private static final String DESC = "Desc";
    private Context mContext;
    private static final String ID = "id";
    private static final String AUDIO_ID = "aid";
    private SharedPreferences sharedPreferences;

    public PlayListDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, an alias of SQLite's rowid, so it is assigned on insert; aid
        // holds the AudioItem's id and is not unique, while title is UNIQUE. Column order gives
        // the indexes 0 id, 1 aid, 2 title, 3 album, 4 source, 5 size, 6 duration, 7 pdf.
        String CREATE_AUDIO_TABLE = "CREATE TABLE " + TABLE_PLAYLIST + "(" + ID
                + " INTEGER PRIMARY KEY," + AUDIO_ID + " INTEGER," + KEY_TITLE
                + " TEXT UNIQUE," + KEY_ALBUM + " TEXT," + KEY_SOURCE + " TEXT, " + KEY_SIZE + " TEXT," + KEY_DURATION + " INTEGER," + KEY_PDF + " TEXT" + ")";
        db.execSQL(CREATE_AUDIO_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);
        onCreate(db);
    }

    public void Add(AudioItem audioItem) {
        String title = audioItem.getTitle();
        String source = audioItem.getSource();
        // For example "the QURAN" becomes "The quran"; a non-empty title is required, and since
        // the UNIQUE check sees this form, titles differing only in case count as duplicates.
        title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
        // Only "%20" is turned into a space; other escapes are kept.
        source = source.replace("%20", " ");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(AUDIO_ID, audioItem.getId());
        values.put(KEY_TITLE, title);
        values.put(KEY_ALBUM, audioItem.getAlbum());
        values.put(KEY_SOURCE, source);
        values.put(KEY_SIZE, audioItem.getSize());
        values.put(KEY_DURATION, audioItem.getDuration());
        values.put(KEY_PDF, audioItem.getPdf());
        // A duplicate title is only logged, and the playlist keeps the first row.
        try {
            db.insertOrThrow(TABLE_PLAYLIST, null, values);
        } catch (SQLiteConstraintException e) {
            Log.d("ERROR", title);
        }
        db.close();
    }


    public void Delete(AudioItem audioItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Exact match on the stored, normalized title; items from RetrieveItems already carry that
        // form.
        db.delete(TABLE_PLAYLIST, KEY_TITLE + " = ?",
                new String[]{audioItem.getTitle()});
        Log.e("Deleted", audioItem.getTitle());

        db.close();
    }


    /**
     * Sort codes: 0 and 1 sort by title ascending and descending, 2 and 3 by size, 4 and 5 by
     * album; any other value falls back to title ascending, since sort starts as ASC.
     */
    public ArrayList<AudioItem> RetrieveItems(int playListSorting) {
        String orderby;
        String sort = ASC;
        switch (playListSorting) {
            case 0:
                orderby = KEY_TITLE;
                sort = ASC;
                break;
            case 1:
                orderby = KEY_TITLE;
                sort = DESC;
                break;
            case 2:
                // size is TEXT, and multiplying by 1 makes SQLite compare it as a number: as text
                // "10" sorts before "9", numerically 9 comes first.
                orderby = KEY_SIZE + " * 1";
                sort = ASC;
                break;
            case 3:
                orderby = KEY_SIZE + " * 1";
                sort = DESC;
                break;
            case 4:
                orderby = KEY_ALBUM;
                sort = ASC;
                break;
            case 5:
                orderby = KEY_ALBUM;
                sort = DESC;
                break;
            default:
                orderby = KEY_TITLE;
                break;
        }
        ArrayList<AudioItem> audioItemArrayList = new ArrayList<AudioItem>();
        // Only the fixed constants above reach this concatenated clause, never caller text.
        String selectQuery = "SELECT  * FROM " + TABLE_PLAYLIST + " ORDER BY " +
                orderby + " " +
                sort

                ;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                String title = cursor.getString(2);
                title = title.toLowerCase();
                title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
                AudioItem audioItem = new AudioItem();
                audioItem.setId(Integer.parseInt(cursor.getString(1)));
                audioItem.setTitle(title);
                audioItem.setAlbum(cursor.getString(3));
                audioItem.setSource(cursor.getString(4));
                audioItem.setSize(cursor.getString(5));
                audioItem.setDuration(Integer.parseInt(cursor.getString(6)));
                // Tempid is the position in the sorted list, starting at 0, so it changes when the
                // sort code changes.
                audioItem.setTempid(i);
                audioItem.setPdf(cursor.getString(7));
                i++;
                audioItemArrayList.add(audioItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return audioItemArrayList;
    }


    /**
     * Returns true when at least one playlist row has this audio id; LIMIT 1 caps the cursor at
     * one row.
     */
    public Boolean CheckExistingOrNot(int audioItemId) {

        ArrayList<AudioItem> audioItemArrayList = new ArrayList<AudioItem>();
        // The id is quoted as text, but it still matches the INTEGER aid column because SQLite
        // applies numeric affinity to the literal in the comparison.
        String selectQuery = "SELECT * FROM " + TABLE_PLAYLIST + " WHERE " + AUDIO_ID + " = '" + audioItemId + "' ORDER BY " + ID + " ASC LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Integer.parseInt(cursor.getString(1));

            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.e("" + cursor.getCount(), selectQuery);
        db.close();
        if (cursor.getCount() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gives the same answer as CheckExistingOrNot, but through a parameterized query on the
     * readable database.
     */
    public boolean checkIfCurrentAudioIdExistingPlaylist(int sqlaudioid) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor;
        String[] projection = {ID, AUDIO_ID, KEY_TITLE, KEY_ALBUM, KEY_SOURCE, KEY_SIZE, KEY_DURATION};
        String selection = AUDIO_ID + "=?";
        String[] selectionArgs = {String.valueOf(sqlaudioid)};
        cursor = sqLiteDatabase.query(TABLE_PLAYLIST, projection, selection, selectionArgs, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        assert cursor != null;
        boolean existing = cursor.getCount() > 0;
        cursor.close();
        sqLiteDatabase.close();
        return existing;
    }

    /**
     * Reads every row into items, closes the cursor and database, then deletes each item by its
     * normalized title through Delete.
     */
    public void DeleteAll() {
        ArrayList<AudioItem> audioItemArrayList = new ArrayList<AudioItem>();
        String selectQuery = "SELECT  * FROM " + TABLE_PLAYLIST + " ORDER BY " + ID + " ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String title = cursor.getString(2);
                title = title.toLowerCase();
                title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
                AudioItem audioItem = new AudioItem();
                audioItem.setId(Integer.parseInt(cursor.getString(1)));
                audioItem.setTitle(title);
                audioItem.setAlbum(cursor.getString(3));
                audioItem.setSource(cursor.getString(4));
                audioItem.setSize(cursor.getString(5));
                audioItem.setDuration(Integer.parseInt(cursor.getString(6)));
                audioItemArrayList.add(audioItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // Deleting starts only after the cursor is closed, because Delete closes the helper's
        // database.
        for (int i = 0; i < audioItemArrayList.size(); i++) {

            Delete(audioItemArrayList.get(i));
        }


    }
}
