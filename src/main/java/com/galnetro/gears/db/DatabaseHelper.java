/*
 * Manages one SQLite table of saved gear settings, with name, ratio, pinion, spur and tire columns
 * under an integer primary key. open() stores the writable database in the db field, and insert
 * writes through that field, so open() must be called first.
 */
package com.galnetro.gears.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "galnetro.gears.db";
	/**
	 * Set only by open(); insert relies on it.
	 */
	SQLiteDatabase db;

	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_RATIO = "ratio";
	public static final String KEY_PINION = "pinion";
	public static final String KEY_SPUR = "spur";
	public static final String KEY_TIRE = "tire";

	// Database table name
	private static final String TABLE_NAME = "gearsettings";

	DatabaseHelper(Context context)
	{
		// Raising DATABASE_VERSION above the stored version makes SQLiteOpenHelper call onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + KEY_ROWID
				+ " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_RATIO
				+ " DECIMAL(5,2)," + 
				KEY_PINION + " INTEGER,"	+ 
				KEY_SPUR + " INTEGER,"
				+ KEY_TIRE + " INTEGER" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// An upgrade drops the table and creates it again, so saved rows are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	// Open the database
	public SQLiteDatabase open() throws SQLException
	{
		db = this.getWritableDatabase();
		return db;
	}

	public long insert(String name, Float ratio, int pinion, int spur, int tire)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_RATIO, ratio);
		initialValues.put(KEY_PINION, pinion);
		initialValues.put(KEY_SPUR, spur);
		initialValues.put(KEY_TIRE, tire);
		// Returns the new row id, or -1 if SQLite reports an error.
		return db.insert(TABLE_NAME, null, initialValues);
	}

	public void delete()
	{
	}

	public void update()
	{
	}
}
