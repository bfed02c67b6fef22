/*
 * Drives the PIN lock end to end: MainActivity opens PINEnterActivity once the inactivity timeout
 * runs out, and the PIN result then makes MainActivity reload its WebView and, when autologin is
 * on, sign in first. Setup stores PIN 2468, lockout on and a 30 second timeout before each test,
 * so every test starts locked. The keypad is driven through BasicOnKeyboardActionListener just as
 * its keys would be. Closing the PIN screen is simulated by handing its result code back to
 * MainActivity with receiveResult.
 */
package com.midanex.activity;

import static com.midanex.ClinicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;

import com.midanex.ClinicTestSupport;
import com.midanex.task.APIService;
import com.midanex.utility.SessionManager;
import com.midanex.view.BasicOnKeyboardActionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
    /**
     * Wraps the app's shared settings; values written here are the ones the activities read.
     */
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        ClinicTestSupport.startServer();
        session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setPIN("2468");
        session.setLockout(true);
        session.setDeactiveTime(30);
    }

    /**
     * A fresh listener per call is enough because each key is forwarded straight to the activity;
     * each char is passed as its own key code, so "2468" sends four digit keys.
     */
    private static void type(PINEnterActivity pin, String keys) {
        BasicOnKeyboardActionListener keypad = new BasicOnKeyboardActionListener(pin);
        for (char key : keys.toCharArray()) keypad.onKey(key, null);
    }

    private static String lastAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The lock opens PINEnterActivity after the timeout; the right PIN closes it and autologin runs. */
    private static MainActivity unlockAfterTimeout() throws InterruptedException {
        MainActivity main = MainActivityTest.startMain();
        // With a 30 second timeout, 29 seconds of idle time must not start anything yet; the next
        // second is what opens the PIN screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(shadowOf(main).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent pinIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        PINEnterActivity pin = Robolectric.buildActivity(PINEnterActivity.class, pinIntent).setup().get();
        type(pin, "2468");
        // KEYCODE_LOGIN submits the typed PIN; the right PIN makes the screen finish with a result
        // code.
        new BasicOnKeyboardActionListener(pin).onKey(BasicOnKeyboardActionListener.KEYCODE_LOGIN, null);
        assertTrue(pin.isFinishing());
        // Returns the PIN screen's own result code to MainActivity, which is what sets off the
        // reload and the autologin.
        shadowOf(main).receiveResult(pinIntent, shadowOf(pin).getResultCode(), null);
        // Exactly one reload is expected after a single unlock.
        waitFor(() -> shadowOf(main.myWebView).getReloadInvocations() == 1);
        return main;
    }

    @Test
    public void autologinOnSignsInAndShowsLoadingText() throws Exception {
        session.setUsername("patient");
        session.setPassword("secret");
        session.setAutologin(true);
        MainActivity main = unlockAfterTimeout();
        // With stored credentials and autologin on, unlocking must sign in and leave a cookie
        // starting with "session=" for the API base URL.
        assertTrue(main.b_isAutologin);
        assertTrue(CookieManager.getInstance().getCookie(APIService.baseUrl).startsWith("session="));
        // Starting a page load by hand must show the loading dialog with its loading text visible.
        shadowOf(main.myWebView).getWebViewClient().onPageStarted(main.myWebView, MainActivityTest.HOME, null);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.loadingtext).getVisibility());
    }

    private static void closePinScreen(MainActivity main, int reloads) throws InterruptedException {
        // Starts the PIN screen with request code 4 and answers it with result code 0, without
        // building the PIN activity itself.
        Intent pinIntent = new Intent(main, PINEnterActivity.class);
        main.startActivityForResult(pinIntent, 4);
        shadowOf(main).receiveResult(pinIntent, 0, null);
        // The reload count is cumulative over the test, so the caller passes the total it expects
        // so far.
        waitFor(() -> shadowOf(main.myWebView).getReloadInvocations() == reloads);
    }

    @Test
    public void autologinOffOrRefusedOnlyReloads() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        // Autologin is off here, so closing the PIN screen only reloads.
        closePinScreen(main, 1);
        assertFalse(main.b_isAutologin);
        session.setUsername("patient");
        session.setPassword("wrong");
        session.setAutologin(true);
        // Autologin is on but the password is "wrong"; the second close still only reloads (count
        // 2) and b_isAutologin stays false.
        closePinScreen(main, 2);
        assertFalse(main.b_isAutologin);
    }

    @Test
    public void threeWrongPinsLockForThirtySeconds() {
        PINEnterActivity pin = Robolectric.buildActivity(PINEnterActivity.class).setup().get();
        type(pin, "1111");
        // First wrong attempt: an alert, and the field is cleared, so the next two calls submit an
        // empty PIN.
        pin.onLogin();
        assertEquals("Wrong PIN. Please try again", lastAlert());
        assertEquals("", pin.pinenterEdit.getText().toString());
        pin.onLogin();
        long before = System.currentTimeMillis();
        // The third failure in a row starts the lockout; its end time must be about now plus 30000
        // ms, within one second.
        pin.onLogin();
        assertEquals("Wrong PIN. You are now locked out for 30 seconds", lastAlert());
        assertEquals(before + 30000, session.getLockoutTime(), 1000);

        type(pin, "24689");
        // Key code -5 removes the last digit, turning "24689" into "2468".
        new BasicOnKeyboardActionListener(pin).onKey(-5, null);
        assertEquals("2468", pin.pinenterEdit.getText().toString());
        pin.onLogin();
        // While locked out even the right PIN is refused; the seconds shown may be 29 or 30
        // depending on time already passed.
        assertTrue(lastAlert().matches("You are locked out for the next (29|30) seconds"));
        assertFalse(pin.isFinishing());

        // Moving the lockout end 1 ms into the past ends it, so the right PIN now closes the
        // screen and resets the error count to 0.
        session.setLockoutTime(System.currentTimeMillis() - 1);
        type(pin, "2468");
        pin.onLogin();
        assertTrue(pin.isFinishing());
        assertEquals(0, session.getPINErrorCount());
    }

    @Test
    public void resetWipesSettingsAndClosesTheApp() {
        MainActivity main = MainActivityTest.startMain();
        Intent pinIntent = new Intent(main, PINEnterActivity.class);
        main.startActivityForResult(pinIntent, 4);
        PINEnterActivity pin = Robolectric.buildActivity(PINEnterActivity.class, pinIntent).setup().get();
        // Reset asks for confirmation; only the positive button wipes the PIN and turns lockout
        // off.
        new BasicOnKeyboardActionListener(pin).onKey(BasicOnKeyboardActionListener.KEYCODE_RESET, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(session.getPIN());
        assertFalse(session.getLockout());
        // The PIN screen finishes with result code 1010 after a reset, and MainActivity finishes
        // when it receives that code.
        assertEquals(1010, shadowOf(pin).getResultCode());
        shadowOf(main).receiveResult(pinIntent, 1010, null);
        assertTrue(main.isFinishing());
    }
}
