/*
 * Boots the app under Robolectric the way a launcher would. It starts the stub clinic server,
 * resolves the manifest's launch intent to an activity class and builds that activity through its
 * full lifecycle. It then answers its permission request as granted and waits on the main looper
 * until a MaterialDialog appears, before printing the screen, the WebView's last URL and any
 * showing dialog.
 */
package com.midanex;

import static org.robolectric.Shadows.shadowOf;

import com.midanex.activity.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its user meets it, with Robolectric as the host: the clinic server
 * replacement, then the manifest's launcher activity. The host's part: the user allows the
 * permissions asked for. Prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ClinicTestSupport.startServer();
        // The launch intent comes from the package manager, so the test follows whichever activity
        // the manifest marks as launcher instead of naming one.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // An int array of zeros reports every permission as granted, since PERMISSION_GRANTED is
        // 0; the request code is echoed back from the activity's own request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        // The dialog depends on a reply that arrives asynchronously and is delivered only as
        // waitFor steps the main looper.
        ClinicTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        WebView webView = activity.findViewById(R.id.webView1);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing MaterialDialog is printed; otherwise the dialog line is left out.
        if (dialog instanceof MaterialDialog && dialog.isShowing()) {
            MaterialDialog md = (MaterialDialog) dialog;
            System.out.println("Dialog: " + md.getTitleView().getText() + " - " + md.getContentView().getText());
        }
    }
}
