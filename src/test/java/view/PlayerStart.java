/*
 * Runs a full app start under Robolectric and prints what the main screen shows. start fills the
 * emulated external storage, either by copying the folder named by the media property or by
 * writing the sample set, and passes that root to MediaStoreStandIn.install. It then builds a
 * launch or view intent and hands it to open, which starts the first activity, takes the activity
 * it forwards to, and turns the main looper through waitFor until the library scan ends. screen
 * walks the view tree through collect and texts. Other tests reuse sampleMedia, launcherIntent,
 * open, waitFor and screen.
 */
package view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import device.MediaStoreStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, as Android does it: lays media files in the emulated external storage (those of the
 * folder named by -Dmedia=..., else a few it makes), registers the device's media stand-ins, starts
 * AMIPlayerPro (with -Dopen=<file> through ACTION_VIEW on that file), waits until the main screen
 * has loaded its library, then prints what the screen shows and saves target/start.png.
 * Run: mvn -B -q test -Dtest=PlayerStart
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerStart {

    @Test
    public void start() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Without the property the sample set is written. With it, the folder's tree is copied as
        // it is, so the storage must not already hold files of the same names: Files.copy without
        // options fails on an existing target.
        String folder = System.getProperty("media");
        if (folder == null) {
            sampleMedia(storage);
        } else {
            copy(new File(folder), storage);
        }
        // Install is called only once every file is in place, and with the same root the files
        // were written under.
        MediaStoreStandIn.install(storage);
        String open = System.getProperty("open");
        // The type is chosen by extension alone: names ending .mp4 or .3gp get video/mp4 and
        // everything else gets audio/wav. For example, open=clip.3gp gives video/mp4 and
        // open=song.mp3 gives audio/wav.
        AMIDesignerForVideoActivity main = open(open == null ? launcherIntent()
                : new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(storage, open)),
                        open.endsWith(".mp4") || open.endsWith(".3gp") ? "video/mp4" : "audio/wav"));
        for (String line : screen(main)) {
            System.out.println(line);
        }
        // The decor view is drawn at its laid-out size, so it must already have been measured.
        // createBitmap throws on a zero width or height.
        View root = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream fails if no target
        // folder exists there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Two videos (one with sound) and two albums of two tracks each: Music/<artist>/<album>/<track>.wav. */
    static void sampleMedia(File storage) throws Exception {
        File movies = new File(storage, "Movies");
        movies.mkdirs();
        // Other tests assert on these names and folders. The Music tree gives two artists with one
        // album each.
        MediaFiles.mp4(new File(movies, "Beach walk.mp4"), 320, 240, 2, true);
        MediaFiles.mp4(new File(movies, "City night.mp4"), 320, 180, 2);
        String[][] albums = {{"Anna Berg", "Morning"}, {"Carl Dahl", "Evening"}};
        for (String[] album : albums) {
            File dir = new File(storage, "Music/" + album[0] + "/" + album[1]);
            dir.mkdirs();
            // Track names come from the album, so Morning holds Morning one.wav and Morning
            // two.wav.
            MediaFiles.wav(new File(dir, album[1] + " one.wav"), 44100, 2, 1);
            MediaFiles.wav(new File(dir, album[1] + " two.wav"), 44100, 2, 1);
        }
    }

    static Intent launcherIntent() {
        // This is the launch intent of the application's own package, as the home screen would
        // send it.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Starts AMIPlayerPro with the intent, lets its 500 ms pass, starts the activity it asks for
     * and runs the looper and the background tasks until the library has loaded.
     */
    static AMIDesignerForVideoActivity open(Intent intent) {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 128);
        // setup takes the first activity through create, start, resume and visible in one call.
        Activity splash = Robolectric.buildActivity(AMIPlayerPro.class, intent).setup().get();
        // Moves the main looper clock 500 ms ahead so the delayed start posted by the first
        // activity runs. Without this, getNextStartedActivity finds nothing.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The shadow records the intent the first activity started. That intent builds the main
        // activity, so its data and extras carry over.
        Intent next = shadowOf(splash).getNextStartedActivity();
        AMIDesignerForVideoActivity main =
                Robolectric.buildActivity(AMIDesignerForVideoActivity.class, next).setup().get();
        // A null task counts as done, which covers a start where no scan was begun. Otherwise the
        // wait ends only once the status is FINISHED.
        waitFor(() -> main.libraryScanTask == null
                || main.libraryScanTask.getStatus() == AsyncTask.Status.FINISHED);
        return main;
    }

    /** Lets ms of wall time pass, the looper turning. */
    static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Idles the main looper (background threads go on meanwhile) until the condition holds. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        // Any condition gets at most 60 s of wall time. The condition is checked before idling, so
        // one that already holds returns at once. Each round moves the looper clock 10 ms and
        // sleeps 5 ms so background threads such as AsyncTask workers get to run.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts shown on the screen and the rows of each list and grid, one line each. */
    static List<String> screen(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        // Only shown text views with non-empty text are taken, and each is trimmed.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString().trim());
        }
        // Lists and grids are read through their adapters rather than their children, so rows off
        // screen are listed too. A hidden list is labelled as hidden. The else branch keeps their
        // children from being read a second time.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Each line is labelled with the view's id entry name, for example
            // playlistListView[0]: my List. A list without a resource id makes this lookup throw.
            String name = view.getResources().getResourceEntryName(view.getId())
                    + (view.isShown() ? "" : " (hidden)");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                List<String> row = new ArrayList<>();
                // Each row is inflated afresh by getView with no recycled view, and its texts are
                // joined with " | ".
                texts(list.getAdapter().getView(i, null, list), row);
                lines.add(name + "[" + i + "]: " + String.join(" | ", row));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    private static void texts(View view, List<String> row) {
        // getVisibility is used rather than isShown because a freshly inflated row is not attached
        // to a window and would never count as shown.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && ((TextView) view).getText().length() > 0) {
            row.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }

    private static void copy(File from, File to) throws Exception {
        // listFiles returns null for a missing path or a plain file, so the media property must
        // name an existing directory.
        for (File f : from.listFiles()) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                target.mkdirs();
                copy(f, target);
            } else {
                Files.copy(f.toPath(), target.toPath());
            }
        }
    }
}
