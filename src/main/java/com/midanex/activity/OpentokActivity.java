/*
 * Runs a two-party OpenTok video call. The room name comes from the launch intent or a VIEW link,
 * and the user name comes from preferences or a prompt. Once camera, audio and internet
 * permissions are held, startRoom asks APIService for credentials, and JsonParse stores them and
 * calls sessionConnect. The session's onConnected builds and publishes the local Publisher,
 * onStreamReceived subscribes to the first remote stream, and that subscriber's first frame runs
 * subscriberDisplay, which flips the views and shrinks local video to a corner. The b_is* flags
 * record how far the call has progressed. The error, hang-up, back and permission-denied paths
 * start PermissionAcitivity and finish this activity.
 */
package com.midanex.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midanex.animation.FlipAnimation;
import com.midanex.task.APICallback;
import com.midanex.task.APIService;
import com.midanex.utility.CustomAlert;
import com.midanex.utility.ImageUtility;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscription;

/**
 * Shows two video streams: one stream is the video stream published from this
 * client and the other is a stream published from the client on the web.
 */
public class OpentokActivity extends AppCompatActivity implements
        Session.SessionListener, PublisherKit.PublisherListener, SubscriberKit.SubscriberListener,
        View.OnClickListener, EasyPermissions.PermissionCallbacks {

    public static String TAG = "OpentokActivity";
    /**
     * Starts empty and is replaced by the "roomname" extra or by the room taken from a VIEW link;
     * it is sent to getToken and shown in the connected label.
     */
    private String roomStr = "";
    /**
     * Read from Prefs key "UserName"; it is only tested for emptiness, to decide whether to prompt
     * for a name.
     */
    private String nameStr = "";
    private static final String LOGTAG = "GP2U - ";
    /**
     * Request code handed to EasyPermissions; PermissionAcitivity uses the same value.
     */
    private static final int RC_VIDEO_APP_PERM = 124;
    /**
     * Set true by startRoom and false in onStop.
     */
    public boolean b_isShowPage;
    /**
     * True from the session's onConnected until onDisconnected or a session error.
     */
    public boolean b_isSessionConnect;
    /**
     * True once the publisher view is in its container; cleared on a publisher error or when its
     * stream is destroyed, and onConfigurationChanged resizes the publisher view only while it is
     * set.
     */
    public boolean b_isPublishConnect;
    /**
     * True from subscriberDisplay until subscriberHide; it decides whether the "remote user has
     * disconnected" toast appears and whether the subscriber view is resized.
     */
    public boolean b_isSubscribeConnect;
    /**
     * Set by startRoom and cleared when the publisher is created; while true, goBack refuses to
     * leave.
     */
    public boolean b_isPublishCrashProtection;
    /**
     * True while a subscriber exists but has not yet delivered its first frame; goBack also
     * refuses to leave in that window.
     */
    public boolean b_isSubscribeCrashProtection;
    private ProgressBar progressBar;
    private RelativeLayout subscriberViewContainer;
    private RelativeLayout publisherViewContainer;
    private ImageView humanImage;

    /**
     * The three OpenTok objects are null until created; each creation site checks for null first,
     * and onDisconnected sets all three back to null.
     */
    private Session mSession = null;
    private Publisher mPublisher = null;
    private Subscriber mSubscriber = null;
    private Button backBtn;
    private Button hangupBtn;
    /**
     * Built in code rather than from the layout, and only added to the publisher container in
     * onConnected, once a Publisher exists.
     */
    private Button togglepublicBtn;
    private TextView waitingLbl;

    /**
     * Filled by JsonParse; a non-null apikeyStr also tells startRoom that a token has already been
     * fetched.
     */
    private String apikeyStr;
    private String sessionStr;
    private String tokenStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.opentok_activity);
        publisherViewContainer = findViewById(R.id.publisherview);
        subscriberViewContainer = findViewById(R.id.subscriberview);
        humanImage = findViewById(R.id.watermark_image);
        progressBar = findViewById(R.id.progressBar1);
        backBtn = findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);
        hangupBtn = findViewById(R.id.hangup_button);
        hangupBtn.setOnClickListener(this);
        waitingLbl = findViewById(R.id.waiting_label);

        // Set label
        waitingLbl.setVisibility(View.VISIBLE);
        // Until a remote stream is showing, the label reads in red and the hang-up button stays
        // hidden.
        waitingLbl.setText(R.string.WAITTING_LOCAL_VIDEO);
        waitingLbl.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        hangupBtn.setVisibility(View.INVISIBLE);

        // Only show when Publisher exists
        togglepublicBtn = new Button(OpentokActivity.this);
        togglepublicBtn.setBackground(getResources().getDrawable(R.drawable.window_close1));
        togglepublicBtn.setOnClickListener(this);

        // get roomname from url
        getRoomURLHandler();
    }

    /**
     * Resolves the room and user name, then starts the room once permissions are held. The
     * "roomname" extra is used unless the intent is ACTION_VIEW, in which case the link's fragment
     * is tried first, then its "room" query parameter, then "Default". The result is stored under
     * "RoomName". A null data URI or a failed lookup lands in a catch that resets subject to
     * empty, so the next source is tried.
     */
    private void getRoomURLHandler() {
        Intent intent = getIntent();
        Uri data;
        // Objects.toString falls back to the current roomStr, which starts as "", when the extra
        // is absent.
        roomStr = Objects.toString(intent.getStringExtra("roomname"), roomStr);
        String givenName = intent.getStringExtra("name");
        // A supplied name overwrites the stored one unless it is null or exactly "Unknown".
        if (givenName != null && !givenName.equals("Unknown")) Prefs.putString("UserName", givenName);

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            data = intent.getData();
            String subject = "";
            try {
                subject = data.getFragment();
                Log.d(TAG, subject);
            } catch (NullPointerException e) {
                Log.d(TAG, Objects.requireNonNull(e.getLocalizedMessage()));
                subject = "";
            }
            // The query parameter is consulted only when the fragment gave nothing, so a link
            // carrying both uses the fragment.
            if (subject.equals("")) {
                try {
                    subject = data.getQueryParameter("room");
                    Log.d(TAG, subject);
                } catch (NullPointerException e) {
                    Log.d(TAG, Objects.requireNonNull(e.getLocalizedMessage()));
                    subject = "";
                }
            }
            if (subject.isEmpty()) {
                subject = "Default";
            }
            Prefs.putString("RoomName", subject);
            // Read back from Prefs, so roomStr always matches the stored value for link launches.
            roomStr = Prefs.getString("RoomName", "");
        }

        // Read after the extra may have been saved at 129, so a name passed in the intent skips
        // the prompt below.
        nameStr = Prefs.getString("UserName", "");
        // With no stored name, nothing proceeds until the dialog's positive button is pressed;
        // only that button leads to the permission check and startRoom.
        if (nameStr.isEmpty()) {
            new MaterialDialog.Builder(this)
                    .title("User Name")
                    .input("Please Set Your Name", Prefs.getString("UserName", ""), (dialog, input) -> {
                        // Because the input callback fires on every change, OK is enabled only
                        // while the trimmed input is non-empty; the untrimmed text is saved each
                        // time, so "  Ann " is stored with its spaces.
                        View posBtn = dialog.getActionButton(DialogAction.POSITIVE);
                        posBtn.setEnabled((input.toString().trim().length() != 0));
                        Prefs.putString("UserName", input.toString());
                        nameStr = input.toString();
                    })
                    .onPositive((dialog, which) -> { // OK button tapped
                        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                        if (EasyPermissions.hasPermissions(OpentokActivity.this, perms)) {
                            startRoom();
                        } else {
                            // The grant or denial comes back through onRequestPermissionsResult,
                            // which forwards to EasyPermissions, and EasyPermissions then calls
                            // onPermissionsGranted or onPermissionsDenied.
                            EasyPermissions.requestPermissions(OpentokActivity.this, getString(R.string.rationale_video_app), RC_VIDEO_APP_PERM, perms);
                        }
                    })
                    .alwaysCallInputCallback() // this forces the callback to be invoked with every input change
                    .show();
        } else {
            String[] perms = {Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            if (EasyPermissions.hasPermissions(this, perms)) {
                startRoom();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_video_app), RC_VIDEO_APP_PERM, perms);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Without this forwarding, EasyPermissions would never invoke the two callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        startRoom();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Denial leaves the call screen for PermissionAcitivity.
        Toast.makeText(this, "The permissions was denied.", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(this, PermissionAcitivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Resets the stage flags and requests a token, only while no API key has been received. This
     * stops a second token request if startRoom is reached again, for example from both the dialog
     * and a later permission grant.
     */
    private void startRoom() {
        // initialize flag
        if (apikeyStr == null) {
            b_isShowPage = true;
            b_isSessionConnect = false;
            b_isPublishConnect = false;
            b_isSubscribeConnect = false;
            // Back navigation stays blocked from here until the local publisher exists.
            b_isPublishCrashProtection = true;
            b_isSubscribeCrashProtection = false;

            getToken(roomStr);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (b_isPublishConnect)
            mPublisher.getView().setLayoutParams(getStreamHalfLayoutParam());

        if (b_isSubscribeConnect)
            mSubscriber.getView().setLayoutParams(getStreamLayoutParam());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The session is disconnected only when the activity is finishing; a stop caused by moving
        // to the background keeps the call alive.
        b_isShowPage = false;
        if (isFinishing()) {
            if (mSession != null) {
                mSession.disconnect();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSession != null) {
            // The session is told about pause and resume so the SDK can suspend and restart its
            // media.
            mSession.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSession != null) {
            mSession.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending token request so its callback does not act on a destroyed activity.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onBackPressed() {
        if (mSession != null) {
            mSession.disconnect();
        }
        Intent intent = new Intent(OpentokActivity.this, PermissionAcitivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /******************************************************************
     * Session Methods( Lifecycle handling)
     ************************************************************************/
    public void sessionConnect() {
        if (mSession == null) {
            mSession = new Session.Builder(this, apikeyStr, sessionStr).build();
            mSession.setSessionListener(this);
            mSession.connect(tokenStr);
        }
    }

    /******************************************************************
     * Subscriber connect with Display, Hide and Dropped Methods
     ************************************************************************/
    public void subscriberDisplay() {
        subscriberViewContainer.addView(mSubscriber.getView(), getStreamLayoutParam());
        mSubscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);

        // Player flip animation, a second after the first frame
        RelativeLayout root = findViewById(R.id.viewFlipper1);
        FlipAnimation flipAnimation = new FlipAnimation(
                publisherViewContainer, subscriberViewContainer);

        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                backBtn.setVisibility(View.INVISIBLE);
                waitingLbl.setText(String.format("Connected to the video room : %s", roomStr));
                waitingLbl.setTextColor(getResources().getColor(android.R.color.holo_green_light));

                // hide the label after 5 sec
                final Handler handler = new Handler();
                // The green "connected" text is removed 5000 ms after the flip starts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        waitingLbl.setVisibility(View.INVISIBLE);
                    }
                }, 5000);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Show Local Video and Hangup button
                hangupBtn.setVisibility(View.VISIBLE);
                publisherViewContainer.setVisibility(View.VISIBLE);
                publisherViewContainer.bringToFront();
                mPublisher.getView().setVisibility(View.VISIBLE);
                mPublisher.getView().setLayoutParams(getStreamHalfLayoutParam());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Started one second after the first frame rather than at once.
        new Handler().postDelayed(() -> root.startAnimation(flipAnimation), 1000);

        b_isSubscribeConnect = true;
        // Clearing this lets goBack proceed again now that remote video is showing.
        b_isSubscribeCrashProtection = false;
    }

    /**
     * Runs when the dropped stream is the one being watched. It removes the remote view and
     * returns the screen to its waiting state. Setting mSubscriber to null lets the next
     * onStreamReceived subscribe to a new remote stream.
     */
    private void subscriberHide() {
        // The toast appears only if the remote video had actually been displayed.
        if (b_isSubscribeConnect) {
            CustomAlert.showToast(OpentokActivity.this, "Remote user has disconnected");
        }

        if (mSubscriber != null) {
            subscriberViewContainer.removeView(mSubscriber.getView());
        }
        mSubscriber = null;

        hangupBtn.setVisibility(View.INVISIBLE);

        mPublisher.getView().setVisibility(View.VISIBLE);
        publisherViewContainer.setVisibility(View.VISIBLE);
        // waitting reconnecting label
        waitingLbl.setVisibility(View.VISIBLE);
        waitingLbl.setText("Waiting for the other participant");
        waitingLbl.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
        backBtn.setVisibility(View.VISIBLE);
        b_isSubscribeConnect = false;
    }


    /**
     * Holds the token request started by getToken; onDestroy unsubscribes it.
     */
    Subscription subscription;
    /******************************************************************
     * Get a token Methods from the web service
     ************************************************************************/

    /**
     * Requests a token for the room; the JSON reply is passed to JsonParse.
     *
     * @param roomname the room name
     */
    private void getToken(String roomname) {
        // The request is issued on the shared APIService instance before this callback is
        // registered on it.
        subscription = APIService.getInstance().getToken(roomname);
        APIService.getInstance().setOnCallback(new APICallback() {
            @Override
            public void doNext(JsonObject jsonObject) {
                // Only a JSON object reply is handled; array and string replies are ignored.
                JsonParse(jsonObject.toString());
            }

            @Override
            public void doNext(JsonArray jsonObject) {

            }

            @Override
            public void doNext(String string) {

            }

            @Override
            public void doError(Throwable e) {
                // Any failure of the request is reported as a timeout, and the activity leaves.
                CustomAlert.showToast(OpentokActivity.this, "A timeout error has occurred");
                Intent intent = new Intent(OpentokActivity.this, PermissionAcitivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void doCompleted() {

            }
        });
    }

    /**
     * Get JSON string ( API key, Token, Session id )
     *
     * @param json api key, token and session id to share video between clients
     */
    private void JsonParse(String json) {
        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);

                sessionStr = jsonObj.getString("session_id");
                tokenStr = jsonObj.getString("token");
                apikeyStr = jsonObj.getString("api_key");

                Log.e("API key", apikeyStr);
                Log.e("Session", sessionStr);

                sessionConnect();
            } catch (JSONException e) {
                e.printStackTrace();
                CustomAlert.showToast(OpentokActivity.this, "Cannot get token");
                startActivity(new Intent(this, PermissionAcitivity.class));
                finish();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
            CustomAlert.showToast(OpentokActivity.this, "Cannot get token");
            Intent intent = new Intent(this, PermissionAcitivity.class);
            startActivity(intent);
            finish();
        }
    }

    /******************************************************************
     * Event Methods
     ************************************************************************/

    public RelativeLayout.LayoutParams getStreamLayoutParam() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        int deviceHeight = getResources().getDisplayMetrics().heightPixels;

        layoutParams.width = deviceWidth;
        layoutParams.height = deviceHeight;

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, 2);

        return layoutParams;
    }

    /**
     * Sizes a view to a quarter of the display in each direction; a 1080×2340 screen gives
     * 270×585.
     */
    private RelativeLayout.LayoutParams getStreamHalfLayoutParam() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        int deviceHeight = getResources().getDisplayMetrics().heightPixels;

        layoutParams.width = deviceWidth / 4;
        layoutParams.height = deviceHeight / 4;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, 2);

        return layoutParams;
    }

    /**
     * Refuses to leave while local video is still being set up, or while a remote stream has been
     * subscribed but has not shown its first frame.
     */
    public void goBack() {
        // condition for crash protection
        if (b_isPublishCrashProtection) {
            CustomAlert.showToast(OpentokActivity.this, "Please wait for local video");
        } else if (b_isSubscribeCrashProtection) {
            CustomAlert.showToast(OpentokActivity.this, "Please wait for remote video");
        } else {
            Intent intent = new Intent(OpentokActivity.this, PermissionAcitivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Leaves without disconnecting here; onStop disconnects the session because the activity is
     * then finishing.
     */
    public void hangup() {
        Intent intent = new Intent(this, PermissionAcitivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == hangupBtn)
            hangup();
        if (v == backBtn) {
            goBack();
        }
        if (v == togglepublicBtn) {
            showTogglePublicView();
        }
    }

    /**
     * Only the preview view's visibility changes; this method does not touch the Publisher object
     * itself.
     */
    private void showTogglePublicView() {
        if (mPublisher.getView().getVisibility() == View.INVISIBLE) {
            mPublisher.getView().setVisibility(View.VISIBLE);
        } else {
            mPublisher.getView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /******************************************************************
     * Publisher Methods
     ************************************************************************/

    @Override
    public void onError(PublisherKit publisherKit, OpentokError error) {
        Log.e(LOGTAG, "Publisher exception: " + error.getMessage());
        b_isPublishConnect = false;
        CustomAlert.showToast(OpentokActivity.this, error.getMessage());
        mSession.disconnect();
        Intent intent = new Intent(this, PermissionAcitivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.i(LOGTAG, "The publisher started streaming.");
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Log.i(LOGTAG, "The publisher stopped streaming.");
        b_isPublishConnect = false;
    }

    /******************************************************************
     * Session Methods
     ************************************************************************/

    @Override
    public void onConnected(Session session) {
        Log.i(LOGTAG, "Connected to the session.");
        b_isSessionConnect = true;

        if (mPublisher == null) {
            mPublisher = new Publisher.Builder(OpentokActivity.this).build();
            mPublisher.setPublisherListener(OpentokActivity.this);
            mPublisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);

            publisherViewContainer.addView(mPublisher.getView(), getStreamHalfLayoutParam());

            publisherViewContainer.addView(togglepublicBtn);
            // The button has layout params only after addView, and they are RelativeLayout params
            // because the container is a RelativeLayout; reading them before adding the button
            // would give nothing to cast.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) togglepublicBtn.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, 1);
            // The toggle button is a 20 dp square, inset 3 px from the anchor's top and right
            // edges.
            layoutParams.height = (int) ImageUtility.convertDpToPixel(20, OpentokActivity.this);
            layoutParams.width = (int) ImageUtility.convertDpToPixel(20, OpentokActivity.this);
            layoutParams.rightMargin = 3;
            layoutParams.topMargin = 3;
            b_isPublishConnect = true;

            humanImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            b_isPublishCrashProtection = false;

            waitingLbl.setVisibility(View.VISIBLE);
            waitingLbl.setText("Waiting for the other participant");
            waitingLbl.setTextColor(getResources().getColor(android.R.color.holo_orange_light));

            mSession.publish(mPublisher);
        }
    }

    @Override
    public void onDisconnected(Session session) {
        Log.i(LOGTAG, "Disconnected to the session.");

        if (mPublisher != null) {
            publisherViewContainer.removeView(mPublisher.getView());
        }
        if (mSubscriber != null) {
            subscriberViewContainer.removeView(mSubscriber.getView());
        }

        b_isSessionConnect = false;
        mPublisher = null;
        mSubscriber = null;
        mSession = null;
    }

    @Override
    public void onError(Session session, OpentokError error) {
        Log.e(LOGTAG, "Session exception: " + error.getMessage());
        b_isSessionConnect = false;
        CustomAlert.showToast(OpentokActivity.this, error.getMessage());
        Intent intent = new Intent(this, PermissionAcitivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.i(LOGTAG, "Dropped stream.");
        if (mSubscriber == null) {
            return;
        }
        String subscriberId = mSubscriber.getStream().getStreamId();
        String destroyedId = stream.getStreamId();
        if (subscriberId.equals(destroyedId)) {
            subscriberHide();
        }
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.i(LOGTAG, "Received stream.");

        if (mSubscriber == null) {
            b_isSubscribeCrashProtection = true;
            mSubscriber = new Subscriber.Builder(OpentokActivity.this, stream).build();
            mSubscriber.setSubscriberListener(OpentokActivity.this);
            mSubscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
            mSession.subscribe(mSubscriber);
        }
    }

    /******************************************************************
     * Subscriber Methods
     ************************************************************************/

    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        Log.i(LOGTAG, "First frame received");
        if (mSubscriber == subscriberKit) {
            subscriberDisplay();
        }
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        Log.i(LOGTAG, "Subscriber Disconnected");
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {

    }

}
