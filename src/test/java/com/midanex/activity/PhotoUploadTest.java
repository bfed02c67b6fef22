/*
 * Exercises the photo upload paths. A maincam link with an issued token opens CameraActivity, a
 * photo is taken in CaptureActivity and confirmed in CameraConfirmActivity, and the results are
 * passed back down that chain to an upload dialog that sends to the stub server. Other tests cover
 * a bad token, the confirm screen's retake, cancel and save failure, the flash switch without
 * camera permission and ProgressRequestBody's progress figures. They also cover picking from a
 * media store served by MediaStoreProvider, whose rotation and missing file path decide how the
 * picked picture is read.
 */
package com.midanex.activity;

import static com.midanex.ClinicTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midanex.ClinicTestSupport;
import com.midanex.entity.ProgressRequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    @Before
    public void setUp() throws Exception {
        ClinicTestSupport.startServer();
        // Camera permission is granted before each test; the flash test revokes it itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static Intent openCameraScreen(MainActivity main, String userid, String token) throws InterruptedException {
        // The user id and token go in the id and t query parameters of the maincam link.
        MainActivityTest.route(main, "https://clinicapp.example/maincam?id=" + userid + "&t=" + token);
        Intent[] started = new Intent[1];
        // The routed screen is started asynchronously, so the helper waits until one is recorded;
        // the one-element array lets the lambda keep it.
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    /** CaptureActivity takes a photo and CameraConfirmActivity shows it; returns the confirm screen. */
    private static CameraConfirmActivity takePhoto(CaptureActivity capture) {
        capture.findViewById(R.id.capture_takebtn).performClick();
        // Capture starts the confirm screen for result, and that intent is reused to build the
        // screen.
        Intent confirm = shadowOf(capture).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CameraConfirmActivity.class, confirm).setup().get();
    }

    @Test
    public void cameraPhotoFromMaincamLinkIsUploaded() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        // The token is issued by the stub server as the site obtains it, so the app accepts it
        // here.
        String token = ClinicTestSupport.issueUploadToken("42");
        Intent cameraIntent = openCameraScreen(main, "42", token);
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();

        camera.findViewById(R.id.takephoto_btn).performClick();
        Intent captureIntent = shadowOf(camera).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, captureIntent).setup().get();
        CameraConfirmActivity confirm = takePhoto(capture);
        // imageToShow is a static field shared by the capture and confirm screens; its first two
        // bytes are checked to begin as a JPEG file does.
        byte[] jpeg = CameraConfirmActivity.imageToShow;
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // Use photo writes the image to photoPath, which is expected to be deleted later when
        // saving is declined.
        confirm.findViewById(R.id.capture_usephotobtn).performClick();
        File photo = new File(CameraConfirmActivity.photoPath);
        assertTrue(photo.exists());
        // Results are handed back by hand, confirm to capture and capture to camera, because each
        // activity here is built separately.
        shadowOf(capture).receiveResult(new Intent(capture, CameraConfirmActivity.class),
                shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertTrue(capture.isFinishing());
        // Capture's result carries no data intent; CameraActivity is expected to open its upload
        // dialog from it.
        shadowOf(camera).receiveResult(captureIntent, shadowOf(capture).getResultCode(), null);

        Dialog upload = ShadowDialog.getLatestDialog();
        // An empty description is refused with a toast and the dialog stays open.
        upload.findViewById(R.id.upload_btn).performClick();
        assertEquals("Please type description", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.description_edit)).setText("Rash on arm");
        upload.findViewById(R.id.upload_btn).performClick();
        assertFalse(upload.isShowing());

        // The upload reply arrives asynchronously, so the test waits for the result dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your photo \"Rash on arm\" has been uploaded\n\n Save image locally?",
                shadowOf(result).getMessage().toString());
        // Declining to save locally is expected to delete the photo once the main looper has run
        // its queued work.
        result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photo.exists());
    }

    @Test
    public void badUploadTokenShowsErrorScreen() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        // "not-issued" was never issued by the server, so ErrorActivity is started in place of
        // CameraActivity with the expired-or-invalid message.
        Intent error = openCameraScreen(main, "42", "not-issued");
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("Upload token is expired or invalid", error.getStringExtra("errorMsg"));
    }

    @Test
    public void confirmScreenUseRetakeAndCancel() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Intent confirmIntent = new Intent(capture, CameraConfirmActivity.class);

        CameraConfirmActivity confirm = takePhoto(capture);
        // Retake returns result code 0 and clears imageToShow, and capture stays open to shoot
        // again.
        confirm.findViewById(R.id.capture_retakebtn).performClick();
        assertEquals(0, shadowOf(confirm).getResultCode());
        assertNull(CameraConfirmActivity.imageToShow);
        shadowOf(capture).receiveResult(confirmIntent, 0, null);
        assertFalse(capture.isFinishing());

        confirm = takePhoto(capture);
        confirm.findViewById(R.id.capture_cancelbtn1).performClick();
        // Cancel returns code 1011, and capture then finishes with result code 0.
        assertEquals(1011, shadowOf(confirm).getResultCode());
        shadowOf(capture).receiveResult(confirmIntent, 1011, shadowOf(confirm).getResultIntent());
        assertTrue(capture.isFinishing());
        assertEquals(0, shadowOf(capture).getResultCode());

        capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        confirm = takePhoto(capture);
        File dir = CameraConfirmActivity.getDir();
        // delete succeeds only on an empty directory; a plain file with the same name then makes
        // saving the photo fail.
        assertTrue(dir.delete() && dir.createNewFile());
        confirm.findViewById(R.id.capture_usephotobtn).performClick();
        // On a save failure the confirm screen shows a toast and stays open.
        assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
        // Removing the file lets the next use-photo press save. Capture receives the same code
        // 1011 with this result intent and is expected to end with RESULT_OK.
        assertTrue(dir.delete());
        confirm.findViewById(R.id.capture_usephotobtn).performClick();
        shadowOf(capture).receiveResult(confirmIntent, 1011, shadowOf(confirm).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
    }

    @Test
    public void flashSwitchDoesNothingBeforeCameraPermission() {
        // Without camera permission no camera fragment is created, and the flash switch must not
        // create one.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.flashSwitch.performClick();
        assertNull(capture.cameraFragment);
    }

    @Test
    public void uploadBodyReportsRisingPercentagesToHundred() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 5000 zero bytes keep the expected length and progress figures easy to work out.
            out.write(new byte[5000]);
        }
        List<Integer> figures = new ArrayList<>();
        boolean[] finished = new boolean[1];
        ProgressRequestBody body = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
            @Override public void onProgressUpdate(int percentage) { figures.add(percentage); }
            @Override public void onError() { }
            @Override public void onFinish() { finished[0] = true; }
        });
        Buffer sink = new Buffer();
        body.writeTo(sink);
        // The progress and finish callbacks are expected on the main looper, so it is drained
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, sink.size());
        assertEquals(5000, body.contentLength());
        // The figures fit writes of up to 2048 bytes, rounded down: 2048 / 5000 gives 40, 4096 /
        // 5000 gives 81 and 5000 gives 100.
        assertEquals(List.of(40, 81, 100), figures);
        assertTrue(finished[0]);
    }

    /** The device's media store: a picture at the path and rotation given; media/2 has no file path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider; the test sets the picture path before
         * registering it.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // Only media/1 is listed with a file path, and any other id gets null, so such an item
            // has to be read through the content resolver.
            boolean listed = uri.getLastPathSegment().equals("1");
            // The row answers only the first requested column: the file path for DATA, otherwise
            // 90, the picture's rotation.
            cursor.addRow(new Object[]{columns[0].equals(MediaStore.Images.Media.DATA) ? (listed ? path : null) : 90});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void galleryPhotoIsUploadedWithToast() throws Exception {
        File picture = File.createTempFile("gallery", ".jpg");
        // A fixed seed gives the same random pixels each run; noise keeps the JPEG large, so a
        // lower-quality upload is clearly smaller.
        Bitmap bitmap = Bitmap.createBitmap(new Random(1).ints(400 * 300).toArray(), 400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaStoreProvider.path = picture.getPath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        String token = ClinicTestSupport.issueUploadToken("43");
        Intent intent = new Intent().putExtra("userid", "43").putExtra("token", token);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();

        camera.findViewById(R.id.selectphoto_btn).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ImageView photo = camera.findViewById(R.id.photo_image);
        // The 400×300 picture is shown turned by 90 degrees, so its width reads as 300.
        assertEquals(300, photo.getDrawable().getIntrinsicWidth());

        Dialog upload = ShadowDialog.getLatestDialog();
        ((EditText) upload.findViewById(R.id.description_edit)).setText("Knee");
        ((SeekBar) upload.findViewById(R.id.size_seekbar)).setProgress(0);
        upload.findViewById(R.id.upload_btn).performClick();
        // The gallery path reports success with a toast rather than the camera path's alert
        // dialog.
        waitFor(() -> "Your photo \"Knee\" has been uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // The picked picture itself is left in place after the upload.
        assertTrue(picture.exists());
        // sent at the size slider's quality (10 at its left end): smaller than the picture
        File[] sent = new File(System.getProperty("java.io.tmpdir"), "clinic-uploads").listFiles((d, name) -> name.startsWith("user43_"));
        // Sorting by name takes the last file as this upload, and it must be under half the
        // picture's size.
        Arrays.sort(sent);
        assertTrue(sent[sent.length - 1].length() < picture.length() / 2);

        Uri cloud = Uri.parse("content://media/external/images/media/2");
        // media/2 has no path, so its bytes are served through the shadow content resolver from
        // the same picture file.
        shadowOf(camera.getContentResolver()).registerInputStream(cloud, new FileInputStream(picture));
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(cloud));
        assertEquals(300, photo.getDrawable().getIntrinsicWidth());
        Dialog again = ShadowDialog.getLatestDialog();
        // A second pick opens a new upload dialog with its own upload button.
        assertTrue(again != upload && again.findViewById(R.id.upload_btn) != null);
    }
}
