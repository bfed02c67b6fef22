/*
 * Runs QRCodeActivity against a fake camera and checks what MainActivity does with the scanned
 * text. The scan helper registers a back camera, opens the scanner through a /qrcode link, starts
 * the preview by hand and feeds preview frames showing a generated QR code until the scanner
 * finishes. Its result intent, with the text under the "qrcode" extra, is passed back to
 * MainActivity, which loads URLs in its WebView and shows other text in an alert.
 */
package com.midanex.activity;

import static com.midanex.ClinicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    /**
     * The host's part: the device has a back camera, the preview surface is created, and the camera
     * delivers one frame (NV21) showing the QR code. Returns what QRCodeActivity hands back.
     */
    private static Intent scan(MainActivity main, String text) throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The scanner needs a back-facing camera to open; index 0 is registered with the shadow
        // camera.
        ShadowCamera.addCameraInfo(0, info);
        MainActivityTest.route(main, "https://clinicapp.example/qrcode?x=1");
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class, request).setup().get();

        // The DecoratedBarcodeView is the first child of the activity's content view.
        DecoratedBarcodeView view = (DecoratedBarcodeView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        CameraInstance instance = view.getBarcodeView().getCameraInstance();
        // getCameraManager is not public, so reflection with setAccessible is used to reach the
        // manager that holds the preview size and camera.
        Method managerOf = CameraInstance.class.getDeclaredMethod("getCameraManager");
        managerOf.setAccessible(true);
        CameraManager manager = (CameraManager) managerOf.invoke(instance);
        // The preview size is set only once the camera has opened on its own thread, so the frame
        // size is not known before this.
        waitFor(() -> manager.getPreviewSize() != null);
        TextureView texture = (TextureView) view.getBarcodeView().getChildAt(0);
        // No real surface is created under Robolectric, so one is attached and the availability
        // callback is fired by hand to let the preview start.
        SurfaceTexture surface = new SurfaceTexture(false);
        texture.setSurfaceTexture(surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
        waitFor(() -> view.getBarcodeView().isPreviewActive());

        int width = manager.getPreviewSize().width;
        int height = manager.getPreviewSize().height;
        // The code is sized to half the preview height; the writer may return a larger matrix, so
        // the code's own width and height are used below.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
        // NV21 holds a full luminance plane of width*height bytes followed by half as many chroma
        // bytes; e.g. a 640x480 preview needs 460800 bytes. Only the luminance plane is filled,
        // the chroma bytes stay 0.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Centres the code in the frame: with a 640x480 preview and a 240x240 code, the
                // code covers x 200 to 439 and y 120 to 359.
                int cx = x - (width - code.getWidth()) / 2;
                int cy = y - (height - code.getHeight()) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                // Dark modules get luminance 0 and everything else 255, giving full contrast for
                // the decoder.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Decoding happens off the main thread, so the same frame is offered up to 50 times, 50 ms
        // apart, idling the main looper after each so a finish can take effect; the loop stops as
        // soon as the scanner finishes.
        for (int tries = 0; tries < 50 && !scanner.isFinishing(); tries++) {
            // The camera is looked up on every try, since the manager is read afresh each time.
            ShadowCamera camera = Shadow.extract(manager.getCamera());
            camera.invokePreviewCallback(frame);
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        return result;
    }

    @Test
    public void scannedUrlLoadsInWebViewAndTextShowsAlert() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        // The extra keeps the scanned text as is, but the URL loaded has its scheme lowercased.
        assertEquals("HTTPS://clinicapp.example/patient/book", scan(main, "HTTPS://clinicapp.example/patient/book").getStringExtra("qrcode"));
        assertEquals("https://clinicapp.example/patient/book", shadowOf(main.myWebView).getLastLoadedUrl());

        // Text that is not a URL is not loaded; it is shown as the message of an alert.
        scan(main, "Room 12, level 3");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Room 12, level 3", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void scannedTextIsCleanedUpBeforeLoading() {
        MainActivity main = MainActivityTest.startMain();
        Intent request = new Intent(main, QRCodeActivity.class);
        // Removes the next intent from the shadow's started-activity queue before this test starts
        // its own requests.
        shadowOf(main).getNextStartedActivity();
        main.startActivityForResult(request, 0);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("qrcode", "HTTP://clinicapp.example/a"));
        assertEquals("http://clinicapp.example/a", shadowOf(main.myWebView).getLastLoadedUrl());

        main.startActivityForResult(request, 0);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("qrcode", "clinicapp.example?ref=qr"));
        assertEquals("http://clinicapp.example?ref=qr", shadowOf(main.myWebView).getLastLoadedUrl());

        main.startActivityForResult(request, 0);
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        // A cancelled scan loads nothing, so the last URL stays the same.
        assertEquals("http://clinicapp.example?ref=qr", shadowOf(main.myWebView).getLastLoadedUrl());
    }

    @Test
    public void backCancelsScan() {
        QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        scanner.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
    }
}
