package com.midanex.activity;

import static com.midanex.ClinicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.midanex.ClinicTestSupport;
import com.midanex.task.APICallback;
import com.midanex.task.APIService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String HOME = "https://clinicapp.example/?is_mobile=1&is_app=1";

    @Before
    public void setUp() throws Exception {
        ClinicTestSupport.startServer();
    }

    /** Starts MainActivity as the launcher does and grants the permissions it asks for. */
    static MainActivity startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        main.onRequestPermissionsResult(MainActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, asked, granted);
        return main;
    }

    static MainActivity startMain() {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static boolean route(MainActivity main, String url) {
        WebViewClient client = shadowOf(main.myWebView).getWebViewClient();
        return client.shouldOverrideUrlLoading(main.myWebView, url);
    }

    @Test
    public void startAsksPermissionsThenLoadsHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertNull(shadowOf(main.myWebView).getLastLoadedUrl());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));

        main.onRequestPermissionsResult(MainActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, asked, new int[asked.length]);
        assertEquals(HOME, shadowOf(main.myWebView).getLastLoadedUrl());
    }

    @Test
    public void gp2uLinkLoadsAsHttps() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("gp2u://clinicapp.example/patient/home"));
        MainActivity main = startMain(view);
        assertEquals("https://clinicapp.example/patient/home", shadowOf(main.myWebView).getLastLoadedUrl());
    }
}
