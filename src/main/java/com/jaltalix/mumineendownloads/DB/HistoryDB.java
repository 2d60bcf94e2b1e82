/*
 * Keeps a local SQLite history of audio items in the database "audioHistory", one row per distinct
 * title. Add normalizes the title's capitalization and the source's encoded spaces before
 * inserting. That normalized title is what the UNIQUE constraint compares and what Delete later
 * matches. RetrieveItems reads rows back newest first, ordered by the auto-assigned primary key.
 * Each method opens the writable or readable database itself and closes it before returning, so
 * calls share no open connection.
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

public class HistoryDB extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade drop the history table and recreate it, which discards
     * every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "audioHistory";
    private static final String TABLE_HISTORY = "history";
    private static final String KEY_ALBUM = "album";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_ID = "id";
    private static final String KEY_SIZE = "size";
    private static final String KEY_PDF = "pdf";
    private static final String KEY_DATE = "date";
    private static final String KEY_DURATION = "duration";
    private Context mContext;
    private SharedPreferences sharedPreferences;

    public HistoryDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "date" is declared INTEGER PRIMARY KEY, which in SQLite aliases the rowid; Add never
        // supplies it, so SQLite assigns it, normally one above the current maximum, and it orders
        // rows by insertion rather than holding a calendar date. The UNIQUE title column is what
        // blocks duplicates, and the column order here fixes the indexes 0 to 7 that RetrieveItems
        // reads.
        String CREATE_AUDIO_TABLE = "CREATE TABLE " + TABLE_HISTORY + "(" + KEY_DATE
                + " INTEGER PRIMARY KEY," + KEY_ID + " INTEGER," + KEY_TITLE
                + " TEXT UNIQUE," + KEY_ALBUM + " TEXT," + KEY_SOURCE + " TEXT, " + KEY_SIZE + " TEXT," + KEY_DURATION + " INTEGER," + KEY_PDF + " TEXT" + ")";
        db.execSQL(CREATE_AUDIO_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops rather than migrates, so the schema is rebuilt empty at any version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        onCreate(db);
    }

    public void Add(AudioItem audioItem) {
        String title = audioItem.getTitle();
        String source = audioItem.getSource();
        // Capitalizes the first character and lowercases the rest, e.g. "hELLO wORLD" becomes
        // "Hello world"; the title must be non-empty for substring(0, 1), and titles differing
        // only in case collide on the UNIQUE column.
        title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
        // Only the encoded space is decoded, e.g. "a%20b.mp3" becomes "a b.mp3"; other percent
        // escapes stay as they are.
        source = source.replace("%20", " ");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_ID, audioItem.getId());
        values.put(KEY_TITLE, title);
        values.put(KEY_ALBUM, audioItem.getAlbum());
        values.put(KEY_SOURCE, source);
        values.put(KEY_SIZE, audioItem.getSize());
        values.put(KEY_DURATION, audioItem.getDuration());
        values.put(KEY_PDF, audioItem.getPdf());
        // A title already stored raises SQLiteConstraintException, which is only logged, so the
        // existing row keeps its earlier position in the history.
        try {
            db.insertOrThrow(TABLE_HISTORY, null, values);
        } catch (SQLiteConstraintException e) {
            Log.d("ERROR", title);
        }
        db.close();
    }


    public void Delete(AudioItem audioItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches the stored title exactly, so the item's title must be in the normalized form Add
        // wrote, as RetrieveItems returns it; because titles are unique, at most one row is
        // removed.
        db.delete(TABLE_HISTORY, KEY_TITLE + " = ?",
                new String[]{audioItem.getTitle()});

        db.close();
    }

    public ArrayList<AudioItem> RetrieveItems() {
        ArrayList<AudioItem> audioItemArrayList = new ArrayList<AudioItem>();
        // Newest first, since date grows with each insert.
        String selectQuery = "SELECT  * FROM " + TABLE_HISTORY + " ORDER BY " + KEY_DATE + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                // Indexes follow the CREATE TABLE column order because of SELECT *: 0 date, 1 id,
                // 2 title, 3 album, 4 source, 5 size, 6 duration, 7 pdf.
                String title = cursor.getString(2);
                title = title.toLowerCase();
                title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
                AudioItem audioItem = new AudioItem();
                audioItem.setDate(Integer.parseInt(cursor.getString(0)));
                audioItem.setId(Integer.parseInt(cursor.getString(1)));
                audioItem.setTitle(title);
                audioItem.setAlbum(cursor.getString(3));
                audioItem.setSource(cursor.getString(4));
                audioItem.setSize(cursor.getString(5));
                audioItem.setDuration(Integer.parseInt(cursor.getString(6)));
                audioItem.setPdf(cursor.getString(7));
                // Tempid is the item's position in the returned list, so the newest item gets 0.
                audioItem.setTempid(i);
                i++;
                audioItemArrayList.add(audioItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return audioItemArrayList;
    }

    /**
     * Returns how many history rows carry this audio id, where 0 means the item is not in the
     * history; the id column is not unique, so the count can exceed 1.
     */
    public long checkCurrentAudioId(int sqlaudioid) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor;
        String[] projection = {KEY_ID, KEY_TITLE, KEY_ALBUM, KEY_SOURCE, KEY_SIZE, KEY_DURATION};
        String selection = KEY_ID + "=?";
        String[] selectionArgs = {String.valueOf(sqlaudioid)};
        cursor = sqLiteDatabase.query(TABLE_HISTORY, projection, selection, selectionArgs, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        assert cursor != null;
        long count = cursor.getCount();
        cursor.close();
        sqLiteDatabase.close();
        return count;
    }

    /**
     * Empties the table by reading every row into items, closing that connection, and then calling
     * Delete for each item by title. The ordering by id does not change the result.
     */
    public void DeleteAll() {
        ArrayList<AudioItem> audioItemArrayList = new ArrayList<AudioItem>();
        String selectQuery = "SELECT  * FROM " + TABLE_HISTORY + " ORDER BY " + KEY_ID + " ASC";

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
                audioItem.setTempid(i);
                i++;
                audioItemArrayList.add(audioItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // Delete fetches the helper's database and closes it, so deletion waits until the cursor
        // and database here are finished with.
        for (int i = 0; i < audioItemArrayList.size(); i++) {

            Delete(audioItemArrayList.get(i));

        }
    }
}
