/*
 * Saves and loads single objects with Java serialization, each in a file named after the given
 * name plus ".pList" inside an app-private directory from Context.getDir. Every exception is
 * caught and logged, so a failed read returns null and a failed write gives the caller no sign.
 * Callers that cast the result must handle null.
 */
package app.media;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class FileStore {

	public static Object readFile(Context context, String dirName, String fileName) {
		Object object = null;
		try {
			File directory = context.getDir(dirName, Context.MODE_PRIVATE);
			File file = new File(directory, (fileName + ".pList"));
			FileInputStream fileInputStream = new FileInputStream(file);
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			// readObject yields whatever type was written, so the caller's cast decides which
			// class is expected.
			object = objectInputStream.readObject();
			objectInputStream.close();
		} catch (Exception e) {
			Log.v("File operations..read ", e.toString());
		}
		return object;
	}

	public static void writeFile(Context context, Object object, String dirName, String fileName) {
		try {
			File directory = context.getDir(dirName, Context.MODE_PRIVATE);
			if (!directory.exists()) {
				directory.mkdir();
			}
			File file = new File(directory, (fileName + ".pList"));
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(object);
			objectOutputStream.flush();
			objectOutputStream.close();
		} catch (Exception e) {
			Log.v("File OPerations.. write to file", e.toString());
		}

	}

}
