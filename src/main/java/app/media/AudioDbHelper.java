package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.Album;

/**
 * Writes the album names held by Album into the "audio" table of the "audioManager" database, at
 * version 1. A row's id is the album's index in Album, which is its grid position.
 */
public final class AudioDbHelper extends SQLiteOpenHelper {

	private Album audioData = Album.getInstance();

	public AudioDbHelper(Context context) {
		super(context, "audioManager", null, 1);
	}

	/**
	 * Every call deletes the earlier rows, then inserts one row per Album entry with id = its
	 * index.
	 */
	public final void rebuild() {

		/* opens or creates a db file if it doesnt already exists */
		SQLiteDatabase db = getWritableDatabase();
		db.delete("audio", null, null);

		int totalItems = this.audioData.getCount();
		for (int i = 0; i < totalItems; i++) {
			ContentValues cv = new ContentValues();
			
			//add the index and the album name
			cv.put("id", i);
			cv.put("fileName", this.audioData.getAlbumName(i));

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
