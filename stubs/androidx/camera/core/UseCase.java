/*
 * Stand-in for CameraX's use case, the common type of Preview and ImageAnalysis.
 */
package androidx.camera.core;

public abstract class UseCase {
}
