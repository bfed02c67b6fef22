/*
 * Shows a captured photo, held in the static imageToShow field, and lets the user keep it, retake
 * it or cancel. The caller must set imageToShow before starting this screen, because onCreate
 * decodes it at once. Use photo writes the bytes to a timestamped file in a GP2U folder under the
 * public Pictures directory and returns result code 1011 with usephoto true. Retake clears the
 * bytes and returns RESULT_CANCELED. Cancel clears them and returns 1011 with usephoto false.
 */
package com.midanex.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraConfirmActivity extends AppCompatActivity implements View.OnClickListener {

    private Button usephotoBtn, retakeBtn;
    private Button cancelBtn;

    /**
     * Shared with CaptureActivity, which fills it in onPhotoTaken; onCreate reads its length, so
     * it must be non-null when this screen starts.
     */
    public static  byte[] imageToShow;
    /**
     * Set on each Use photo tap before the write is tried, and stays readable after this screen
     * finishes.
     */
    public static String photoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.cameraconfirm_activity);

        usephotoBtn = findViewById(R.id.capture_usephotobtn);
        usephotoBtn.setOnClickListener(this);

        retakeBtn = findViewById(R.id.capture_retakebtn);
        retakeBtn.setOnClickListener(this);

        cancelBtn = findViewById(R.id.capture_cancelbtn1);
        cancelBtn.setOnClickListener(this);

        ImageView imageViewToShow = findViewById(R.id.confirmphoto_imageView);

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
        bitmapOptions.inInputShareable = true; // Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
        bitmapOptions.inMutable = false;
        // A sample size of 2 halves the width and the height, so a 4000x3000 JPEG is shown at
        // 2000x1500; only the preview is reduced, and the file keeps the full bytes.
        bitmapOptions.inSampleSize = 2;

        imageViewToShow.setImageBitmap(BitmapFactory.decodeByteArray(imageToShow, 0, imageToShow.length, bitmapOptions));
    }

    @Override
    public void onClick(View v) {
        if (v == usephotoBtn) {
            // The result below is sent only when the write succeeds; otherwise this screen stays open.
            photoPath = getPhotoPath();
            File photoFile = new File(photoPath);
            // Try-with-resources closes the stream on every path; a failure to open the file is
            // caught here as well as a failure to write.
            try (FileOutputStream fos = new FileOutputStream(photoFile)) {
                fos.write(imageToShow);
            } catch (Exception e) {
                Toast.makeText(this, "Image could not be saved.", Toast.LENGTH_LONG).show();
                return;
            }

            setResult(1011,new Intent().putExtra("usephoto",true));
            finish();
        }
        else if (v == retakeBtn) {
            imageToShow = null;
            setResult(RESULT_CANCELED);
            finish();
        }
        else if (v == cancelBtn) {
            imageToShow = null;
            // Makes CaptureActivity finish with RESULT_CANCELED.
            setResult(1011,new Intent().putExtra("usephoto",false));
            finish();
        }
    }

    /**
     * The pattern gives 15 characters, so names look like Photo_ plus date digits, an underscore
     * and time digits, then .jpg. Locale.US keeps the digits ASCII on any device; two calls in the
     * same second give the same path.
     */
    public String getPhotoPath()
    {
        File file = getDir();
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).
                format(new Date());
        String path = "Photo_" + fileName + ".jpg";
        return file.getPath()+ File.separator + path;
    }

    /**
     * The result of mkdirs is not checked; if the folder cannot be made, opening the file in
     * onClick throws and the toast appears.
     */
    public static File getDir()
    {
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File photoDir = new File(sdCard, "GP2U");
        if (!photoDir.exists())
            photoDir.mkdirs();
        return photoDir;
    }
}
