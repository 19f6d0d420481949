/*
 * Runs a media player screen that lists the device's videos, music albums and saved playlists,
 * plays a chosen file through decoder and playback tasks, an AudioTrack and a native effects
 * library, and keeps the grids, the docked mini player and the player controls in step. Clicks,
 * menu items, gesture callbacks and list listeners pick a path into currentPath and call
 * onTrackChanged or togglePlayPause. onTrackChanged starts the file directly when nothing plays,
 * and otherwise mutes output and cancels the running tasks. The start branch of togglePlayPause
 * resets every position counter, reads the duration and launches a PlaybackStarterThread through
 * restartCleanupThread. playNext and the previous button walk the active list (playlist, video
 * list or album tracks) according to playOrder. Effect and repeat choices are saved in onPause and
 * the last file in onDestroy, then read back in onCreate and restoreLastSession.
 */
package view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import player.adapters.AlbumGridAdapter;
import player.adapters.PlaylistAdapter;
import player.adapters.PlaylistContentAdapter;
import player.adapters.PlaylistInPlayerAdapter;
import player.adapters.StringListAdapter;
import player.adapters.TrackListAdapter;
import player.adapters.VideoCursorAdapter;
import amiTechnologies.products.amiPlayerPro.R;
import listeners.AlbumListener;
import listeners.OnDeleteListener;
import listeners.OnItemDeleteListener;
import app.media.AudioDbHelper;
import app.media.GestureHandler;
import app.media.GestureListener;
import app.media.MediaItem;
import app.media.PlaylistManager;
import app.media.ShuffleOrder;
import app.media.VideoDbHelper;
import model.Album;
import model.AudioStore;
import model.ListStyle;
import model.MediaSource;
import model.PlaybackState;
import model.SettingsStore;
import model.VideoState;
import org.mp4parser.IsoFile;
import model.AlbumPlayback;
import org.mp4parser.Box;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;

/**
 * Hosts the whole player in one activity: the video and album grids, the playlists, the player
 * controls and the native audio effects. Most shared state lives in singletons (VideoState, Album,
 * AudioStore, MediaSource, AlbumPlayback, PlaybackState) fetched when the fields are initialised. The
 * volatile flags and positions below are also read or written by decoder, poller and starter
 * threads.
 */
