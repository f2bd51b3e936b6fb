/*
 * Reads text live from the back camera and returns the latest recognized text to the calling
 * activity. Once the CameraX provider is ready, bindPreview binds a preview and an image analysis
 * use case to the activity's lifecycle. Each analysed frame is passed to the ML Kit Latin text
 * recognizer on a single background thread, and the result is shown and kept in `text`. The finish
 * button returns that text under RESULT_VALUE with RESULT_CODE_SUCCESS, and onDestroy releases the
 * executor and the recognizer.
 */
package sk.aldadex.gox;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivityScanText extends AppCompatActivity {
    /**
     * Result code and extra key the caller uses to read the scanned text.
     */
    public static final int RESULT_CODE_SUCCESS = 1;
    public static final String RESULT_VALUE = "resultValue";

    private PreviewView previewView;
    private TextView textView;
    private ExecutorService cameraExecutor;
    private TextRecognizer recognizer;
    /**
     * Latest recognized text, written by the recognizer's success listener; it stays null until
     * the first successful recognition.
     */
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_text);

        previewView = findViewById(R.id.previewView);
        textView = findViewById(R.id.textView);

        cameraExecutor = Executors.newSingleThreadExecutor();

        findViewById(R.id.textViewFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // export data
                Intent returnIntent = new Intent();
                // Returns whatever was recognized last, which may be null if the user finishes
                // before any text was read.
                returnIntent.putExtra(RESULT_VALUE, text);
                setResult(RESULT_CODE_SUCCESS, returnIntent);
                finish();
            }
        });

        // setup camera for image processing
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // Runs on the main thread once the camera provider is ready; on failure the error is only
        // logged and no preview appears.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    bindPreview(cameraProvider);
                } catch (ExecutionException | InterruptedException e) {
                    Log.e("OCR", "OCR", e);
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * The recognizer is created here rather than in onCreate, so it stays null if the provider
     * never becomes ready, which is why onDestroy checks it.
     */
    public void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        @SuppressLint("RestrictedApi") CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();

        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);

        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();
        imageAnalysis.setAnalyzer(cameraExecutor, new ImageAnalysis.Analyzer() {
            @Override
            public void analyze(final ImageProxy imageProxy) {
                // Passing the frame rotation lets the recognizer read text upright whatever the
                // sensor orientation.
                int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
                InputImage image = InputImage.fromMediaImage(imageProxy.getImage(), rotationDegrees);

                recognizer.process(image).addOnSuccessListener(new OnSuccessListener<Text>() {
                    @Override
                    public void onSuccess(Text visionText) {
                        text = visionText.getText();
                        textView.setText(text);
                        // The frame is closed in both listeners once recognition ends; the
                        // analysis use case delivers the next frame only after the current one is
                        // closed.
                        imageProxy.close();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        imageProxy.close();
                    }
                });

                // throttle the analysis of frames
                try {
                    // Holds the analyzer thread about 1.6 s per frame, so recognition runs at most
                    // roughly once every 1.6 s.
                    Thread.sleep(1600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        // Binding to the activity's lifecycle starts and stops the camera with the activity.
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both may be null when the camera was never bound.
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }
        if (recognizer != null) {
            recognizer.close();
        }
    }
}
