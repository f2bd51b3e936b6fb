/*
 * Stand-in for ML Kit's input image (ML Kit's recogniser is native code built for Android only):
 * it takes the encoded picture of a JPEG-format media Image, as it is: rotation is not applied.
 */
package com.google.mlkit.vision.common;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

public class InputImage {
    private final byte[] encoded;

    private InputImage(byte[] encoded) {
        this.encoded = encoded;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        if (image.getFormat() != ImageFormat.JPEG) {
            throw new IllegalArgumentException("Only JPEG images are supported");
        }
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] encoded = new byte[buffer.remaining()];
        buffer.get(encoded);
        return new InputImage(encoded);
    }

    /** Stand-in only: the encoded picture. */
    public byte[] getEncoded() {
        return encoded;
    }
}
