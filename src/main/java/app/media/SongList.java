/*
 * Serializable wrapper holding one playlist's songs, stored through FileStore.
 */
package app.media;

import java.io.Serializable;
import java.util.ArrayList;

public final class SongList implements Serializable {
	public ArrayList songs;

	public SongList() {
		this.songs = new ArrayList();
	}
}
