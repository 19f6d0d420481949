/*
 * Serializable wrapper holding the playlist titles, stored under "PlayListTitles".
 */
package app.media;

import java.io.Serializable;
import java.util.ArrayList;

public final class TitleList implements Serializable {
	public ArrayList titles;

	public TitleList() {
		this.titles = new ArrayList();
	}
}
