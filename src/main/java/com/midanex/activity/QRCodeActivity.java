/*
 * Opens a full-screen camera scanner and takes the first code it decodes. It returns that text to
 * the caller as the "qrcode" extra with RESULT_OK, while back returns RESULT_CANCELED. The camera
 * runs only between onResume and onPause, following the activity's lifecycle.
 */
package com.midanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * Scans a QR code with the camera and returns its text as extra "qrcode" with RESULT_OK; back
 * returns RESULT_CANCELED.
 */
public class QRCodeActivity extends AppCompatActivity implements BarcodeCallback {
    private DecoratedBarcodeView barcodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        barcodeView = new DecoratedBarcodeView(this);
        // Reads the scanner's options from the launching intent, so the caller can set up the scan
        // through its extras.
        barcodeView.initializeFromIntent(getIntent());
        setContentView(barcodeView);
        // Asks for a single result: barcodeResult fires once, and finishing there ends the screen.
        barcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while the screen is hidden; resume above reopens it.
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        setResult(RESULT_OK, new Intent().putExtra("qrcode", result.getText()));
        finish();
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
