/*
 * Runs the app from its launcher intent with a media provider that answers every query with null.
 * Checks that the splash activity starts the main activity and finishes, and that the main
 * activity still builds its layout. Checks that loading the media cursors returns -1 and shows a
 * warning, and that confirming the warning kills the process.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import amiTechnologies.products.amiPlayerPro.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** A device whose media store is not mounted: every query gives no cursor. */
    public static class UnmountedMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * A null cursor, rather than an empty one, is the case this test drives loadMediaCursors
         * into.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void launcherOpensMainScreenWhichWarnsWithoutMediaStoreAndExits() {
        // Registered under the media authority, so the platform's MediaStore Uris reach this
        // provider.
        Robolectric.setupContentProvider(UnmountedMediaStore.class, "media");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AMIPlayerPro splash = Robolectric.buildActivity(AMIPlayerPro.class, launch).setup().get();
        // Half a second of main looper time lets any start that the splash activity posts within
        // that time run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AMIDesignerForVideoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        AMIDesignerForVideoActivity main =
                Robolectric.buildActivity(AMIDesignerForVideoActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.videosGridView));
        // Called directly to read its result. The dialog checked next is the latest one shown.
        assertEquals(-1, main.loadMediaCursors());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString()
                .contains("USB Mass Storage"));
        // The click runs the positive button's handler, and idling the looper lets any posted work
        // finish before the kill is checked.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
