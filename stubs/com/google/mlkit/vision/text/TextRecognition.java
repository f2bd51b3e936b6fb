/*
 * Stand-in for ML Kit's text recognition entry point (ML Kit's recogniser is native code built for
 * Android only): its recogniser hands the picture to tesseract.
 */
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public final class TextRecognition {
    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }
}
