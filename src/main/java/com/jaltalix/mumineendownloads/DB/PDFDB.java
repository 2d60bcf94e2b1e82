/*
 * Stores PDF entries (title, album, source, size) in the "pdfDB" SQLite database and lists them
 * per album. Add renames one album key before inserting, so RetrieveItems must be queried with the
 * stored display name. Titles are unique, and adding a stored title again leaves the first row in
 * place. Each method opens the database and closes it before returning.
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

import com.jaltalix.mumineendownloads.Model.PDFItem;

import java.util.ArrayList;

public class PDFDB extends SQLiteOpenHelper {

    /**
     * Any increase triggers onUpgrade, which drops the files table and all its rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "pdfDB";
    private static final String TABLE_FILES = "files";
    private static final String KEY_ALBUM = "album";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_SIZE = "size";
    private Context mContext;
    private SharedPreferences sharedPreferences;

    public PDFDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No explicit primary key; the UNIQUE title identifies a row for Delete, and the column
        // order sets the indexes 0 title, 1 album, 2 source, 3 size read by RetrieveItems.
        String CREATE_PDF_TABLE = "CREATE TABLE " + TABLE_FILES + "(" + KEY_TITLE
                + " TEXT UNIQUE," + KEY_ALBUM + " TEXT," + KEY_SOURCE + " TEXT," + KEY_SIZE + " TEXT" + ")";
        db.execSQL(CREATE_PDF_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILES);
        onCreate(db);
    }

    public void Add(PDFItem pdfItem) {
        String album;
        // getAlbum must be non-null here. "Quran30" is stored as "Quran (Sipaara)", so
        // RetrieveItems("Quran30") returns nothing for these items.
        if (pdfItem.getAlbum().equals("Quran30")) {
            album = "Quran (Sipaara)";
        } else {
            album = pdfItem.getAlbum();
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, pdfItem.getTitle());
        values.put(KEY_SOURCE, pdfItem.getSource());
        values.put(KEY_ALBUM, album);
        values.put(KEY_SIZE, pdfItem.getSize());

        try {
            db.insertOrThrow(TABLE_FILES, null, values);
        } catch (SQLiteConstraintException ignored) {
            // title already stored
        }
        db.close();
    }


    /**
     * Removes the row whose title equals this one exactly; no normalization is applied, matching
     * Add, which stores the title unchanged.
     */
    public void Delete(PDFItem pdfItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FILES, KEY_TITLE + " = ?",
                new String[]{pdfItem.getTitle()});
        Log.e("Deleted", pdfItem.getTitle());

        db.close();
    }

    public ArrayList<PDFItem> RetrieveItems(String category) {
        ArrayList<PDFItem> pdfItems = new ArrayList<>();
        // The category is bound as a parameter, rows come sorted by title ascending, and an
        // unknown category gives an empty list.
        String selectQuery = "SELECT * FROM " + TABLE_FILES + " WHERE " + KEY_ALBUM + " = ? ORDER BY " + KEY_TITLE;
        Log.e("SQL", selectQuery);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{category});
        if (cursor.moveToFirst()) {
            do {
                PDFItem pdfItem = new PDFItem();
                pdfItem.setTitle(cursor.getString(0));
                // Indexes 2 and 1 are source and album, following the table's column order.
                pdfItem.setSource(cursor.getString(2));
                pdfItem.setAlbum(cursor.getString(1));
                pdfItem.setSize(cursor.getString(3));
                pdfItems.add(pdfItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return pdfItems;
    }
}
