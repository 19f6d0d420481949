/*
 * Host stand-in for the device's media store: the media provider behind the authority "media"
 * that a device fills by scanning its external storage. It is a device part, not the app's.
 * Under Robolectric nothing answers content://media, so a run installs this provider; it keeps
 * one row per media file found under the storage folder in an in-memory SQLite database and
 * answers the app's queries on the external video, audio and album Uris with real selection,
 * projection and ordering. Albums are derived from the audio rows; a file with no artist folder
 * inside the storage folder gets the artist "<unknown>". The same scan feeds Robolectric's media
 * shadows (see MediaFrameworkFeed). A video row's thumbnail is the frame the media framework gives
 * for its file, scaled to fit the asked size and written as a PNG.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.robolectric.Robolectric;

/** Stand-in for the device's media store, answering the media queries of the app. */
public final class MediaStoreStandIn extends ContentProvider {

    private static final int VIDEO = 1;
    private static final int VIDEO_ID = 2;
    private static final int AUDIO = 3;
    private static final int AUDIO_ID = 4;
    private static final int ALBUMS = 5;

    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URIS.addURI("media", "external/video/media", VIDEO);
        URIS.addURI("media", "external/video/media/#", VIDEO_ID);
        URIS.addURI("media", "external/audio/media", AUDIO);
        URIS.addURI("media", "external/audio/media/#", AUDIO_ID);
        URIS.addURI("media", "external/audio/albums", ALBUMS);
    }

    private SQLiteDatabase db;
    private File root;

    /** Registers a MediaStoreStandIn for the authority "media" (Robolectric.setupContentProvider) and scans root. */
    public static MediaStoreStandIn install(File root) {
        // Robolectric's native graphics look up their JNI classes on their first buffer or file
        // access, and that lookup aborts the JVM when it first happens on another thread than the
        // test's, as the app's thumbnail threads are: the first access is made here.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        MediaStoreStandIn store = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        store.scan(root);
        return store;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (" + MediaStore.Video.Media._ID + " INTEGER PRIMARY KEY, "
                + MediaStore.Video.Media.DATA + " TEXT, " + MediaStore.Video.Media.DISPLAY_NAME + " TEXT, "
                + MediaStore.Video.Media.SIZE + " INTEGER, " + MediaStore.Video.Media.ALBUM + " TEXT, "
                + MediaStore.Video.Media.DURATION + " INTEGER, " + MediaStore.Video.Media.TITLE + " TEXT, "
                + MediaStore.Video.Media.MIME_TYPE + " TEXT)");
        db.execSQL("CREATE TABLE audio (" + MediaStore.Audio.Media._ID + " INTEGER PRIMARY KEY, "
                + MediaStore.Audio.Media.DATA + " TEXT, " + MediaStore.Audio.Media.DISPLAY_NAME + " TEXT, "
                + MediaStore.Audio.Media.SIZE + " INTEGER, " + MediaStore.Audio.Media.ALBUM + " TEXT, "
                + MediaStore.Audio.Media.ARTIST + " TEXT, " + MediaStore.Audio.Media.DURATION + " INTEGER, "
                + MediaStore.Audio.Media.TITLE + " TEXT, " + MediaStore.Audio.Media.MIME_TYPE + " TEXT)");
        // One album per album name, as the device's album list groups its audio files.
        db.execSQL("CREATE VIEW albums AS SELECT MIN(" + MediaStore.Audio.Media._ID + ") AS "
                + MediaStore.Audio.Albums._ID + ", " + MediaStore.Audio.Media.ALBUM + " AS "
                + MediaStore.Audio.Albums.ALBUM + ", " + MediaStore.Audio.Media.ARTIST + " AS "
                + MediaStore.Audio.Albums.ARTIST + ", NULL AS " + MediaStore.Audio.Albums.ALBUM_ART
                + ", COUNT(*) AS " + MediaStore.Audio.Albums.NUMBER_OF_SONGS
                + " FROM audio GROUP BY " + MediaStore.Audio.Media.ALBUM);
        return true;
    }

    /** Forgets all rows and media-shadow entries it made, then scans root again (used after files are added). */
    public void scan(File root) {
        db.delete("video", null, null);
        db.delete("audio", null, null);
        MediaFrameworkFeed.forget();
        this.root = root;
        scanFolder(root);
    }

    private void scanFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                scanFolder(f);
            } else {
                add(f);
            }
        }
    }

    private void add(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        String mime = dot < 0 ? null : MediaFrameworkFeed.mimeType(name.substring(dot + 1));
        if (mime == null) {
            return;
        }
        // Title, album and artist come from the file and folder names here, while a device's media
        // store reads them from the file's own tags.
        String title = name.substring(0, dot);
        String album = f.getParentFile().getName();
        File artistFolder = f.getParentFile().getParentFile();
        String artist = artistFolder.getPath().startsWith(root.getPath() + File.separator)
                ? artistFolder.getName() : MediaStore.UNKNOWN_STRING;
        boolean video = mime.startsWith("video/");
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.TITLE, title);
        row.put(MediaStore.MediaColumns.SIZE, f.length());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.Audio.Media.ALBUM, album);
        if (!video) {
            row.put(MediaStore.Audio.Media.ARTIST, artist);
        }
        long durationMs = MediaFrameworkFeed.feed(f, mime, title, album, artist);
        if (durationMs >= 0) {
            row.put(MediaStore.MediaColumns.DURATION, durationMs);
        }
        db.insert(video ? "video" : "audio", null, row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        int match = URIS.match(uri);
        switch (match) {
            case VIDEO:
            case VIDEO_ID:
                table = "video";
                break;
            case AUDIO:
            case AUDIO_ID:
                table = "audio";
                break;
            case ALBUMS:
                table = "albums";
                break;
            default:
                return null;
        }
        if (match == VIDEO_ID || match == AUDIO_ID) {
            // a single file's Uri: its id joins the caller's selection
            selection = MediaStore.MediaColumns._ID + "=?" + (selection == null ? "" : " AND (" + selection + ")");
            String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            args[0] = uri.getLastPathSegment();
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selectionArgs = args;
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** A video row's thumbnail ("image/*", asked size in the options' EXTRA_SIZE): its frame as a PNG. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        if (URIS.match(uri) != VIDEO_ID || !mimeTypeFilter.startsWith("image/")) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        try (Cursor row = query(uri, new String[] {MediaStore.Video.Media.DATA}, null, null, null);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            Bitmap frame = null;
            if (row.moveToFirst()) {
                retriever.setDataSource(row.getString(0));
                frame = retriever.getFrameAtTime();
            }
            if (frame == null) {
                throw new FileNotFoundException("no picture for " + uri);
            }
            Point size = opts == null ? null : opts.getParcelable(ContentResolver.EXTRA_SIZE, Point.class);
            if (size != null) {
                float scale = Math.min((float) size.x / frame.getWidth(), (float) size.y / frame.getHeight());
                frame = Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale),
                        Math.round(frame.getHeight() * scale), true);
            }
            File png = File.createTempFile("thumbnail", ".png", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(png)) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY);
            png.delete(); // the open descriptor keeps its bytes
            return new AssetFileDescriptor(fd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows cannot be added, changed or deleted here: insert always gives null, and delete and
        // update give 0. A device's media store writes them for an app allowed to.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
