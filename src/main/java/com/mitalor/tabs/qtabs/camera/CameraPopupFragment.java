/*
 * Ties a camera recording to the life of a preview surface that the fragment makes itself: once
 * the surface exists it opens the camera, hands it to a MediaRecorder and starts writing an MPEG-4
 * file with sound, and reset() tears both down again. The fields camera and recorder are shared
 * between the surface callbacks, the lifecycle methods and reset(), which runs on surface loss, on
 * pause and on view destruction and leaves both null, so calling it twice does nothing the second
 * time.
 */
package com.mitalor.tabs.qtabs.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Camera preview shown over the tablature; records video with sound to the app's files folder
 * from the moment its surface exists until reset().
 */
public class CameraPopupFragment extends Fragment implements SurfaceHolder.Callback {

    private String TAG = "CameraPopupFragment";
    /**
     * Non-null only between a successful open and the next reset(); reset() checks it before
     * touching it.
     */
    private Camera camera;
    private MediaRecorder recorder;
    /**
     * Keeps the path of the latest attempt even after reset() or a failed start, so
     * getOutputFile() can still return it.
     */
    private File outputFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getContext());
        // Recording therefore starts only when the host creates the surface, not when the view is
        // made.
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Releases any earlier camera and recorder first, so a repeated surfaceCreated does not
        // leave the old ones held.
        reset();
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // MediaRecorder can use the camera only after it is unlocked, so this comes before
            // setCamera.
            camera.unlock();

            // The millisecond time in the name gives each recording its own file.
            outputFile = new File(getContext().getFilesDir(), "qtabs_" + System.currentTimeMillis() + ".mp4");
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder requires this order: sources, then format, then encoders and output,
            // then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // No camera, camera in use or no permission: nothing is recorded.
            Log.e(TAG + "/surfaceCreated", "Camera error: " + e.getMessage());
            // Releases whatever was opened before the failure; outputFile still names the file
            // that was not written.
            reset();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        reset();
    }

    /**
     * Stops the recording, if any, and releases the recorder and the camera.
     */
    public void reset() {
        if (recorder != null) {
            try {
                // Stop comes before reset and release, which end the recorder.
                recorder.stop();
            } catch (RuntimeException e) {
                // stop throws when nothing was recorded yet
                Log.e(TAG + "/reset", "Stop failed: " + e.getMessage());
            }
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            // Preview is stopped before the camera is released.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Null until the first surfaceCreated.
     */
    public File getOutputFile() {
        return outputFile;
    }

    @Override
    public void onPause() {
        super.onPause();
        reset();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        reset();
    }
}
