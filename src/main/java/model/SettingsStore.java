/*
 * Singleton holding one in-memory flag. Nothing here reads or writes storage, so each new process
 * starts with the flag on.
 */
package model;

/**
 * The user's settings while the process lives. The activity persists them itself.
 */
public final class SettingsStore {

	private static final SettingsStore INSTANCE = new SettingsStore();

	/** Warn before playing a file of an unsupported type. On by default, as the preference. */
	private boolean showWarnings = true;

	private SettingsStore() {
	}

	public static SettingsStore getInstance() {
		return INSTANCE;
	}

	public boolean isShowWarnings() {
		return this.showWarnings;
	}

	public void setShowWarnings(boolean on) {
		this.showWarnings = on;
	}
}
