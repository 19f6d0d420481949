/*
 * Singleton whose four fields change only through setSource and deactivate. Readers check isActive
 * before using the path, the name or the audio flag.
 */
package model;

/**
 * The single file handed over by the splash screen when the app is opened on a file. It stays
 * active from setSource until deactivate.
 */
public final class MediaSource {

	private static final MediaSource INSTANCE = new MediaSource();

	private String path = null;
	private String name = null;
	/**
	 * Until the first setSource, the file counts as audio, and the path and name are null.
	 */
	private boolean audio = true;
	private boolean active = false;

	private MediaSource() {
	}

	public static MediaSource getInstance() {
		return INSTANCE;
	}

	public void setSource(String path, String name, boolean isAudio) {
		this.path = path;
		this.name = name;
		this.audio = isAudio;
		// Set last, after the path, name and type are in place.
		this.active = true;
	}

	public boolean isActive() {
		return this.active;
	}

	/**
	 * The path and name are kept; nothing reads them while inactive.
	 */
	public void deactivate() {
		this.active = false;
	}

	public boolean isAudio() {
		return this.audio;
	}

	public String getPath() {
		return this.path;
	}

	public String getName() {
		return this.name;
	}
}
