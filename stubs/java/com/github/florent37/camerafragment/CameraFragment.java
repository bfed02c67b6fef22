/*
 * Stand-in for the florent37 camera fragment (not served by any registry here). The camera device
 * is not rebuilt: the preview is a plain coloured area, and a photo is that frame (blue for the back
 * camera, orange for the front one) encoded as real JPEG bytes and written to the app's cache.
 */
package com.github.florent37.camerafragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;
import com.github.florent37.camerafragment.listeners.CameraFragmentStateListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraFragment extends Fragment {
    private static final int[] FLASH_CYCLE = {Configuration.FLASH_MODE_AUTO, Configuration.FLASH_MODE_ON, Configuration.FLASH_MODE_OFF};

    private CameraFragmentStateListener stateListener;
    private boolean frontCamera;
    private int flashMode;
    private View preview;

    public static CameraFragment newInstance(Configuration configuration) {
        CameraFragment fragment = new CameraFragment();
        fragment.flashMode = configuration.getFlashMode();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preview = new View(inflater.getContext());
        preview.setBackgroundColor(frameColor());
        return preview;
    }

    private int frameColor() {
        return frontCamera ? Color.rgb(255, 152, 0) : Color.rgb(33, 150, 243);
    }

    public void setStateListener(CameraFragmentStateListener listener) {
        stateListener = listener;
    }

    public void switchCameraTypeFrontBack() {
        frontCamera = !frontCamera;
        if (preview != null) preview.setBackgroundColor(frameColor());
        if (stateListener == null) return;
        if (frontCamera) stateListener.onCurrentCameraFront(); else stateListener.onCurrentCameraBack();
    }

    public void toggleFlashMode() {
        int next = 0;
        for (int i = 0; i < FLASH_CYCLE.length; i++) {
            if (FLASH_CYCLE[i] == flashMode) next = (i + 1) % FLASH_CYCLE.length;
        }
        flashMode = FLASH_CYCLE[next];
        if (stateListener == null) return;
        if (flashMode == Configuration.FLASH_MODE_AUTO) stateListener.onFlashAuto();
        else if (flashMode == Configuration.FLASH_MODE_ON) stateListener.onFlashOn();
        else stateListener.onFlashOff();
    }

    /** Takes a photo of the current frame; with no directory or name it goes to the cache. */
    public void takePhotoOrCaptureVideo(CameraFragmentResultListener listener, String directoryPath, String fileName) {
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(frameColor());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] bytes = jpeg.toByteArray();
        File dir = directoryPath != null ? new File(directoryPath) : requireContext().getCacheDir();
        File file = new File(dir, fileName != null ? fileName : "photo_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            file = null;
        }
        listener.onPhotoTaken(bytes, file == null ? null : file.getPath());
    }
}
