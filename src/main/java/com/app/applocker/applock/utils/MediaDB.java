/*
 * Stores hidden-image and hidden-video records, plus a third table of file path, timestamp and
 * package-name rows, in one SQLite database. Callers call open() first to get the writable handle
 * in db. Then they use the insert, lookup, update and delete methods, and finally call close().
 * Image and video records share one column layout and are looked up by filename. Lookups return 0
 * or an empty string when no row matches.
 */
package com.app.applocker.applock.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MediaDB extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this value with the version stored on the device when it opens the
	 * database.
	 */
	private static final int database_VERSION = 21;

	private static final String database_NAME = "MediaDB";

	private static final String table_images = "Images";
	private static final String table_videos = "Videos";
	private static final String table_hack   = "Hacks";
	
	private static final String FILENAME = "filename";
	private static final String FILEPATH = "filepath";
	private static final String ORIGINALFILEPATH = "originalfilepath";
	private static final String FILESIZE = "filesize";
	private static final String TIMESTAMP = "timestamp";
	private static final String PACKAGENAME = "packageName";


	/**
	 * This stays null until open() runs, so every method that uses it throws NullPointerException
	 * if called first.
	 */
	SQLiteDatabase db;

	private static final String[] COLUMNS = { FILENAME, FILEPATH };

	public MediaDB(Context context) {
		super(context, database_NAME, null, database_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The Images and Videos tables use the same columns. IF NOT EXISTS lets onCreate run
		// without failing if a table is already there.
		String CREATE_IMAGE_TABLE = "CREATE TABLE  IF NOT EXISTS " + table_images + " ( "
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "filename"
				+ " TEXT," + "filepath" + " TEXT," +ORIGINALFILEPATH+" TEXT,"+ FILESIZE+" INTEGER,"+TIMESTAMP+" TEXT)";

		String CREATE_VIDEO_TABLE = "CREATE TABLE  IF NOT EXISTS " + table_videos + " ( "
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "filename"
				+ " TEXT," + "filepath" + " TEXT," +ORIGINALFILEPATH+" TEXT,"+ FILESIZE+" INTEGER,"+TIMESTAMP+" TEXT)";

		String CREATE_HACK_TABLE = "CREATE TABLE  IF NOT EXISTS " + table_hack + " ( "
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "filepath"
				+ " TEXT, " + TIMESTAMP +" TEXT, "+PACKAGENAME+" TEXT )";

		db.execSQL(CREATE_IMAGE_TABLE);
		db.execSQL(CREATE_VIDEO_TABLE);
		db.execSQL(CREATE_HACK_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void open() {
		db=this.getWritableDatabase();
	}

	/**
	 * This closes only the handle from open(). It throws if open() was never called.
	 */
	@Override
	public void close() {
		db.close();
	}
	
	public void insertImage(String filename, String filePath,String originalFilePath, long filesize) {
		ContentValues values = new ContentValues();
		values.put(FILENAME, filename);
		values.put(FILEPATH, filePath);
		values.put(ORIGINALFILEPATH, originalFilePath);
		values.put(FILESIZE, filesize);
		// The timestamp is stored as text holding the current time in epoch milliseconds.
		values.put(TIMESTAMP,String.valueOf(System.currentTimeMillis()));
		db.insert(table_images, null, values);
		
	}

	/**
	 * This returns 0 when no row matches. AUTOINCREMENT ids start at 1, so 0 cannot be a real id.
	 * If several rows share the filename, only the first row the cursor returns is used.
	 */
	public int getImageId(String filename) {

		String selectQuery = "SELECT id" + " FROM " + table_images + " WHERE "
				+ FILENAME + "=?";
		int value = 0;
		Cursor c = db.rawQuery(selectQuery, new String[] { filename });
		if (c.moveToFirst()) {   
			value = c.getInt(c.getColumnIndex("id"));
		}
		c.close();

		return value;

	}

	/**
	 * The row is chosen by id, and its filename column is set to newName. The timestamp is
	 * refreshed, so getImageAddedTime afterwards reports the update time.
	 */
	public void updateImageFileName(int id, String filename, String filePath, String originalFilePath, long filesize, String newName) {
		 
		ContentValues values = new ContentValues();		 
		values.put("id", id);	
		values.put(FILENAME, newName);
		values.put(FILEPATH, filePath);
		values.put(ORIGINALFILEPATH, originalFilePath);
		values.put(FILESIZE, filesize);
		values.put(TIMESTAMP,String.valueOf(System.currentTimeMillis()));
		db.update(table_images, values,"id="+id, null);
	}

	/**
	 * This returns an empty string when no image row has the filename.
	 */
	public String originalPath(String filename)
	{
		
		String originalPath="";
		String selectQuery="SELECT originalfilepath FROM "+table_images+" WHERE "+FILENAME+"=?";
				
		Cursor c=db.rawQuery(selectQuery, new String[] {filename});
		if(c.moveToFirst())
		{
			originalPath=c.getString(c.getColumnIndex("originalfilepath"));
		}
		
		c.close();
		return originalPath;
	}
	
	public String getImageAddedTime(String filename)
	{
		
		String timestamp="";
		String selectQuery="SELECT timestamp FROM "+table_images+" WHERE "+FILENAME+"=?";
				
		Cursor c=db.rawQuery(selectQuery, new String[] {filename});
		if(c.moveToFirst())
		{
			timestamp=c.getString(c.getColumnIndex("timestamp"));
		}
		
		c.close();
		return timestamp;
	}
	 
	/**
	 * This counts rows by loading every row through its own readable database, so it works even
	 * before open().
	 */
	public int getImageCount() {
		String countQuery = "SELECT  * FROM " + table_images;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count=cursor.getCount();
		cursor.close();
		return count;
	}
	
	
	/**
	 * With type "size", file paths come back by descending filesize. For example, sizes 300, 100
	 * and 200 return in the order 300, 200, 100.
	 */
	public ArrayList<String> sortList(String type) {
		ArrayList<String> path=new ArrayList<String>();		
		String selectQuery="";

		if (type.equalsIgnoreCase("size")) {
			selectQuery="SELECT filepath FROM "+table_images+" ORDER BY "+FILESIZE+" DESC";
		}
		
		Cursor c = db.rawQuery(selectQuery,new String[]{});
		
		while (c.moveToNext()) {
			path.add(c.getString(c.getColumnIndex("filepath")));
		}

		c.close();
		return path;
	}

	
	/**
	 * This removes every image row with that filename, not just one.
	 */
	public void deletePath(String filename)
	{
		db.delete(table_images, FILENAME+" = ?", new String[]{filename});
	}
	
	/**
	 * This mirrors insertImage but writes to the Videos table.
	 */
	public void insertVideo(String filename, String filePath,String originalFilePath, long filesize)
	{
		ContentValues values = new ContentValues();
		values.put(FILENAME, filename);
		values.put(FILEPATH, filePath);
		values.put(ORIGINALFILEPATH, originalFilePath);
		values.put(FILESIZE, filesize);
		values.put(TIMESTAMP,String.valueOf(System.currentTimeMillis()));
		db.insert(table_videos, null, values);		
	}
	
	public String originalPathVideo(String filename)
	{
		
		String originalPath="";
		String selectQuery="SELECT originalfilepath FROM "+table_videos+" WHERE "+FILENAME+"=?";
				
		Cursor c=db.rawQuery(selectQuery, new String[] {filename});
		if(c.moveToFirst())
		{
			originalPath=c.getString(c.getColumnIndex("originalfilepath"));
		}
		
		c.close();
		return originalPath;
	}
	
	public String getVideoAddedTime(String filename)
	{
		
		String timestamp="";
		String selectQuery="SELECT timestamp FROM "+table_videos+" WHERE "+FILENAME+"=?";
				
		Cursor c=db.rawQuery(selectQuery, new String[] {filename});
		if(c.moveToFirst())
		{
			timestamp=c.getString(c.getColumnIndex("timestamp"));
		}
		
		c.close();
		return timestamp;
	}
	
	public int getVideoId(String filename) {

		String selectQuery = "SELECT id" + " FROM " + table_videos + " WHERE "
				+ FILENAME + "=?";
		int value = 0;
		Cursor c = db.rawQuery(selectQuery, new String[] { filename });
		
		if (c.moveToFirst()) {   
			value = c.getInt(c.getColumnIndex("id"));
		}
		c.close();

		return value;

	}
	
	/**
	 * This is the Videos counterpart of updateImageFileName. It matches by id and writes newName
	 * into the filename column.
	 */
	public void updateFileName(int id, String filename, String filePath, String originalFilePath, long filesize, String newName) {
		 
		ContentValues values = new ContentValues();		 
		values.put("id", id);
		values.put(FILENAME, newName);
		values.put(FILEPATH, filePath);
		values.put(ORIGINALFILEPATH, originalFilePath);
		values.put(FILESIZE, filesize);
		values.put(TIMESTAMP,String.valueOf(System.currentTimeMillis()));
		db.update(table_videos, values,"id="+id, null);
	}
	public void deletePathVideo(String filename) {
	
			db.delete(table_videos, FILENAME+" = ?", new String[]{filename});
		}
  
    /**
     * Unlike the media inserts, the timestamp comes from the caller rather than the current clock.
     */
    public void insertHackRow(String filepath,String timeStamp,String packageName)
    {
    	ContentValues values = new ContentValues();
		values.put(FILEPATH, filepath);
		values.put(TIMESTAMP,timeStamp);
		values.put(PACKAGENAME,packageName);
		
		db.insert(table_hack, null, values);   		
    }
    
    /**
     * Each row becomes a Hack built as path, time, package name. An empty table gives an empty
     * list.
     */
    public List<Hack> getHacks()
    {
    	List<Hack> hacks = new ArrayList<Hack>();
    	String selectHackQuery ="SELECT * FROM "+ table_hack;
    	
    	Cursor c = db.rawQuery(selectHackQuery,null);
    	
		if (c.moveToFirst()) {
			do {
				String path = c.getString(c.getColumnIndex("filepath"));
				String time = c.getString(c.getColumnIndex("timestamp"));
				String packageName = c.getString(c.getColumnIndex("packageName"));
				hacks.add(new Hack(path,time,packageName));
			} while (c.moveToNext());
		}
		c.close();
    	
    	return hacks;
    }
    /**
     * A null where clause removes every row in the Hacks table.
     */
    public void deleteHack()
    { 
    	db.delete(table_hack, null, null);
    }
}
