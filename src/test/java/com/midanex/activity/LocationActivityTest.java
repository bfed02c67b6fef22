/*
 * Checks the place-picker flow. A nearest-prescription link opens LocationActivity, which loads
 * the places page with app flags and keeps places pages in its own WebView. Other links go to
 * MainActivity's WebView, and the screen finishes only once that page has loaded.
 */
package com.midanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @Test
    public void chosenPlaceLoadsInMainWebViewAndClosesLocationScreen() {
        MainActivity main = MainActivityTest.startMain();
        MainActivityTest.route(main, "https://clinicapp.example/prescription/nearest?id=9&lat=-33.5&lng=151.25");
        // The intent is taken from the activity MainActivity started for result, so
        // LocationActivity is built with exactly what was sent.
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("https://clinicapp.example/patient/prescription/places?id=9&lat=-33.5&lng=151.25&is_mobile=1&is_app=1",
                shadowOf(location.webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(location.webView).getWebViewClient();
        // Returning false lets the location screen's own WebView load the next places page.
        assertFalse(client.shouldOverrideUrlLoading(location.webView, "https://clinicapp.example/patient/prescription/places?page=2"));
        String fax = "https://clinicapp.example/patient/prescription/fax?id=9&place=3";
        assertTrue(client.shouldOverrideUrlLoading(location.webView, fax));
        assertEquals(fax, shadowOf(main.myWebView).getLastLoadedUrl());
        assertFalse(location.isFinishing());

        // The location screen stays open until MainActivity's client reports the fax page
        // finished.
        shadowOf(main.myWebView).getWebViewClient().onPageFinished(main.myWebView, fax);
        assertTrue(location.isFinishing());
    }
}
