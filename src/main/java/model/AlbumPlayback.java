/*
 * Singleton holding three grid and track indices that the playback and album screens share. Each
 * starts at -1 and changes only through its setter, with no range check against the album or track
 * lists.
 */
package model;

/**
 * Album playback state: the playing track, the playing album and the album last
 * chosen in the grid. -1 means none for each.
 */
public final class AlbumPlayback {

	private static final AlbumPlayback INSTANCE = new AlbumPlayback();

	private int trackIndex = -1;
	private int playingAlbum = -1;
	private int selectedAlbum = -1;

	private AlbumPlayback() {
	}

	public static AlbumPlayback getInstance() {
		return INSTANCE;
	}

	/**
	 * The index of the playing track within the playing album.
	 */
	public void setTrackIndex(int i) {
		this.trackIndex = i;
	}

	public int getTrackIndex() {
		return this.trackIndex;
	}

	/**
	 * The album-grid index of the album now playing.
	 */
	public void setPlayingAlbum(int i) {
		this.playingAlbum = i;
	}

	public int getPlayingAlbum() {
		return this.playingAlbum;
	}

	/**
	 * The album-grid index of the album opened or last chosen.
	 */
	public void setSelectedAlbum(int i) {
		// AudioStore.getAlbumName reads this value, so it decides which album name the loaded
		// tracks carry.
		this.selectedAlbum = i;
	}

	public int getSelectedAlbum() {
		return this.selectedAlbum;
	}
}
