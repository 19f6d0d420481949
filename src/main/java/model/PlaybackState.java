/*
 * Singleton shared by the player and the playlist screens. setSource loads the queue, callers set
 * currentIndex and playlistIndex, and the getters read queue items by position. setPlaylistItems
 * and removeItem keep the queue in step with playlist edits, and isInactive compares the playlist
 * shown with the one playing.
 */
package model;

import java.util.ArrayList;

import app.media.MediaItem;

/**
 * The list now feeding playback (album tracks or playlist items), the playlist indices, the
 * playing flag and the two playlist edit modes.
 */
public final class PlaybackState {

	private static final PlaybackState INSTANCE = new PlaybackState();

	/** Position in the play list of the item now playing. -1 means none, or before the first. */
	public int currentIndex = -1;
	/** Index in the playlist names of the playlist feeding playback. -1 when none does. */
	public int playlistIndex = -1;
	/** Shows the rename and delete buttons of the playlist names. */
	public boolean playlistEditMode = false;
	/** Shows the delete buttons of a playlist's items. */
	public boolean itemEditMode = false;

	/**
	 * A raw list whose elements every getter casts to MediaItem, so only MediaItems may be added.
	 */
	private ArrayList items = new ArrayList();
	private String name = "";
	private boolean playing = false;
	/** The playlist open in the explorer. -1 means none. */
	private int selectedPlaylist = -1;

	private PlaybackState() {
	}

	public static PlaybackState getInstance() {
		return INSTANCE;
	}

	/**
	 * Replaces the play list with a copy of items and records its name (album or playlist). The
	 * indices are left to the caller.
	 */
	@SuppressWarnings("unchecked")
	public void setSource(ArrayList items, String name) {
		// A copy is kept, so later changes to the caller's list do not reach the queue.
		this.items = new ArrayList(items);
		this.name = name;
	}

	/**
	 * Returned live, so changes made through it affect every getter.
	 */
	public ArrayList getQueue() {
		return this.items;
	}

	/**
	 * The name recorded by setSource.
	 */
	public String getPlaylistName() {
		return this.name;
	}

	public void setPlaying(boolean p) {
		this.playing = p;
	}

	public boolean isPlaying() {
		return this.playing;
	}

	public int getCount() {
		return this.items.size();
	}

	public String getPath(int i) {
		if (i < 0 || i >= this.items.size()) {
			return null;
		}
		return ((MediaItem) this.items.get(i)).path;
	}

	public String getName(int i) {
		if (i < 0 || i >= this.items.size()) {
			return null;
		}
		return ((MediaItem) this.items.get(i)).name;
	}

	public boolean isVideo(int i) {
		if (i < 0 || i >= this.items.size()) {
			return false;
		}
		// Out of range counts as not video, matching the null that getPath returns for the same
		// index.
		return ((MediaItem) this.items.get(i)).isVideo;
	}

	/**
	 * Looks ahead only: currentIndex is not moved. Null past the last item.
	 */
	public String getNextPath() {
		return getPath(this.currentIndex + 1);
	}

	/**
	 * Looks back only: currentIndex is not moved. Null at or before the first item.
	 */
	public String getPreviousPath() {
		return getPath(this.currentIndex - 1);
	}

	/**
	 * Removes item i. An earlier item moves currentIndex back, so it still marks the item playing.
	 */
	public void removeItem(int i) {
		// Example: with currentIndex 3, removing item 1 makes it 2. Removing item 3 itself keeps
		// 3, which then names the item that followed.
		this.items.remove(i);
		if (i < this.currentIndex) {
			this.currentIndex--;
		}
	}

	/**
	 * Called after items were appended to playlist index's file. When that playlist is the one
	 * playing, the same items are appended to the play list; otherwise nothing changes.
	 */
	@SuppressWarnings("unchecked")
	public void setPlaylistItems(int index, ArrayList items) {
		if (index == this.playlistIndex) {
			this.items.addAll(items);
		}
	}

	public void selectPlaylist(int index) {
		this.selectedPlaylist = index;
	}

	/**
	 * True unless the playlist open in the explorer is the one feeding playback.
	 */
	public boolean isInactive() {
		// Example: playlistIndex 2 and selectedPlaylist 2 give false, and playlistIndex -1 gives
		// true whatever playlist is open.
		return this.playlistIndex < 0 || this.selectedPlaylist != this.playlistIndex;
	}
}
