/*
 * Singleton that the video loader fills with three parallel lists, one entry per cursor row, and
 * that playback steps through with currentIndex. The grid reads names, paths and ids by position,
 * and the player uses getNextPath and getPreviousPath to look at neighbours before moving the
 * index.
 */
package model;

import java.util.ArrayList;

/**
 * The video library in MediaStore cursor order, plus the index of the video now playing. Index i
 * is grid position i. Every getter returns null (or -1 for the id) for an index out of range.
 */
public final class VideoState {

	private static final VideoState INSTANCE = new VideoState();

	/**
	 * The three lists must grow together. getCount counts paths only, so a missing name or id
	 * shifts later entries off their paths.
	 */
	private ArrayList<String> paths = new ArrayList<>();
	private ArrayList<String> names = new ArrayList<>();
	private ArrayList<Long> ids = new ArrayList<>();
	/** -1 means none, or before the first video. */
	private int currentIndex = -1;
	private boolean selectionMode = false;

	private VideoState() {
	}

	public static VideoState getInstance() {
		return INSTANCE;
	}

	public void addPath(String path) {
		this.paths.add(path);
	}

	public void addName(String name) {
		this.names.add(name);
	}

	public void addId(long id) {
		this.ids.add(id);
	}

	/**
	 * Empties the library and forgets the playing index. The selection mode is kept.
	 */
	public void clear() {
		this.paths.clear();
		this.names.clear();
		this.ids.clear();
		// Resetting to -1 makes getNextPath point at index 0 of whatever is loaded next.
		this.currentIndex = -1;
	}

	public int getCount() {
		return this.paths.size();
	}

	public String getPath(int i) {
		if (i < 0 || i >= this.paths.size()) {
			return null;
		}
		return this.paths.get(i);
	}

	public String getName(int i) {
		if (i < 0 || i >= this.names.size()) {
			return null;
		}
		return this.names.get(i);
	}

	public long getId(int i) {
		if (i < 0 || i >= this.ids.size()) {
			return -1;
		}
		return this.ids.get(i);
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	public void setCurrentIndex(int i) {
		this.currentIndex = i;
	}

	public void moveNext() {
		// There is no bounds check: past the last video the index keeps growing and getPath
		// returns null.
		this.currentIndex++;
	}

	public void movePrevious() {
		this.currentIndex--;
	}

	/**
	 * Looks ahead only: the playing index is not moved. Null past the last video.
	 */
	public String getNextPath() {
		// From -1 this returns the first video's path.
		return getPath(this.currentIndex + 1);
	}

	/**
	 * Looks back only: the playing index is not moved. Null at or before the first video.
	 */
	public String getPreviousPath() {
		return getPath(this.currentIndex - 1);
	}

	public void setSelectionMode(boolean on) {
		this.selectionMode = on;
	}

	public boolean isSelectionMode() {
		return this.selectionMode;
	}
}
