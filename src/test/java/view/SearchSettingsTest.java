package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amiTechnologies.products.amiPlayerPro.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.CheckedTextView;
import android.widget.EditText;

import device.MediaStoreStandIn;

import java.io.File;

import model.MediaSource;
import model.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Search scrolls a grid to a name; the settings screen's warnings box. */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingsTest {

    private File storage;
    /**
     * The main screen under test, which teardown hands to SystemEventsTest.stop to end its
     * playback tasks.
     */
    private AMIDesignerForVideoActivity main;

    @Before
    public void layMedia() throws Exception {
        storage = Environment.getExternalStorageDirectory();
        PlayerStart.sampleMedia(storage);
        MediaStoreStandIn.install(storage);
    }

    @After
    public void leave() {
        SystemEventsTest.stop(main);
        MediaSource.getInstance().deactivate();
        // SettingsStore is reached through getInstance and outlives this test, so the flag the
        // second test clears is set back here for the tests that follow.
        SettingsStore.getInstance().setShowWarnings(true);
    }

    /** Taps the search button, types the name and taps Search. */
    private void search(String name) {
        main.searchButton.performClick();
        // The dialog the search button opened is the latest one, and its shadow's custom view is
        // the EditText the name goes into.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the Search tap left queued on the main thread, so the caller sees the scroll
        // or toast it caused.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void searchScrollsTheShownGridToTheFirstNameWithThePrefix() {
        main = PlayerStart.open(PlayerStart.launcherIntent());
        // Matching ignores case: mOR finds the album at position 1, and Evening then scrolls back
        // to 0.
        search("mOR");
        assertEquals(1, shadowOf(main.musicGridView).getSmoothScrolledPosition());
        search("Evening");
        assertEquals(0, shadowOf(main.musicGridView).getSmoothScrolledPosition());
        // After switching to videos the search works on that grid: "city N", with its space, finds
        // position 1 there.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_videos));
        search("city N");
        assertEquals(1, shadowOf(main.videosGridView).getSmoothScrolledPosition());
        // A lone space finds nothing and only toasts; text with % is refused with its own toast.
        search(" ");
        assertEquals("No results found!", ShadowToast.getTextOfLatestToast());
        search("city%");
        assertEquals("Please provide name without special characters !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsBoxShowsFlipsAndStoresTheWarningsWhichSurviveARestart() throws Exception {
        // WAV content under an .ogg name and audio/ogg type; opened from outside while warnings
        // are on, it brings up a Warning! dialog.
        File tune = MediaFiles.wav(new File(storage, "Download/Tune.ogg"), 44100, 2, 1);
        Intent openTune = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(tune), "audio/ogg");
        ActivityController<AMIDesignerForVideoActivity> app = SystemEventsTest.start(openTune);
        main = app.get();
        assertEquals("Warning!", MenuBackTest.title());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // The controllers move as the system would move them: main pauses, the settings screen is
        // built from the intent main started and comes up, and only then does main stop under it.
        app.pause();
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        app.stop();
        CheckedTextView box = settings.get().findViewById(R.id.showWarningsNotifications);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(box.isChecked());
        settings.pause();
        // Going back resumes main before the settings screen is stopped and destroyed, which is
        // the system's order for a return.
        app.restart().resume();
        settings.stop().destroy();
        assertFalse(SettingsStore.getInstance().isShowWarnings());
        // Leaving the app stores it; a new process starts from the stored value and no longer warns.
        app.pause().stop().destroy();
        // With the value in memory set back to true, the false read after the next start can only
        // come from what was stored.
        SettingsStore.getInstance().setShowWarnings(true);
        main = SystemEventsTest.start(openTune).get();
        assertFalse(SettingsStore.getInstance().isShowWarnings());
        // With warnings off, the same file gives the Invalid File title instead of Warning!.
        assertEquals("Invalid File", MenuBackTest.title());
    }
}
