/*
 * SQLite helper for one table of banner rows keyed by an autoincrement id, holding the package id,
 * title, icon and description as text. open() stores the writable database in the db field, and
 * every query and insert goes through that field until close() releases it. The schema has no
 * unique constraint on packageId, so checkForUniqueRecord lets a caller test for an existing row
 * before calling insertBanner.
 */
package com.app.applocker.applock.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Banner table filled by AddBackgroundData and read by the lock screens. Call open() before the
 * queries.
 */
public class DataBaseNew extends SQLiteOpenHelper {

	private static final int database_VERSION = 1;

	private static final String database_NAME = "BannerDB";

	private static final String table_banner = "Banner";

	private static final String ID = "id";
	private static final String PACKAGE_ID = "packageId";
	private static final String TITLE = "title";
	private static final String ICON = "icon";
	private static final String DESCRIPTION = "description";

	SQLiteDatabase db;

	public DataBaseNew(Context context) {
		super(context, database_NAME, null, database_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes this statement harmless when the table is already present.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table_banner + " ( "
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PACKAGE_ID + " TEXT, "
				+ TITLE + " TEXT, " + ICON + " TEXT, " + DESCRIPTION + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void open() {
		db = this.getWritableDatabase();
	}

	@Override
	public void close() {
		if (db != null) {
			db.close();
		}
	}

	/** Columns: 0 id, 1 package Id, 2 title, 3 icon url, 4 description. */
	public Cursor getBannerAddData() {
		return db.rawQuery("SELECT " + ID + ", " + PACKAGE_ID + ", " + TITLE + ", " + ICON + ", "
				+ DESCRIPTION + " FROM " + table_banner, null);
	}

	/**
	 * Returns a cursor of matching ids, where an empty cursor (getCount 0) means the package id is
	 * not stored yet. The caller owns the cursor and closes it.
	 */
	public Cursor checkForUniqueRecord(String id) {
		return db.rawQuery("SELECT " + ID + " FROM " + table_banner + " WHERE " + PACKAGE_ID + "=?",
				new String[] { id });
	}

	public void insertBanner(String id, String title, String icon, String description) {
		ContentValues values = new ContentValues();
		values.put(PACKAGE_ID, id);
		values.put(TITLE, title);
		values.put(ICON, icon);
		values.put(DESCRIPTION, description);
		db.insert(table_banner, null, values);
	}
}
