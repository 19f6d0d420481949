/*
 * Constants for the four play orders, numbered 1 to 4; no instance can be made.
 */
package view;

/**
 * The play order (playOrder). At the end of a file SwitchMaps.PLAYBACK_EVENT turns it into the
 * case that onPlaybackCompleted runs.
 */
final class PlayOrder {

    private PlayOrder() {
    }

    static final int SHUFFLE = 1;
    static final int NORMAL = 2;
    static final int REPEAT_ONCE = 3;
    static final int REPEAT_ALL = 4;
}
