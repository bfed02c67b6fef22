/* Stand-in for the florent37 camera fragment: what a capture hands back. */
package com.github.florent37.camerafragment.listeners;

public interface CameraFragmentResultListener {
    void onVideoRecorded(String filePath);

    void onPhotoTaken(byte[] bytes, String filePath);
}
