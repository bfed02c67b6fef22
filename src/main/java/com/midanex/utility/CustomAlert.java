package com.midanex.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.midanex.activity.R;

/**
 * The app's message dialogs and toasts.
 */
public class CustomAlert {

    /** A message with an OK button; isAlert gives it the Alert title. */
    public static void showCustomDialog(Context context, String message, boolean isAlert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.OK, null);
        if (isAlert) builder.setTitle(R.string.ALERT);
        builder.show();
    }

    /** A message whose OK runs the callback. */
    public static void showCustomDialogwithCallback(Context context, AlertCallback callback, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.OK, (dialog, which) -> callback.OnOk_Click())
                .show();
    }

    /** A message whose OK and Cancel run the callback's two methods. */
    public static void showCustomDialogwithCancelbtn(Context context, AlertCallback callback, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.OK, (dialog, which) -> callback.OnOk_Click())
                .setNegativeButton(R.string.CANCEL, (dialog, which) -> callback.OnCancel_Click())
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
