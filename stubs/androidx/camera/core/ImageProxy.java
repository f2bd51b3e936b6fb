/*
 * Stand-in for CameraX's camera frame. The next frame comes only after this one is closed.
 */
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    @Override
    void close();

    ImageInfo getImageInfo();

    Image getImage();
}
