/*
 * Runs OpentokActivity, the video call screen, and the PermissionAcitivity page it falls back to.
 * A call is opened from a /webrtc link; the activity asks for a display name unless one comes in
 * the intent, keeps it in Prefs under "UserName" and waits for another participant. A second
 * OpenTok session standing in for that participant connects and publishes, which must show the
 * hang-up button; its disconnect hides it again with a toast. Hanging up, or a failed token
 * request, opens the permission page and finishes the call screen.
 */
package com.midanex.activity;

import static com.midanex.ClinicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.midanex.ClinicTestSupport;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * Granted up front so the call screen does not stop to ask for them.
     */
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Before
    public void setUp() throws Exception {
        ClinicTestSupport.startServer();
    }

    /** The other participant, in the same room: a second session that publishes its video. */
    private static Session remoteParticipant(String sessionId) {
        // Uses the same session id as the call screen, session-r1 for room r1, so both sessions
        // share one room.
        Session remote = new Session.Builder(RuntimeEnvironment.getApplication(), "local-video-key", sessionId).build();
        remote.setSessionListener(new Session.SessionListener() {
            // Publishes as soon as it connects, so the call screen receives a stream without
            // further steps.
            @Override public void onConnected(Session session) { session.publish(new Publisher.Builder(RuntimeEnvironment.getApplication()).build()); }
            @Override public void onDisconnected(Session session) { }
            @Override public void onStreamReceived(Session session, Stream stream) { }
            @Override public void onStreamDropped(Session session, Stream stream) { }
            @Override public void onError(Session session, OpentokError error) { }
        });
        remote.connect("remote-token");
        return remote;
    }

    @Test
    public void callFromLinkShowsRemoteVideoAndHangsUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PERMISSIONS);
        MainActivity main = MainActivityTest.startMain();
        MainActivityTest.route(main, "https://clinicapp.example/webrtc?room=r1&d=0");
        OpentokActivity call = Robolectric.buildActivity(OpentokActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // No name was passed with the link, so the call screen opens a name dialog first.
        MaterialDialog nameDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        nameDialog.getInputEditText().setText("Ann");
        nameDialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Ann", Prefs.getString("UserName", ""));
        TextView label = call.findViewById(R.id.waiting_label);
        waitFor(() -> "Waiting for the other participant".equals(label.getText().toString()));

        Session remote = remoteParticipant("session-r1");
        // Handling the new participant on the main looper must take under one second
        // (1_000_000_000 ns).
        long start = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        View hangup = call.findViewById(R.id.hangup_button);
        waitFor(() -> hangup.getVisibility() == View.VISIBLE);
        // Once the remote video is shown, the label names the room from the link.
        assertEquals("Connected to the video room : r1", label.getText().toString());

        remote.disconnect();
        waitFor(() -> hangup.getVisibility() == View.INVISIBLE);
        assertEquals("Remote user has disconnected", ShadowToast.getTextOfLatestToast());

        // The same room can be joined again after a disconnect; the button comes back.
        remoteParticipant("session-r1");
        waitFor(() -> hangup.getVisibility() == View.VISIBLE);
        hangup.performClick();
        assertEquals(PermissionAcitivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        assertTrue(call.isFinishing());
    }

    @Test
    public void givenNameNeedsNoDialogAndTokenErrorGoesToPermissionPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PERMISSIONS);
        // An empty room name makes the token request fail; a name given in the intent is saved
        // without a dialog.
        Intent intent = new Intent().putExtra("roomname", "").putExtra("name", "Bob");
        OpentokActivity call = Robolectric.buildActivity(OpentokActivity.class, intent).setup().get();
        assertEquals("Bob", Prefs.getString("UserName", ""));
        // The failed token request ends in a toast and the permission page.
        waitFor(call::isFinishing);
        assertEquals("A timeout error has occurred", ShadowToast.getTextOfLatestToast());
        assertEquals(PermissionAcitivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionPageHidesPanelOnSkipOrAllow() {
        PermissionAcitivity page = Robolectric.buildActivity(PermissionAcitivity.class).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // The permission page loads a fixed contact page in its WebView and shows its panel at
        // first.
        assertEquals("https://www.clinic.example/contact-us/", shadowOf(web).getLastLoadedUrl());
        View panel = page.findViewById(R.id.permissionView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        page.findViewById(R.id.skip_button).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        page = Robolectric.buildActivity(PermissionAcitivity.class).setup().get();
        page.findViewById(R.id.allow_button).performClick();
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // An int array left at 0 reports every permission as PERMISSION_GRANTED, which hides the
        // panel.
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        assertEquals(View.GONE, page.findViewById(R.id.permissionView).getVisibility());
    }
}
