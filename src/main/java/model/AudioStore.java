/*
 * Singleton that the album-track loader fills with parallel title and path lists, while the track
 * screen reads and checks them through selections. Playback steps currentIndex with moveNext and
 * movePrevious and looks at neighbours with getNextPath and getPreviousPath. getItems copies the
 * tracks out as MediaItems, tagged with the album chosen in AlbumPlayback, for a playlist.
 */
package model;

import java.util.ArrayList;

import app.media.MediaItem;

/**
 * The tracks of one album in title order, index-aligned with the activity's track titles, plus
 * the shared check state of the track list. Every getter returns null for an index out of range.
 */
public final class AudioStore {

	private static final AudioStore INSTANCE = new AudioStore();

	/**
	 * One Boolean per loaded track, always the same size as the track list.
	 */
	public ArrayList<Boolean> selections = new ArrayList<>();

	/**
	 * names and paths must be appended in pairs. getCount and selections follow names, so a title
	 * without a path makes getPath, and the path in getItems, null at that index.
	 */
	private ArrayList<String> names = new ArrayList<>();
	private ArrayList<String> paths = new ArrayList<>();
	/** -1 means none, or before the first track. */
	private int currentIndex = -1;
	private boolean selectionMode = false;

	private AudioStore() {
	}

	public static AudioStore getInstance() {
		return INSTANCE;
	}

	/**
	 * Appends a title and an unchecked entry in selections.
	 */
	public void addName(String title) {
		this.names.add(title);
		// Only this add grows selections, which is why selections tracks names and not paths.
		this.selections.add(false);
	}

	public void addPath(String path) {
		this.paths.add(path);
	}

	/**
	 * Empties the tracks and their check states, and forgets the playing index.
	 */
	public void clear() {
		this.names.clear();
		this.paths.clear();
		this.selections.clear();
		this.currentIndex = -1;
	}

	public int getCount() {
		return this.names.size();
	}

	public String getName(int i) {
		if (i < 0 || i >= this.names.size()) {
			return null;
		}
		return this.names.get(i);
	}

	public String getPath(int i) {
		if (i < 0 || i >= this.paths.size()) {
			return null;
		}
		return this.paths.get(i);
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	public void setCurrentIndex(int i) {
		this.currentIndex = i;
	}

	public void moveNext() {
		// There is no bounds check, so stepping past the last track makes getPath return null
		// until the index is set again.
		this.currentIndex++;
	}

	public void movePrevious() {
		this.currentIndex--;
	}

	/**
	 * Looks ahead only: the playing index is not moved. Null past the last track.
	 */
	public String getNextPath() {
		// At -1, before the first track, this yields the path at index 0.
		return getPath(this.currentIndex + 1);
	}

	/**
	 * Looks back only: the playing index is not moved. Null at or before the first track.
	 */
	public String getPreviousPath() {
		return getPath(this.currentIndex - 1);
	}

	/**
	 * A new list with one audio MediaItem per track, so a later clear leaves it intact.
	 */
	public ArrayList<MediaItem> getItems() {
		ArrayList<MediaItem> items = new ArrayList<>();
		String albumName = getAlbumName();
		// The album name is read once before the loop, so every item carries the same album.
		for (int i = 0; i < this.names.size(); i++) {
			MediaItem item = new MediaItem();
			item.name = this.names.get(i);
			item.path = getPath(i);
			item.isVideo = false;
			item.album = albumName;
			items.add(item);
		}
		return items;
	}

	/**
	 * The name of the selected album, whose tracks are the ones loaded. "" when none is selected.
	 */
	public String getAlbumName() {
		String name = Album.getInstance().getAlbumName(AlbumPlayback.getInstance().getSelectedAlbum());
		return name != null ? name : "";
	}

	/**
	 * Rebuilds selections as one unchecked entry per track.
	 */
	public void resetSelections() {
		this.selections.clear();
		for (int i = 0; i < this.names.size(); i++) {
			this.selections.add(false);
		}
	}

	public void setSelectionMode(boolean on) {
		this.selectionMode = on;
	}

	public boolean isSelectionMode() {
		return this.selectionMode;
	}
}
