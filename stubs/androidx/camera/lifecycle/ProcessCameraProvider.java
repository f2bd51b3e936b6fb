/*
 * Stand-in for CameraX's camera provider (CameraX is not served, and the camera is a device).
 * While bound to a started lifecycle, the camera "sees" the picture file that the system property
 * camera.picture names: each frame is that file's encoded bytes as a JPEG-format Image, the next
 * one after the analyzer closed the last. With no such setting it delivers nothing.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Log;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;

public final class ProcessCameraProvider {
    public static final String PICTURE_PROPERTY = "camera.picture";
    private static final long FRAME_INTERVAL_MS = 33;

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(new ProcessCameraProvider());
    }

    /**
     * Unlike CameraX, which returns a Camera and opens the lens the selector asks for, this
     * returns nothing, ignores the selector and any Preview, and ties only ImageAnalysis use cases
     * to the lifecycle.
     */
    public void bindToLifecycle(LifecycleOwner owner, CameraSelector cameraSelector, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                owner.getLifecycle().addObserver(new Camera((ImageAnalysis) useCase));
            }
        }
    }

    /** Delivers frames between the lifecycle's start and stop. */
    private static final class Camera implements LifecycleEventObserver {
        private final ImageAnalysis imageAnalysis;
        private Thread thread;

        Camera(ImageAnalysis imageAnalysis) {
            this.imageAnalysis = imageAnalysis;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            String path = System.getProperty(PICTURE_PROPERTY);
            if (event == Lifecycle.Event.ON_START && path != null) {
                thread = new Thread(() -> run(path), "camera");
                thread.start();
            } else if (event == Lifecycle.Event.ON_STOP && thread != null) {
                thread.interrupt();
                thread = null;
            }
        }

        private void run(String path) {
            try {
                byte[] picture = Files.readAllBytes(Paths.get(path));
                BitmapFactory.Options size = new BitmapFactory.Options();
                size.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(picture, 0, picture.length, size);
                while (!Thread.currentThread().isInterrupted()) {
                    CountDownLatch closed = new CountDownLatch(1);
                    imageAnalysis.deliver(new Frame(picture, size.outWidth, size.outHeight, closed));
                    closed.await();
                    Thread.sleep(FRAME_INTERVAL_MS);
                }
            } catch (InterruptedException | RejectedExecutionException e) {
                // the camera was stopped, or the analyzer's executor was shut down
            } catch (IOException e) {
                Log.e("camera", "picture " + path, e);
            }
        }
    }

    private static final class Frame implements ImageProxy, ImageInfo {
        private final PictureImage image;
        private final CountDownLatch closed;

        Frame(byte[] picture, int width, int height, CountDownLatch closed) {
            this.image = new PictureImage(picture, width, height);
            this.closed = closed;
        }

        @Override
        public void close() {
            closed.countDown();
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public int getRotationDegrees() {
            // Always 0 here, whereas CameraX reports how far the frame must turn to be upright.
            return 0;
        }

        @Override
        public Image getImage() {
            return image;
        }
    }

    /** A JPEG-format Image: one plane that holds the encoded picture. */
    private static final class PictureImage extends Image {
        private final Plane[] planes;
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();

        PictureImage(final byte[] picture, int width, int height) {
            this.width = width;
            this.height = height;
            planes = new Plane[]{new Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(picture).asReadOnlyBuffer();
                }
            }};
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        /**
         * Unlike Android's Image, whose close frees its buffers, this does nothing; only the
         * Frame's close lets the camera thread send the next frame.
         */
        @Override
        public void close() {
        }
    }
}
