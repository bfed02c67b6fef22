/*
 * Opens ErrorActivity with a message and checks the result it hands back. For the expired-token
 * message, retry returns RESULT_OK with reconnect 0, while backing out after another error returns
 * reconnect 1.
 */
package com.midanex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

    /**
     * The message travels in the "errorMsg" extra, the same extra MainActivityTest reads from the
     * intent MainActivity starts.
     */
    private ErrorActivity show(String message) {
        Intent intent = new Intent().putExtra("errorMsg", message);
        return Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
    }

    @Test
    public void expiredTokenMessageAsksNoReconnect() {
        ErrorActivity screen = show("Upload token is expired or invalid");
        assertEquals("Upload token is expired or invalid", screen.errorTxt.getText().toString());
        screen.retryBtn.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The default of -1 tells a missing extra apart from the asserted 0.
        assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("reconnect", -1));
    }

    @Test
    public void backAfterOtherErrorAsksReconnect() {
        ErrorActivity screen = show("net::ERR_CONNECTION_REFUSED");
        screen.onBackPressed();
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("reconnect", -1));
    }
}
