/*
 * Names the twelve screens as the integers 1 to 12 held in viewMode. Switches turn these into case
 * numbers through SwitchMaps.VIEW_MODE; for example, VIDEO_PLAYER is 5, so VIEW_MODE[4] gives case
 * 8.
 */
package view;

/**
 * The screen shown (viewMode), 1-based. onSaveInstanceState stores viewMode - 1 and onCreate maps
 * 0..11 back. ALBUM_TRACKS is the album's track list.
 */
final class ViewMode {

    private ViewMode() {
    }

    static final int VIDEOS_GRID = 1;
    static final int ALBUMS_GRID = 2;
    static final int PLAYLISTS = 3;
    static final int AUDIO_PLAYER = 4;
    static final int VIDEO_PLAYER = 5;
    static final int PLAYLIST_EXPLORER = 6;
    static final int ALBUM_TRACKS = 7;
    static final int SELECT_VIDEOS = 8;
    static final int SELECT_ALBUMS = 9;
    static final int SELECT_TRACKS = 10;
    static final int VIDEO_FROM_PLAYLIST = 11;
    static final int AUDIO_FROM_PLAYLIST = 12;
}
