/*
 * Streams a JPEG file into an OkHttp request in 2048-byte chunks. After each chunk it tells
 * UploadCallbacks the percentage through a main-thread Handler, then calls onFinish, or onError if
 * reading or writing fails. APIService.uploadPhoto wraps it as the multipart photo part.
 */
package com.midanex.entity;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A photo file as a request body that reports, on the main thread, the percentage written.
 */
public class ProgressRequestBody extends RequestBody {
    private static final int BUFFER_SIZE = 2048;

    private final File file;
    private final UploadCallbacks listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    public ProgressRequestBody(File file, UploadCallbacks listener) {
        this.file = file;
        this.listener = listener;
    }

    public String getFileName() {
        return file.getName();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/jpeg");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long uploaded = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (FileInputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // Multiplying before dividing, in long arithmetic, keeps whole percents: a
                // 5000-byte file reports 40 after 2048 bytes, 81 after 4096 and 100 after 5000.
                int percentage = (int) (100 * uploaded / total);
                handler.post(() -> listener.onProgressUpdate(percentage));
            }
        } catch (IOException e) {
            handler.post(listener::onError);
            // Rethrows so that OkHttp fails the request too, after the error has been posted.
            throw e;
        }
        handler.post(listener::onFinish);
    }
}
