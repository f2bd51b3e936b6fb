/*
 * Stand-in for ML Kit's text recogniser (ML Kit's is native code built for Android only): the
 * recognition is done by Debian's tesseract (packages tesseract-ocr, tesseract-ocr-eng) on a
 * thread of its own; the task's listeners run on the main thread. Rotated pictures are not
 * turned upright.
 */
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TextRecognizer {
    private static final Executor executor = Executors.newSingleThreadExecutor();

    TextRecognizer() {
    }

    public Task<Text> process(final InputImage image) {
        return Tasks.call(executor, () -> new Text(recognize(image.getEncoded())));
    }

    /** Nothing is held between calls: each recognition runs its own tesseract process. */
    public void close() {
    }

    private static String recognize(byte[] picture) throws IOException, InterruptedException {
        File file = File.createTempFile("picture", ".img");
        try {
            Files.write(file.toPath(), picture);
            Process process = new ProcessBuilder("tesseract", file.getPath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(output);
            }
            if (process.waitFor() != 0) {
                throw new IOException("tesseract failed: " + process.exitValue());
            }
            // tesseract ends the page with a form feed
            return output.toString(StandardCharsets.UTF_8.name()).replace("\f", "").trim();
        } finally {
            file.delete();
        }
    }
}
