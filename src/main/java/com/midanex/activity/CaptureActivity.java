/*
 * Runs a full-screen camera on the camerafragment library. onCreate wires the buttons and asks for
 * the camera permission when needed, attaching the CameraFragment through addCamera only once the
 * permission is held, so cameraFragment stays null until then. A photo's bytes pass to
 * CameraConfirmActivity through its static imageToShow field, and onActivityResult ends this
 * screen when that activity returns result code 1011. The flash icon follows the fragment's state
 * callbacks rather than its own clicks.
 */
package com.midanex.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.github.florent37.camerafragment.CameraFragment;
import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;
import com.github.florent37.camerafragment.listeners.CameraFragmentStateListener;
import com.github.florent37.camerafragment.widgets.FlashSwitchView;
import com.midanex.view.VerticalSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Full-screen camera screen. The photo goes to CameraConfirmActivity, and this screen finishes
 * with RESULT_OK when it is used, or RESULT_CANCELED on cancel.
 */
public class CaptureActivity extends AppCompatActivity implements  View.OnClickListener {

    private Button swapBtn,takeBtn;
    private Button cancelBtn;
    public FlashSwitchView flashSwitch;
    /**
     * Turned into a Configuration in addCamera and then handed to CameraFragment.newInstance.
     */
    final Configuration.Builder builder = new Configuration.Builder();

    /**
     * Tags the permission request, though onRequestPermissionsResult re-checks the camera
     * permission directly instead of matching this code.
     */
    private static final int REQUEST_CAMERA_PERMISSIONS = 931;
    /**
     * Null until addCamera runs; every camera control checks it before use.
     */
    CameraFragment cameraFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.capture_activity);
        swapBtn = findViewById(R.id.capture_swapbtn);
        swapBtn.setOnClickListener(this);

        takeBtn = findViewById(R.id.capture_takebtn);
        takeBtn.setOnClickListener(this);

        cancelBtn = findViewById(R.id.capture_cancelbtn);
        cancelBtn.setOnClickListener(this);

        flashSwitch = findViewById(R.id.capture_flashswitch);
        // The icon is not changed here. It follows the fragment's onFlash callbacks set in
        // addCamera. Like the swap and take buttons, it does nothing until the camera is attached.
        flashSwitch.setOnClickListener(v -> {
            if (cameraFragment != null) cameraFragment.toggleFlashMode();
        });

        // A vertical bar with range 0 to 16 is added to the parent layout at full height.
        RelativeLayout rl = findViewById(R.id.parent_layout);
        VerticalSeekBar seekbar = new VerticalSeekBar(this);
        seekbar.setMax(16);
        rl.addView(seekbar);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        // These margins are raw pixels, not dp: 15 on the left and 200 at top and bottom, so the
        // gaps look smaller on denser screens.
        layoutParams.setMargins(15, 200, 0, 200);
        seekbar.setLayoutParams(layoutParams);
        // INVISIBLE keeps the bar's layout space while hiding it.
        seekbar.setVisibility(View.INVISIBLE);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Only ungranted permissions are collected; with CAMERA the sole entry, the list is empty
        // and the camera attaches now, or it holds CAMERA and attaching waits for
        // onRequestPermissionsResult.
        String[] permissions = { Manifest.permission.CAMERA };
        List<String> permissionsToRequest = new ArrayList<>();
        for(int i = 0 ; i< permissions.length;i++){
            String permission = permissions[i];
            if(ActivityCompat.checkSelfPermission(CaptureActivity.this, permission) != PackageManager.PERMISSION_GRANTED){
                permissionsToRequest.add(permission);
            }
        }

        if(!permissionsToRequest.isEmpty()){
            ActivityCompat.requestPermissions(this,permissionsToRequest.toArray(new String[permissionsToRequest.size()]),REQUEST_CAMERA_PERMISSIONS);
        }else{
            addCamera();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only CameraConfirmActivity's 1011 ends this screen. Its retake result, RESULT_CANCELED, falls
        // through, so capture continues. requireNonNull throws if 1011 arrives without extras.
        if(resultCode == 1011) {
            if(Objects.requireNonNull(data.getExtras()).getBoolean("usephoto")) {
                setResult(RESULT_OK);
            }
            else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted; nothing is attached then.
        if(grantResults.length != 0){

            // On denial the screen stays open without a camera, so swap, take and flash do nothing
            // and only cancel works.
            if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                return;
            }else{
                addCamera();
            }

        }
    }

    @Override
    public void onClick(View v) {
        if(v== swapBtn)
        {
            if (cameraFragment != null) {
                cameraFragment.switchCameraTypeFrontBack();
            }
        }
        else if (v == takeBtn)
        {
            // No camera is attached until the permission has been granted
            if (cameraFragment == null) {
                return;
            }
            cameraFragment.takePhotoOrCaptureVideo(new CameraFragmentResultListener() {
                @Override
                public void onVideoRecorded(String filePath) {

                }

                @Override
                public void onPhotoTaken(byte[] bytes, String filePath) {
                    // The bytes must be stored before the start, since CameraConfirmActivity
                    // decodes them in onCreate. The 1100 request code is not checked in
                    // onActivityResult, which switches on the result code.
                    CameraConfirmActivity.imageToShow = bytes;

                    Intent intent = new Intent(CaptureActivity.this, CameraConfirmActivity.class);
                    startActivityForResult(intent, 1100);
                }
            },null,null);
        }
        else if (v == cancelBtn)
        {
            // Finishes with no photo, leaving CameraConfirmActivity unopened.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Builds the fragment from the builder's settings, with flash starting off, places it in
     * capture_layout and hooks its state callbacks to the flash icon. The numbers passed to
     * setCamera, setMediaQuality and setMediaAction go to the library unchanged.
     */
    private void addCamera() {
        builder.setCamera(7)
                .setMediaQuality(13)
                .setFlashMode(Configuration.FLASH_MODE_OFF)
                .setMediaAction(101);

        cameraFragment = CameraFragment.newInstance(builder.build());

        // commit only schedules the transaction, so the listener below is in place before the
        // fragment starts and reports its first flash state.
        getSupportFragmentManager().beginTransaction().replace(R.id.capture_layout, cameraFragment, "Tag").commit();

        cameraFragment.setStateListener(new CameraFragmentStateListener() {

            @Override
            public void onCurrentCameraBack() {

            }

            @Override
            public void onCurrentCameraFront() {

            }

            // Each flash callback redraws the switch to match the fragment's mode, including after
            // toggleFlashMode from the click handler.
            @Override
            public void onFlashAuto() {
                flashSwitch.displayFlashAuto();
            }

            @Override
            public void onFlashOn() {
                flashSwitch.displayFlashOn();
            }

            @Override
            public void onFlashOff() {
                flashSwitch.displayFlashOff();
            }

            @Override
            public void onCameraSetupForPhoto() {
            }

            @Override
            public void onCameraSetupForVideo() {
            }

            @Override
            public void shouldRotateControls(int degrees) {
            }

            @Override
            public void onRecordStatePhoto(){

            }
            @Override
            public void onRecordStateVideoReadyForRecord(){

            }
            @Override
            public void onRecordStateVideoInProgress(){

            }

            @Override
            public void onStartVideoRecord(File outputFile) {

            }

            @Override
            public void onStopVideoRecord() {

            }
        });
    }

}
