/*
 * Stand-in for CameraX's image analysis use case: frames from the camera stand-in
 * (ProcessCameraProvider) reach the analyzer on the analyzer's executor.
 */
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Stand-in only: hands a camera frame to the analyzer. */
    public void deliver(ImageProxy image) {
        if (analyzer == null) {
            image.close();
        } else {
            executor.execute(() -> analyzer.analyze(image));
        }
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
