/*
 * Gets a photo either from CaptureActivity or from the gallery, shows it, and then opens a dialog
 * asking for a description and an upload quality. Confirming the dialog re-encodes the photo as a
 * JPEG and uploads it through APIService, with a progress dialog. The result is shown as a toast
 * for a gallery photo. For a captured photo it is shown as a dialog whose cancel button deletes
 * the file. photopathStr is the shared state: the result handler sets it, and the size estimate,
 * the upload and the cancel callback all read it. b_isImageFromGallery, set when a button is
 * clicked, decides how the photo is loaded, freed and reported. The upload subscription is kept so
 * it can be unsubscribed in onDestroy.
 */
package com.midanex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midanex.entity.ProgressRequestBody;
import com.midanex.task.APICallback;
import com.midanex.task.APIService;
import com.midanex.utility.AlertCallback;
import com.midanex.utility.CustomAlert;
import com.midanex.utility.ImageUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import rx.Subscription;

public class CameraActivity extends TimeoutActivity implements View.OnClickListener{

    private ImageView photoImageView;
    private ImageView watermarkImageView;
    private Button backBtn;
    private Button takephotoBtn;
    private Button selectphotoBtn;
    /**
     * Bitmap decoded from the gallery path. A captured photo is shown from a separate bitmap and
     * is never stored here.
     */
    private Bitmap photoBmp = null;
    private boolean b_isImageFromGallery;
    /**
     * Request codes used to tell the returning activity apart in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 1888, GALLERY_REQUEST = 1889, CUSTOM_REQUEST = 1890;
    private String userIDStr, securitytokenStr, photopathStr;
    private Uri mPhotoUri;
    AlertCallback callback;
    Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.camera_activity);
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        takephotoBtn = findViewById(R.id.takephoto_btn);
        takephotoBtn.setOnClickListener(this);
        selectphotoBtn = findViewById(R.id.selectphoto_btn);
        selectphotoBtn.setOnClickListener(this);
        watermarkImageView = findViewById(R.id.watermark_image);
        photoImageView = findViewById(R.id.photo_image);
        // The launching intent must carry extras with "userid" and "token". requireNonNull throws
        // if there are no extras.
        userIDStr = Objects.requireNonNull(getIntent().getExtras()).getString("userid");
        securitytokenStr = CameraActivity.this.getIntent().getExtras().getString("token");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback is rebuilt on each start. showUploadResultDialog passes it to the
        // save-or-discard dialog for a captured photo.
        callback = new AlertCallback() {
            @Override
            public void OnCancel_Click() {
                // Cancel deletes the file at the current photo path. Only a gallery photo is held
                // in photoBmp, so only that bitmap is recycled here.
                File f = new File(photopathStr);
                f.delete();
                if(b_isImageFromGallery) {
                    photoBmp.recycle();
                    photoBmp = null;
                }
                photoImageView.setImageBitmap(null);
                watermarkImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnOk_Click() {

            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels an upload still running when the activity is destroyed.
        if(subscription != null){
            subscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
        if(backBtn == v){
            finish();
        }
        if(takephotoBtn == v){
            b_isImageFromGallery = false;
            startActivityForResult(new Intent(CameraActivity.this, CaptureActivity.class), CUSTOM_REQUEST);

        }
        if(selectphotoBtn == v){
            b_isImageFromGallery = true;
            Intent photoPicker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPicker, GALLERY_REQUEST);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("requestCode = ",requestCode + " resultCode = " +resultCode);
        // Checks run in order. Result 1010 closes this screen and passes the code back. A
        // cancelled result clears the preview and hides the bars. Both return before the upload
        // dialog.
        if (resultCode == 1010) {
            setResult(1010);
            finish();
            return;
        }else if(resultCode == RESULT_CANCELED) {
            photoImageView.setImageBitmap(null);
            watermarkImageView.setVisibility(View.VISIBLE);
            hidetopbottomBar();
            return;
        }else if (requestCode == CUSTOM_REQUEST && resultCode == RESULT_OK) {

            // A captured photo's path and encoded bytes are read from static fields of
            // CameraConfirmActivity. inSampleSize 2 halves each dimension of the preview, so a
            // 4000×3000 image shows as 2000×1500.
            photopathStr = CameraConfirmActivity.photoPath;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = false;
            options.inSampleSize = 2;
            Bitmap btmap = BitmapFactory.decodeByteArray(CameraConfirmActivity.imageToShow, 0, CameraConfirmActivity.imageToShow.length, options);
            photoImageView.setImageBitmap(btmap);
            photoImageView.setVisibility(View.VISIBLE);

        }else if ((requestCode == CAMERA_REQUEST || requestCode == GALLERY_REQUEST) && resultCode == RESULT_OK) {

            // With no result intent, the uri saved in mPhotoUri is used. The DATA column index is
            // -1 when the query gives no cursor or no rows.
            Uri uri = (data == null ? mPhotoUri : data.getData());
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor cursor = this.getContentResolver().query(uri, filePathColumns, null, null, null);
            int column = (cursor == null || !cursor.moveToFirst()) ? -1 : cursor.getColumnIndex(filePathColumns[0]);
            // The MediaStore DATA column gives a file path, which the upload and the
            // delete-on-cancel both use. A provider without one (a cloud photo) gets a copy in the cache.
            photopathStr  = column < 0 ? null : cursor.getString(column);
            if (photopathStr == null) photopathStr = ImageUtility.copyToCache(this, uri);

            int imageViewWidth = photoImageView.getWidth();
            int imageviewHeight = photoImageView.getHeight();
            // The view size is read before decoding, so the bitmap can be fitted to it.
            if (cursor != null) cursor.close();
            if (photopathStr == null) {
                CustomAlert.showToast(this, "Image could not be read.");
                return;
            }
            // The previous gallery bitmap is freed before a new one is decoded, so two full images
            // are not held at once.
            if (photoBmp != null) {
                photoBmp.recycle();
                photoBmp = null;
                System.gc();
            }
            // The bitmap is decoded with the rotation read from the uri and sized to the image
            // view.
            int rotateDegree = ImageUtility.getOrientation(CameraActivity.this, uri);
            photoBmp = ImageUtility.decodeFile(photopathStr, rotateDegree, imageViewWidth, imageviewHeight);
            Log.d("path of image",""+photopathStr);
            photoImageView.setImageBitmap(photoBmp);
        }
        // Every result that gets past the early returns hides the watermark, frames the image with
        // bars and asks for upload details.
        watermarkImageView.setVisibility(View.INVISIBLE);
        maketopbottomBar();
        System.gc();
        showPhotoDialog();
    }

    private void showPhotoDialog(){

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.upload_dialog);
        dialog.setTitle("Upload Dialog");
        // The dialog can't be dismissed by tapping outside or pressing back. Only Upload and
        // Cancel close it.
        dialog.setCancelable(false);

        final EditText desEdit = dialog.findViewById(R.id.description_edit);
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(desEdit, InputMethodManager.SHOW_IMPLICIT);
        final TextView sizeTxt = dialog.findViewById(R.id.size_txt);
        // File size in bytes. It drives the size estimate shown beside the slider.
        final long sizelength = new File(photopathStr).length();

        // The first label matches the seek bar's start, progress 79 (upload_dialog), which maps to percent 89.
        sizeTxt.setText(String.format("%.2f", getPhotoSize(89/99.0f, sizelength)));

        SeekBar seekbar = dialog.findViewById(R.id.size_seekbar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Slider progress is offset by 10, so the quality percent never falls below 10.
                // The same percent is the JPEG quality passed to uploadPhoto.
                int percent = progress + 10;
                double size = getPhotoSize(percent/99.0f, sizelength);
                Log.v("Size","size="+ String.format("%d %.4f",percent, size));
                sizeTxt.setText(String.format("%.2f", size));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Button uploadBtn = dialog.findViewById(R.id.upload_btn);
        uploadBtn.setOnClickListener(v -> {
            // An empty description keeps the dialog open, and nothing is uploaded.
            if(desEdit.getText().toString().equals("")) {
                CustomAlert.showToast(CameraActivity.this, "Please type description");
                return;
            }
            String photoDescri = desEdit.getText().toString();
            int percent = seekbar.getProgress() + 10;
            uploadPhoto(photoDescri, percent);
            dialog.dismiss();
        });
        Button cancelBtn = dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(v -> dialog.dismiss());

            // The keyboard is requested again once the dialog is actually on screen.
            dialog.setOnShowListener(shownDialog -> {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(desEdit, InputMethodManager.SHOW_IMPLICIT);
            });
           dialog.show();
        }

     private void uploadPhoto(String description, int size){

        // The horizontal progress dialog runs from 0 to 100. The request body's progress callback
        // fills it in, and it can't be cancelled by the user.
        final ProgressDialog progressDialog = new ProgressDialog(CameraActivity.this);
        progressDialog.setMessage("Uploading...");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The photo is sent as a JPEG at the quality chosen on the size slider, keeping its orientation;
        // when it can't be re-encoded the original file is sent.
        File file = new File(getCacheDir(), "upload.jpg");
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The cache file is overwritten on every upload. size is the JPEG quality from 10
                // upward.
                BitmapFactory.decodeFile(photopathStr).compress(Bitmap.CompressFormat.JPEG, size, out);
            }
            ExifInterface exif = new ExifInterface(file.getPath());
            // Bitmap.compress writes no EXIF, so the orientation tag is copied over from the
            // source file.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, new ExifInterface(photopathStr).getAttribute(ExifInterface.TAG_ORIENTATION));
            exif.saveAttributes();
        } catch (IOException e) {
            // Any IO failure while re-encoding or tagging falls back to uploading the source file
            // unchanged.
            file = new File(photopathStr);
        }
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {
                progressDialog.setProgress(percentage);
            }

            @Override
            public void onError() {

            }

            @Override
            public void onFinish() {

            }
        });

        // The returned subscription is stored so onDestroy can unsubscribe it.
        subscription = APIService.getInstance().uploadPhoto(description,userIDStr, securitytokenStr, progressRequestBody);


        APIService.getInstance().setOnCallback(new APICallback() {
            @Override
            public void doNext(JsonObject jsonObject) {

            }

            @Override
            public void doNext(JsonArray jsonArray) {

            }

            // Both a string result and an error close the progress dialog and report to the user.
            @Override
            public void doNext(String message) {
                progressDialog.dismiss();
                showUploadResultDialog(message);
            }

            @Override
            public void doCompleted() {

            }

            @Override
            public void doError(Throwable e) {
                progressDialog.dismiss();
                CustomAlert.showToast(CameraActivity.this, "Upload failed. Please try again");
            }
        });
    }

    /**
     * Estimated upload size in MiB: the file length divided by a factor of 23·e^(−3.1·scale). At
     * the starting scale 89/99 the factor is about 1.417, so a 2 MiB file shows as 1.41.
     */
    private double getPhotoSize(double scale, long length){

        scale = 23.0f*Math.pow(Math.E,-3.1*scale);
        return length/(scale*1024*1024);
    }


