/*
 * Tests MainActivity: the permission reply that gates the first load, and link routing from its
 * WebViewClient to other screens or the browser. It also covers the page's toast bridge, back
 * navigation through WebView history, update notices and the round trip through the error screen.
 * startMain and route are shared with the other activity tests. appInfoCallback lets a test feed
 * crafted app-info replies straight to the callback MainActivity registered with APIService.
 */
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
    /**
     * Home carries is_mobile=1 and is_app=1, the same flags the location test expects appended to
     * the places page.
     */
    static final String HOME = "https://clinicapp.example/?is_mobile=1&is_app=1";

    @Before
    public void setUp() throws Exception {
        // startServer returns at once when the port already listens, so each test may call it.
        ClinicTestSupport.startServer();
    }

    /**
     * Starts MainActivity as the launcher does, grants the permissions it asks for and waits for the
     * app info that it asks for on resume.
     */
    static MainActivity startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        // If the activity asked for no permissions, it is returned as built, without waiting for
        // the app info.
        if (shadowOf(main).getLastRequestedPermission() == null) return main;
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // new int[n] is all zeros, which is PERMISSION_GRANTED for each entry.
        main.onRequestPermissionsResult(MainActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, asked, new int[asked.length]);
        // Takes one started activity off the queue so a test's first getNextStartedActivity sees
        // what its own steps start.
        shadowOf(main).getNextStartedActivity();
        try {
            // The subscription is expected to end once the app-info reply has been handled, which
            // happens only as waitFor runs the main looper.
            waitFor(() -> main.subscription.isUnsubscribed());
        } catch (InterruptedException e) {
            // The InterruptedException is rethrown unchecked so callers of this helper need no
            // throws clause.
            throw new IllegalStateException(e);
        }
        return main;
    }

    static MainActivity startMain() {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Calls the WebViewClient as the WebView would for a link: true means the app took the URL
     * over, false lets the WebView load it.
     */
    static boolean route(MainActivity main, String url) {
        WebViewClient client = shadowOf(main.myWebView).getWebViewClient();
        return client.shouldOverrideUrlLoading(main.myWebView, url);
    }

    @Test
    public void startAsksPermissionsThenLoadsHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Nothing is loaded before permissions are answered; the home page load follows the reply.
        assertNull(shadowOf(main.myWebView).getLastLoadedUrl());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));

        main.onRequestPermissionsResult(MainActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, asked, new int[asked.length]);
        assertEquals(HOME, shadowOf(main.myWebView).getLastLoadedUrl());
    }

    @Test
    public void gp2uLinkLoadsAsHttps() {
        // The gp2u scheme is expected to be rewritten to https with the same host and path.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("gp2u://clinicapp.example/patient/home"));
        MainActivity main = startMain(view);
        assertEquals("https://clinicapp.example/patient/home", shadowOf(main.myWebView).getLastLoadedUrl());
    }

    @Test
    public void routingOpensScreensAndBrowser() {
        MainActivity main = startMain();
        // Pages on the clinic host and the Google sign-in page stay inside the WebView.
        assertFalse(route(main, "https://clinicapp.example/patient/home"));
        assertFalse(route(main, "https://accounts.google.com/o/oauth2/auth"));

        assertTrue(route(main, "https://other.example/page"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(route(main, "https://www.clinicapp.example/about"));
        assertEquals("https://www.clinicapp.example/about", shadowOf(main).getNextStartedActivity().getDataString());

        assertTrue(route(main, "https://clinicapp.example/bmi?id=7"));
        Intent bmi = shadowOf(main).getNextStartedActivity();
        assertEquals(BMIActivity.class.getName(), bmi.getComponent().getClassName());
        assertEquals("7", bmi.getStringExtra("userid"));

        assertTrue(route(main, "https://clinicapp.example/weight?x=1"));
        assertEquals(WeightActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertTrue(route(main, "https://clinicapp.example/qrcode?x=1"));
        Intent qr = shadowOf(main).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("QR_CODE_MODE", qr.getStringExtra("SCAN_MODE"));

        // An empty room and a missing name fall back to "default" and "Unknown", and d=1 is
        // expected to give the "doctor" setting.
        assertTrue(route(main, "https://clinicapp.example/webrtc?room=&d=1"));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals("default", call.getStringExtra("roomname"));
        assertEquals("Unknown", call.getStringExtra("name"));
        assertEquals("doctor", call.getStringExtra("setting"));

        assertTrue(route(main, "https://clinicapp.example/prescription/nearest?id=9&lat=-33.5&lng=151.25"));
        Intent location = shadowOf(main).getNextStartedActivity();
        // lat and lng arrive as double extras parsed from the query, while id stays a string.
        assertEquals(-33.5, location.getDoubleExtra("lat", 0), 0);
        assertEquals(151.25, location.getDoubleExtra("lng", 0), 0);
        assertEquals("9", location.getStringExtra("id"));

        assertTrue(route(main, "https://clinicapp.example/settings?x=1"));
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageToastAndBackHistory() {
        MainActivity main = startMain();
        // WebAppInterface is an inner class, so it is created through the activity instance;
        // showToast is called directly as the page would call it.
        main.new WebAppInterface(main).showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        shadowOf(main.myWebView).pushEntryToHistory(HOME);
        shadowOf(main.myWebView).pushEntryToHistory("https://clinicapp.example/patient/page2");
        // With two history entries, back is consumed by one WebView goBack instead of leaving the
        // activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(main.myWebView).getGoBackInvocations());
    }

    /** MainActivity's callback for the app info it asked for on resume. */
    static APICallback appInfoCallback() throws Exception {
        // Reflection reads the private callback field of the APIService singleton; after startMain
        // it holds the callback MainActivity registered on resume.
        Field field = APIService.class.getDeclaredField("callback");
        field.setAccessible(true);
        return (APICallback) field.get(APIService.getInstance());
    }

    /**
     * Builds a reply with status 200 and the two fields the update notice reacts to in these
     * tests.
     */
    static JsonObject appInfo(int requireUpdate, String latest) {
        JsonObject info = new JsonObject();
        info.addProperty("status", 200);
        info.addProperty("require_update", requireUpdate);
        info.addProperty("latest_version", latest);
        return info;
    }

    @Test
    public void updateNoticeFromServerShowsOncePerVersion() throws Exception {
        MainActivity main = startMain();
        // The first notice comes from the real stub server, which ClinicTestSupport starts with
        // latest 1.1 and minimum 1.0.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().startsWith("A new application update"));
        dialog.dismiss();

        // A reply for the same version 1.1 opens no new dialog, so the latest dialog is still the
        // dismissed one; version 1.2 shows a notice again.
        appInfoCallback().doNext(appInfo(2, "1.1"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        appInfoCallback().doNext(appInfo(2, "1.2"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void requiredUpdateOkOpensStore() throws Exception {
        MainActivity main = startMain();
        appInfoCallback().doNext(appInfo(1, "2.0"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive button is expected to open the market URL for the app's package.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.midanex.activity", store.getDataString());

        appInfoCallback().doNext(appInfo(0, "1.0"));
        // A reply with require_update 0 opens no dialog, so the latest dialog is still the same
        // object.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void loadErrorOpensErrorScreenAndRetryReloadsHome() {
        MainActivity main = startMain();
        WebViewClient client = shadowOf(main.myWebView).getWebViewClient();
        // ERROR_HOST_LOOKUP is expected to map to the readable message passed in errorMsg.
        client.onReceivedError(main.myWebView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", HOME);
        Intent error = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("Unable to lookup the server. Are you connected to the Internet?", error.getStringExtra("errorMsg"));

        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        screen.retryBtn.performClick();
        assertTrue(screen.isFinishing());
        // Loading about:blank first makes the later HOME assertion prove a fresh load rather than
        // the earlier one.
        main.myWebView.loadUrl("about:blank");
        // Hands ErrorActivity's result code and intent back to MainActivity as the framework
        // would.
        shadowOf(main).receiveResult(error, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(HOME, shadowOf(main.myWebView).getLastLoadedUrl());
    }
}
