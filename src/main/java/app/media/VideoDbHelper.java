package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.VideoState;

/**
 * Writes video file names and paths from VideoState into the "videos" table of the "videosManager"
 * database. A row's id is the video's index in VideoState, which is its grid position.
 */
public final class VideoDbHelper extends SQLiteOpenHelper {

	private VideoState videoData = VideoState.getInstance();

	public VideoDbHelper(Context context) {

		super(context, "videosManager", null, 1);
	}

	/**
	 * Each call deletes the earlier rows, then inserts one row per entry with id = its index.
	 */
	public final void rebuild() {

		SQLiteDatabase db = getWritableDatabase();
		db.delete("videos", null, null);

		int totalItems = this.videoData.getCount();
		for (int i = 0; i < totalItems; i++) {

			ContentValues cv = new ContentValues();

			// add the index, the file name and path
			cv.put("id", i);
			cv.put("fileName", this.videoData.getName(i));
			cv.put("filePath", this.videoData.getPath(i));

			// insert a record into the db
			db.insert("videos", null, cv);
		}
		db.close();
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {

		// create table
		db.execSQL("CREATE TABLE videos(id INTEGER PRIMARY KEY,fileName TEXT,filePath TEXT)");
	}

	/**
	 * Any version change drops the table and its rows before recreating it.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS videos");
		onCreate(db);
	}

}
