/*
 * Serializable record of one media file; the constructor sets every string to empty, so none
 * starts null.
 */
package app.media;

import java.io.Serializable;

public final class MediaItem implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public MediaItem() {
		this.name = "";
		this.path = "";
		this.isVideo = false;
		this.id = 0;
		this.album = "";
	}	
	public String name;
	public String path;
	public boolean isVideo;
	public long id;
	public String album;
}
