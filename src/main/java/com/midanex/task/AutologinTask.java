/*
 * Posts the saved username and password to the server's login path off the main thread. It copies
 * each Set-Cookie header from a successful reply into the WebView's cookie store. Then, on the
 * main thread, it records the outcome on MainActivity and reloads its page. With autologin off no
 * request is made and the result is false.
 */
package com.midanex.task;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;

import com.midanex.activity.MainActivity;
import com.midanex.utility.SessionManager;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Run when the PIN screen closes: with autologin on, signs the saved user in to the clinic server in
 * the background and hands the session cookie to the WebView; then the site is reloaded.
 */
public class AutologinTask extends AsyncTask<Void, Void, Boolean> {
    private final MainActivity activity;
    private final SessionManager sessionManager;

    public AutologinTask(MainActivity activity) {
        this.activity = activity;
        this.sessionManager = new SessionManager(activity);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (!sessionManager.getAutologin()) return false;
        Request request = new Request.Builder()
                .url(APIService.baseUrl + "login")
                .post(new FormBody.Builder()
                        .add("username", sessionManager.getUsername())
                        .add("password", sessionManager.getPassword())
                        .build())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) return false;
            for (String cookie : response.headers("Set-Cookie")) {
                // Storing the cookies under baseUrl lets the WebView send the session cookie with
                // its own requests to the clinic site.
                CookieManager.getInstance().setCookie(APIService.baseUrl, cookie);
            }
            return true;
        } catch (IOException e) {
            Log.e("Autologin", "login failed", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean loggedIn) {
        activity.b_isAutologin = loggedIn;
        // Reloads whatever the outcome, so the page reflects whether the session cookie arrived.
        activity.myWebView.reload();
    }
}
