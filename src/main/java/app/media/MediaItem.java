package app.media;

import java.io.Serializable;

/**
 * Serializable media entry. The constructor sets empty strings so that no text field starts as
 * null.
 */
public final class MediaItem implements Serializable {
	
	public MediaItem() {
		this.title = "";
		this.path = "";
		this.selected = false;
		this.timestamp = 0;
		this.artist="";
	}	
	public String title;
	public String path;
	public boolean selected;
	public long timestamp;
	public String artist;
}
