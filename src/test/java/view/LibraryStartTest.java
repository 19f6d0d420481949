/*
 * Checks what the main activity shows after a launcher start over sample media, how reused grid
 * rows behave, and how a file sent by another app through ACTION_VIEW plays. Before each test,
 * setup writes the sample files and sets up the media store for them. Teardown stops playback and
 * deactivates the shared MediaSource, so the next test starts without an active file.
 * PlayerStart.screen lines name a view, whether it is hidden, a row index and that row's texts.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import amiTechnologies.products.amiPlayerPro.R;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import device.MediaStoreStandIn;

import java.io.File;
import java.util.List;

import model.MediaSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** The library loads at start; a file opened from another app plays alone. */
@RunWith(RobolectricTestRunner.class)
public class LibraryStartTest {

    private File storage;
    private AMIDesignerForVideoActivity main;

    @Before
    public void layMedia() throws Exception {
        storage = Environment.getExternalStorageDirectory();
        PlayerStart.sampleMedia(storage);
        MediaStoreStandIn.install(storage);
    }

    @After
    public void leave() {
        // main stays null if a test fails before it opens the activity.
        if (main != null) {
            main.stopPlayback();
        }
        MediaSource.getInstance().deactivate();
    }

    @Test
    public void startLoadsVideosAlbumsPlaylistsAndSearchTables() {
        main = PlayerStart.open(PlayerStart.launcherIntent());
        List<String> screen = PlayerStart.screen(main);
        assertTrue(screen.contains("videosGridView (hidden)[0]: Beach walk.mp4"));
        assertTrue(screen.contains("videosGridView (hidden)[1]: City night.mp4"));
        assertTrue(screen.contains("musicGridView[0]: Evening | Carl Dahl | 2 songs"));
        assertTrue(screen.contains("musicGridView[1]: Morning | Anna Berg | 2 songs"));
        assertTrue(screen.contains("playlistListView (hidden)[0]: my List"));
        // The loading dialog must already be closed by the time open returns.
        assertFalse(main.loadingDialog.isShowing());
        // Reads the activity's own databases directly: the last video row by id and the first
        // album row by id.
        try (Cursor videos = main.videoDbHelper.getReadableDatabase()
                .rawQuery("SELECT fileName FROM videos ORDER BY id", null)) {
            videos.moveToLast();
            assertEquals("City night.mp4", videos.getString(0));
        }
        try (Cursor albums = main.audioDbHelper.getReadableDatabase()
                .rawQuery("SELECT fileName FROM audio ORDER BY id", null)) {
            albums.moveToFirst();
            assertEquals("Evening", albums.getString(0));
        }
        // The first video's row shows its 4:3 frame, fitted in the store's 512 x 384 thumbnail.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_videos));
        // Idling the main looper lets the videos grid lay out, so that getChildAt(0) has a row.
        ShadowLooper.idleMainLooper();
        View row = main.videosGridView.getChildAt(0);
        ImageView thumbnail = row.findViewById(R.id.imageView_grid);
        // The test waits until the image view is shown rather than assuming the thumbnail is ready
        // at once.
        PlayerStart.waitFor(thumbnail::isShown);
        Bitmap picture = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        assertEquals("512 x 384", picture.getWidth() + " x " + picture.getHeight());
        // The default picture must be hidden once the real thumbnail is in place.
        assertFalse(row.findViewById(R.id.default_grid).isShown());
    }

    @Test
    public void gridRowsDrawnAgainForAnotherItemShowThatItemOnly() {
        // A large picture, slower to make into a thumbnail than the others.
        MediaFiles.mp4(new File(storage, "Movies/Aerial.mp4"), 1600, 1200, 1);
        // The store is set up again after the new file is written, so that the library includes
        // it.
        MediaStoreStandIn.install(storage);
        main = PlayerStart.open(PlayerStart.launcherIntent());
        // The selected album's row, drawn again for another album, loses its highlight.
        AlbumPlaybackTest.tap(main.musicGridView, 1);
        // A null convertView makes a new row. The next call passes this row back as convertView,
        // as a ListView does when it reuses a row.
        View row = main.albumAdapter.getView(1, null, main.musicGridView);
        assertEquals(Color.MAGENTA, highlight(row));
        assertEquals(Color.TRANSPARENT, highlight(main.albumAdapter.getView(0, row, main.musicGridView)));
        // So does the playing video's, and it shows the new video's thumbnail, not the late one of the first.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_videos));
        AlbumPlaybackTest.tap(main.videosGridView, 0);
        row = main.videoAdapter.getView(0, null, main.videosGridView);
        assertEquals(Color.MAGENTA, highlight(row));
        row = main.videoAdapter.getView(2, row, main.videosGridView);
        assertEquals(Color.TRANSPARENT, highlight(row));
        ImageView thumbnail = row.findViewById(R.id.imageView_grid);
        // After the thumbnail becomes visible, 500 ms more gives any late load from the slow 4:3
        // file time to land. That file would give 512 x 384, while 512 x 288 is the size of the
        // item now drawn.
        PlayerStart.waitFor(() -> thumbnail.getVisibility() == View.VISIBLE);
        PlayerStart.pass(500);
        Bitmap picture = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        assertEquals("512 x 288", picture.getWidth() + " x " + picture.getHeight());
    }

    /**
     * A row with no color background counts as transparent, so an unhighlighted row compares equal
     * to Color.TRANSPARENT.
     */
    private static int highlight(View row) {
        Drawable background = row.findViewById(R.id.txt_grid).getBackground();
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.TRANSPARENT;
    }

    @Test
    public void fileFromAnotherAppPlaysAloneByFileOrContentUri() throws Exception {
        // The last argument, 3, reappears as the seek bar's maximum below.
        File song = MediaFiles.wav(new File(storage, "Download/Shared song.wav"), 44100, 2, 3);
        MediaStoreStandIn.install(storage);
        main = PlayerStart.open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/wav"));
        assertTrue(PlayerStart.screen(main).contains("Shared song.wav"));
        // A file opened alone has no neighbours, so the next and previous buttons are hidden.
        assertEquals(View.INVISIBLE, main.nextButton.getVisibility());
        assertEquals(View.INVISIBLE, main.previousButton.getVisibility());
        assertEquals(3, main.seekBar.getMax());
        main.stopPlayback();
        main.handleBack();
        // Going back from a file played alone leaves the shared media source inactive.
        assertFalse(MediaSource.getInstance().isActive());

        Uri content;
        // Looks up the store row for the file's path and builds a content Uri from its id.
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=?", new String[] {song.getPath()}, null)) {
            row.moveToFirst();
            content = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
        }
        main = PlayerStart.open(new Intent(Intent.ACTION_VIEW).setDataAndType(content, "audio/wav"));
        // The content Uri must resolve back to the same file path.
        assertEquals(song.getPath(), MediaSource.getInstance().getPath());
        assertTrue(PlayerStart.screen(main).contains("Shared song.wav"));
        main.handleBack();
        // A content Uri the store has no row for opens the library, as another scheme does.
        main = PlayerStart.open(new Intent(Intent.ACTION_VIEW).setDataAndType(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 999), "audio/wav"));
        assertFalse(MediaSource.getInstance().isActive());
        assertTrue(PlayerStart.screen(main).contains("musicGridView[2]: Morning | Anna Berg | 2 songs"));

        // An http Uri is another scheme, so the library opens instead, with the next button
        // visible as in normal browsing.
        main = PlayerStart.open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://h/a.wav"), "audio/wav"));
        assertFalse(MediaSource.getInstance().isActive());
        assertEquals(View.VISIBLE, main.nextButton.getVisibility());
    }
}
