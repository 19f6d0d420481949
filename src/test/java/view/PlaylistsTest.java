/*
 * Drives the playlist screens of the main activity as a user would. Before each test, storage gets
 * the sample media plus a third album, Eva Lund/Night, and the app starts through
 * PlayerStart.open. Menus, buttons, list rows and dialogs are then worked through the helpers at
 * the bottom, each of which clicks and then idles the main looper so a step's posted work is done
 * before the next. Playback is checked by counting audio bytes through a listener on
 * ShadowAudioTrack, and by the seek bar. PlaybackState is one instance shared by all tests, so it
 * is reset before each start and after each stop.
 */
package view;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amiTechnologies.products.amiPlayerPro.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.media.FileStore;
import app.media.MediaItem;
import app.media.TitleList;
import device.MediaStoreStandIn;
import model.PlaybackState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Playlists made, renamed, deleted, opened, edited and played; selections saved to them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    private AMIDesignerForVideoActivity main;
    private File storage;
    /** Bytes written to the audio output since the last item was started. */
    private final AtomicInteger heard = new AtomicInteger();
    /**
     * Counts every byte any audio track writes. Tests zero the count before starting an item, and
     * playingItem waits on it for tracks.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener sink = (track, data, format) -> heard.addAndGet(data.length);

    @Before
    public void start() throws Exception {
        storage = Environment.getExternalStorageDirectory();
        PlayerStart.sampleMedia(storage);
        // Adds a third artist with one album, so the music grid holds three albums.
        for (String track : new String[] {"one", "two"}) {
            MediaFiles.wav(new File(storage, "Music/Eva Lund/Night/Night " + track + ".wav"), 44100, 2, 2);
        }
        MediaStoreStandIn.install(storage);
        // State is reset before the activity is built, so the app starts with no playlist chosen
        // and no edit mode, whatever an earlier test left behind.
        freshProcess();
        ShadowAudioTrack.addAudioDataListener(sink);
        main = PlayerStart.open(PlayerStart.launcherIntent());
    }

    @After
    public void stop() {
        // The listener is registered statically on ShadowAudioTrack, so it must be removed or
        // later tests would go on counting into this instance.
        ShadowAudioTrack.removeAudioDataListener(sink);
        main.stopPlayback();
        freshProcess();
    }

    /** The playlist state of a process just started (the tests share one), for this test and the next. */
    private static void freshProcess() {
        PlaybackState state = PlaybackState.getInstance();
        // Both indexes go to -1 and both edit modes go off. -1 is also passed to selectPlaylist.
        state.playlistIndex = state.currentIndex = -1;
        state.selectPlaylist(-1);
        state.playlistEditMode = state.itemEditMode = false;
    }

    @Test
    public void playlistsAreMadeRenamedDeletedOpenedAndPlayed() {
        menu(R.id.action_playlist);
        ListView lists = (ListView) main.findViewById(R.id.playlistListView);
        ListView items = (ListView) main.findViewById(R.id.playlistExplorerListView);
        // A first start lists only the default list.
        assertEquals(asList("my List"), rows(lists, R.id.txt_playlist_title));
        tap(R.id.new_playlist);
        // Names are checked on Ok, with blanks giving one error title and a slash another. The
        // value returned is the title of the dialog open after Ok.
        assertEquals("Please provide playlist name without spaces !", answer("  "));
        assertEquals("Please provide playlist name without special characters !", answer("Road/Trip"));
        answer("Road Trip");
        assertEquals("New playlist created!", ShadowToast.getTextOfLatestToast());
        tap(R.id.new_playlist);
        answer("Home");
        tap(R.id.new_playlist);
        // A name already in use is refused with a toast, leaving three titles both in the list and
        // in the titles file.
        answer("my List");
        assertEquals("Failed to create new playlist!", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("my List", "Road Trip", "Home"), rows(lists, R.id.txt_playlist_title));
        assertEquals(asList("my List", "Road Trip", "Home"),
                ((TitleList) FileStore.readFile(main, "myDirectory", "PlayListTitles")).titles);
        assertTrue(new File(main.getDir("myDirectory", 0), "Home.pList").exists());

        // Road Trip: both videos and the album Night; Home: the album Morning.
        menu(R.id.action_videos);
        // In select mode, add all checks both videos and done asks for a playlist; choosing 1
        // saves them to Road Trip.
        tap(R.id.switchPlaylistMode);
        tap(R.id.videosAddall);
        tap(R.id.videosDone);
        choose(1);
        menu(R.id.action_music);
        // Each pair is an album's grid position followed by a playlist position. Album 2 goes to
        // Road Trip and album 1 to Home, and the rows asserted below show that 2 is Night and 1 is
        // Morning.
        for (int[] albumToList : new int[][] {{2, 1}, {1, 2}}) {
            tap(R.id.switchPlaylistMode);
            press(main.musicGridView, albumToList[0], R.id.checkBoxOfAudio);
            tap(R.id.videosDone);
            choose(albumToList[1]);
        }

        menu(R.id.action_playlist);
        AlbumPlaybackTest.tap(lists, 1);
        assertTrue(PlayerStart.screen(main).contains("Road Trip"));
        assertEquals(asList("Beach walk.mp4", "City night.mp4", "Night one.wav", "Night two.wav"),
                rows(items, R.id.txt_playlist_content_title));
        // Videos show their thumbnails, tracks (without art) the note.
        for (int row = 0; row < 4; row++) {
            // Rows 0 and 1 are the videos, whose drawables carry no resource id (0). Rows 2 and 3
            // carry the note drawable. All four are BitmapDrawables.
            ImageView thumbnail = (ImageView) items.getAdapter().getView(row, null, items).findViewById(R.id.dummyer_img);
            assertEquals(row < 2 ? 0 : R.drawable.ic_music_note_blue,
                    shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
            assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        }

        // Each item plays on its own player; next and previous move inside the playlist (from
        // City night the video list would wrap to Beach walk).
        heard.set(0);
        AlbumPlaybackTest.tap(items, 1);
        playingItem(1, "City night.mp4");
        assertFalse(main.gridViewLayout.isShown());
        assertEquals(ViewMode.VIDEO_FROM_PLAYLIST, main.viewMode);
        assertFalse(main.onlyAudio);
        // Starting from item 1, next goes to 2 and then 3, and previous returns to 2, so moves
        // stay within the four playlist items. Each of these items is a track, so the player is in
        // audio-only mode.
        for (int[] keyToItem : new int[][] {{R.id.next, 2}, {R.id.next, 3}, {R.id.previous, 2}}) {
            heard.set(0);
            tap(keyToItem[0]);
            playingItem(keyToItem[1], keyToItem[1] == 2 ? "Night one.wav" : "Night two.wav");
            assertTrue(main.onlyAudio);
        }
        // Controls that show again in a playlist have its List button.
        tapScreen();
        tapScreen();
        // The two screen taps toggle the controls off and back on. Shown again inside a playlist,
        // the controls carry this button, whose panel lists the same titles as the explorer.
        tap(R.id.playlistInPlayer);
        ListView panel = (ListView) main.findViewById(R.id.playlistInPlayerListView);
        assertEquals(rows(items, R.id.txt_playlist_content_title), rows(panel, R.id.pl_txt_playlist_content_title));
        heard.set(0);
        AlbumPlaybackTest.tap(panel, 3);
        playingItem(3, "Night two.wav");
        assertEquals(ViewMode.AUDIO_FROM_PLAYLIST, main.viewMode);
        // trackFinished is awaited before back leaves the player. The first back shows the items
        // list and the second shows the list of playlists.
        tap(R.id.playPause);
        PlayerStart.waitFor(() -> main.trackFinished);
        main.handleBack();
        assertTrue(items.isShown());
        main.handleBack();
        assertTrue(lists.isShown());

        // Edit mode, while Road Trip plays: renames (a name in use refused), deletes (asked first;
        // the one playing refused; an earlier one moves the playing index down).
        tap(R.id.edit_playlist);
        // Renaming row 2 (Home) to Road Trip is refused because the name is taken. Row 1 then
        // becomes Trip, and its .pList file is renamed with it.
        press(lists, 2, R.id.playlistRenameIcon);
        answer("Road Trip");
        assertTrue(ShadowToast.showedToast("name already exists.. choose another name!"));
        press(lists, 1, R.id.playlistRenameIcon);
        answer("Trip");
        File dir = main.getDir("myDirectory", 0);
        assertTrue(new File(dir, "Trip.pList").exists());
        assertFalse(new File(dir, "Road Trip.pList").exists());
        // Deleting Trip asks first and is then refused, since Trip is the playlist playing.
        // Deleting my List at row 0 succeeds and moves the playing index from 1 to 0.
        press(lists, 1, R.id.playlistDeleteIcon);
        assertEquals("Delete.. Trip ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        yes();
        assertEquals("Can't delete... this playlist is in use!", ShadowToast.getTextOfLatestToast());
        press(lists, 0, R.id.playlistDeleteIcon);
        yes();
        assertEquals(asList("Trip", "Home"), rows(lists, R.id.txt_playlist_title));
        assertEquals(0, main.playbackState.playlistIndex);
        assertFalse(new File(dir, "my List.pList").exists());
        tap(R.id.edit_playlist);

        // Edit items: in a playlist not playing the file follows; in the one playing the item
        // playing is refused and the play list follows too.
        AlbumPlaybackTest.tap(lists, 1);
        // Row 1 is Home, which is not playing. Deleting its item 0 rewrites the file at once,
        // leaving only Morning two.wav, while Trip keeps its four items.
        tap(R.id.editItemsInPlaylist);
        press(items, 0, R.id.playlistContentDeleteIcon);
        yes();
        assertEquals(asList("Morning two.wav"), names(main.playlistManager.loadPlaylist("Home")));
        assertEquals(4, main.playlistManager.loadPlaylist("Trip").size());
        main.handleBack();
        AlbumPlaybackTest.tap(lists, 0);
        tap(R.id.editItemsInPlaylist);
        // In Trip, item 3 is the one playing and is refused. Item 0 goes, which changes both the
        // file and the playback list: the count falls to 3 and the current index still points at
        // Night two.wav.
        press(items, 3, R.id.playlistContentDeleteIcon);
        yes();
        assertEquals("Can't delete... this item is in use!", ShadowToast.getTextOfLatestToast());
        press(items, 0, R.id.playlistContentDeleteIcon);
        yes();
        assertEquals(asList("City night.mp4", "Night one.wav", "Night two.wav"),
                names(main.playlistManager.loadPlaylist("Trip")));
        assertEquals(3, main.playbackState.getCount());
        assertEquals("Night two.wav", main.playbackState.getName(main.playbackState.currentIndex));
        // A later playlist going leaves the playing index where it is.
        main.handleBack();
        tap(R.id.edit_playlist);
        // Home lies after Trip, so deleting it leaves playlistIndex at 0.
        press(lists, 1, R.id.playlistDeleteIcon);
        yes();
        assertEquals(asList("Trip"), rows(lists, R.id.txt_playlist_title));
        assertEquals(0, main.playbackState.playlistIndex);
    }

    @Test
    public void selectedItemsAreSavedToTheChosenPlaylistAndKeptAfterARestart() {
        menu(R.id.action_videos);
        tap(R.id.switchPlaylistMode);
        // Only video 1 is checked. With only my List present, the chooser offers just that one.
        press(main.videosGridView, 1, R.id.checkBoxOfVideos);
        tap(R.id.videosDone);
        assertEquals(asList("my List"), asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        choose(0);
        assertEquals("Your playlist saved!", ShadowToast.getTextOfLatestToast());
        // Add all pressed twice checks both videos and then clears both, so done reports that
        // nothing was selected.
        tap(R.id.switchPlaylistMode);
        tap(R.id.videosAddall);
        assertEquals(asList(true, true), main.videoAdapter.selections);
        tap(R.id.videosAddall);
        tap(R.id.videosDone);
        assertEquals("You have slected nothing!", ShadowToast.getTextOfLatestToast());

        // A checked album, kept by leaving select mode with back, gives all its tracks; then one
        // checked track of an album.
        menu(R.id.action_music);
        tap(R.id.switchPlaylistMode);
        press(main.musicGridView, 1, R.id.checkBoxOfAudio);
        // Back in select mode with an album checked asks whether to save. Yes and then the chooser
        // put every track of album 1 (Morning) into my List.
        main.handleBack();
        assertEquals("Save selected items to playlist?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        yes();
        choose(0);
        // Opening album 0 (Evening) and checking its track 1 adds only Evening two.
        AlbumPlaybackTest.tap(main.musicGridView, 0);
        tap(R.id.switchPlaylistMode);
        press(main.audioTracksListView, 1, R.id.checkBoxOfTracks);
        tap(R.id.videosDone);
        choose(0);

        // A new activity is opened over the same files, so my List is read back from disk as it
        // would be after a restart.
        main = PlayerStart.open(PlayerStart.launcherIntent());
        menu(R.id.action_playlist);
        AlbumPlaybackTest.tap((ListView) main.findViewById(R.id.playlistListView), 0);
        assertEquals(asList("City night.mp4", "Morning one.wav", "Morning two.wav", "Evening two"),
                rows((ListView) main.findViewById(R.id.playlistExplorerListView), R.id.txt_playlist_content_title));
        List<?> songs = main.playlistManager.loadPlaylist("my List");
        MediaItem video = (MediaItem) songs.get(0);
        assertTrue(video.isVideo);
        // The saved video matches video 1 of the library by path and by id.
        assertEquals(main.videoState.getPath(1), video.path);
        assertEquals(main.videoState.getId(1), video.id);
        String[] tracks = {"Anna Berg/Morning/Morning one", "Anna Berg/Morning/Morning two", "Carl Dahl/Evening/Evening two"};
        for (int i = 1; i < 4; i++) {
            MediaItem track = (MediaItem) songs.get(i);
            assertFalse(track.isVideo);
            assertEquals(new File(storage, "Music/" + tracks[i - 1] + ".wav").getAbsolutePath(), track.path);
            // Morning's tracks take the art of album 1, and Evening two takes that of album 0.
            assertEquals(main.albumState.getArtPath(i < 3 ? 1 : 0), track.album);
        }
        // A track deleted since it was saved is reported, not played.
        new File(storage, "Music/" + tracks[2] + ".wav").delete();
        // With its file gone, tapping row 3 brings up the Invalid File dialog instead of playback.
        AlbumPlaybackTest.tap((ListView) main.findViewById(R.id.playlistExplorerListView), 3);
        assertEquals("Invalid File", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private void playingItem(int index, String name) {
        // A track counts as playing once heard reaches 88200 bytes since it was zeroed. A video
        // counts once the seek bar has moved past 0.
        PlayerStart.waitFor(() -> main.playing && (name.endsWith(".wav") ? heard.get() >= 88200 : main.seekBar.getProgress() >= 1));
        assertEquals(index, main.playbackState.currentIndex);
        assertEquals(main.playbackState.getPath(index), main.currentPath);
        assertTrue(PlayerStart.screen(main).contains(name));
    }

    private void menu(int id) {
        main.onOptionsItemSelected(new RoboMenuItem(id));
    }

    private void tap(int id) {
        // Fails at once if the control is not shown, so a tap never reaches a hidden button.
        assertTrue(main.findViewById(id).isShown());
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap on an empty part of the player's screen, which hides or shows its controls. */
    private void tapScreen() {
        View screen = main.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same point and time make one tap. The 400 ms of looper time
            // lets any delayed hide or show run.
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 160, 340, 0));
        }
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** Taps the view id in row position of the list as it is drawn now. */
    private static void press(android.widget.AbsListView list, int position, int id) {
        // The row is inflated afresh from the adapter, so the click runs the listener the adapter
        // binds for that position rather than a view on screen.
        View button = list.getAdapter().getView(position, null, list).findViewById(id);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types text into the open name dialog, presses Ok and returns the title of the dialog then open. */
    private static String answer(String text) {
        // The dialog's custom view must be an EditText for the cast to hold.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        yes();
        // After Ok, the latest dialog is either the same one or an error dialog opened over it;
        // its title tells them apart.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void choose(int playlist) {
        // clickOnItem picks by position in the dialog's items, which follow the order of the
        // titles. For example, 1 is Road Trip in the first test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(playlist);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> rows(ListView list, int text) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row is inflated afresh, so rows are read whatever the scroll position.
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(text)).getText().toString());
        }
        return rows;
    }

    private static List<String> names(List<?> songs) {
        List<String> names = new ArrayList<>();
        for (Object song : songs) {
            names.add(((MediaItem) song).name);
        }
        return names;
    }
}
