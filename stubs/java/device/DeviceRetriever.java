/*
 * Host stand-in for the device's media metadata retriever (android.media.MediaMetadataRetriever):
 * a device part, not the app's. Robolectric's retriever shadow answers from the entries
 * MediaFrameworkFeed registers, but takes any path; a device's retriever cannot open a file that
 * is not there and throws IllegalArgumentException, as this shadow does.
 */
package device;

import android.media.MediaMetadataRetriever;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Shadow of MediaMetadataRetriever refusing a path with no file behind it. */
@Implements(MediaMetadataRetriever.class)
public class DeviceRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        if (!new File(path).isFile()) {
            throw new IllegalArgumentException("no file at " + path);
        }
        super.setDataSource(path);
    }
}
