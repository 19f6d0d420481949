/*
 * Holds constants for list styles; no instance can be created.
 */
package model;

public final class ListStyle {

	private ListStyle() {
	}

	/** proFromPosition for the three effect dialogs: no row reaches it, so no "pro" badge. */
	public static final int EFFECTS = Integer.MAX_VALUE;
}
