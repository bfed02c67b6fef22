/*
 * Shows the message from the required errorMsg extra, since requireNonNull throws if the intent
 * has no extras. Both Retry and Back finish with RESULT_OK and an integer reconnect extra: 0 when
 * the shown text is exactly the upload-token message, otherwise 1.
 */
package com.midanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class ErrorActivity extends AppCompatActivity {
    public TextView errorTxt;
    public Button retryBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.error_activity);

        String errorMsg = Objects.requireNonNull(getIntent().getExtras()).getString("errorMsg");

        errorTxt = findViewById(R.id.errortxtView);
        errorTxt.setText(errorMsg);

        retryBtn = findViewById(R.id.retry_button);
        retryBtn.setOnClickListener(view -> {
            // The test reads the TextView, so a missing errorMsg shows as empty text and gives
            // reconnect 1.
            if (!errorTxt.getText().toString().equals("Upload token is expired or invalid")) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("reconnect", 1));
            } else {
                setResult(Activity.RESULT_OK, new Intent().putExtra("reconnect", 0));
            }
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Repeats the Retry branch instead of calling super, so leaving by Back also returns a
        // reconnect value.
        if (!errorTxt.getText().toString().equals("Upload token is expired or invalid")) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("reconnect", 1));
        } else {
            setResult(Activity.RESULT_OK, new Intent().putExtra("reconnect", 0));
        }
        finish();
    }

}
