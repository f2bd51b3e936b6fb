/*
 * Stand-in for CameraX's frame information.
 */
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
