package view;

import amiTechnologies.products.amiPlayerPro.R;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.net.URI;

/**
 * Splash screen. When launched with a data Uri, it passes the file path, name and audio/video flag
 * to MediaSource before the next screen starts.
 */
public class AMIPlayerPro extends Activity
{
	
	private static int splashDelayMillis = 500;


	@Override
	protected void onCreate(Bundle state)
	{
		super.onCreate(state);
		setContentView(R.layout.activity_splashscreen);
		// check if intent has data

		// 1) Get intent
		Intent intent = getIntent();
		String mime = intent.getType();
		Uri data = intent.getData();
		String scheme = intent.getScheme();

		// Without a data Uri nothing is set, and the splash only waits out the delay.
		if (data != null)
		{
			// 2) Extract file path from the data Uri.

			String filePath = "";
			if (scheme.equals("file"))
			{
				String dataString = data.toString();
				try
				{
					File file = new File(new URI(dataString));
					// Any "%20" left in the path is turned back into a space.
					filePath = file.getPath().replace("%20", " ");
				} catch (Exception e)
				{
					Log.v("Splashscreen activity", e.toString());
					return;
				}

			} else if (scheme.equals("content"))
			{
				ContentResolver cr = getContentResolver();
				// Only the DATA column is queried, and the first row's value is taken as the file
				// path. No cursor, no row or no such column leaves MediaSource untouched, as other
				// schemes do.
				String[] proj = { MediaStore.MediaColumns.DATA };
				Cursor cursor = cr.query(data, proj, null, null, null);
				if (cursor == null)
				{
					return;
				}
				if (!cursor.moveToFirst() || cursor.getColumnIndex(proj[0]) < 0)
				{
					cursor.close();
					return;
				}
				filePath = cursor.getString(cursor
						.getColumnIndex(proj[0]));
				cursor.close();
			} else
			{
				// Other schemes leave MediaSource untouched, but the delayed start in onResume
				// still runs.
				return;
			}

			// Defaults to audio. Only a "video/" MIME type clears it; a missing or other type
			// stays audio.
			boolean isAudio = true;
			if (mime != null)
			{
				if (mime.startsWith("audio/"))
				{
					isAudio = true;
				} else if (mime.startsWith("video/"))
				{
					isAudio = false;
				} else
				{
					isAudio = true;
				}
			}

			// The last path segment is the file name, e.g. "/sdcard/Music/a b.mp3" gives "a
			// b.mp3".
			String[] fileParts= filePath.split("/");
			String fileName = fileParts[fileParts.length-1];
			Log.i("Retreved file name",fileName);
			
			model.MediaSource ms =model.MediaSource.getInstance();

			ms.setSource( filePath,
					 fileName, isAudio);

		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Posted in onResume, so the delay starts again each time the splash becomes visible.
		new Handler().postDelayed(new StartVideoActivityRunnable(this),
				splashDelayMillis);

	}

	
	
}
