/*
 * Checks the playlist store directly on the application context. On a first start PlaylistManager
 * offers one list, kept in a PlayListTitles file and one .pList file per title under the private
 * myDirectory. The first test runs create, save, update, rename and delete against that store,
 * then builds a second manager on the same context to check what it reads back. The second test
 * checks which names NameValidator accepts. songs builds MediaItem lists with every field derived
 * from the name, and names reads the names back.
 */
package view;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.media.FileStore;
import app.media.MediaItem;
import app.media.PlaylistManager;
import app.media.TitleList;
import model.NameValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules playlists rest on: the titles and songs files of PlaylistManager and FileStore, and NameValidator. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

    @Test
    public void playlistFilesKeepTitlesAndSongsAndRefuseWhatTheyMust() {
        Context context = RuntimeEnvironment.getApplication();
        PlaylistManager manager = new PlaylistManager(context);
        // A first start holds only the default list, and its title is already written to the
        // titles file that the next start reads.
        assertEquals(asList("my List"), manager.getPlaylistNames());
        assertEquals(asList("my List"), ((TitleList) FileStore.readFile(context, "myDirectory", "PlayListTitles")).titles);
        assertEquals(0, manager.loadPlaylist("my List").size());
        assertTrue(manager.createPlaylist("Road"));
        // A title that is already present is refused.
        assertFalse(manager.createPlaylist("Road"));

        // Saving refuses an empty list and an unknown title. Two saves to one title append, so a
        // and b followed by c reads back as a, b, c.
        assertFalse(manager.savePlaylist(new ArrayList(), "Road"));
        assertFalse(manager.savePlaylist(songs("a"), "Nowhere"));
        assertTrue(manager.savePlaylist(songs("a", "b"), "Road"));
        assertTrue(manager.savePlaylist(songs("c"), "Road"));
        assertEquals(asList("a", "b", "c"), names(manager.loadPlaylist("Road")));
        // update replaces rather than appends: afterwards the list holds only d, as the check on
        // Trip below shows.
        assertTrue(manager.updatePlaylist(songs("d"), "Road"));
        assertFalse(manager.updatePlaylist(songs("e"), "Nowhere"));
        // Both null and the text "null" load as null, whereas a known title with no songs gives an
        // empty list.
        assertNull(manager.loadPlaylist(null));
        assertNull(manager.loadPlaylist("null"));

        // Renames go by position in the titles, where index 1 is Road. Taking the name held at
        // index 0 is refused.
        assertFalse(manager.renamePlaylist(1, "my List"));
        assertTrue(manager.renamePlaylist(1, "Trip"));
        assertEquals(asList("d"), names(manager.loadPlaylist("Trip")));
        // Deleting index 0 removes the default list and leaves Trip alone at index 0.
        assertTrue(manager.deletePlaylist(0));

        // The next start reads the same titles and songs, each song with all its fields.
        PlaylistManager next = new PlaylistManager(context);
        assertEquals(asList("Trip"), next.getPlaylistNames());
        MediaItem song = (MediaItem) next.loadPlaylist("Trip").get(0);
        assertEquals(asList("d", "/m/d", "true", "7", "/art/d.jpg"),
                asList(song.name, song.path, "" + song.isVideo, "" + song.id, song.album));
        // Once the song file of Trip is removed by hand, the delete fails and the title stays.
        new File(context.getDir("myDirectory", Context.MODE_PRIVATE), "Trip.pList").delete();
        assertFalse(next.deletePlaylist(0));
        assertEquals(asList("Trip"), next.getPlaylistNames());
        // Without its song file it reads as empty, and a rename that cannot take the file along is refused.
        assertEquals(0, next.loadPlaylist("Trip").size());
        assertFalse(next.renamePlaylist(0, "Tour"));
        assertEquals(asList("Trip"), next.getPlaylistNames());
    }

    @Test
    public void namesPassWithLettersDigitsAndSpacesOnly() {
        assertTrue(NameValidator.isValid("my List 2"));
        // Each name here must fail: null, empty, and names holding %, _, /, . or a tab. The name
        // doubles as the assertion message, so a failure shows which one passed.
        for (String name : new String[] {null, "", "50%", "a_b", "a/b", "a.b", "tab\t"}) {
            assertFalse(name, NameValidator.isValid(name));
        }
    }

    /**
     * Every field is filled, with isVideo true and id 7 for all, so the reload check can see each
     * field come back. The raw ArrayList is the type the manager's save and update take here.
     */
    private static ArrayList songs(String... names) {
        ArrayList<MediaItem> songs = new ArrayList<>();
        for (String name : names) {
            MediaItem song = new MediaItem();
            song.name = name;
            song.path = "/m/" + name;
            song.isVideo = true;
            song.id = 7;
            song.album = "/art/" + name + ".jpg";
            songs.add(song);
        }
        return songs;
    }

    private static List<String> names(List<?> songs) {
        List<String> names = new ArrayList<>();
        for (Object song : songs) {
            names.add(((MediaItem) song).name);
        }
        return names;
    }
}
