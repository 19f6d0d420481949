/*
 * Holds lookup tables that turn a mode value into the case number its switch runs. Index a table
 * with the mode minus 1. For example, ViewMode.AUDIO_PLAYER is 4, so VIEW_MODE[3] gives case 9,
 * and RepeatMode.NORMAL is 2, so REPEAT_MODE[1] gives case 1.
 */
package view;

/**
 * Switch tables indexed with a 1-based mode minus 1; each value is the case the switch runs.
 */
final class SwitchMaps {

    private SwitchMaps() {
    }

    /**
     * ViewMode to case: videos grid 1, albums grid 2, playlists 3, select videos 4, select
     * albums 5, track list 6, select tracks 7, video player 8, audio player 9, video from
     * playlist 10, audio from playlist 11, playlist explorer 12.
     */
    static final int[] VIEW_MODE = {1, 2, 3, 9, 8, 12, 6, 4, 5, 7, 10, 11};

    /**
     * RepeatMode to case: the current state gives the next one, so a click goes normal, repeat
     * once, repeat all, shuffle, normal.
     */
    static final int[] REPEAT_MODE = {4, 1, 2, 3};

    /**
     * PlayOrder to case: 1 next in order, 2 replay the file, 3 next and wrap, 4 next shuffled.
     */
    static final int[] PLAYBACK_EVENT = {4, 1, 2, 3};
}