public class AMIDesignerForVideoActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
        AlbumListener, OnItemDeleteListener, OnDeleteListener, GestureListener {
    /**
     * Built in onCreate with this activity as its GestureListener; the onTap, onSwipe and
     * onScrollStart callbacks below are this class's side of that interface.
     */
    GestureHandler gestureHandler;
    RelativeLayout portraitLayout;
    RelativeLayout seekTimeLayout;
    RelativeLayout gridViewLayout;
    /**
     * Panel shown by showFileEndPanel when playback pauses and hidden again on resume, on a new
     * start and on back; its button calls togglePlayPause.
     */
    private RelativeLayout fileEndPlayLayout;
    RelativeLayout musicLayerLayout;
    /**
     * Covers the video surface while a file is being opened: togglePlayPause shows it before
     * reading the file and hides it again when the file turns out to be invalid.
     */
    private RelativeLayout blankScreenLayout;
    RelativeLayout playlistLayout;
    private RelativeLayout playlistsView;
    private RelativeLayout playlistExplorerView;
    /**
     * Docked mini player shown over the grids; showView makes it and innerDock visible only during
     * audio-only playback that is playing or paused, and tapping innerDock opens the full audio
     * player.
     */
    private RelativeLayout dockedAudioPlayer;
    RelativeLayout innerDock;
    RelativeLayout innerLayout;
    private RelativeLayout playlistInPlayerLayout;
    RelativeLayout brightnessTextLayout;
    private ListView effectsListView;
    ListView audioTracksListView;
    private ListView playlistListView;
    private ListView playlistExplorerListView;
    private ListView playlistInPlayerListView;
    private SeekBar volumeBar;
    TextView leftTimeText;
    TextView rightTimeText;
    private Button convolutionButton;
    private Button convolutionLeftButton;
    private Button comboButton;
    private Button comboLeftButton;
    private Button mixerButton;
    private Button mixerLeftButton;
    Button playPauseButton;
    Button nextButton;
    Button previousButton;
    private Button fileEndPlayButton;
    private Button newPlaylistButton;
    private Button switchPlaylistModeButton;
    private Button selectAllButton;
    private Button videosDoneButton;
    private Button editItemsButton;
    private Button editPlaylistButton;
    private Button repeatButton;
    Button searchButton;
    private Button playlistInPlayerButton;
    private LinearLayout iconsLayout;
    RelativeLayout landScapeLayout;
    GridView videosGridView;
    GridView musicGridView;
    /**
     * Media store cursors opened by loadMediaCursors. Each reload closes the old cursor before
     * querying, and releaseResources closes both on destroy.
     */
    Cursor videoCursor;
    Cursor albumCursor;
    /**
     * Created in onCreate only when both media store queries succeed; the playlist methods below
     * use it without a null check, so they depend on that successful start.
     */
    PlaylistManager playlistManager;
    /**
     * Shown while LibraryScanTask runs after a successful cursor load in onCreate.
     */
    ProgressDialog loadingDialog;
    private StringListAdapter effectAdapter;
    TextView seekTimeText;
    private TextView effectNameText;
    TextView timeStampText;
    private TextView batteryText;
    private TextView fileNameText;
    TextView playlistExplorerTitle;
    TextView headingText;
    TextView tracksAlbumName;
    TextView tracksArtist;
    private TextView dockedSongText;
    private TextView dockedAlbumText;
    TextView tracksCountText;
    private TextView playlistInPlayerHeader;
    private TextView brightnessText;
    ImageView musicLayerIcon;
    private ImageView batteryImage;
    ImageView volumeBoosterImage;
    private ImageView shareImage;
    private ImageView effectIconImage;
    ImageView dockedImage;
    ImageView dockedPlayImage;
    ImageView tracksAlbumArt;
    private ImageView backImage;
    private ImageView showHideImage;
    private ImageView zoomImage;
    /**
     * Only tested for null here: surfaceCreated and onResumeVideo start a new VideoDecodeTask only
     * while it is null, and onPause switches to audio-only mode when it or audioDecoder is set.
     */
    volatile MediaCodec videoDecoder;
    private MediaScanFinishedReceiver mediaScanReceiver;
    private PhoneStateReceiver phoneStateReceiver;
    /**
     * Loading dialog of the start branch of togglePlayPause; dismissLoading closes it when the
     * file cannot be opened.
     */
    private ProgressDialog playbackDialog;
    TrackListAdapter trackAdapter;
    PlaylistAdapter playlistAdapter;
    PlaylistContentAdapter playlistContentAdapter;
    PlaylistInPlayerAdapter playlistInPlayerAdapter;
    /**
     * Set to "convolution", "smartdevices" or "mixer" by whichever effect dialog was opened last.
     */
    String effectCategory;
    /**
     * Either "videoPlayer" or "audioPlayer" once a file has been started. When playlistMode is
     * false it picks the list that playNext, the previous button, reshuffleCurrent and
     * onPlaybackCompleted use, so those calls need it set first.
     */
    String playerMode;
    volatile AudioDecodeTask audioDecodeTask;
    volatile PlaybackTask playbackTask;
    /**
     * ProgressPoller of the latest poller thread. hideAllControls and toggleControls test this for
     * null before interrupting playbackThread, so the two fields are always replaced together.
     */
    Runnable playbackRunnable;
    private Runnable effectRunnable;
    SurfaceView surfaceView;
    MediaExtractor videoSeekExtractor;
    volatile MediaCodec audioDecoder;
    private FrameLayout.LayoutParams zoomInParams;
    private FrameLayout.LayoutParams zoomOutParams;
    /**
     * Queue of decoded audio buffers filled by queueAudioChunk. releaseResources sets it to null,
     * which is why clearAudioChunks checks for null.
     */
    public ArrayList<byte[]> audioChunks;
    /**
     * Its maximum is the duration in whole seconds, set in the start branch of togglePlayPause.
     */
    SeekBar seekBar = null;
    private TextView mixerSelectedView = null;
    private TextView comboSelectedView = null;
    private TextView convolutionSelectedView = null;
    /**
     * -1 means nothing is selected in that category. Applying an effect in one category sets the
     * other two indices back to -1, so at most one of them is non-negative.
     */
    private int selectedMixerIndex = -1;
    private int selectedComboIndex = -1;
    private int selectedConvIndex = -1;
    /**
     * 0 for convolution, 1 for combo, 2 for mixer and -1 for none. It is set when an effect dialog
     * opens, saved as "effectIconIndex" in onPause and used in onCreate to pick which apply method
     * restores the saved effect.
     */
    int effectType = -1;
    /**
     * Position of the active effect within its category's name array; saved as
     * "selectedEffectIndex" and re-applied from onCreate and reapplySelectedEffect.
     */
    int selectedEffectIndex = -1;
    /**
     * Shown in this order by the convolution dialog; the index a row passes to
     * applyConvolutionEffect also looks up the name shown in effectNameText.
     */
    String[] convolutionNames = { "SmallHall", "MusicRoom",
            "No effect", "LargeHall", "CarParking", "CinemaRoom", "ConcertHall",
            "EchoPlates", "GatedChamber", "HilSide", "LargeWoodenRoom",
            "MyDream", "NorthChurch", "ShortHall" };
    /**
     * Order must stay in step with the switch in applyComboEffect: the index selects both the name
     * shown and the native preset called, and index 7 ("No effect") calls nativeBypassEffects.
     */
    String[] comboNames = { "BassBoost", "Studio", "StereoWiden",
            "Acoustic", "Attack", "FullTreble", "FullBass", "No effect",
            "Jazz", "Swing", "Techno", "Blues", "HyperBuzz", "JukeBox",
            "MetalPlate", "HeartBeat", "HeadPhone", "Whistles", "Dance" };
    /**
     * Order must stay in step with the switch in applyMixerEffect; index 3 ("No effect") calls
     * nativeBypassEffects.
     */
    String[] mixerNames = { "Echo", "Feedback", "VoiceChangerUp",
            "No effect", "VoiceChangerDown", "VocalSpread", "Doubler",
            "Gargle", "Vibrato", "Gentle" };
    /**
     * Initial rows of effectsListView until an effect dialog replaces its adapter.
     */
    private String[] defaultEffectNames = { "Unknown", "Unknown 2" };
    final Semaphore chunkSemaphore = new Semaphore(1, true);
    /**
     * Titles of the album last loaded by loadAlbumTracks and the backing list of trackAdapter.
     * loadAlbums reads its size right after each load to get that album's track count.
     */
    ArrayList trackTitles = new ArrayList<>();
    /**
     * Gets one reference to the shared Album instance per distinct album name in loadAlbums, so
     * its size equals the number of albums while every entry is the same object.
     */
    ArrayList albumItems = new ArrayList<>();
    /**
     * Replaced with playlistManager.getPlaylistNames() after each create, rename and delete;
     * positions in it are the playlist indices passed to PlaylistManager and stored in
     * playbackState.playlistIndex.
     */
    ArrayList playlistNames = new ArrayList<>();
    /**
     * Items of the playlist last opened by openPlaylist. deletePlaylistItem edits it in place and
     * writes it back under currentAlbum.
     */
    ArrayList playlistItems = new ArrayList<>();
    VideoState videoState = VideoState.getInstance();
    Album albumState = Album.getInstance();
    AudioStore audioStore = AudioStore.getInstance();
    MediaSource mediaSource = MediaSource.getInstance();
    AlbumPlayback albumPlayback = AlbumPlayback.getInstance();
    PlaybackState playbackState = PlaybackState.getInstance();
    /**
     * File to start next or now playing. While it is null, togglePlayPause only asks the user to
     * choose a file.
     */
    String currentPath = null;
    /**
     * Path of the last started file. Comparing a new choice with it lets a second tap on the
     * playing item just reopen the player, and lets playFromMediaSource restore prevSeekPos for
     * the same file.
     */
    String previousPath = null;
    /**
     * Created once in onCreate in streaming mode and released in releaseResources; togglePlayPause
     * pauses, flushes and plays this one instance for every file.
     */
    AudioTrack audioTrack = null;
    Thread playbackThread = null;
    private Thread effectThread = null;
    volatile VideoDecodeTask videoDecodeTask = null;
    /**
     * Used only while the start branch of togglePlayPause reads the duration and first frame, then
     * dropped.
     */
    private MediaMetadataRetriever metadataRetriever = null;
    /**
     * Together with playing this gives three states for togglePlayPause: playing (next tap
     * pauses), paused (next tap resumes) and neither (next tap starts currentPath from the
     * beginning).
     */
    volatile boolean paused = false;
    volatile boolean playing = false;
    boolean controlsVisible = true;
    /**
     * Set while onTrackChanged stops the previous file; resetTrackChanging clears it.
     */
    boolean trackChanging = false;
    /**
     * Cleared by muteOutput and releaseResources and set by resumeOutput. While it is false
     * queueAudioChunk marks the decoder idle, and onResume reads it to see whether background
     * audio was muted.
     */
    volatile boolean outputEnabled = true;
    volatile boolean videoStopRequested = false;
    boolean videoFinished = false;
    MediaExtractor audioExtractor = null;
    MediaExtractor videoExtractor = null;
    MediaExtractor secondaryExtractor = null;
    private BatteryLevelReceiver batteryReceiver = null;
    /**
     * Cleared nowhere in the code here; releaseResources instead sets stopped.
     */
    volatile boolean stopRequested = false;
    LibraryScanTask libraryScanTask = null;
    /**
     * Starts equal to sampleRate in onCreate.
     */
    int decodeSampleRate = 0;
    /**
     * 44,100 Hz, used for nativeAudioInit, the AudioTrack and its minimum buffer size.
     */
    private int sampleRate = 44100;
    int frameSize = 1024;
    /**
     * 1,024 shifted left by 3, that is 8,192.
     */
    int frameBufferSize = frameSize << 3;
    /**
     * Parsed from the file's duration metadata in togglePlayPause. durationSec is the same value
     * truncated to seconds, e.g. 125,900 ms gives 125.
     */
    Long durationMs = 0L;
    int durationSec = 0;
    /**
     * Position bookkeeping reset to 0 at every new start. On resume togglePlayPause copies
     * accumulatedPos into resumePos, adds pendingPos to accumulatedPos and clears pendingPos.
     */
    volatile long playbackStartPos = 0L;
    volatile long lastPos = 0L;
    volatile long accumulatedPos = 0L;
    volatile long pendingPos = 0L;
    volatile long resumePos = 0L;
    /**
     * Set by releaseResources; queueAudioChunk stops waiting on a full queue once it is set.
     */
    volatile boolean stopped = false;
    volatile long lastSeekPos = 0L;
    /**
     * The audio decoder's own seek request, so that it and the video decoder both see a seek.
     */
    volatile long audioSeekPos = 0L;
    /**
     * Saved in onDestroy and read back by restoreLastSession; playFromMediaSource sets it from
     * prevSeekPos when the same file is opened again.
     */
    volatile long seekPosition = 0L;
    /**
     * Reset to 0 whenever a different file is started, and saved and restored next to
     * seekPosition.
     */
    long prevSeekPos = 0L;
    /**
     * When set, the next surfaceCreated, or onResumeVideo once a surface exists, clears it and
     * restarts currentPath through togglePlayPause instead of starting only a video decoder.
     */
    boolean pendingResume = false;
    boolean backState = false;
    /**
     * Saved from the action bar in onPause and written to the state bundle as "gridViewStatus".
     */
    private boolean actionBarShowing = false;
    volatile boolean seekInProgress = false;
    /**
     * Set true by applyConvolutionEffect before it starts the thread that applies the convolution.
     */
    volatile boolean effectChanging = false;
    /**
     * Set by onPlaybackCompleted before togglePlayPause, and by onTrackChanged when restartAtStart
     * was set.
     */
    volatile boolean autoPlayNext = false;
    /**
     * Set by playNext when normal order runs past the last item and wraps to the first;
     * onTrackChanged turns it into autoPlayNext once and clears it.
     */
    volatile boolean restartAtStart = false;
    volatile boolean activityPaused = false;
    /**
     * Reset to false at every start. In the playlist player modes handleBack returns to the
     * explorer only when this is set.
     */
    volatile boolean trackFinished = false;
    /**
     * Audio-only playback flag: it selects the docked player, the share wording and
     * onTrackChanged's wait condition. onPause sets it when it stops video decoding, and it is
     * kept in the state bundle.
     */
    volatile boolean onlyAudio = false;
    /**
     * Microsecond position advanced by updateAudioPosition and reset to 0 on each start.
     */
    volatile long audioPosition = 0L;
    volatile long bufferedPos = 0L;
    volatile boolean firstFrame = true;
    /**
     * Last AudioTrack head position seen by updateAudioPosition and the current reading.
     */
    volatile long lastHeadPos = 0L;
    volatile long headPos = 0L;
    /**
     * Six times the AudioTrack minimum buffer size; halfBufferSize is half the minimum.
     */
    private int trackBufferSize = 0;
    int halfBufferSize = 0;
    /**
     * Screen brightness in percent. onCreate converts it from the system setting, and onSwipe
     * moves it in steps of 5 between 10 and 100.
     */
    private int brightness = 40;
    /**
     * True only below API level 16.
     */
    boolean legacyApi = false;
    /**
     * Set by updateMp4Flag: true when currentPath does not end in .mp4, .MP4, .3gp or .3GP.
     * restoreLastSession treats true as an audio file, and the value is kept in the state bundle.
     */
    volatile boolean filePlayLimit = false;
    volatile boolean decodeStarted = false;
    volatile boolean cancelled = false;
    volatile boolean uiVisible = true;
    /**
     * Idle flags of the audio decoder, the playback task and the video decoder. onTrackChanged
     * polls them before cancelling tasks, and queueAudioChunk sets the first while output is
     * muted.
     */
    volatile boolean audioDecodeIdle = false;
    volatile boolean playbackIdle = false;
    volatile boolean videoDecodeIdle = false;
    volatile boolean decodeFinished = false;
    volatile boolean resumePlayback = false;
    boolean handlePhoneCalls = true;
    boolean isLiteVersion = false;
    boolean volumeBoostOn = false;
    /**
     * True until surfaceCreated and again after surfaceDestroyed; onResumeVideo does nothing while
     * it is true.
     */
    private volatile boolean surfaceGone = true;
    /**
     * Restored from the state bundle in onCreate.
     */
    String fileName = "";
    /**
     * Empty, "playlist" or "playlistExplorer". The innerDock click records which playlist view was
     * open, and handleBack returns there and clears it.
     */
    private String returnTarget = "";
    private Display display = null;
    Point screenSize = null;
    VideoCursorAdapter videoAdapter = null;
    AlbumGridAdapter albumAdapter = null;
    boolean pendingClear = false;
    int lastIndex = -1;
    private boolean hasPermanentMenuKey = false;
    /**
     * 0 means the next zoom click fills the frame; 1 means the next click fits the video's aspect
     * ratio.
     */
    private int zoomState = 0;
    private int seekRetries = 0;
    private int decodeRetries = 0;
    /**
     * repeatIndex is the mode last applied; onPause saves it minus one as "switchType" and
     * onCreate maps that back. The repeat button passes repeatState to applyRepeatMode, and
     * playOrder is what playNext checks.
     */
    int repeatState = RepeatMode.NORMAL;
    int repeatIndex = RepeatMode.NORMAL;
    int playOrder = PlayOrder.NORMAL;
    /**
     * Name of the playlist open in the explorer; deletePlaylistItem saves under it and the
     * in-player playlist header shows it.
     */
    String currentAlbum = "";
    /**
     * ViewMode constant of the current screen. Every SwitchMaps lookup uses viewMode - 1 as the
     * index, and onSaveInstanceState stores that 0-based value.
     */
    int viewMode = ViewMode.ALBUMS_GRID;
    /**
     * Set by the warning dialog's OK handler; togglePlayPause lets one start through when it is
     * set and clears it.
     */
    public boolean warningShown = false;
    String selectedTitle = "";
    String enteredName = "";
    /**
     * Applied by scanDirectory to files and directories alike.
     */
    private FileFilter mediaFilter = new MediaFileFilter(this);
    Handler uiHandler = new Handler();
    Runnable delayedStartup = new DelayedStartup(this);
    /**
     * Index of the playlist last opened; playPlaylistItem copies it into
     * playbackState.playlistIndex.
     */
    int lastListIndex = -1;
    boolean playlistMode = false;
    /**
     * hideControlsRunnable is posted 2 s after onResume when the UI is not visible.
     */
    Handler controlsHandler = new Handler();
    Runnable hideControlsRunnable = new HideControlsRunnable(this);
    /**
     * Convolution index last requested, set before the convolution thread starts.
     */
    int lastConvIndex = -1;
    // Microseconds per audio frame, set from the decoder's sample rate.
    volatile float microsPerFrame = 0.0F;
    private IsoFile isoFile = null;
    AdapterView.OnItemClickListener videoClickListener = new VideoGridClickListener(this);
    /**
     * Both are rebuilt by rebuildDatabases and queried by searchFor, which reads the first column
     * of the first match as a grid position.
     */
    VideoDbHelper videoDbHelper = new VideoDbHelper(this);
    AudioDbHelper audioDbHelper = new AudioDbHelper(this);
    /**
     * Battery label and percentage, shown by toggleControls when the controls appear.
     */
    String batteryLabel = "";
    int batteryLevel = 100;
    /**
     * Runs autoHideRunnable 6 s after the last scheduleAutoHide or postAutoHide.
     */
    Handler autoHideHandler = new Handler();
    Runnable autoHideRunnable = new AutoHideRunnable(this);
    /**
     * Its callbacks are removed in onPause (when not audio-only) and in releaseResources.
     */
    private Handler statusHandler = new Handler();
    private Runnable statusRunnable = new TrialExpiredRunnable(this);
    private SettingsStore settingsStore = SettingsStore.getInstance();
    /**
     * Full name passed to setFileName, kept before shortening; the share text uses it.
     */
    private String displayName = "";
    /**
     * Which list the last selection came from, in the numbering saveSelectionToPlaylist uses: 0
     * videos, 1 albums, 2 tracks.
     */
    int lastSelectMode = -1;
    private boolean selectAllChecked = false;
    private boolean itemEditMode = false;
    private boolean playlistEditMode = false;
    /**
     * Shuffled order of the active list; reshuffle sizes it and playNext takes positions from it.
     */
    private ShuffleOrder shuffleOrder = new ShuffleOrder();
    private boolean playlistInPlayerVisible = false;
    /**
     * Video frame size, 0 until known; the zoom fit falls back to filling the frame while
     * videoHeight is 0.
     */
    int videoWidth = 0;
    int videoHeight = 0;
    /**
     * Only one starter thread exists at a time: restartCleanupThread waits for the old one to end
     * before creating the next.
     */
    private PlaybackStarterThread playbackStarter;

    static {
        // Loads the native library behind the native methods below when the class is initialised;
        // if it cannot be loaded, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("AMIDPostProcess");
    }

    /**
     * Asked by exitSelectionMode when at least one item is still selected; the Yes handler takes
     * over saving and No closes the dialog.
     */
    private void askSaveToPlaylist() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Save selected items to playlist?");
        builder.setPositiveButton("Yes", new SaveToPlaylistYesListener(this));
        builder.setNegativeButton("No", new SilentDismissListener(this));
        builder.create().show();
    }

    void cancelAutoHide() {
        autoHideHandler.removeCallbacks(autoHideRunnable);
    }

    /**
     * Copies the current playlist names into an array for the dialog list; the tapped position
     * goes to PlaylistChoiceListener.
     */
    final void showPlaylistChooser() {
        String[] names = new String[playlistManager.getPlaylistNames().size()];
        String[] items = (String[]) playlistManager.getPlaylistNames().toArray(names);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Which playlist");
        builder.setItems(items, new PlaylistChoiceListener(this));
        builder.create().show();
    }

    /**
     * Flips selectAllChecked and rebuilds the whole selection list as all true or all false. The
     * button then shows the action its next tap performs: the remove icon after selecting
     * everything, the select-all icon after clearing.
     */
    private void toggleSelectAll() {
        int index = 0;
        selectAllChecked = !selectAllChecked;
        // The view mode is mapped through a switch table before being matched
        switch (SwitchMaps.VIEW_MODE[viewMode - 1]) {
            case 4: {
                // Sized from the cursor so there is one flag per grid row, e.g. 12 videos give 12
                // entries.
                int count = videoCursor.getCount();
                if (selectAllChecked) {
                    // Clearing before refilling keeps exactly one flag per row; appending to an
                    // existing list would double its length.
                    if (videoAdapter.selections.size() > 0) {
                        videoAdapter.selections.clear();
                    }
                    for (; index < count; index++) {
                        videoAdapter.selections.add(true);
                    }
                    selectAllButton.setBackgroundResource(R.drawable.ic_action_remove);
                } else {
                    if (videoAdapter.selections.size() > 0) {
                        videoAdapter.selections.clear();
                    }
                    for (int i = 0; i < count; i++) {
                        videoAdapter.selections.add(false);
                    }
                    selectAllButton.setBackgroundResource(R.drawable.ic_action_select_all);
                }
                videoAdapter.notifyDataSetChanged();
                break;
            }
            case 5: {
                int count = albumCursor.getCount();
                if (selectAllChecked) {
                    if (albumAdapter.selections.size() > 0) {
                        albumAdapter.selections.clear();
                    }
                    for (; index < count; index++) {
                        albumAdapter.selections.add(true);
                    }
                    selectAllButton.setBackgroundResource(R.drawable.ic_action_remove);
                } else {
                    if (albumAdapter.selections.size() > 0) {
                        albumAdapter.selections.clear();
                    }
                    for (int i = 0; i < count; i++) {
                        albumAdapter.selections.add(false);
                    }
                    selectAllButton.setBackgroundResource(R.drawable.ic_action_select_all);
                }
                albumAdapter.notifyDataSetChanged();
                break;
            }
            case 7:
                if (selectAllChecked) {
                    // The track list has no cursor here, so its current length is kept before
                    // clearing and reused as the row count.
                    int size = audioStore.selections.size();
                    audioStore.selections.clear();
                    for (; index < size; index++) {
                        audioStore.selections.add(true);
                    }
                    selectAllButton.setBackgroundResource(R.drawable.ic_action_remove);
                } else {
                    audioStore.resetSelections();
                    selectAllButton.setBackgroundResource(R.drawable.ic_action_select_all);
                }
                trackAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Null check before reset; applyRepeatMode calls this on every mode change.
     */
    private void resetShuffle() {
        if (shuffleOrder != null) {
            shuffleOrder.reset();
        }
    }

    /**
     * Sizes the new order from the active list: the playlist when playlistMode is set, otherwise
     * the list named by playerMode. No other mode reshuffles.
     */
    private void reshuffleCurrent() {
        if (playlistMode) {
            reshuffle(playbackState.getCount());
        } else if (playerMode.equals("videoPlayer")) {
            reshuffle(videoState.getCount());
        } else if (playerMode.equals("audioPlayer")) {
            reshuffle(audioStore.getCount());
        }
    }

    /**
     * Used after the contents of a list change and by playNext when the shuffled order runs out.
     */
    final void resetAndReshuffle() {
        resetShuffle();
        reshuffleCurrent();
    }

    /**
     * Showing builds a fresh adapter over playlistItems; hiding drops it to null, which playNext
     * and the previous button check before notifying it.
     */
    private void togglePlaylistInPlayer() {
        playlistInPlayerVisible = !playlistInPlayerVisible;
        if (playlistInPlayerVisible) {
            setPlaylistInPlayerVisible(true);
            playlistInPlayerAdapter = new PlaylistInPlayerAdapter(this, R.layout.row_playlist_in_player,
                    R.id.pl_txt_playlist_content_title, playlistItems);
            playlistInPlayerListView.setAdapter(playlistInPlayerAdapter);
            playlistInPlayerHeader.setText(currentAlbum);
        } else {
            setPlaylistInPlayerVisible(false);
            playlistInPlayerAdapter = null;
        }
    }

    /**
     * Blocks the calling thread in 50 ms steps until any earlier starter thread has ended, then
     * starts a new one at the highest thread priority, so two starters never run at once.
     */
    private void restartCleanupThread() {
        if (playbackStarter != null) {
            while (playbackStarter.isAlive()) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            playbackStarter = null;
        }
        playbackStarter = new PlaybackStarterThread(this);
        playbackStarter.setPriority(Thread.MAX_PRIORITY);
        playbackStarter.start();
    }

    /**
     * Re-applies only combo (1) and mixer (2) effects with no row view to tint; convolution and no
     * effect leave things as they are.
     */
    void reapplySelectedEffect() {
        if (selectedEffectIndex >= 0) {
            switch (effectType) {
                case 1:
                    applyComboEffect(selectedEffectIndex, null);
                    break;
                case 2:
                    applyMixerEffect(selectedEffectIndex, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds to audioPosition the frames the AudioTrack head has moved since the previous call,
     * in microseconds (microsPerFrame each). lastHeadPos holds that previous reading between calls.
     */
    void updateAudioPosition() {
        headPos = audioTrack.getPlaybackHeadPosition();
        if (headPos != lastHeadPos) {
            // handles the head position wrapping around
            int delta = headPos > lastHeadPos ? (int) (headPos - lastHeadPos) : (int) (-1L - lastHeadPos + headPos);
            lastHeadPos = headPos;
            long position = audioPosition;
            // Example: the head moves from 44,100 to 48,510 frames, so delta is 4,410. At 44,100
            // Hz microsPerFrame is about 22.68 and audioPosition grows by 100,000. The product is
            // truncated to a whole number, and while microsPerFrame is still 0 the position does not
            // move.
            audioPosition = (long) (delta * microsPerFrame) + position;
        }
    }

    /**
     * Formats milliseconds as "HH : MM : SS" with each part padded to two digits, e.g. 3,725,000
     * ms is 3,725 s, which gives "01 : 02 : 05".
     */
    static String formatTime(long millis) {
        long totalSeconds = millis / 1000L;
        long totalMinutes = totalSeconds / 60L;
        long totalHours = totalMinutes / 60L;
        long seconds = totalSeconds % 60L;
        long minutes = totalMinutes % 60L;
        long hours = totalHours % 60L;
        String secondsText = String.valueOf(seconds);
        String minutesText = String.valueOf(minutes);
        String hoursText = String.valueOf(hours);
        String paddedSeconds = seconds < 10L ? "0" + seconds : secondsText;
        String paddedMinutes = minutes < 10L ? "0" + minutes : minutesText;
        return (hours < 10L ? "0" + hours : hoursText) + " : " + paddedMinutes + " : " + paddedSeconds;
    }

    /**
     * First bypasses the other mixer effects natively and moves the list highlight, then records
     * the index while clearing the combo and convolution indices, then calls the preset for that
     * index. view is null when restoring from preferences, in which case only the adapter
     * highlights the row; an index outside mixerNames throws.
     */
    void applyMixerEffect(int index, TextView view) {
        setEffectIcon(2);
        nativeSpecBypassOthers();
        effectAdapter.setSelectedIndex(index);
        effectAdapter.notifyDataSetChanged();
        // The previously tinted row goes back to black before the new one turns magenta.
        if (mixerSelectedView != null) {
            mixerSelectedView.setTextColor(Color.BLACK);
        }
        mixerSelectedView = view;
        selectedMixerIndex = index;
        selectedComboIndex = -1;
        selectedConvIndex = -1;
        setEffectName(mixerNames[index]);
        selectedEffectIndex = index;
        switch (index) {
            case 0:
                nativeSpecEcho();
                break;
            case 1:
                nativeSpecFeedback();
                break;
            case 2:
                nativeSpecVoiceChangerUp();
                break;
            case 3:
                nativeBypassEffects();
                break;
            case 4:
                nativeSpecVoiceChangerDown();
                break;
            case 5:
                nativeSpecChorusVocalSpread();
                break;
            case 6:
                nativeSpecDoubler();
                break;
            case 7:
                nativeSpecChorusGargle();
                break;
            case 8:
                nativeSpecChorusVibrato();
                break;
            case 9:
                nativeSpecFlangerGentle();
                break;
            default:
                break;
        }
        if (view != null) {
            view.setTextColor(Color.MAGENTA);
        }
        highlightEffectButton(2);
    }

    /**
     * The EditText and the playlist index are handed to RenameConfirmListener, which reads the
     * entered name when Ok is pressed.
     */
    void showRenameDialog(int index, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setIcon(android.R.drawable.btn_star);
        EditText input = new EditText(this);
        builder.setView(input);
        builder.setPositiveButton("Ok", new RenameConfirmListener(this, input, index));
        builder.setNegativeButton("Cancel", new DialogCloseListener(this));
        builder.create().show();
    }

    /**
     * Walks the directory tree depth first and asks the media scanner to scan each accepted file.
     * Directories go through mediaFilter too, so a directory the filter rejects is not entered;
     * listFiles returns null for an unreadable directory.
     */
    void scanDirectory(File directory) {
        File[] files = directory.listFiles(mediaFilter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
            } else if (file.isDirectory()) {
                scanDirectory(file);
            }
        }
    }

    /**
     * Writes the effect icon, effect index and repeat code, plus the current warning setting, and
     * commit writes them synchronously before returning.
     */
    final void saveEffectSettings(String iconKey, int iconIndex, String effectKey, int effectIndex,
            String switchKey, int switchType) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(iconKey, iconIndex);
        editor.putInt(effectKey, effectIndex);
        editor.putInt(switchKey, switchType);
        editor.putBoolean("showWarnings", settingsStore.isShowWarnings());
        editor.commit();
    }

    /**
     * Builds MediaItems from the selection according to source: 0 from the video flags by index, 1
     * from the album tracks collected earlier by collectAlbumTracks, 2 from the track flags of the
     * selected album. They are saved under the playlist name at playlistIndex and, on success,
     * copied into playbackState, with a new shuffle order when shuffle is on.
     */
    void saveSelectionToPlaylist(int playlistIndex, ArrayList selections, int source) {
        int index = 0;
        ArrayList items = new ArrayList<>();
        switch (source) {
            case 0:
                for (; index < selections.size(); index++) {
                    if ((Boolean) selections.get(index)) {
                        MediaItem item = new MediaItem();
                        item.name = videoState.getName(index);
                        item.path = videoState.getPath(index);
                        item.id = videoState.getId(index);
                        item.isVideo = true;
                        items.add(item);
                    }
                }
                break;
            case 1: {
                // The album list was filled beforehand by collectAlbumTracks, and clearing it
                // afterwards keeps those tracks from being added to the next save.
                items.addAll(albumState.getSelectedItems());
                albumState.clearSelectedItems();
                break;
            }
            case 2: {
                // Every track saved here gets the art path of the album currently selected.
                String albumArtPath = albumState.getArtPath(albumPlayback.getSelectedAlbum());
                for (int i = 0; i < audioStore.selections.size(); i++) {
                    if (audioStore.selections.get(i)) {
                        MediaItem item = new MediaItem();
                        item.name = audioStore.getName(i);
                        item.path = audioStore.getPath(i);
                        item.isVideo = false;
                        item.album = albumArtPath;
                        items.add(item);
                    }
                }
                break;
            }
            default:
                break;
        }
        if (playlistManager.savePlaylist(items, (String) playlistNames.get(playlistIndex))) {
            showToast("Your playlist saved!");
            playbackState.setPlaylistItems(playlistIndex, items);
            if (playOrder == PlayOrder.SHUFFLE) {
                resetAndReshuffle();
            }
        } else {
            showToast("Your playlist saving failed!");
        }
    }

    /**
     * For each album whose flag in albumAdapter.selections is set, queries its tracks ordered by
     * title and adds one MediaItem per track, with that album's art path, to the selected items in
     * albumState. size comes from the argument, so it should be the same list.
     */
    void collectAlbumTracks(ArrayList selections) {
        int size = selections.size();
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.MIME_TYPE};
        for (int i = 0; i < size; i++) {
            if ((Boolean) albumAdapter.selections.get(i)) {
                String[] selectedAlbum = {albumState.getAlbumName(i)};
                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection, MediaStore.Audio.Media.ALBUM + "=?", selectedAlbum, MediaStore.Audio.Media.TITLE);
                // An album with no matching tracks adds nothing; its cursor is still closed.
                if (cursor.moveToFirst()) {
                    do {
                        MediaItem item = new MediaItem();
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        item.name = name;
                        item.path = path;
                        item.isVideo = false;
                        item.album = albumState.getArtPath(i);
                        albumState.addSelectedItem(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    private void setIconsLayoutVisible(boolean visible) {
        iconsLayout.setVisibility(View.VISIBLE);
    }

    // Fill audio chunk ArrayList
    boolean queueAudioChunk(byte[] data) {
        // Called with one decoded chunk at a time. The add runs while holding chunkSemaphore, the
        // fair single-permit lock on the list, which only a taken permit gives back. The method
        // always returns true.
        try {
            chunkSemaphore.acquire();
            audioChunks.add(data);
            chunkSemaphore.release();
        } catch (InterruptedException e) {
            // the chunk is dropped when interrupted
        }
        // throttle the decoder while enough audio is queued
        while (audioChunks.size() > 150) {
            try {
                Thread.sleep(25L);
            } catch (InterruptedException e) {
                Log.e("audioDecoderThread", e.toString());
            }
            // Breaks the wait once playback stops or the decoding task is cancelled, so a full
            // queue does not hold up shutdown.
            if (stopped || audioDecodeTask.isCancelled()) {
                break;
            }
            // While output is muted the decoder reports itself idle here, which is what
            // onTrackChanged waits for.
            if (!outputEnabled) {
                audioDecodeIdle = true;
            }
        }
        return true;
    }

    /**
     * Hides both control layouts and interrupts the poller thread when one has been created.
     */
    void hideAllControls() {
        landScapeLayout.setVisibility(View.GONE);
        portraitLayout.setVisibility(View.GONE);
        controlsVisible = false;
        if (playbackRunnable != null) {
            playbackThread.interrupt();
        }
    }

    /**
     * Walks the album cursor and keeps the first row for each album name; rows "A", "A", "B" give
     * two albums. Each new album gets its art, artist and track count, and because loadAlbumTracks
     * replaces audioStore each time, audioStore ends up holding the last album's tracks.
     */
    void loadAlbums() {
        int count = albumCursor.getCount();
        albumItems.clear();
        if (count > 0) {
            int albumColumn = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
            int albumArtColumn = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);
            int artistColumn = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
            for (int i = 0; i < count; i++) {
                albumCursor.moveToPosition(i);
                String album = albumCursor.getString(albumColumn);
                if (!albumState.getAlbumNames().contains(album)) {
                    albumState.addAlbumName(album);
                    String albumArt = albumCursor.getString(albumArtColumn);
                    albumState.addAlbumArt(albumArt);
                    String artist = albumCursor.getString(artistColumn);
                    albumState.addArtist(artist);
                    loadAlbumTracks(album);
                    String trackCount = String.valueOf(trackTitles.size());
                    albumState.addTrackCount(trackCount);
                    albumItems.add(albumState);
                }
            }
        }
    }

    /**
     * Appends path, name and id for each row in cursor order (display name ascending), so index i
     * of these lists matches cursor position i. It does not clear first; onCreate calls
     * clearLibrary before the scan.
     */
    void loadVideos() {
        int count = videoCursor.getCount();
        int dataColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int nameColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        int idColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                videoCursor.moveToPosition(i);
                String path = videoCursor.getString(dataColumn);
                videoState.addPath(path);
                String name = videoCursor.getString(nameColumn);
                videoState.addName(name);
                long id = videoCursor.getLong(idColumn);
                videoState.addId(id);
            }
        }
    }

    /**
     * Requests garbage collection before building the adapter over albumItems; clicks go to
     * AlbumGridClickListener.
     */
    void setupAlbumGrid() {
        System.gc();
        albumAdapter = new AlbumGridAdapter(getApplicationContext(), this, R.layout.row_gridview, albumItems);
        musicGridView.setAdapter(albumAdapter);
        musicGridView.setOnItemClickListener(new AlbumGridClickListener(this));
    }

    /**
     * Looks up the grid again and binds a fresh adapter to the current videoCursor.
     */
    void setupVideoGrid() {
        System.gc();
        videosGridView = (GridView) findViewById(R.id.videosGridView);
        videoAdapter = new VideoCursorAdapter(getApplicationContext(), R.layout.row_gridview, videoCursor);
        videosGridView.setAdapter(videoAdapter);
        videosGridView.setOnItemClickListener(videoClickListener);
    }

    void rebuildDatabases() {
        videoDbHelper.rebuild();
        audioDbHelper.rebuild();
    }

    /**
     * Plays the single file held in mediaSource; next and previous are hidden since there is no
     * list to step through. For audio, a file the retriever cannot open only shows a toast, and
     * nothing else changes.
     */
    void playFromMediaSource() {
        nextButton.setVisibility(View.INVISIBLE);
        previousButton.setVisibility(View.INVISIBLE);
        scheduleAutoHide();
        if (mediaSource.isAudio()) {
            currentPath = mediaSource.getPath();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(currentPath);
            } catch (Exception e) {
                showToast("Can't play this type of media file");
                return;
            }
            try {
                // A missing or unreadable embedded picture lands in the catch and shows the
                // default art.
                byte[] albumArt = retriever.getEmbeddedPicture();
                Bitmap bitmap = BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length);
                musicLayerIcon.setImageBitmap(bitmap);
                dockedImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                musicLayerIcon.setImageResource(R.drawable.albumart_new);
                dockedImage.setImageResource(R.drawable.albumart_new);
            }
            updateMp4Flag();
            // Opening the same file again restores the position it was left at.
            if (previousPath != null && currentPath.compareTo(previousPath) == 0) {
                seekPosition = prevSeekPos;
            }
            prevSeekPos = 0L;
            previousPath = currentPath;
            gridViewLayout.setVisibility(View.GONE);
            setFileName(mediaSource.getName());
            onTrackChanged();
            rightTimeText.setText(formatTime(durationMs.longValue()));
            // A new poller thread is started after onTrackChanged; the player mode and view mode
            // are set after that.
            playbackRunnable = new ProgressPoller(this);
            playbackThread = new Thread(playbackRunnable);
            playbackThread.start();
            playerMode = "audioPlayer";
            viewMode = ViewMode.AUDIO_PLAYER;
            getActionBar().hide();
        } else {
            currentPath = mediaSource.getPath();
            updateMp4Flag();
            if (previousPath != null && currentPath.compareTo(previousPath) == 0) {
                seekPosition = prevSeekPos;
            }
            prevSeekPos = 0L;
            previousPath = currentPath;
            gridViewLayout.setVisibility(View.GONE);
            setFileName(mediaSource.getName());
            onTrackChanged();
            rightTimeText.setText(formatTime(durationMs.longValue()));
            playbackRunnable = new ProgressPoller(this);
            playbackThread = new Thread(playbackRunnable);
            playbackThread.start();
            playerMode = "videoPlayer";
            viewMode = ViewMode.VIDEO_PLAYER;
            getActionBar().hide();
        }
        applyRepeatMode(repeatIndex);
    }

    void hideActionBar() {
        getActionBar().hide();
    }

    /**
     * Runs only when the keyguard is not restricting input, and only when the app was last closed
     * in the player rather than on the grid ("GridViewState" false). It restores path and
     * positions, then togglePlayPause starts the file, or asks for one if no path was saved.
     */
    void restoreLastSession() {
        if (!((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (!preferences.getBoolean("GridViewState", false)) {
                currentPath = preferences.getString("mediaPath", null);
                seekPosition = preferences.getLong("seekPosition", 0L);
                prevSeekPos = preferences.getLong("prevSeekPos", 0L);
                // Like every other start, the player mode follows the file, for playNext at its end.
                if (currentPath != null) {
                    updateMp4Flag();
                    playerMode = filePlayLimit ? "audioPlayer" : "videoPlayer";
                }
                togglePlayPause();
            }
        }
    }

    void showActionBar() {
        getActionBar().show();
    }

    /**
     * Same steps as applyMixerEffect for the combo category: bypass the other combo effects,
     * record the index while clearing the other categories, then call the preset that matches
     * comboNames at that index.
     */
    final void applyComboEffect(int index, TextView view) {
        setEffectIcon(1);
        nativeConsBypassOthers();
        effectAdapter.setSelectedIndex(index);
        effectAdapter.notifyDataSetChanged();
        if (comboSelectedView != null) {
            comboSelectedView.setTextColor(Color.BLACK);
        }
        comboSelectedView = view;
        selectedComboIndex = index;
        selectedConvIndex = -1;
        selectedMixerIndex = -1;
        setEffectName(comboNames[index]);
        selectedEffectIndex = index;
        switch (index) {
            case 0:
                nativeConsBassBoost();
                break;
            case 1:
                nativeAutoPEQStudio();
                break;
            case 2:
                nativeConsStereoWiden();
                break;
            case 3:
                nativeConsAcoustic();
                break;
            case 4:
                nativeAutoPEQAttack();
                break;
            case 5:
                nativeConsFullTreble();
                break;
            case 6:
                nativeConsFullBass();
                break;
            case 7:
                nativeBypassEffects();
                break;
            case 8:
                nativeConsJazz();
                break;
            case 9:
                nativeConsSwing();
                break;
            case 10:
                nativeConsTechno();
                break;
            case 11:
                nativeConsBlues();
                break;
            case 12:
                nativeAutoPEQHyperBuzz();
                break;
            case 13:
                nativeAutoPEQJukeBox();
                break;
            case 14:
                nativeAutoPEQMetalPlate();
                break;
            case 15:
                nativeAutoPEQHeartBeat();
                break;
            case 16:
                nativeConsHeadPhone();
                break;
            case 17:
                nativeConsWhisles();
                break;
            case 18:
                nativeConsDance();
                break;
            default:
                break;
        }
        if (view != null) {
            view.setTextColor(Color.MAGENTA);
        }
        highlightEffectButton(1);
    }

    /**
     * Switches between the grid, the playlist list and the playlist explorer; any other string
     * does nothing. The docked player appears only for audio-only playback that is playing or
     * paused, and only the grid target clears returnTarget.
     */
    private void showView(String view) {
        if (view.equals("gridView")) {
            gridViewLayout.setVisibility(View.VISIBLE);
            playlistLayout.setVisibility(View.GONE);
            if (onlyAudio) {
                if (playing || paused) {
                    dockedAudioPlayer.setVisibility(View.VISIBLE);
                    innerDock.setVisibility(View.VISIBLE);
                }
            } else {
                innerDock.setVisibility(View.GONE);
            }
            returnTarget = "";
        } else if (view.equals("playlist")) {
            gridViewLayout.setVisibility(View.VISIBLE);
            playlistLayout.setVisibility(View.VISIBLE);
            playlistsView.setVisibility(View.VISIBLE);
            playlistExplorerView.setVisibility(View.GONE);
            if (onlyAudio) {
                if (playing || paused) {
                    dockedAudioPlayer.setVisibility(View.VISIBLE);
                    innerDock.setVisibility(View.VISIBLE);
                }
            } else {
                innerDock.setVisibility(View.GONE);
            }
        } else if (view.equals("playlistExplorer")) {
            gridViewLayout.setVisibility(View.VISIBLE);
            playlistLayout.setVisibility(View.VISIBLE);
            playlistsView.setVisibility(View.GONE);
            playlistExplorerView.setVisibility(View.VISIBLE);
            if (onlyAudio) {
                if (playing || paused) {
                    dockedAudioPlayer.setVisibility(View.VISIBLE);
                    innerDock.setVisibility(View.VISIBLE);
                }
            } else {
                innerDock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On success the names are re-read so playlistAdapter and playlistNames show the new name.
     */
    void renamePlaylist(int index, String name) {
        if (playlistManager.renamePlaylist(index, name)) {
            playlistNames = playlistManager.getPlaylistNames();
            playlistAdapter.notifyDataSetChanged();
            showToast("Renamed to " + name);
        } else {
            showToast("Failed to rename");
        }
    }

    void createPlaylist(String name) {
        if (!playlistManager.createPlaylist(name)) {
            showToast("Failed to create new playlist!");
        } else {
            playlistNames = playlistManager.getPlaylistNames();
            playlistAdapter.notifyDataSetChanged();
            showToast("New playlist created!");
        }
    }

    private void setBlankScreenVisible(boolean visible) {
        if (visible) {
            blankScreenLayout.setVisibility(View.VISIBLE);
        } else {
            blankScreenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The argument is not used; readFrameRate reads currentPath.
     */
    long getFrameRateFromFile(String ignored) {
        return readFrameRate();
    }

    /**
     * Same bookkeeping as the other categories, but the native work runs on a separate thread. A
     * still-running previous thread is interrupted and replaced. effectChanging and lastConvIndex
     * are set before that thread starts.
     */
    final void applyConvolutionEffect(int index, TextView view) {
        setEffectIcon(0);
        nativeConvBypassOthers();
        effectAdapter.setSelectedIndex(index);
        effectAdapter.notifyDataSetChanged();
        if (convolutionSelectedView != null) {
            convolutionSelectedView.setTextColor(Color.BLACK);
        }
        convolutionSelectedView = view;
        selectedComboIndex = -1;
        selectedConvIndex = index;
        selectedMixerIndex = -1;
        setEffectName(convolutionNames[index]);
        selectedEffectIndex = index;
        lastConvIndex = index;
        effectChanging = true;
        effectRunnable = new ConvolutionApplyRunnable(this);
        // A thread still applying an earlier convolution is interrupted first, so only the newest
        // choice keeps running.
        if (effectThread != null) {
            if (effectThread.isAlive()) {
                effectThread.interrupt();
            }
            effectThread = null;
        }
        effectThread = new Thread(effectRunnable);
        effectThread.start();
        if (view != null) {
            view.setTextColor(Color.MAGENTA);
        }
        highlightEffectButton(0);
    }

    /**
     * Replaces trackTitles and audioStore with the tracks whose album name matches exactly,
     * ordered by title; an album with no matches leaves both empty.
     */
    void loadAlbumTracks(String albumTitle) {
        String[] projection = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.MIME_TYPE };
        String[] selectedAlbum = {albumTitle};
        Cursor records = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.ALBUM + "=?", selectedAlbum, MediaStore.Audio.Media.TITLE);
        if (trackTitles.size() > 0) {
            trackTitles.clear();
        }
        audioStore.clear();
        if (records.moveToFirst()) {
            do {
                String title = records.getString(records.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String path = records.getString(records.getColumnIndex(MediaStore.Audio.Media.DATA));
                trackTitles.add(title);
                audioStore.addName(title);
                audioStore.addPath(path);
            } while (records.moveToNext());
        }
        records.close();
    }

    /**
     * Sets currentAlbum to the playlist name and reloads its items from the manager, then refills
     * the explorer adapter with them.
     */
    void openPlaylist(int index) {
        String name = (String) playlistNames.get(index);
        playlistExplorerTitle.setText(name);
        currentAlbum = name;
        playlistContentAdapter.clear();
        playlistItems = playlistManager.loadPlaylist((String) playlistNames.get(index));
        playlistContentAdapter.addAll(playlistItems);
        playlistContentAdapter.notifyDataSetChanged();
    }

    private void setPlaylistInPlayerVisible(boolean visible) {
        if (visible) {
            playlistInPlayerLayout.setVisibility(View.VISIBLE);
        } else {
            playlistInPlayerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the application context so the toast does not depend on this activity's window.
     */
    void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the selected album's tracks the playback source and index the current track. If that
     * same path is already playing, it only switches to the full player. Otherwise it starts the
     * track while the grid stays visible under the docked player, and clears the playlist
     * selection by setting its indices to -1.
     */
    void playAudioTrack(int index) {
        audioStore.setCurrentIndex(index);
        albumPlayback.setTrackIndex(index);
        albumPlayback.setPlayingAlbum(albumPlayback.getSelectedAlbum());
        playbackState.setSource(audioStore.getItems(), albumState.getAlbumName(albumPlayback.getSelectedAlbum()));
        dockedAlbumText.setText(albumState.getArtist(albumPlayback.getSelectedAlbum()));
        currentPath = audioStore.getPath(index);
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(currentPath);
            byte[] albumArt = retriever.getEmbeddedPicture();
            Bitmap bitmap = BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length);
            musicLayerIcon.setImageBitmap(bitmap);
            dockedImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            musicLayerIcon.setImageResource(R.drawable.albumart_new);
            dockedImage.setImageResource(R.drawable.albumart_new);
        }
        updateMp4Flag();
        innerDock.setVisibility(View.VISIBLE);
        // Tapping the track that is already playing opens the player without restarting it.
        if (previousPath != null && currentPath.compareTo(previousPath) == 0 && playing) {
            gridViewLayout.setVisibility(View.GONE);
            getActionBar().hide();
            playlistMode = false;
            playerMode = "audioPlayer";
            viewMode = ViewMode.AUDIO_PLAYER;
        } else {
            prevSeekPos = 0L;
            previousPath = currentPath;
            gridViewLayout.setVisibility(View.VISIBLE);
            setFileName(audioStore.getName(index));
            onTrackChanged();
            rightTimeText.setText(formatTime(durationMs.longValue()));
            playbackRunnable = new ProgressPoller(this);
            playbackThread = new Thread(playbackRunnable);
            playbackThread.start();
            playbackState.playlistIndex = -1;
            playbackState.selectPlaylist(-1);
            playbackState.currentIndex = -1;
            playerMode = "audioPlayer";
            playlistMode = false;
            viewMode = ViewMode.AUDIO_PLAYER;
            applyRepeatMode(repeatIndex);
            playlistAdapter.notifyDataSetChanged();
        }
    }

    private void setEffectName(String name) {
        effectNameText.setText(name);
    }

    /**
     * Both the argument and the result are fixed; the method only clears paused.
     */
    boolean resetPaused(boolean ignored) {
        paused = false;
        return false;
    }

    // /////////////////////////////////////////////////////////////////////////
    // EXTERNAL STORAGE MANAGEMENT
    // /////////////////////////////////////////////////////////////////////////
    final int loadMediaCursors() {
        String[] videoProjection = new String[] {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.ALBUM };

        if (videoCursor != null) {
            videoCursor.close();
            videoCursor = null;
        }

        videoCursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null,
                null, MediaStore.Video.Media.DISPLAY_NAME + " ASC");
        if (videoCursor == null) {
            return -1;
        }
        String[] albumProjection = new String[] {MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS };
        if (albumCursor != null) {
            albumCursor.close();
            albumCursor = null;
        }
        albumCursor = getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumProjection, null, null, MediaStore.Audio.Albums.ALBUM + " ASC");
        if (albumCursor == null) {
            return -1;
        }
        return 0;
    }

    private void setEffectIcon(int category) {
        switch (category) {
            case 0:
                effectIconImage.setImageResource(R.drawable.convolution_orange);
                break;
            case 1:
                effectIconImage.setImageResource(R.drawable.combo_orange);
                break;
            case 2:
                effectIconImage.setImageResource(R.drawable.mixer_orange);
                break;
            default:
                effectIconImage.setImageResource(R.drawable.current_effect);
                break;
        }
    }

    /**
     * A null name becomes "Unknown name". Names longer than 25 characters keep their first 20
     * characters and the part after the last dot, e.g. "my_holiday_video_from_summer.mp4" becomes
     * "my_holiday_video_fro.mp4"; the docked label copies the shortened text.
     */
    void setFileName(String name) {
        if (name == null) {
            name = "Unknown name";
        }
        displayName = name;
        if (name.length() > 25) {
            // shorten long names but keep the extension
            String[] parts = name.split("\\.");
            int last = parts.length - 1;
            fileNameText.setText(name.substring(0, 20) + "." + parts[last]);
        } else {
            fileNameText.setText(name);
        }
        dockedSongText.setText(fileNameText.getText());
    }

    /**
     * Plays item index of the open playlist and marks that playlist (lastListIndex) as the playing
     * one. Choosing the path already playing only hides the playlist and opens the player; in the
     * video branch that early return also skips the adapter refresh at the end.
     */
    void playPlaylistItem(int index) {
        playbackState.currentIndex = index;
        playbackState.playlistIndex = lastListIndex;
        gridViewLayout.setVisibility(View.GONE);
        if (playbackState.isVideo(index)) {
            System.gc();
            currentPath = playbackState.getPath(index);
            updateMp4Flag();
            if (previousPath != null && currentPath.compareTo(previousPath) == 0 && playing) {
                playlistLayout.setVisibility(View.GONE);
                getActionBar().hide();
                playerMode = "videoPlayer";
                viewMode = ViewMode.VIDEO_FROM_PLAYLIST;
                return;
            }
            prevSeekPos = 0L;
            previousPath = currentPath;
            playlistLayout.setVisibility(View.GONE);
            setFileName(playbackState.getName(index));
            onTrackChanged();
            rightTimeText.setText(formatTime(durationMs.longValue()));
            scheduleAutoHide();
            playbackRunnable = new ProgressPoller(this);
            playbackThread = new Thread(playbackRunnable);
            playbackThread.start();
            getActionBar().hide();
            playerMode = "videoPlayer";
            viewMode = ViewMode.VIDEO_FROM_PLAYLIST;
        } else {
            currentPath = playbackState.getPath(index);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // A path the retriever rejects (a file moved or deleted since it was saved) gets the
            // default art, and the start below reports it as an invalid file.
            try {
                retriever.setDataSource(currentPath);
                byte[] albumArt = retriever.getEmbeddedPicture();
                Bitmap bitmap = BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length);
                musicLayerIcon.setImageBitmap(bitmap);
                dockedImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                musicLayerIcon.setImageResource(R.drawable.albumart_new);
                dockedImage.setImageResource(R.drawable.albumart_new);
            }
            updateMp4Flag();
            if (previousPath != null && currentPath.compareTo(previousPath) == 0 && playing) {
                playlistLayout.setVisibility(View.GONE);
                getActionBar().hide();
                playerMode = "audioPlayer";
                viewMode = ViewMode.AUDIO_FROM_PLAYLIST;
            } else {
                prevSeekPos = 0L;
                previousPath = currentPath;
                playlistLayout.setVisibility(View.GONE);
                setFileName(playbackState.getName(index));
                onTrackChanged();
                rightTimeText.setText(formatTime(durationMs.longValue()));
                playbackRunnable = new ProgressPoller(this);
                playbackThread = new Thread(playbackRunnable);
                playbackThread.start();
                getActionBar().hide();
                playerMode = "audioPlayer";
                viewMode = ViewMode.AUDIO_FROM_PLAYLIST;
            }
        }
        playlistAdapter.notifyDataSetChanged();
        playlistContentAdapter.notifyDataSetChanged();
    }

    /**
     * Both the argument and the result are fixed; the method only clears trackChanging.
     */
    boolean resetTrackChanging(boolean ignored) {
        trackChanging = false;
        return false;
    }

    /**
     * Builds the convolution list with the current choice highlighted and shows it in a
     * translucent white dialog. In landscape the dialog is a third by a half of the screen width,
     * e.g. 1,920 px gives 640 by 960; in portrait the same fractions of the screen height are
     * used.
     */
    private void showConvolutionDialog() {
        effectAdapter = new StringListAdapter(getApplicationContext(), R.layout.row_listview,
                R.id.txt_row, convolutionNames, selectedConvIndex, ListStyle.EFFECTS);
        effectsListView.setAdapter(effectAdapter);
        TextView selectedView = new TextView(this);
        ListView effectList = new ListView(this);
        effectList.setAdapter(effectAdapter);
        effectList.setOnItemClickListener(new ConvolutionItemClickListener(this, selectedView));
        Dialog dialog = new Dialog(this);
        TextView title = (TextView) dialog.findViewById(android.R.id.title);
        title.setText("Select Effects to apply");
        title.setTextSize(16.0F);
        ColorDrawable background = new ColorDrawable(Color.WHITE);
        background.setAlpha(175);
        dialog.getWindow().setBackgroundDrawable(background);
        dialog.setContentView(effectList);
        dialog.show();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.getWindow()
                    .setLayout(Resources.getSystem().getDisplayMetrics().widthPixels / 3,
                    Resources.getSystem().getDisplayMetrics().widthPixels / 2);
        } else {
            dialog.getWindow()
                    .setLayout(Resources.getSystem().getDisplayMetrics().heightPixels / 3,
                    Resources.getSystem().getDisplayMetrics().heightPixels / 2);
        }
        effectCategory = "convolution";
    }

    /**
     * Leaves selection mode and offers to save when anything is still selected. The source codes
     * here are 0 albums, 1 videos, 2 tracks, while lastSelectMode is written in
     * saveSelectionToPlaylist's numbering of 0 videos, 1 albums, 2 tracks.
     */
    private void exitSelectionMode(int source) {
        selectAllButton.setBackgroundResource(R.drawable.ic_action_select_all);
        selectAllButton.setVisibility(View.GONE);
        videosDoneButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        switchPlaylistModeButton.setVisibility(View.VISIBLE);
        switch (source) {
            case 0:
                setHeading("Albums");
                albumState.setSelectionMode(false);
                albumAdapter.notifyDataSetChanged();
                if (albumAdapter.selections.contains(true)) {
                    askSaveToPlaylist();
                }
                lastSelectMode = 1;
                break;
            case 1:
                setHeading("Videos");
                videoState.setSelectionMode(false);
                videoAdapter.notifyDataSetChanged();
                if (videoAdapter.selections.contains(true)) {
                    askSaveToPlaylist();
                }
                lastSelectMode = 0;
                break;
            case 2:
                audioStore.setSelectionMode(false);
                trackAdapter.notifyDataSetChanged();
                setHeading("Albums");
                albumState.setSelectionMode(false);
                albumAdapter.notifyDataSetChanged();
                viewMode = ViewMode.ALBUMS_GRID;
                if (audioStore.selections.contains(true)) {
                    askSaveToPlaylist();
                }
                lastSelectMode = 2;
                break;
            default:
                break;
        }
    }

    private void setHeading(String heading) {
        headingText.setText(heading);
    }

    /**
     * The event is mapped through SwitchMaps before matching. In the branches that check
     * mediaSource, a single opened file only toggles play/pause instead of advancing to another
     * item.
     */
    void onPlaybackCompleted(int event) {
        switch (SwitchMaps.PLAYBACK_EVENT[event - 1]) {
            case 1:
                if (mediaSource.isActive()) {
                    autoPlayNext = true;
                    togglePlayPause();
                    break;
                }
                playNext();
                break;
            case 2:
                togglePlayPause();
                break;
            case 3:
                if (mediaSource.isActive()) {
                    togglePlayPause();
                    break;
                }
                if (playlistMode) {
                    // This branch looks ahead itself: when there is no next path, the active
                    // list's index goes back to -1 before playNext does its own lookup.
                    currentPath = playbackState.getNextPath();
                } else if (playerMode.equals("videoPlayer")) {
                    currentPath = videoState.getNextPath();
                } else if (playerMode.equals("audioPlayer")) {
                    currentPath = audioStore.getNextPath();
                }
                if (currentPath == null) {
                    if (playlistMode) {
                        playbackState.currentIndex = -1;
                    } else if (playerMode.equals("videoPlayer")) {
                        videoState.setCurrentIndex(-1);
                    } else if (playerMode.equals("audioPlayer")) {
                        audioStore.setCurrentIndex(-1);
                    }
                }
                playNext();
                break;
            case 4:
                if (mediaSource.isActive()) {
                    togglePlayPause();
                    break;
                }
                playNext();
                break;
            default:
                break;
        }
    }

    void hideBlankScreen(boolean ignored) {
        setBlankScreenVisible(false);
    }

    /**
     * Same as showConvolutionDialog for the combo names, with its own click listener and the
     * "smartdevices" category.
     */
    private void showComboDialog() {
        effectAdapter = new StringListAdapter(getApplicationContext(), R.layout.row_listview,
                R.id.txt_row, comboNames, selectedComboIndex, ListStyle.EFFECTS);
        effectsListView.setAdapter(effectAdapter);
        TextView selectedView = new TextView(this);
        ListView effectList = new ListView(this);
        effectList.setAdapter(effectAdapter);
        effectList.setOnItemClickListener(new ComboItemClickListener(this, selectedView));
        Dialog dialog = new Dialog(this);
        TextView title = (TextView) dialog.findViewById(android.R.id.title);
        title.setText("Select Effects to apply");
        title.setTextSize(16.0F);
        ColorDrawable background = new ColorDrawable(Color.WHITE);
        background.setAlpha(175);
        dialog.getWindow().setBackgroundDrawable(background);
        dialog.setContentView(effectList);
        dialog.show();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.getWindow()
                    .setLayout(Resources.getSystem().getDisplayMetrics().widthPixels / 3,
                    Resources.getSystem().getDisplayMetrics().widthPixels / 2);
        } else {
            dialog.getWindow()
                    .setLayout(Resources.getSystem().getDisplayMetrics().heightPixels / 3,
                    Resources.getSystem().getDisplayMetrics().heightPixels / 2);
        }
        effectCategory = "smartdevices";
    }

    /**
     * Resets both portrait and landscape buttons of all three categories, then marks the pressed
     * pair; a category outside 0 to 2 leaves all three unmarked.
     */
    private void highlightEffectButton(int category) {
        convolutionButton.setBackgroundResource(R.drawable.img_convolution);
        convolutionLeftButton.setBackgroundResource(R.drawable.img_convolution);
        comboButton.setBackgroundResource(R.drawable.img_combo);
        comboLeftButton.setBackgroundResource(R.drawable.img_combo);
        mixerButton.setBackgroundResource(R.drawable.img_mixer);
        mixerLeftButton.setBackgroundResource(R.drawable.img_mixer);
        switch (category) {
            case 0:
                convolutionButton.setBackgroundResource(R.drawable.img_convolution_pressed);
                convolutionLeftButton.setBackgroundResource(R.drawable.img_convolution_pressed);
                break;
            case 1:
                comboButton.setBackgroundResource(R.drawable.img_combo_pressed);
                comboLeftButton.setBackgroundResource(R.drawable.img_combo_pressed);
                break;
            case 2:
                mixerButton.setBackgroundResource(R.drawable.img_mixer_pressed);
                mixerLeftButton.setBackgroundResource(R.drawable.img_mixer_pressed);
                break;
            default:
                break;
        }
    }

    void clearLibrary() {
        videoState.clear();
        albumState.clear();
    }

    /**
     * Highlights the playing track only when the album shown is the one playing; otherwise no row
     * is marked.
     */
    void highlightPlayingTrack(int albumIndex) {
        if (albumPlayback.getPlayingAlbum() == albumIndex) {
            trackAdapter.setSelectedIndex(albumPlayback.getTrackIndex());
        } else {
            trackAdapter.setSelectedIndex(-1);
        }
    }

    void setMusicLayerVisible(boolean visible) {
        if (visible) {
            musicLayerLayout.setVisibility(View.VISIBLE);
        } else {
            musicLayerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showConvolutionDialog for the mixer names, with its own click listener and the
     * "mixer" category.
     */
    private void showMixerDialog() {
        effectAdapter = new StringListAdapter(getApplicationContext(), R.layout.row_listview,
                R.id.txt_row, mixerNames, selectedMixerIndex, ListStyle.EFFECTS);
        effectsListView.setAdapter(effectAdapter);
        TextView selectedView = new TextView(this);
        ListView effectList = new ListView(this);
        effectList.setAdapter(effectAdapter);
        effectList.setOnItemClickListener(new MixerItemClickListener(this, selectedView));
        Dialog dialog = new Dialog(this);
        TextView title = (TextView) dialog.findViewById(android.R.id.title);
        title.setText("Select Effects to apply");
        title.setTextSize(16.0F);
        ColorDrawable background = new ColorDrawable(Color.WHITE);
        background.setAlpha(175);
        dialog.getWindow().setBackgroundDrawable(background);
        dialog.setContentView(effectList);
        dialog.show();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.getWindow()
                    .setLayout(Resources.getSystem().getDisplayMetrics().widthPixels / 3,
                    Resources.getSystem().getDisplayMetrics().widthPixels / 2);
        } else {
            dialog.getWindow()
                    .setLayout(Resources.getSystem().getDisplayMetrics().heightPixels / 3,
                    Resources.getSystem().getDisplayMetrics().heightPixels / 2);
        }
        effectCategory = "mixer";
    }

    /**
     * Maps mode through SwitchMaps, then sets the button image, repeatState and playOrder together
     * and discards the shuffle order. Only the shuffle branch builds a new order, sized to the
     * active list.
     */
    final void applyRepeatMode(int mode) {
        repeatIndex = mode;
        switch (SwitchMaps.REPEAT_MODE[mode - 1]) {
            case 1:
                repeatButton.setBackgroundResource(R.drawable.repeat_once);
                repeatState = RepeatMode.REPEAT_ONCE;
                playOrder = PlayOrder.REPEAT_ONCE;
                resetShuffle();
                break;
            case 2:
                repeatButton.setBackgroundResource(R.drawable.repeat_all);
                repeatState = RepeatMode.REPEAT_ALL;
                playOrder = PlayOrder.REPEAT_ALL;
                resetShuffle();
                break;
            case 3:
                repeatButton.setBackgroundResource(R.drawable.shuffle);
                repeatState = RepeatMode.SHUFFLE;
                playOrder = PlayOrder.SHUFFLE;
                resetShuffle();
                reshuffleCurrent();
                break;
            case 4:
                repeatButton.setBackgroundResource(R.drawable.normal);
                repeatState = RepeatMode.NORMAL;
                playOrder = PlayOrder.NORMAL;
                resetShuffle();
                break;
            default:
                break;
        }
    }

    final void togglePlayPause() {
        // Disables the play/pause button and remembers whether next and previous were enabled, so
        // every exit path re-enables only the buttons that were enabled on entry.
        playPauseButton.setEnabled(false);
        boolean nextEnabled;
        if (nextButton.isEnabled()) {
            nextButton.setEnabled(false);
            nextEnabled = true;
        } else {
            nextEnabled = false;
        }
        boolean prevEnabled;
        if (previousButton.isEnabled()) {
            previousButton.setEnabled(false);
            prevEnabled = true;
        } else {
            prevEnabled = false;
        }
        // Pause: mutes the native output before pausing the AudioTrack and shows the end-of-file
        // panel.
        if (playing) {
            playPauseButton.setBackgroundResource(R.drawable.btn_play_state);
            dockedPlayImage.setImageResource(R.drawable.playgray);
            playbackState.setPlaying(false);
            albumAdapter.notifyDataSetChanged();
            showFileEndPanel();
            muteOutput();
            audioTrack.pause();
            playing = false;
            paused = true;
            if (nextEnabled) {
                nextButton.setEnabled(true);
            }
            if (prevEnabled) {
                previousButton.setEnabled(true);
            }
            playPauseButton.setEnabled(true);
        } else if (paused) {
            seekBar.setEnabled(true);
            playPauseButton.setBackgroundResource(R.drawable.btn_pause_state);
            dockedPlayImage.setImageResource(R.drawable.pausegray);
            playbackState.setPlaying(true);
            albumAdapter.notifyDataSetChanged();
            hideFileEndPanel();
            resumePos = accumulatedPos;
            accumulatedPos += pendingPos;
            pendingPos = 0L;
            audioTrack.play();
            resumeOutput();
            playing = true;
            paused = false;
            if (nextEnabled) {
                nextButton.setEnabled(true);
            }
            if (prevEnabled) {
                previousButton.setEnabled(true);
            }
            playPauseButton.setEnabled(true);
        } else if (currentPath == null) {
            showToast("Please select a file to play");
            playPauseButton.setEnabled(true);
        } else {
            // Files other than .mp4, .3gp, .mp3, .aac and .wav get a warning dialog while warnings
            // are on. With warningShown set, the start goes ahead once and the flag is cleared, so
            // the next such start warns again.
            if (settingsStore.isShowWarnings()) {
                String lowerPath = currentPath.toLowerCase(Locale.getDefault());
                if (!lowerPath.endsWith(".mp4") && !lowerPath.endsWith(".3gp")
                        && !lowerPath.endsWith(".mp3") && !lowerPath.endsWith(".aac")
                        && !lowerPath.endsWith(".wav")) {
                    if (!warningShown) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Warning!");
                        builder.setMessage("App may close if selected video decoder is not supported by the Device Hardware. Click on OK to continue or click on Cancel to go back to previous view");
                        builder.setPositiveButton("OK", new ResumeConfirmListener(this));
                        builder.setNegativeButton("Cancel", new EnableAndStartListener(this));
                        builder.create().show();
                        if (nextEnabled) {
                            nextButton.setEnabled(true);
                        }
                        if (prevEnabled) {
                            previousButton.setEnabled(true);
                        }
                        playPauseButton.setEnabled(true);
                        setBlankScreenVisible(true);
                        return;
                    }
                    warningShown = false;
                }
            }
            seekBar.setEnabled(true);
            // If the AudioTrack cannot be paused (IllegalStateException), playback cannot go on
            // and the only offered action is exit.
            try {
                audioTrack.pause();
            } catch (IllegalStateException ie) {
                Log.e("AudioTrack Pause:", ie.toString());
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("AudioTrack!");
                builder.setMessage("AudioTrack instances exceeded its limit. Please close apps which uses AudioTrack and try again");
                builder.setPositiveButton("Exit", new ExitConfirmListener(this));
                builder.create().show();
                return;
            }
            // Waits for the head position to drop, flushes, and waits again so the new file starts
            // from an empty track.
            waitForAudioFlush();
            playbackDialog = ProgressDialog.show(this, "", "Loading...");
            playbackDialog.setContentView(R.layout.progress_dialog);
            audioTrack.flush();
            waitForAudioFlush();
            // Empties the chunk queue and zeroes every position counter so timing for the new file
            // starts at 0.
            clearAudioChunks();
            playbackStartPos = 0L;
            lastPos = 0L;
            accumulatedPos = 0L;
            pendingPos = 0L;
            resumePos = 0L;
            lastSeekPos = 0L;
            audioSeekPos = 0L;
            trackFinished = false;
            audioPosition = 0L;
            // Output stays muted while the file is opened; resumeOutput unmutes it after the
            // starter thread has been launched.
            nativeMuteOutput();
            setBlankScreenVisible(true);
            metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(currentPath);
            } catch (Exception ie) {
                showMessage("Invalid File", "Invalid file name/path. Please make sure file doesn't contain special characters");
                gridViewLayout.setVisibility(View.VISIBLE);
                getActionBar().show();
                dismissLoading();
                setBlankScreenVisible(false);
                if (nextEnabled) {
                    nextButton.setEnabled(true);
                }
                if (prevEnabled) {
                    previousButton.setEnabled(true);
                }
                playPauseButton.setEnabled(true);
                return;
            }
            String time = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A file without duration metadata is treated as invalid, with the same return to the
            // grid.
            if (time == null) {
                showMessage("Invalid File", "Invalid file name/path. Please make sure file doesn't contain special characters");
                gridViewLayout.setVisibility(View.VISIBLE);
                getActionBar().show();
                dismissLoading();
                setBlankScreenVisible(false);
                if (nextEnabled) {
                    nextButton.setEnabled(true);
                }
                if (prevEnabled) {
                    previousButton.setEnabled(true);
                }
                playPauseButton.setEnabled(true);
            } else {
                // No frame means the file has no picture, so the zoom control is hidden.
                if (metadataRetriever.getFrameAtTime() == null) {
                    zoomImage.setVisibility(View.GONE);
                }
                metadataRetriever = null;
                if (!seekBar.isEnabled()) {
                    seekBar.setEnabled(true);
                }
                // e.g. "183500" gives 183 s as the seek bar maximum and "00 : 03 : 03" as the
                // total time.
                durationMs = Long.valueOf(time);
                durationSec = (int) (durationMs / 1000L);
                seekBar.setMax(durationSec);
                rightTimeText.setText(formatTime(durationMs.longValue()));
                seekBar.setProgress(0);
                restartCleanupThread();
                playPauseButton.setBackgroundResource(R.drawable.btn_pause_state);
                dockedPlayImage.setImageResource(R.drawable.pausegray);
                playbackState.setPlaying(true);
                albumAdapter.notifyDataSetChanged();
                hideFileEndPanel();
                resumeOutput();
                videoStopRequested = false;
                if (nextEnabled) {
                    nextButton.setEnabled(true);
                }
                if (prevEnabled) {
                    previousButton.setEnabled(true);
                }
                playPauseButton.setEnabled(true);
            }
        }
    }

    /**
     * Restarts the order at position 0 over count items.
     */
    private void reshuffle(int count) {
        shuffleOrder.index = 0;
        shuffleOrder.count = count;
        shuffleOrder.shuffle();
    }

    /**
     * The playlist in use cannot be deleted. Deleting an earlier one moves the playing index down
     * by one, e.g. playing 3 and deleting 1 leaves 2; with nothing playing the index is -1 and
     * stays so.
     */
    void deletePlaylist(int index) {
        if (playbackState.playlistIndex == index) {
            showToast("Can't delete... this playlist is in use!");
        } else if (playlistManager.deletePlaylist(index)) {
            playlistNames = playlistManager.getPlaylistNames();
            playlistAdapter.notifyDataSetChanged();
            if (index <= playbackState.playlistIndex) {
                playbackState.playlistIndex--;
            }
            showToast("Playlist deleted");
        } else {
            showToast("Playlist deletion failed");
        }
    }

    /**
     * Picks the next path from the active list, then applies playOrder. If a path results, it
     * starts it and moves the list's current index to match. With an empty list currentPath stays
     * null and nothing starts.
     */
    final void playNext() {
        if (playlistMode) {
            currentPath = playbackState.getNextPath();
        } else if (playerMode.equals("videoPlayer")) {
            currentPath = videoState.getNextPath();
        } else if (playerMode.equals("audioPlayer")) {
            currentPath = audioStore.getNextPath();
        }
        int posIndex;
        // Shuffle takes a position from shuffleOrder; -1 means the order is used up, so a new
        // order is built and its first position used.
        if (playOrder == PlayOrder.SHUFFLE) {
            if (playlistMode) {
                posIndex = shuffleOrder.next();
                if (posIndex == -1) {
                    resetAndReshuffle();
                    posIndex = shuffleOrder.next();
                    currentPath = playbackState.getPath(posIndex);
                } else {
                    currentPath = playbackState.getPath(posIndex);
                }
            } else if (playerMode.equals("videoPlayer")) {
                posIndex = shuffleOrder.next();
                if (posIndex == -1) {
                    resetAndReshuffle();
                    posIndex = shuffleOrder.next();
                    currentPath = videoState.getPath(posIndex);
                } else {
                    currentPath = videoState.getPath(posIndex);
                }
            } else if (playerMode.equals("audioPlayer")) {
                posIndex = shuffleOrder.next();
                if (posIndex == -1) {
                    resetAndReshuffle();
                    posIndex = shuffleOrder.next();
                }
                currentPath = audioStore.getPath(posIndex);
            } else {
                posIndex = -1;
            }
        } else {
            posIndex = -1;
        }
        // Normal order past the last item wraps to item 0 with the index at -1, and restartAtStart
        // tells onTrackChanged to set autoPlayNext.
        if (playOrder == PlayOrder.NORMAL && currentPath == null) {
            if (playlistMode) {
                currentPath = playbackState.getPath(0);
                playbackState.currentIndex = -1;
            } else if (playerMode.equals("videoPlayer")) {
                currentPath = videoState.getPath(0);
                videoState.setCurrentIndex(-1);
            } else if (playerMode.equals("audioPlayer")) {
                currentPath = audioStore.getPath(0);
                audioStore.setCurrentIndex(-1);
            }
            restartAtStart = true;
        }
        // Repeat modes wrap the same way but without the restartAtStart flag.
        if ((playOrder == PlayOrder.REPEAT_ONCE || playOrder == PlayOrder.REPEAT_ALL) && currentPath == null) {
            if (playlistMode) {
                currentPath = playbackState.getPath(0);
                playbackState.currentIndex = -1;
            } else if (playerMode.equals("videoPlayer")) {
                currentPath = videoState.getPath(0);
                videoState.setCurrentIndex(-1);
            } else if (playerMode.equals("audioPlayer")) {
                currentPath = audioStore.getPath(0);
                audioStore.setCurrentIndex(-1);
            }
        }
        if (currentPath != null) {
            updateMp4Flag();
            previousPath = currentPath;
            nextButton.setEnabled(false);
            setIconsLayoutVisible(false);
            // The file is started before the index moves; the name is read at index + 1, which is
            // the item the path was taken from.
            onTrackChanged();
            if (playOrder == PlayOrder.SHUFFLE) {
                if (playlistMode) {
                    setFileName(playbackState.getName(posIndex));
                    playbackState.currentIndex = posIndex;
                    if (playlistInPlayerAdapter != null) {
                        playlistInPlayerAdapter.notifyDataSetChanged();
                    }
                    playlistContentAdapter.notifyDataSetChanged();
                } else if (playerMode.equals("videoPlayer")) {
                    setFileName(videoState.getName(posIndex));
                    videoState.setCurrentIndex(posIndex);
                    videoAdapter.notifyDataSetChanged();
                } else if (playerMode.equals("audioPlayer")) {
                    setFileName(audioStore.getName(posIndex));
                    audioStore.setCurrentIndex(posIndex);
                }
            } else if (playlistMode) {
                setFileName(playbackState.getName(playbackState.currentIndex + 1));
                playbackState.currentIndex++;
                if (playlistInPlayerAdapter != null) {
                    playlistInPlayerAdapter.notifyDataSetChanged();
                }
                playlistContentAdapter.notifyDataSetChanged();
            } else if (playerMode.equals("videoPlayer")) {
                setFileName(videoState.getName(videoState.getCurrentIndex() + 1));
                videoState.moveNext();
                videoAdapter.notifyDataSetChanged();
            } else if (playerMode.equals("audioPlayer")) {
                setFileName(audioStore.getName(audioStore.getCurrentIndex() + 1));
                audioStore.moveNext();
            }
        }
    }

    /**
     * With no playlist playing, the item is removed and the file rewritten. The item at the
     * current playing index cannot be removed. Otherwise it is also removed from playbackState,
     * and shuffle gets a new order.
     */
    void deletePlaylistItem(int index) {
        if (playbackState.isInactive()) {
            playlistContentAdapter.clear();
            playlistItems.remove(index);
            playlistContentAdapter.addAll(playlistItems);
            playlistContentAdapter.notifyDataSetChanged();
            playlistManager.updatePlaylist(playlistItems, currentAlbum);
        } else if (playbackState.currentIndex == index) {
            showToast("Can't delete... this item is in use!");
        } else {
            playlistContentAdapter.clear();
            playlistItems.remove(index);
            playlistContentAdapter.addAll(playlistItems);
            playlistContentAdapter.notifyDataSetChanged();
            playlistManager.updatePlaylist(playlistItems, currentAlbum);
            showToast("Playlist item is deleted..");
            playbackState.removeItem(index);
            if (playOrder == PlayOrder.SHUFFLE) {
                resetAndReshuffle();
            }
        }
    }

    /**
     * Matches file names that start with the query, ignoring case, e.g. "hol" matches
     * "Holiday.mp4", and parses the first column of the first match as the grid position. With no
     * match the video grid scrolls to 0 and the album grid to -1.
     */
    void searchFor(String query) {
        int position = 0;
        switch (SwitchMaps.VIEW_MODE[viewMode - 1]) {
            case 1: {
                String sql = "SELECT  * FROM videos WHERE fileName LIKE ?  COLLATE NOCASE";
                Cursor cursor = videoDbHelper.getWritableDatabase().rawQuery(sql, new String[]{query + "%"});
                if (cursor.moveToFirst()) {
                    position = Integer.parseInt(cursor.getString(0));
                    Log.i("Retreved position is ", String.valueOf(position));
                }
                cursor.close();
                videosGridView.smoothScrollToPosition(position);
                break;
            }
            case 2: {
                String sql = "SELECT  * FROM audio WHERE fileName LIKE ?  COLLATE NOCASE";
                Cursor cursor = audioDbHelper.getWritableDatabase().rawQuery(sql, new String[]{query + "%"});
                int albumPosition = cursor.moveToFirst() ? Integer.parseInt(cursor.getString(0)) : -1;
                cursor.close();
                musicGridView.smoothScrollToPosition(albumPosition);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Hiding interrupts the poller; showing starts a new poller and refreshes the battery display.
     */
    final void toggleControls() {
        if (controlsVisible) {
            landScapeLayout.setVisibility(View.GONE);
            controlsVisible = false;
            if (playbackRunnable != null) {
                playbackThread.interrupt();
            }
        } else {
            landScapeLayout.setVisibility(View.VISIBLE);
            controlsVisible = true;
            playbackRunnable = new ProgressPoller(this);
            playbackThread = new Thread(playbackRunnable);
            playbackThread.start();
            batteryText.setText(batteryLabel);
            // Full icon from 95, then 75 to 94, 50 to 74 (all green), 25 to 49 yellow, 0 to 24
            // red, e.g. 60 shows the half icon in green. At 5 or below the low-battery message
            // appears each time the controls are shown.
            if (batteryLevel >= 95) {
                batteryText.setTextColor(Color.GREEN);
                batteryImage.setImageResource(R.drawable.battery_100);
            } else if (batteryLevel < 95 && batteryLevel >= 75) {
                batteryText.setTextColor(Color.GREEN);
                batteryImage.setImageResource(R.drawable.battery_75);
            } else if (batteryLevel < 75 && batteryLevel >= 50) {
                batteryText.setTextColor(Color.GREEN);
                batteryImage.setImageResource(R.drawable.battery_50);
            } else if (batteryLevel < 50 && batteryLevel >= 25) {
                batteryText.setTextColor(Color.YELLOW);
                batteryImage.setImageResource(R.drawable.battery_25);
            } else if (batteryLevel < 25 && batteryLevel >= 0) {
                batteryText.setTextColor(Color.RED);
                batteryImage.setImageResource(R.drawable.battery_10);
                if (batteryLevel <= 5) {
                    showMessage("Low battery!", "Please connect your charger.");
                }
            }
            if (playlistMode) {
                playlistInPlayerButton.setVisibility(View.VISIBLE);
            } else {
                playlistInPlayerButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches to the album grid with selection mode off; the caller sets viewMode.
     */
    private void showAlbumsGrid() {
        showView("gridView");
        setHeading("Albums");
        selectAllButton.setVisibility(View.GONE);
        videosDoneButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        switchPlaylistModeButton.setVisibility(View.VISIBLE);
        albumState.setSelectionMode(false);
        albumAdapter.notifyDataSetChanged();
        innerLayout.setVisibility(View.GONE);
        videosGridView.setVisibility(View.GONE);
        musicGridView.setVisibility(View.VISIBLE);
        audioTracksListView.setVisibility(View.GONE);
        headingText.setVisibility(View.VISIBLE);
    }

    // /////////////////////////////////////////////////////////////////////////
    // AUDIO MANAGEMENT
    // /////////////////////////////////////////////////////////////////////////
    final void waitForAudioFlush() {
        int attempts = 0;
        while (audioTrack.getPlaybackHeadPosition() > 0) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                Log.v("AudioTrack:", "Flush sleep failed...");
            }
            if (++attempts > 6) {
                break;
            }
        }
    }

    /**
     * Parses currentPath as an MP4 file. The result is the media-header duration of the first
     * track whose handler name is "Video Track", divided by the movie length in whole seconds;
     * e.g. movie duration 600,000 at timescale 1,000 is 600 s, and a track duration of 18,000
     * gives 30. An unreadable file gives 0; with no such track or a zero-second movie the result
     * is 25.
     */
    final long readFrameRate() {
        isoFile = null;
        long frameRate = 0L;
        try {
            isoFile = new IsoFile(currentPath);
        } catch (IOException ie) {
            return frameRate;
        }
        if (isoFile != null) {
            long movieSeconds = isoFile.getMovieBox().getMovieHeaderBox().getDuration()
                    / isoFile.getMovieBox().getMovieHeaderBox().getTimescale();
            Iterator boxIter = isoFile.getMovieBox().getBoxes().iterator();
            // used when no video track gives a duration
            frameRate = 25L;
            while (boxIter.hasNext()) {
                Box box = (Box) boxIter.next();
                if (!box.getType().equals("trak")) {
                    continue;
                }
                TrackBox trakBox = (TrackBox) box;
                Iterator trackIter = trakBox.getMediaBox().getBoxes().iterator();
                HandlerBox hBox = null;
                while (trackIter.hasNext()) {
                    Box b = (Box) trackIter.next();
                    if (b instanceof HandlerBox) {
                        hBox = (HandlerBox) b;
                        break;
                    }
                }
                if (hBox.getName().equals("Video Track")) {
                    Iterator mediaBoxIter = trakBox.getMediaBox().getBoxes().iterator();
                    MediaHeaderBox mHeaderBox = null;
                    while (mediaBoxIter.hasNext()) {
                        Box b = (Box) mediaBoxIter.next();
                        if (b instanceof MediaHeaderBox) {
                            mHeaderBox = (MediaHeaderBox) b;
                            break;
                        }
                    }
                    long trackDuration = mHeaderBox.getDuration();
                    if (movieSeconds > 0L) {
                        frameRate = trackDuration / movieSeconds;
                    }
                    break;
                }
            }
            try {
                isoFile.close();
            } catch (IOException ie) {
                Log.v("isoFile.close() ", ie.toString());
            }
            isoFile = null;
            return frameRate;
        }
        return 0L;
    }

    void showPlaylistExplorer() {
        showView("playlistExplorer");
    }

    /**
     * Removing before posting keeps a single pending hide, so each interaction restarts the 6 s
     * count.
     */
    final void scheduleAutoHide() {
        autoHideHandler.removeCallbacks(autoHideRunnable);
        autoHideHandler.postDelayed(autoHideRunnable, 6000L);
    }

    // Clear audio chunk ArrayList
    final void clearAudioChunks() {
        if (audioChunks != null) {
            audioChunks.clear();
        }
    }

    /**
     * Only acts while playing or paused. It cancels the first stage still running: audio decoding
     * if it runs; if that has finished, the playback task; if that has finished too, the video
     * decoding task.
     */
    final void stopPlayback() {
        if (playing || paused) {
            playing = false;
            paused = false;
            clearAudioChunks();
            if (audioDecodeTask != null) {
                if (audioDecodeTask.getStatus() == AsyncTask.Status.RUNNING) {
                    audioDecodeTask.cancel(true);
                } else if (audioDecodeTask.getStatus() == AsyncTask.Status.FINISHED) {
                    if (playbackTask != null) {
                        if (playbackTask.getStatus() == AsyncTask.Status.RUNNING) {
                            playbackTask.cancel(true);
                        } else if (playbackTask.getStatus() == AsyncTask.Status.FINISHED) {
                            videoDecodeTask.cancel(true);
                        }
                    } else {
                        videoDecodeTask.cancel(true);
                    }
                }
            } else if (videoDecodeTask != null && videoDecodeTask.getStatus() == AsyncTask.Status.RUNNING) {
                videoDecodeTask.cancel(true);
            }
            playPauseButton.setBackgroundResource(R.drawable.btn_play_state);
            dockedPlayImage.setImageResource(R.drawable.playgray);
            playbackState.setPlaying(false);
            albumAdapter.notifyDataSetChanged();
        }
    }

    final void onTrackChanged() {
        // The portrait show/hide control exists only for video.
        if (playerMode != null && playerMode.equals("videoPlayer")) {
            showHideImage.setVisibility(View.VISIBLE);
        } else {
            showHideImage.setVisibility(View.GONE);
        }
        // Nothing playing: start the new file directly, turning restartAtStart into autoPlayNext
        // once.
        if (!playing && !paused) {
            if (restartAtStart) {
                autoPlayNext = true;
                restartAtStart = false;
            }
            togglePlayPause();
        } else {
            // Something playing: mark the change, drop both states and mute, then wait for the
            // tasks before cancelling them.
            trackChanging = true;
            playing = false;
            paused = false;
            muteOutput();
            // wait briefly for the decoders to stop
            if (onlyAudio) {
                // Up to 30 polls of 20 ms, about 600 ms, then it goes on regardless. videoDecodeIdle
                // is only waited for when video is shown, since audio-only playback has no surface
                // to release.
                int index = 0;
                do {
                    if (audioDecodeIdle && playbackIdle) {
                        break;
                    }
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        Log.e("Sleep in onSongChanged:", e.toString());
                    }
                } while (++index < 30);
            } else {
                int index = 0;
                while (!audioDecodeIdle || !playbackIdle || !videoDecodeIdle) {
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        Log.e("Sleep in onSongChanged:", e.toString());
                    }
                    if (++index >= 30) {
                        break;
                    }
                }
            }
            // Same cancellation order as stopPlayback.
            if (audioDecodeTask != null) {
                if (audioDecodeTask.getStatus() == AsyncTask.Status.RUNNING) {
                    audioDecodeTask.cancel(true);
                } else if (audioDecodeTask.getStatus() == AsyncTask.Status.FINISHED) {
                    if (playbackTask != null) {
                        if (playbackTask.getStatus() == AsyncTask.Status.RUNNING) {
                            playbackTask.cancel(true);
                        } else if (playbackTask.getStatus() == AsyncTask.Status.FINISHED) {
                            videoDecodeTask.cancel(true);
                        }
                    } else {
                        videoDecodeTask.cancel(true);
                    }
                }
            }
            playPauseButton.setBackgroundResource(R.drawable.btn_play_state);
            dockedPlayImage.setImageResource(R.drawable.playgray);
            playbackState.setPlaying(false);
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike scheduleAutoHide this does not remove an earlier post first.
     */
    void postAutoHide() {
        autoHideHandler.postDelayed(autoHideRunnable, 6000L);
    }

    /**
     * Returns true only when no branch handles the key, and onKeyDown then passes it to the
     * framework. Before the switch it hides the end panel, leaves single-file mode, shows the
     * dock, disables the player buttons and, in landscape, waits 150 ms and goes back to portrait
     * with viewMode set to the video player.
     */
    final boolean handleBack() {
        boolean exit = true;
        hideFileEndPanel();
        if (mediaSource.isActive()) {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
            mediaSource.deactivate();
            viewMode = ViewMode.VIDEO_PLAYER;
        }
        dockedAudioPlayer.setVisibility(View.VISIBLE);
        playPauseButton.setEnabled(false);
        nextButton.setEnabled(false);
        previousButton.setEnabled(false);
        repeatButton.setEnabled(false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewMode = ViewMode.VIDEO_PLAYER;
            try {
                Thread.sleep(150L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        switch (SwitchMaps.VIEW_MODE[viewMode - 1]) {
            // This branch leaves video selection mode and returns to the video grid.
            case 4:
                exitSelectionMode(1);
                viewMode = ViewMode.VIDEOS_GRID;
                exit = false;
                break;
            // This branch leaves album selection mode.
            case 5:
                exitSelectionMode(0);
                viewMode = ViewMode.ALBUMS_GRID;
                exit = false;
                break;
            // This branch goes from an album's track list back to the album grid.
            case 6:
                showAlbumsGrid();
                viewMode = ViewMode.ALBUMS_GRID;
                exit = false;
                break;
            // This branch leaves track selection mode and stays on the track list.
            case 7:
                exitSelectionMode(2);
                viewMode = ViewMode.ALBUM_TRACKS;
                exit = false;
                break;
            // This branch stops the video, returns to the video grid and clears the current video
            // index.
            case 8:
                hideFileEndPanel();
                gridViewLayout.setVisibility(View.VISIBLE);
                if (playbackThread != null && playbackThread.isAlive()) {
                    playbackThread.interrupt();
                }
                viewMode = ViewMode.VIDEOS_GRID;
                getActionBar().show();
                stopPlayback();
                videoState.setCurrentIndex(-1);
                videoAdapter.notifyDataSetChanged();
                dockedAudioPlayer.setVisibility(View.VISIBLE);
                exit = false;
                break;
            // This branch leaves the full audio player: to the playlist view recorded in
            // returnTarget if any, otherwise to the album grid or track list while audio keeps
            // playing in the dock.
            case 9:
                if (returnTarget.equals("playlist")) {
                    showView("playlist");
                    returnTarget = "";
                    viewMode = ViewMode.PLAYLISTS;
                } else if (returnTarget.equals("playlistExplorer")) {
                    showView("playlistExplorer");
                    returnTarget = "";
                    viewMode = ViewMode.PLAYLIST_EXPLORER;
                } else if (gridViewLayout.getVisibility() == View.GONE) {
                    if (audioTracksListView.getVisibility() != View.VISIBLE) {
                        viewMode = ViewMode.ALBUMS_GRID;
                    } else {
                        viewMode = ViewMode.ALBUM_TRACKS;
                    }
                } else {
                    refreshAdapterSelection();
                    showView("gridView");
                    videosGridView.setVisibility(View.GONE);
                    musicGridView.setVisibility(View.VISIBLE);
                    audioTracksListView.setVisibility(View.GONE);
                    innerLayout.setVisibility(View.GONE);
                    viewMode = ViewMode.ALBUMS_GRID;
                }
                gridViewLayout.setVisibility(View.VISIBLE);
                innerDock.setVisibility(View.VISIBLE);
                getActionBar().show();
                exit = false;
                break;
            // These branches go back to the explorer only after the track has finished; otherwise
            // the key is consumed and nothing changes.
            case 10:
            case 11:
                if (trackFinished) {
                    hideFileEndPanel();
                    if (playbackThread != null && playbackThread.isAlive()) {
                        playbackThread.interrupt();
                    }
                    getActionBar().show();
                    showView("playlistExplorer");
                    viewMode = ViewMode.PLAYLIST_EXPLORER;
                    playlistInPlayerVisible = true;
                    togglePlaylistInPlayer();
                }
                exit = false;
                break;
            // This branch goes from the explorer back to the playlist list and leaves item edit
            // mode.
            case 12:
                playlistsView.setVisibility(View.VISIBLE);
                playlistExplorerView.setVisibility(View.GONE);
                viewMode = ViewMode.PLAYLISTS;
                if (itemEditMode) {
                    itemEditMode = false;
                    playbackState.itemEditMode = false;
                    playlistContentAdapter.notifyDataSetChanged();
                }
                exit = false;
                break;
            default:
                break;
        }
        return exit;
    }

    final void refreshAdapterSelection() {
        trackAdapter.setSelectedIndex(albumPlayback.getTrackIndex());
        trackAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the stop flags and waits 200 ms for worker threads to see them, cancels the tasks,
     * waits another 200 ms, then frees the chunk queue, the AudioTrack, the receivers, the lists
     * and the cursors. Receivers are null when onCreate's cursor load failed and are skipped.
     */
    final void releaseResources() {
        outputEnabled = false;
        stopped = true;
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {}
        if (statusHandler != null) {
            statusHandler.removeCallbacks(statusRunnable);
        }
        if (audioDecodeTask != null) {
            audioDecodeTask.cancel(true);
        }
        if (playbackTask != null) {
            playbackTask.cancel(true);
        }
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {}
        clearAudioChunks();
        audioChunks = null;
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        if (mediaScanReceiver != null) {
            unregisterReceiver(mediaScanReceiver);
            mediaScanReceiver = null;
        }
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
        if (trackTitles.size() > 0) {
            trackTitles.clear();
            trackTitles = null;
        }
        if (playlistNames.size() > 0) {
            playlistNames.clear();
            playlistNames = null;
        }
        if (playlistItems.size() > 0) {
            playlistItems.clear();
            playlistItems = null;
        }
        if (albumCursor != null) {
            albumCursor.close();
            albumCursor = null;
        }
        if (videoCursor != null) {
            videoCursor.close();
            videoCursor = null;
        }
    }

    final void dismissLoading() {
        if (playbackDialog != null) {
            playbackDialog.dismiss();
        }
    }

    /**
     * The result is always false; only filePlayLimit matters, e.g. "clip.MP4" gives false and
     * "song.mp3" gives true.
     */
    final boolean updateMp4Flag() {
        if (!currentPath.endsWith(".mp4") && !currentPath.endsWith(".MP4") && !currentPath.endsWith(".3gp")
                && !currentPath.endsWith(".3GP")) {
            filePlayLimit = true;
        } else {
            filePlayLimit = false;
        }
        return false;
    }

    final void showFileEndPanel() {
        fileEndPlayLayout.setVisibility(View.VISIBLE);
    }

    private void hideFileEndPanel() {
        fileEndPlayLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the brightness percentage overlay while a swipe is in progress.
     */
    @Override
    public final void onScrollStart() {
        if (brightnessTextLayout.getVisibility() == View.GONE) {
            brightnessTextLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onItemDeleteRequested(int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete.. " + ((MediaItem) playlistItems.get(index)).name + " ?");
        builder.setPositiveButton("Delete", new DeleteItemConfirmListener(this, index));
        builder.setNegativeButton("No", new SilentDismissListener(this));
        builder.create().show();
    }

    @Override
    public final void onItemPlayRequested(int position, int viewCode) {
        if (viewCode == 0) {
            loadAlbumTracks(albumState.getAlbumName(position));
            albumPlayback.setSelectedAlbum(position);
            playerMode = "audioPlayer";
            playAudioTrack(viewCode);
        } else {
            togglePlayPause();
        }
        viewMode = ViewMode.ALBUMS_GRID;
    }

    /**
     * The Ok handler gets the EditText to read the new playlist name.
     */
    public final void onNewPlaylistRequested(String leadMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(leadMessage);
        builder.setIcon(android.R.drawable.btn_star);
        EditText input = new EditText(this);
        builder.setView(input);
        builder.setPositiveButton("Ok", new PlaylistNameConfirmListener(this, input));
        builder.setNegativeButton("Cancel", new PlaylistDismissListener(this));
        builder.create().show();
    }

    public final void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Okay", new MessageOkListener(this));
        builder.create().show();
    }

    @Override
    public final void onTap() {
        scheduleAutoHide();
        toggleControls();
    }

    @Override
    public final void onPlaylistRenameRequested(int index) {
        showRenameDialog(index, "Rename playlist !");
    }

    /**
     * Mutes natively and waits 150 ms before clearing outputEnabled, on the calling thread.
     */
    public final void muteOutput() {
        nativeMuteOutput();
        try {
            Thread.sleep(150L);
        } catch (InterruptedException ie) {}
        outputEnabled = false;
    }

    @Override
    public final void onPlaylistDeleteRequested(int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete.. " + playlistNames.get(index) + " ?");
        builder.setPositiveButton("Delete", new DeletePlaylistConfirmListener(this, index));
        builder.setNegativeButton("No", new DialogDismissListener(this));
        builder.create().show();
    }

    public final void resumeOutput() {
        nativeResumeOutput();
        outputEnabled = true;
    }

    @Override
    public final void onSwipe(int direction) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        switch (direction) {
            case 1:
                if (brightness < 100) {
                    brightness += 5;
                    if (brightness > 100) {
                        brightness = 100;
                    }
                    lp.screenBrightness = brightness / 100.0F;
                    getWindow().setAttributes(lp);
                }
                break;
            case 2:
                if (brightness >= 15) {
                    brightness -= 5;
                    lp.screenBrightness = brightness / 100.0F;
                    getWindow().setAttributes(lp);
                }
                break;
            default:
                break;
        }
        brightnessText.setText(String.valueOf(brightness) + "%");
    }

    /**
     * With pendingResume and a live surface it restarts the file. Otherwise, once a surface
     * exists, it starts a new video decoder when there is a path, no decoder, and the previous
     * video task was cancelled, as onPause does.
     */
    public final void onResumeVideo() {
        if (pendingResume) {
            if (!surfaceGone) {
                pendingResume = false;
                if (currentPath != null) {
                    togglePlayPause();
                }
            }
        } else if (!surfaceGone && videoDecoder == null && currentPath != null && videoDecodeTask != null && videoDecodeTask.isCancelled()) {
            videoDecodeTask = new VideoDecodeTask(this, surfaceView.getHolder().getSurface());
            videoStopRequested = false;
            setBlankScreenVisible(true);
            videoDecodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    // NATIVE INTERFACE METHODS
    // ////////////////////////////////////////////////////////////////////////////////////////
    public native void nativeAudioInit(int sampleRate);

    /**
     * Takes raw audio bytes and fills processedAudio, with audioBytes the number of input bytes,
     * and returns an int.
     */
    public native int nativeAudioProcessor(byte[] rawAudio, byte[] processedAudio, int audioBytes);

    public native void nativeAutoPEQAttack();

    public native void nativeAutoPEQHeartBeat();

    public native void nativeAutoPEQHyperBuzz();

    public native void nativeAutoPEQJukeBox();

    public native void nativeAutoPEQMetalPlate();

    public native void nativeAutoPEQStudio();

    /**
     * The bypass called by the "No effect" rows of the combo and mixer lists.
     */
    public native void nativeBypassEffects();

    public native void nativeConsAcoustic();

    public native void nativeConsBassBoost();

    public native void nativeConsBlues();

    /**
     * Called first by applyComboEffect, as nativeConvBypassOthers and nativeSpecBypassOthers are
     * by the other two apply methods.
     */
    public native void nativeConsBypassOthers();

    public native void nativeConsDance();

    public native void nativeConsFullBass();

    public native void nativeConsFullTreble();

    public native void nativeConsHeadPhone();

    public native void nativeConsJazz();

    public native void nativeConsStereoWiden();

    public native void nativeConsSwing();

    public native void nativeConsTechno();

    public native void nativeConsWhisles();

    public native void nativeConvBypassOthers();

    public native void nativeConvCarParking();

    public native void nativeConvCinemaRoom();

    public native void nativeConvConcertHall();

    public native void nativeConvEchoPlates();

    public native void nativeConvGatedChamber();

    public native void nativeConvHillSide();

    public native void nativeConvLargeHall();

    public native void nativeConvLargeWoodenRoom();

    public native void nativeConvMusicRoom();

    public native void nativeConvMyDream();

    public native void nativeConvNorthChurch();

    public native void nativeConvShortHall();

    public native void nativeConvSmallHall();

    public native void nativeDisableVolumeBooster();

    public native void nativeEnableVolumeBooster();

    /**
     * Used by muteOutput and by the start branch of togglePlayPause; nativeResumeOutput is paired
     * with it through resumeOutput.
     */
    public native void nativeMuteOutput();

    public native void nativeResumeOutput();

    public native void nativeSpecBypassOthers();

    public native void nativeSpecChorusGargle();

    public native void nativeSpecChorusVibrato();

    public native void nativeSpecChorusVocalSpread();

    public native void nativeSpecDoubler();

    public native void nativeSpecEcho();

    public native void nativeSpecFeedback();

    public native void nativeSpecFlangerGentle();

    public native void nativeSpecVoiceChangerDown();

    public native void nativeSpecVoiceChangerUp();

    /**
     * Confirms before exiting. It is reached from the exit menu item, and from the back key when
     * handleBack lets the key through to the framework.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit?");
        builder.setPositiveButton("Exit", new BackExitListener(this));
        builder.setNegativeButton("Cancel", new DialogCancelListener(this));
        builder.create().show();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    // CONTROLS
    // ////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // Every click first restarts the 6 s auto-hide count.
        int zoomWidth = 0;
        int elementID = v.getId();
        scheduleAutoHide();
        switch (elementID) {
            case R.id.fileEndPlay:
                hideFileEndPanel();
                togglePlayPause();
                break;
            case R.id.portraitLayout:
                portraitLayout.setVisibility(View.GONE);
                landScapeLayout.setVisibility(View.GONE);
                iconsLayout.setVisibility(View.VISIBLE);
                controlsVisible = false;
                break;
            // effectType is set when the dialog opens, before an effect is chosen.
            case R.id.convolution:
                showConvolutionDialog();
                effectType = 0;
                break;
            case R.id.combo:
                showComboDialog();
                effectType = 1;
                break;
            case R.id.mixer:
                showMixerDialog();
                effectType = 2;
                break;
            // The landscape buttons first switch to the landscape controls, then open the same
            // dialogs.
            case R.id.convolution_l:
            case R.id.combo_l:
            case R.id.mixer_l:
                landScapeLayout.setVisibility(View.VISIBLE);
                portraitLayout.setVisibility(View.GONE);
                switch (elementID) {
                    case R.id.convolution_l:
                        showConvolutionDialog();
                        effectType = 0;
                        break;
                    case R.id.combo_l:
                        showComboDialog();
                        effectType = 1;
                        break;
                    case R.id.mixer_l:
                        showMixerDialog();
                        effectType = 2;
                        break;
                    default:
                        break;
                }
                break;
            case R.id.playPause:
                togglePlayPause();
                break;
            // Mirror of playNext without shuffle or wrapping. A null previous path leaves the
            // current track playing and current.
            case R.id.previous:
                String playingPath = currentPath;
                if (playlistMode) {
                    currentPath = playbackState.getPreviousPath();
                } else if (playerMode.equals("videoPlayer")) {
                    currentPath = videoState.getPreviousPath();
                } else if (playerMode.equals("audioPlayer")) {
                    currentPath = audioStore.getPreviousPath();
                }
                if (currentPath != null) {
                    updateMp4Flag();
                    previousPath = currentPath;
                    previousButton.setEnabled(false);
                    setIconsLayoutVisible(false);
                    onTrackChanged();
                    if (playlistMode) {
                        setFileName(playbackState.getName(playbackState.currentIndex - 1));
                        playbackState.currentIndex--;
                        if (playlistInPlayerAdapter != null) {
                            playlistInPlayerAdapter.notifyDataSetChanged();
                        }
                        playlistContentAdapter.notifyDataSetChanged();
                        break;
                    }
                    if (playerMode.equals("videoPlayer")) {
                        setFileName(videoState.getName(videoState.getCurrentIndex() - 1));
                        videoState.movePrevious();
                        videoAdapter.notifyDataSetChanged();
                        break;
                    }
                    if (playerMode.equals("audioPlayer")) {
                        setFileName(audioStore.getName(audioStore.getCurrentIndex() - 1));
                        audioStore.movePrevious();
                    }
                } else {
                    currentPath = playingPath;
                }
                break;
            case R.id.repeat:
                applyRepeatMode(repeatState);
                break;
            case R.id.playlistInPlayer:
                togglePlaylistInPlayer();
                break;
            case R.id.next:
                playNext();
                break;
            // Builds share text with the effect name unless the label reads "no audio effect" or
            // "No effect", worded as listening for audio-only playback and as watching otherwise,
            // and opens a chooser.
            case R.id.share: {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareText;
                if (!effectNameText.getText().equals("no audio effect")
                        && !effectNameText.getText().equals("No effect")) {
                    if (onlyAudio) {
                        shareText = "Listening to \" " + displayName + " \" with"
                                + " \" " + effectNameText.getText()
                                + " \" audio effect. "
                                + "\nAMI Player Pro: A Media Player with excellent audio effects"
                                + "\nClick here to get more details:  \nhttp://player.example/products.html";
                    } else {
                        shareText = "Watching \" " + displayName + " \" with"
                                + " \" " + effectNameText.getText()
                                + " \" audio effect. "
                                + "\nAMI Player Pro: A Media Player with excellent audio effects"
                                + "\nClick here to get more details:  \nhttp://player.example/products.html";
                    }
                } else {
                    if (onlyAudio) {
                        shareText = "Listening to \" " + displayName + " \""
                                + "\nAMI Player Pro: A Media Player with excellent audio effects"
                                + "\nClick here to get more details:  \nhttp://player.example/products.html";
                    } else {
                        shareText = "Watching \" " + displayName + " \""
                                + "\nAMI Player Pro: A Media Player with excellent audio effects"
                                + "\nClick here to get more details:  \nhttp://player.example/products.html";
                    }
                }
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "AMI Player Pro");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                break;
            }
            // Switches between sensor portrait and sensor landscape; onConfigurationChanged then
            // resizes the surface.
            case R.id.showHidePortrait:
                if (getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case R.id.zoom:
                switch (zoomState) {
                    case 0:
                        zoomState = 1;
                        zoomInParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        zoomInParams.gravity = Gravity.CENTER;
                        surfaceView.setLayoutParams(zoomInParams);
                        zoomImage.setImageResource(R.drawable.fullscreen);
                        break;
                    case 1: {
                        zoomState = 0;
                        // Fits the video's own aspect in the screen: its width at full height, or its
                        // height at full width when that width would not fit. Before the decoder has
                        // read the video's size, it fills the screen.
                        View frame = (View) surfaceView.getParent();
                        // e.g. a 1,920 by 1,080 frame with 640 by 480 video gives 1,440 by 1,080.
                        // An 800 by 600 frame with 1,920 by 800 video gives width 1,440, which is
                        // too wide, so it becomes 800 by 333.
                        int width = videoHeight == 0 ? frame.getWidth() : frame.getHeight() * videoWidth / videoHeight;
                        int height;
                        if (width > frame.getWidth()) {
                            height = frame.getWidth() * videoHeight / videoWidth;
                            zoomWidth = frame.getWidth();
                        } else {
                            height = frame.getHeight();
                            zoomWidth = width;
                        }
                        zoomOutParams = new FrameLayout.LayoutParams(zoomWidth, height);
                        zoomOutParams.gravity = Gravity.CENTER;
                        surfaceView.setLayoutParams(zoomOutParams);
                        zoomImage.setImageResource(R.drawable.normalscreen);
                        break;
                    }
                    default:
                        break;
                }
                break;
            // Enters selection mode for the video grid, the album grid or a track list: clears the
            // selections, swaps search and mode buttons for select-all and done, and sets the
            // matching select view mode. Other screens ignore the click.
            case R.id.switchPlaylistMode:
                switch (SwitchMaps.VIEW_MODE[viewMode - 1]) {
                    case 1:
                        setHeading("Select videos");
                        selectAllButton.setVisibility(View.VISIBLE);
                        videosDoneButton.setVisibility(View.VISIBLE);
                        searchButton.setVisibility(View.GONE);
                        switchPlaylistModeButton.setVisibility(View.GONE);
                        videoState.setSelectionMode(true);
                        selectAllChecked = false;
                        videoAdapter.resetSelections();
                        videoAdapter.notifyDataSetChanged();
                        viewMode = ViewMode.SELECT_VIDEOS;
                        break;
                    case 2:
                        setHeading("Select Albums");
                        selectAllButton.setVisibility(View.VISIBLE);
                        videosDoneButton.setVisibility(View.VISIBLE);
                        searchButton.setVisibility(View.GONE);
                        switchPlaylistModeButton.setVisibility(View.GONE);
                        albumState.setSelectionMode(true);
                        selectAllChecked = false;
                        albumAdapter.resetSelections();
                        albumAdapter.notifyDataSetChanged();
                        viewMode = ViewMode.SELECT_ALBUMS;
                        break;
                    case 6:
                        setHeading("Select Tracks");
                        selectAllButton.setVisibility(View.VISIBLE);
                        videosDoneButton.setVisibility(View.VISIBLE);
                        searchButton.setVisibility(View.GONE);
                        switchPlaylistModeButton.setVisibility(View.GONE);
                        audioStore.setSelectionMode(true);
                        selectAllChecked = false;
                        audioStore.resetSelections();
                        trackAdapter.notifyDataSetChanged();
                        viewMode = ViewMode.SELECT_TRACKS;
                        break;
                    default:
                        break;
                }
                break;
            // NameInputConfirmListener reads the typed text; searchFor does the lookup.
            case R.id.search: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Search for?");
                builder.setIcon(android.R.drawable.btn_star);
                EditText input = new EditText(this);
                builder.setView(input);
                builder.setPositiveButton("Search", new NameInputConfirmListener(this, input));
                builder.setNegativeButton("Cancel", new CancelDismissListener(this));
                builder.create().show();
                break;
            }
            // Like exitSelectionMode, but offers the playlist chooser directly when anything is
            // selected and shows a toast otherwise.
            case R.id.videosDone:
                selectAllButton.setBackgroundResource(R.drawable.ic_action_select_all);
                selectAllButton.setVisibility(View.GONE);
                videosDoneButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                switchPlaylistModeButton.setVisibility(View.VISIBLE);
                switch (SwitchMaps.VIEW_MODE[viewMode - 1]) {
                    case 4:
                        setHeading("Videos");
                        videoState.setSelectionMode(false);
                        videoAdapter.notifyDataSetChanged();
                        if (videoAdapter.selections.contains(true)) {
                            showPlaylistChooser();
                        } else {
                            showToast("You have slected nothing!");
                        }
                        lastSelectMode = 0;
                        viewMode = ViewMode.VIDEOS_GRID;
                        break;
                    case 5:
                        setHeading("Albums");
                        albumState.setSelectionMode(false);
                        albumAdapter.notifyDataSetChanged();
                        if (albumAdapter.selections.contains(true)) {
                            showPlaylistChooser();
                        } else {
                            showToast("You have slected nothing!");
                        }
                        lastSelectMode = 1;
                        viewMode = ViewMode.ALBUMS_GRID;
                        break;
                    case 7:
                        audioStore.setSelectionMode(false);
                        showAlbumsGrid();
                        if (audioStore.selections.contains(true)) {
                            showPlaylistChooser();
                        } else {
                            showToast("You have slected nothing!");
                        }
                        lastSelectMode = 2;
                        viewMode = ViewMode.ALBUMS_GRID;
                        break;
                    default:
                        break;
                }
                break;
            case R.id.videosAddall:
                toggleSelectAll();
                break;
            case R.id.back:
                showAlbumsGrid();
                break;
            case R.id.new_playlist:
                onNewPlaylistRequested("New playlist!");
                break;
            // Toggles the activity's flag and mirrors it into playbackState for the adapter.
            case R.id.edit_playlist:
                playlistEditMode = !playlistEditMode;
                if (playlistEditMode) {
                    playbackState.playlistEditMode = true;
                    playlistAdapter.notifyDataSetChanged();
                    break;
                }
                playbackState.playlistEditMode = false;
                playlistAdapter.notifyDataSetChanged();
                break;
            case R.id.editItemsInPlaylist:
                itemEditMode = !itemEditMode;
                if (itemEditMode) {
                    playbackState.itemEditMode = true;
                    playlistContentAdapter.notifyDataSetChanged();
                    break;
                }
                playbackState.itemEditMode = false;
                playlistContentAdapter.notifyDataSetChanged();
                break;
            // Opens the full audio player from the dock, records which playlist view to return to,
            // and re-enables the buttons that handleBack disabled.
            case R.id.innerDock:
                gridViewLayout.setVisibility(View.GONE);
                viewMode = ViewMode.AUDIO_PLAYER;
                showHideImage.setVisibility(View.GONE);
                innerDock.setVisibility(View.GONE);
                dockedAudioPlayer.setVisibility(View.GONE);
                // remember where to return when the player was opened from a playlist view
                if (playlistLayout.getVisibility() == View.VISIBLE) {
                    if (playlistsView.getVisibility() == View.VISIBLE) {
                        returnTarget = "playlist";
                    } else if (playlistExplorerView.getVisibility() == View.VISIBLE) {
                        returnTarget = "playlistExplorer";
                    }
                } else {
                    returnTarget = "";
                }
                playlistLayout.setVisibility(View.GONE);
                playPauseButton.setEnabled(true);
                nextButton.setEnabled(true);
                previousButton.setEnabled(true);
                repeatButton.setEnabled(true);
                break;
            case R.id.dockedPlay:
                togglePlayPause();
                break;
            case R.id.playlistInPlayerLayout:
                togglePlaylistInPlayer();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dockedAudioPlayer.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            surfaceView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            showHideImage.setImageResource(R.drawable.exit);
            playPauseButton.setEnabled(true);
            nextButton.setEnabled(true);
            previousButton.setEnabled(true);
            repeatButton.setEnabled(true);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            showHideImage.setImageResource(R.drawable.show);
            layoutParams.height = Resources.getSystem().getDisplayMetrics().heightPixels / 3;
            surfaceView.setLayoutParams(layoutParams);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // INITIALIZATION
    // /////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores saved state and binds views and listeners, then sets up native audio, the
        // AudioTrack and adapters. If the media store cursors cannot be opened it shows a warning
        // and stops there, leaving the playlist manager, receivers and preferences unset.
        // Otherwise it starts the library scan, loads playlists, restores effect and repeat
        // settings, registers receivers and reads brightness and volume.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setContentView(R.layout.activity_amidesigner_for_video);
        gestureHandler = new GestureHandler(this, this);
        if (savedInstanceState != null) {
            actionBarShowing = savedInstanceState.getBoolean("gridViewStatus", false);
            backState = savedInstanceState.getBoolean("backState", false);
            onlyAudio = savedInstanceState.getBoolean("isOnlyAudio", false);
            fileName = savedInstanceState.getString("fileName", "");
            int vMode = savedInstanceState.getInt("viewMode", 0);
            switch (vMode) {
                case 0:
                    viewMode = ViewMode.VIDEOS_GRID;
                    break;
                case 1:
                    viewMode = ViewMode.ALBUMS_GRID;
                    break;
                case 2:
                    viewMode = ViewMode.PLAYLISTS;
                    break;
                case 3:
                    viewMode = ViewMode.AUDIO_PLAYER;
                    break;
                case 4:
                    viewMode = ViewMode.VIDEO_PLAYER;
                    break;
                case 5:
                    viewMode = ViewMode.PLAYLIST_EXPLORER;
                    break;
                case 6:
                    viewMode = ViewMode.ALBUM_TRACKS;
                    break;
                case 7:
                    viewMode = ViewMode.SELECT_VIDEOS;
                    break;
                case 8:
                    viewMode = ViewMode.SELECT_ALBUMS;
                    break;
                case 9:
                    viewMode = ViewMode.SELECT_TRACKS;
                    break;
                case 10:
                    viewMode = ViewMode.VIDEO_FROM_PLAYLIST;
                    break;
                case 11:
                    viewMode = ViewMode.AUDIO_FROM_PLAYLIST;
                    break;
                default:
                    viewMode = ViewMode.VIDEOS_GRID;
                    break;
            }
            filePlayLimit = savedInstanceState.getBoolean("filePlayLimit", false);
        }
        convolutionButton = (Button) findViewById(R.id.convolution);
        nextButton = (Button) findViewById(R.id.next);
        mixerButton = (Button) findViewById(R.id.mixer);
        convolutionLeftButton = (Button) findViewById(R.id.convolution_l);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        mixerLeftButton = (Button) findViewById(R.id.mixer_l);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        volumeBar = (SeekBar) findViewById(R.id.volumeBar);
        previousButton = (Button) findViewById(R.id.previous);
        leftTimeText = (TextView) findViewById(R.id.leftTime);
        rightTimeText = (TextView) findViewById(R.id.rightTime);
        seekTimeText = (TextView) findViewById(R.id.seekTime);
        brightnessText = (TextView) findViewById(R.id.brightnessText);
        newPlaylistButton = (Button) findViewById(R.id.new_playlist);
        fileEndPlayButton = (Button) findViewById(R.id.fileEndPlay);
        musicLayerIcon = (ImageView) findViewById(R.id.musicLayerIcon);
        batteryImage = (ImageView) findViewById(R.id.batteryImage);
        volumeBoosterImage = (ImageView) findViewById(R.id.volumeBooster);
        effectIconImage = (ImageView) findViewById(R.id.dummy);
        shareImage = (ImageView) findViewById(R.id.share);
        playPauseButton = (Button) findViewById(R.id.playPause);
        comboButton = (Button) findViewById(R.id.combo);
        comboLeftButton = (Button) findViewById(R.id.combo_l);
        timeStampText = (TextView) findViewById(R.id.timeStamp);
        batteryText = (TextView) findViewById(R.id.battery);
        effectNameText = (TextView) findViewById(R.id.effect_name);
        playlistExplorerTitle = (TextView) findViewById(R.id.plExplorer_title);
        playlistInPlayerHeader = (TextView) findViewById(R.id.playlistInPlayerListViewHeader);
        headingText = (TextView) findViewById(R.id.heading);
        switchPlaylistModeButton = (Button) findViewById(R.id.switchPlaylistMode);
        selectAllButton = (Button) findViewById(R.id.videosAddall);
        videosDoneButton = (Button) findViewById(R.id.videosDone);
        editItemsButton = (Button) findViewById(R.id.editItemsInPlaylist);
        iconsLayout = (LinearLayout) findViewById(R.id.iconsLayout);
        gridViewLayout = (RelativeLayout) findViewById(R.id.gridViewLayout);
        landScapeLayout = (RelativeLayout) findViewById(R.id.landScapeLayout);
        portraitLayout = (RelativeLayout) findViewById(R.id.portraitLayout);
        seekTimeLayout = (RelativeLayout) findViewById(R.id.seekTimeLayout);
        brightnessTextLayout = (RelativeLayout) findViewById(R.id.brightnessTextLayout);
        fileEndPlayLayout = (RelativeLayout) findViewById(R.id.fileEndPlayLayout);
        musicLayerLayout = (RelativeLayout) findViewById(R.id.musicLayerLayout);
        blankScreenLayout = (RelativeLayout) findViewById(R.id.blankScreenLayout);
        playlistLayout = (RelativeLayout) findViewById(R.id.playlistLayout);
        playlistExplorerView = (RelativeLayout) findViewById(R.id.playlistExplorerView);
        effectsListView = (ListView) findViewById(R.id.effectsListView);
        audioTracksListView = (ListView) findViewById(R.id.audioTracksListView);
        playlistListView = (ListView) findViewById(R.id.playlistListView);
        playlistsView = (RelativeLayout) findViewById(R.id.playlistsView);
        playlistExplorerListView = (ListView) findViewById(R.id.playlistExplorerListView);
        editPlaylistButton = (Button) findViewById(R.id.edit_playlist);
        repeatButton = (Button) findViewById(R.id.repeat);
        searchButton = (Button) findViewById(R.id.search);
        playlistInPlayerButton = (Button) findViewById(R.id.playlistInPlayer);
        playlistInPlayerLayout = (RelativeLayout) findViewById(R.id.playlistInPlayerLayout);
        playlistInPlayerListView = (ListView) findViewById(R.id.playlistInPlayerListView);
        fileNameText = (TextView) findViewById(R.id.file_name);
        videosGridView = (GridView) findViewById(R.id.videosGridView);
        musicGridView = (GridView) findViewById(R.id.musicGridView);
        zoomImage = (ImageView) findViewById(R.id.zoom);
        dockedImage = (ImageView) findViewById(R.id.dockedImage);
        dockedPlayImage = (ImageView) findViewById(R.id.dockedPlay);
        backImage = (ImageView) findViewById(R.id.back);
        tracksAlbumArt = (ImageView) findViewById(R.id.tracksAlbumArt);
        showHideImage = (ImageView) findViewById(R.id.showHidePortrait);
        dockedSongText = (TextView) findViewById(R.id.dockedSong);
        dockedAlbumText = (TextView) findViewById(R.id.dockedAlbum);
        dockedAudioPlayer = (RelativeLayout) findViewById(R.id.dockedAudioPlayer);
        innerDock = (RelativeLayout) findViewById(R.id.innerDock);
        innerLayout = (RelativeLayout) findViewById(R.id.innerLayout);
        tracksAlbumName = (TextView) findViewById(R.id.tracksAlbumName);
        tracksArtist = (TextView) findViewById(R.id.tracksArtist);
        tracksCountText = (TextView) findViewById(R.id.tracksCount);
        convolutionButton.setOnClickListener(this);
        convolutionLeftButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        mixerButton.setOnClickListener(this);
        mixerLeftButton.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        surfaceView.getHolder().addCallback(this);
        previousButton.setOnClickListener(this);
        portraitLayout.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        newPlaylistButton.setOnClickListener(this);
        fileEndPlayButton.setOnClickListener(this);
        comboButton.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        comboLeftButton.setOnClickListener(this);
        switchPlaylistModeButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        videosDoneButton.setOnClickListener(this);
        editItemsButton.setOnClickListener(this);
        editPlaylistButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        playlistInPlayerButton.setOnClickListener(this);
        playlistInPlayerLayout.setOnClickListener(this);
        zoomImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        innerDock.setOnClickListener(this);
        dockedPlayImage.setOnClickListener(this);
        showHideImage.setVisibility(View.GONE);
        showHideImage.setOnClickListener(this);
        // Disable button clicks until
        // resources have been initialized.
        playPauseButton.setEnabled(false);
        nextButton.setEnabled(false);
        previousButton.setEnabled(false);
        repeatButton.setEnabled(false);
        surfaceView.setOnTouchListener(new ActivityTouchListener(this));
        // legacyApi is true only below API level 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            legacyApi = false;
        } else {
            legacyApi = true;
        }
        nativeAudioInit(sampleRate);
        audioChunks = new ArrayList<>();
        decodeSampleRate = sampleRate;
        // Get screen dimensions
        display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        getResources().getBoolean(R.bool.isTablet);
        hasPermanentMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        // Minimum streaming buffer for 44.1 kHz 16-bit stereo; e.g. a minimum of 8,000 bytes gives
        // a track buffer of 48,000 and halfBufferSize of 4,000.
        int buffSize = AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        trackBufferSize = buffSize * 6;
        halfBufferSize = buffSize / 2;
        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                trackBufferSize,
                AudioTrack.MODE_STREAM);
        // The -1 arguments mean no row is highlighted in the initial list.
        effectAdapter = new StringListAdapter(getApplicationContext(),
                R.layout.row_listview, R.id.txt_row, defaultEffectNames, -1, -1);
        effectsListView.setAdapter(effectAdapter);
        trackAdapter = new TrackListAdapter(getApplicationContext(),
                R.layout.row_audio_tracks_listview, R.id.txt_audio_tracks_row,
                trackTitles, -1);
        audioTracksListView.setAdapter(trackAdapter);
        int loadState = loadMediaCursors();
        // A failed query usually means external storage is not available.
        if (loadState < 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Warning!");
            builder.setMessage("Is the device connected to PC? If the device is connected to PC, please verify the connection is not in USB Mass Storage mode. If yes change the connection type to other than Mass Storage and re-launch the AMI Player");
            builder.setPositiveButton("OK", new ExitAppOnClickListener(this));
            builder.create().show();
        } else {
            clearLibrary();
            libraryScanTask = new LibraryScanTask(this);
            // The loading dialog is shown while the scan task runs.
            loadingDialog = ProgressDialog.show(this, "", "Loading...");
            loadingDialog.setContentView(R.layout.progress_dialog);
            libraryScanTask.execute(new String[]{"start"});
            // The start-up storage scan runs after onCreate, once this load has set libraryScanTask.
            uiHandler.post(delayedStartup);
            playlistManager = new PlaylistManager(this);
            playlistNames = playlistManager.getPlaylistNames();
            playlistAdapter = new PlaylistAdapter(this, R.layout.row_playlistview, R.id.txt_playlist_title, playlistNames);
            playlistListView.setAdapter(playlistAdapter);
            playlistAdapter.setListener(this);
            playlistContentAdapter = new PlaylistContentAdapter(this, R.layout.row_playlistcontent,
                    R.id.txt_playlist_content_title, playlistItems);
            playlistExplorerListView.setAdapter(playlistContentAdapter);
            playlistContentAdapter.setListener(this);
            effectsListView.setOnItemClickListener(new EffectListItemClickListener(this));
            audioTracksListView.setOnItemClickListener(new TrackItemClickListener(this));
            effectsListView.setOnScrollListener(new ListScrollStateListener(this));
            seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener(this));
            volumeBoosterImage.setOnClickListener(new VolumeBoostClickListener(this));
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            int effectIconIndex = preferences.getInt("effectIconIndex", -1);
            int savedEffectIndex = preferences.getInt("selectedEffectIndex", -1);
            settingsStore.setShowWarnings(preferences.getBoolean("showWarnings", true));
            int switchType = preferences.getInt("switchType", 0);
            // Inverse of the repeatIndex - 1 value saved in onPause. An unexpected value keeps the
            // repeatIndex already set.
            if (switchType == 0) {
                repeatIndex = RepeatMode.SHUFFLE;
            } else if (switchType == 1) {
                repeatIndex = RepeatMode.NORMAL;
            } else if (switchType == 2) {
                repeatIndex = RepeatMode.REPEAT_ONCE;
            } else if (switchType == 3) {
                repeatIndex = RepeatMode.REPEAT_ALL;
            }
            effectType = effectIconIndex;
            selectedEffectIndex = savedEffectIndex;
            // A saved effect is re-applied with no row view, so only the adapter highlight and the
            // name label change.
            if (savedEffectIndex >= 0) {
                switch (effectIconIndex) {
                    case 0:
                        applyConvolutionEffect(savedEffectIndex, null);
                        break;
                    case 1:
                        applyComboEffect(savedEffectIndex, null);
                        break;
                    case 2:
                        applyMixerEffect(savedEffectIndex, null);
                        break;
                    default:
                        break;
                }
            }
            playlistListView.setOnItemClickListener(new PlaylistItemClickListener(this));
            playlistExplorerListView.setOnItemClickListener(new PlaylistPlayClickListener(this));
            playlistInPlayerListView.setOnItemClickListener(new ItemSelectRefreshListener(this));
            // Battery, media scanner and phone state receivers, all unregistered in
            // releaseResources.
            batteryReceiver = new BatteryLevelReceiver(this);
            IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, batteryLevelFilter);
            IntentFilter scanFinishedFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // The scanner-finished broadcast carries a file: URI, so the filter needs this scheme
            // to match it.
            scanFinishedFilter.addDataScheme("file");
            mediaScanReceiver = new MediaScanFinishedReceiver(this);
            registerReceiver(mediaScanReceiver, scanFinishedFilter);
            IntentFilter phoneStateFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            phoneStateReceiver = new PhoneStateReceiver(this);
            registerReceiver(phoneStateReceiver, phoneStateFilter);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView();
            try {
                brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                // The setting runs from 0 to 255, e.g. 128 gives 50 percent.
                brightness = brightness * 100 / 255;
            } catch (Settings.SettingNotFoundException snfe) {
                snfe.printStackTrace();
            }
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Set current volume
            volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this, audioManager));
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    // TITLE BAR
    // ////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.amidesigner_for_video, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        if (currentPath != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("mediaPath", currentPath);
            editor.putLong("seekPosition", seekPosition);
            editor.putBoolean("GridViewState", getActionBar().isShowing());
            editor.putLong("prevSeekPos", prevSeekPos);
            editor.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to handleBack, and only an unhandled back reaches the framework. Volume keys
        // update the bar from the stream volume and pass through. Any other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handleBack()) {
                return super.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (playlistEditMode) {
            playbackState.playlistEditMode = false;
            playlistAdapter.notifyDataSetChanged();
        }
        if (itemEditMode) {
            playbackState.itemEditMode = false;
            playlistContentAdapter.notifyDataSetChanged();
        }
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_music:
                showAlbumsGrid();
                viewMode = ViewMode.ALBUMS_GRID;
                return true;
            case R.id.action_videos:
                showView("gridView");
                setHeading("Videos");
                selectAllButton.setVisibility(View.GONE);
                videosDoneButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                switchPlaylistModeButton.setVisibility(View.VISIBLE);
                innerLayout.setVisibility(View.GONE);
                videoState.setSelectionMode(false);
                videoAdapter.notifyDataSetChanged();
                videosGridView.setVisibility(View.VISIBLE);
                musicGridView.setVisibility(View.GONE);
                audioTracksListView.setVisibility(View.GONE);
                viewMode = ViewMode.VIDEOS_GRID;
                return true;
            case R.id.action_playlist:
                showView("playlist");
                viewMode = ViewMode.PLAYLISTS;
                return true;
            case R.id.action_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "AMI Player Pro");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "I'm listening to my music and watching my videos with AMI Player Pro.\n A Media Player with excellent audio effects. \n Click here to get more details:  \nhttp://player.example/products.html");
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                return true;
            case R.id.action_settings:
                Intent i = new Intent(this, SettingsActivity.class);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            case R.id.action_about:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("About!");
                builder.setView(getLayoutInflater().inflate(R.layout.layout_about_dialog, null));
                builder.setPositiveButton("Okay", new NoopDismissListener(this));
                builder.create().show();
                return true;
            case R.id.action_exit:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityPaused = true;
        if (!onlyAudio) {
            if (statusHandler != null) {
                statusHandler.removeCallbacks(statusRunnable);
            }
            if (audioDecoder != null || videoDecoder != null) {
                onlyAudio = true;
                uiVisible = false;
                // The video side is asked to stop and given 200 ms before its task is cancelled.
                videoStopRequested = true;
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException ie) {}
                videoDecodeTask.cancel(true);
            }
            actionBarShowing = getActionBar().isShowing();
            int switchType = repeatIndex - 1;
            saveEffectSettings("effectIconIndex", effectType, "selectedEffectIndex", selectedEffectIndex,
                    "switchType", switchType);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-locks to portrait after onPause released the lock.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    protected void onResume() {
        // Keeps the screen on, then one of three cases: muted background audio that was playing is
        // unmuted and resumed; with the UI hidden the controls are hidden after 2 s; otherwise
        // video may be restarted through onResumeVideo.
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityPaused = false;
        if (onlyAudio && !outputEnabled) {
            if (playing) {
                resumeOutput();
                audioTrack.play();
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ie) {
                    Log.e("onPause:", ie.toString());
                }
            }
        } else if (!uiVisible) {
            controlsHandler.postDelayed(hideControlsRunnable, 2000L);
        } else {
            onResumeVideo();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("gridViewStatus", actionBarShowing);
        bundle.putBoolean("backState", backState);
        bundle.putBoolean("isOnlyAudio", onlyAudio);
        bundle.putString("fileName", fileNameText.getText().toString());
        // viewMode is stored 0-based. onCreate maps 0 to 11 back in the order VIDEOS_GRID,
        // ALBUMS_GRID, PLAYLISTS, AUDIO_PLAYER, VIDEO_PLAYER, PLAYLIST_EXPLORER, ALBUM_TRACKS,
        // SELECT_VIDEOS, SELECT_ALBUMS, SELECT_TRACKS, VIDEO_FROM_PLAYLIST, AUDIO_FROM_PLAYLIST.
        bundle.putInt("viewMode", viewMode - 1);
        bundle.putBoolean("filePlayLimit", filePlayLimit);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceGone = false;
        if (!pendingResume) {
            if (currentPath != null && videoDecoder == null && audioDecoder != null) {
                videoDecodeTask = new VideoDecodeTask(this, holder.getSurface());
                videoStopRequested = false;
                setBlankScreenVisible(true);
                videoDecodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            pendingResume = false;
            if (currentPath != null) {
                togglePlayPause();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceGone = true;
    }
}
