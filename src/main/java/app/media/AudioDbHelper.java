package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import data.Album;

/**
 * Writes the file names held by Album into the "audio" table of the "audioManager" database, at
 * version 1.
 */
public final class AudioDbHelper extends SQLiteOpenHelper {

	private Album audioData = Album.getInstance();

	public AudioDbHelper(Context context) {
		super(context, "audioManager", null, 1);
	}

	/**
	 * Every call inserts one row per Album entry and keeps earlier rows, so calling it again
	 * stores the names a second time.
	 */
	public final void saveFileNames() {

		/* opens or creates a db file if it doesnt already exists */
		SQLiteDatabase db = getWritableDatabase();

		int totalItems = this.audioData.getCount();
		for (int i = 0; i < totalItems; i++) {
			ContentValues cv = new ContentValues();
			
			//add the filename only
			cv.put("fileName", this.audioData.getFileName(i));

			// insert a record into the db
			db.insert("audio", null, cv);

		}

		db.close();
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// create table
		db.execSQL("CREATE TABLE audio(id INTEGER PRIMARY KEY,fileName TEXT)");

	}

	/**
	 * Any version change drops the table with all stored names and recreates it empty.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// drop the table and create it again

		db.execSQL("DROP TABLE IF EXISTS audio");
		onCreate(db);
	}

}
