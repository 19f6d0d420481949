/*
 * Singleton store that the album loader fills one album at a time by appending to four parallel
 * lists, so index i in each list describes the same album. Readers such as the album grid and
 * AudioStore.getAlbumName look albums up by grid position, and selectedItems collects tracks
 * across checked albums until they are saved or cleared.
 */
package model;

import java.util.ArrayList;

import app.media.MediaItem;

/**
 * The album library as four index-aligned lists (name, art path, artist, track count), plus the
 * tracks gathered from checked albums for saving to a playlist. Every getter returns null for an
 * index out of range.
 */
public final class Album {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final Album INSTANCE = new Album();

	/**
	 * Each album must be added to all four lists in the same call order. getCount counts only
	 * names, so a skipped add shifts later albums' art, artist or count onto the wrong name.
	 */
	private ArrayList<String> names = new ArrayList<>();
	private ArrayList<String> artPaths = new ArrayList<>();
	private ArrayList<String> artists = new ArrayList<>();
	private ArrayList<String> trackCounts = new ArrayList<>();
	private ArrayList<MediaItem> selectedItems = new ArrayList<>();
	private boolean selectionMode = false;

	private Album() {
	}

	public static Album getInstance() {
		return INSTANCE;
	}

	/**
	 * The live list of album names, used to skip albums already loaded.
	 */
	public ArrayList<String> getAlbumNames() {
		return this.names;
	}

	public void addAlbumName(String album) {
		this.names.add(album);
	}

	/**
	 * The path may be null when the album has no art.
	 */
	public void addAlbumArt(String path) {
		this.artPaths.add(path);
	}

	public void addArtist(String artist) {
		this.artists.add(artist);
	}

	public void addTrackCount(String count) {
		this.trackCounts.add(count);
	}

	public int getCount() {
		return this.names.size();
	}

	public String getAlbumName(int i) {
		if (i < 0 || i >= this.names.size()) {
			return null;
		}
		return this.names.get(i);
	}

	/**
	 * The album-art path, or null when the album has none.
	 */
	public String getArtPath(int i) {
		if (i < 0 || i >= this.artPaths.size()) {
			return null;
		}
		return this.artPaths.get(i);
	}

	/**
	 * The artist, shown as the album's label.
	 */
	public String getArtist(int i) {
		if (i < 0 || i >= this.artists.size()) {
			return null;
		}
		return this.artists.get(i);
	}

	public String getSongCount(int i) {
		if (i < 0 || i >= this.trackCounts.size()) {
			return null;
		}
		return this.trackCounts.get(i);
	}

	public void addSelectedItem(MediaItem item) {
		this.selectedItems.add(item);
	}

	/**
	 * Returned live, not copied, so a caller that keeps it sees later adds and clears.
	 */
	public ArrayList<MediaItem> getSelectedItems() {
		return this.selectedItems;
	}

	public void clearSelectedItems() {
		this.selectedItems.clear();
	}

	/**
	 * Empties the four album lists and the gathered tracks. The selection mode is kept.
	 */
	public void clear() {
		this.names.clear();
		this.artPaths.clear();
		this.artists.clear();
		this.trackCounts.clear();
		this.selectedItems.clear();
	}

	public void setSelectionMode(boolean on) {
		this.selectionMode = on;
	}

	public boolean isSelectionMode() {
		return this.selectionMode;
	}
}
