/*
 * Landing screen with a JavaScript-enabled web page and an overlay that asks for camera, audio and
 * internet permissions. The overlay is hidden when the permissions are already held on start,
 * after the user grants or denies them, or when the user skips. onAllow and onSkip take a View,
 * the signature used by layout onClick handlers.
 */
package com.midanex.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionAcitivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    public static String TAG = "PermissionActivity";

    private static final int RC_VIDEO_APP_PERM = 124;

    RelativeLayout permissionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide status bar

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_permission);
        WebView myWebView = findViewById(R.id.web_view);
        permissionView = findViewById(R.id.permissionView);

        // Links open inside this same WebView rather than leaving the app.
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl("https://www.clinic.example/contact-us/");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so the overlay disappears when the user comes back with
        // permissions already granted.
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(this, perms)) {
            gotoRoomEntry();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        gotoRoomEntry();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(this, "The permissions was denied.", Toast.LENGTH_LONG).show();
        // Denial hides the overlay just as a grant does; only the toast differs.
        gotoRoomEntry();
    }

    private void gotoRoomEntry() {
        permissionView.setVisibility(View.GONE);
    }

    public void onAllow(View view) {
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // The result goes through onRequestPermissionsResult to EasyPermissions, which then calls
        // onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.requestPermissions(this, getString(R.string.rationale_video_app), RC_VIDEO_APP_PERM, perms);
    }

    public void onSkip(View view) {
        gotoRoomEntry();
    }
}