    public int getScreenWidth(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    //method to get screen height in pixel.
    public int getScreenHeight(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    //status bar height in pixel; always 0 here.
    public int getStatusBarHeight(){
        return 0;
    }

    public void maketopbottomBar(){
        int height = getScreenHeight();
        int width = getScreenWidth();
        Rect currentImageRect = photoImageView.getDrawable().getBounds();

        int sourceWidth = currentImageRect.width();
        int sourceHeight = currentImageRect.height();


        // Gap is half of what remains of the screen height after the status bar (0), a 55 dp strip
        // and the image scaled to screen width. For example, at 1920×1080 and 480 dpi, a 4000×3000
        // image gives (1920 − 165 − 810) / 2 = 472 px.
        int gap = (height - getStatusBarHeight() - (int) convertDpToPixel(55, this) - width * sourceHeight / sourceWidth) / 2;

        ImageView topview = findViewById(R.id.topimageView);
        ImageView bottomview = findViewById(R.id.bottomimageView);

        topview.setVisibility(View.VISIBLE);
        bottomview.setVisibility(View.VISIBLE);

        // Top and bottom bars each get the gap height, so the image sits between them.
        topview.getLayoutParams().height = gap;
        bottomview.getLayoutParams().height = gap;
    }

    public void hidetopbottomBar(){
        ImageView topview = findViewById(R.id.topimageView);
        ImageView bottomview = findViewById(R.id.bottomimageView);
        topview.setVisibility(View.INVISIBLE);
        bottomview.setVisibility(View.INVISIBLE);
    }

    public float convertDpToPixel(float dp, Context context){

        Resources resources = context.getResources();

        DisplayMetrics metrics = resources.getDisplayMetrics();

        // densityDpi / 160 is the pixels per dp. At 480 dpi, 55 dp becomes 165 px.
        return dp * (metrics.densityDpi / 160f);
    }
    public void showUploadResultDialog(String message)
    {
        // A gallery photo only gets a toast. A captured photo gets a dialog asking whether to keep
        // it, and its cancel button runs the callback, which deletes the file.
        if(b_isImageFromGallery)
        {
            CustomAlert.showToast(CameraActivity.this,message);
        }else{
        message = String.format("%s\n\n Save image locally?", message);
        CustomAlert.showCustomDialogwithCancelbtn(CameraActivity.this, callback, message);
        }
    }
}
