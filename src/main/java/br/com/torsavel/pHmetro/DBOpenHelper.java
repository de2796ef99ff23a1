/*
 * Creates and versions the SQLite database sensordata.db, which has two tables. The ponto table
 * holds named points. The ph_values table holds pH, mV and temperature readings, each with a
 * creation time stored as text and its point's id in ponto_id. The column constants are shared
 * with the code that queries and exports these tables.
 */
package br.com.torsavel.pHmetro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "sensordata.db";
	private static final int DATABASE_VERSION = 3;

	public static final String      PONTO_ID = "_id"; 
	public static final String      PONTO_NAME = "name"; 
	
	public static final String      PH_ID = "_id"; 
	public static final String      PH_VALUE_FLOAT = "ph"; 
	public static final String      PH_MV_FLOAT = "mv"; 
	public static final String      PH_TEMP_FLOAT = "phTemp"; 
	public static final String      PH_CREATED = "phCreated"; 
	public static final String      PH_PONTO_ID = "ponto_id";
	 
	/**
	 * Comma-separated column list for a SELECT or an export, in the order pH, mV, created,
	 * temperature.
	 */
	public static final String      EXPORT_COLUMNS = PH_VALUE_FLOAT + "," + PH_MV_FLOAT + "," + 
													 PH_CREATED + "," +	PH_TEMP_FLOAT;

	public static final String      TABLE_PONTO = "ponto";	 
	public static final String      TABLE_PH  = "ph_values"; 
	 
	public static final String[]    PONTO_ALL_COLUMS = { PONTO_ID, PONTO_NAME }; 

	public static final String[]    ALL_COLUMS = { PH_ID, PH_VALUE_FLOAT, PH_MV_FLOAT, 
												   PH_TEMP_FLOAT, PH_CREATED, PH_PONTO_ID }; 
	 
	/**
	 * ponto_id is a plain integer with no foreign key declared, so nothing in the schema ties
	 * readings to an existing point.
	 */
	private static final String  TABLE_CREATE = 
									"CREATE TABLE " + TABLE_PH + " (" + 
									PH_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
									PH_VALUE_FLOAT + " REAL, " +
									PH_MV_FLOAT + " REAL, " +
									PH_TEMP_FLOAT + " REAL, " +
									PH_CREATED + " TEXT, " +
									PH_PONTO_ID + " INTEGER)";
	
	private static final String  TABLE_PONTO_CREATE = 
			"CREATE TABLE " + TABLE_PONTO + " (" +
			PONTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			PONTO_NAME +  " TEXT" + ")";
	
	public DBOpenHelper (Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_PONTO_CREATE);
		db.execSQL(TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and all their rows before recreating them.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PONTO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PH);
		onCreate(db);
	}
}
