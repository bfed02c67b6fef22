/*
 * Hosts the clinic web app in a full-screen WebView and decides, for each link, whether it loads
 * in the WebView, opens in an external browser or starts a native screen (camera upload after a
 * token check, BMI, QR scan, weight, video room, location, settings). onStart asks for any missing
 * runtime permissions and loads the page only once none are missing, or else from the permission
 * callback. Results from the QR, error and PIN screens come back through onActivityResult. Each
 * resume also asks the server whether an app update is required. The subscription field holds
 * whichever API request was started last, and onDestroy cancels it.
 */
package com.midanex.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midanex.task.APICallback;
import com.midanex.task.APIService;
import com.midanex.task.AutologinTask;
import com.midanex.utility.CustomAlert;
import com.midanex.utility.SessionManager;

import es.dmoral.prefs.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.Subscription;

public class MainActivity extends TimeoutActivity {

    /**
     * Request code for the runtime permission prompt; onRequestPermissionsResult does not check
     * it.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Set in onCreate so other code can reach the current activity through the class.
     */
    public static MainActivity instance;
    public WebView  myWebView;
    public RelativeLayout blackLayout;
    /**
     * Reset to an empty string in onCreate and on every pause.
     */
    public String qrcodeStr;
    /**
     * Request codes for child activities; onActivityResult acts on the QR, error and PIN codes,
     * while settings and location results are only checked for the 1010 result code.
     */
    private final int ERRORVIEW_REQUEST = 1;
    private final int QRCODEVIEW_REQUEST = 0;
    private final int SETTING_REQUEST = 2;
    static final int PINENTER_REQUEST = 4;
    private final int LOCATION_REQUEST = 5;

    /**
     * Set when a fax page finishes loading; the next InitWebView then skips its load or reload
     * once and clears the flag.
     */
    private boolean b_fromFaxlink;
    /**
     * While true, the progress dialog shows its loading text; cleared by the next non-PayPal page
     * start.
     */
    public boolean b_isAutologin;
    /**
     * Once set by the first PayPal page, later PayPal pages in this activity show no progress
     * dialog, because nothing here resets it.
     */
    public boolean b_isViewPaypal;

    String  regid;
    public SessionManager   sharedManager;
    /**
     * Holds the most recently started API request; each of the two API calls overwrites it, so
     * only the latest one is cancelled in onDestroy.
     */
    Subscription subscription;

    /**
     * Created lazily and only hidden between page loads, so one dialog is reused until onDestroy
     * dismisses it.
     */
    private ProgressDialog progDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mainview);

        myWebView = findViewById(R.id.webView1);
        blackLayout = findViewById(R.id.blackView);

        // JavaScript, file access, database and DOM storage are enabled for the web app; the
        // interface below is exposed to page script as the global "Android".
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setDatabaseEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        qrcodeStr = "";

        // The custom client sends every navigation through shouldOverrideUrlLoadingBugfix and
        // drives the progress dialog and error screen.
        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.setWebChromeClient(new WebChromeClient());

        // Cookies are accepted so the web session survives between page loads.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        sharedManager = new SessionManager(this);
    }

    public void onStart()
    {
        super.onStart();
        regid = sharedManager.getRegistrationID();

        // Loads now only if every permission is already granted; otherwise the request is shown
        // and onRequestPermissionsResult does the load.
        if (checkAndRequestPermissions()) {
            InitWebView();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the update check repeats each time the activity returns to the
        // front.
        getAppInfo();
    }
    public void onStop()
    {
        super.onStop();
    }
    public void onPause()
    {
        super.onPause();
        qrcodeStr = "";
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (subscription != null) subscription.unsubscribe();
        if (progDialog != null) progDialog.dismiss();
    }

    /**
     * Collects the six permissions not yet granted and requests them in one prompt; returns true
     * only when the list is empty. Example: if only camera and fine location are missing, a
     * two-item request is sent and false is returned.
     */
    private boolean checkAndRequestPermissions() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int coarseLocatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (cameraPermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        if (audioPermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        if (writePermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readPermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (coarseLocatePermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (fineLocatePermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads the web view whatever the user chose, so denied permissions do not block the page.
        InitWebView();
    }

    private void showProgress()
    {
        if (progDialog == null)
        {
            // Indeterminate and not cancelable, created only the first time.
            progDialog = ProgressDialog.show(this, null, null, true, false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Transparent window so only the custom layout below is visible.
            Objects.requireNonNull(progDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        progDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        // The custom layout replaces the dialog content on every call, so the loading text view is
        // looked up again each time.
        progDialog.setContentView(R.layout.progresslayout);
        TextView text = progDialog.findViewById(R.id.loadingtext);
        text.setVisibility(View.GONE);
        // The loading text is shown only while an autologin is in progress.
        if (b_isAutologin) text.setVisibility(View.VISIBLE);

        progDialog.show();
    }
    private void hideProgress()
    {
        if (progDialog != null)
        {
            // Hidden rather than dismissed so showProgress can reuse the same dialog.
            progDialog.hide();
        }
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A 1010 result closes this activity whatever the request code, but the checks below still
        // run.
        if (resultCode == 1010)
        {
            finish();
        }

        if (requestCode == QRCODEVIEW_REQUEST)
        {
            if(resultCode == RESULT_OK)
            {
                // Assumes the scanner always returns extras; missing extras throw
                // NullPointerException.
                String id = Objects.requireNonNull(data.getExtras()).getString("qrcode");
                Log.v("id=", id);

                // HTTPS is replaced before HTTP so an upper-case https scheme becomes "https"
                // instead of "httpS"; the replacement applies anywhere in the text.
                id = id.replace("HTTPS", "https");
                id = id.replace("HTTP", "http");

                if (id.matches("[a-z0-9]+\\.[a-z.]+\\?\\S*"))
                {
                    id = "http://"+ id;
                }
                Log.v("id=", id);

                if (id.matches("https?://.*"))
                {
                    // Scanned URLs go through the same routing as page links; only an allowed URL
                    // with no special path is loaded here.
                    if (!shouldOverrideUrlLoadingBugfix(id)) {
                        myWebView.loadUrl(id);
                    }
                }
                else
                {
                    // Scanned text that is not a web URL is shown to the user in a dialog.
                    CustomAlert.showCustomDialog(this, id, false);
                }
            }
        }
        else if (requestCode == ERRORVIEW_REQUEST)
        {
            int reconnect = data.getIntExtra("reconnect", 0);
            // The error screen asks for a reconnect by returning reconnect=1, which reloads the
            // home page.
            if (reconnect == 1)
                myWebView.loadUrl("https://clinicapp.example/?is_mobile=1&is_app=1");
        }
        else if (requestCode == PINENTER_REQUEST) {
            // After the PIN screen, autologin runs whatever result code came back.
            AutologinTask    autoTask = new AutologinTask(this);
            autoTask.execute();
        }
    }

    /**
     * Called from onStart and from the permission callback, so it must cope with running more than
     * once.
     */
    public void InitWebView()
    {
        String url = "";
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri myUri = intent.getData();
            url = myUri.toString();
            // Clearing the action stops a later onStart from loading the same deep link again.
            intent.setAction(null);
            Log.v("id=", url);
            url = url.replace("gp2u://", "https://");
            if (!shouldOverrideUrlLoadingBugfix(url)) {
                myWebView.loadUrl(url);
            }
        }
        else if (!b_fromFaxlink) {
            // A fresh load when there is no history, otherwise the current page is reloaded.
            if (!myWebView.canGoBack())
                myWebView.loadUrl("https://clinicapp.example/?is_mobile=1&is_app=1");
            else
                myWebView.reload();
        }
        // The fax flag suppresses only one load.
        b_fromFaxlink = false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back walks the WebView history first and only leaves the activity when there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack())
        {
            myWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when the URL was handled outside the WebView (external browser or native
     * screen) and false when the WebView should load it.
     */
    private boolean shouldOverrideUrlLoadingBugfix(String url)
    {
        Log.v("id=", "request URL: " + url);

        // URLs outside the allowed hosts open in the external browser
        boolean b_pass = false;
        Uri parsedUrl = Uri.parse(url);
        String urlHost = parsedUrl.getHost();
        if (urlHost != null) {
            // Host is lower-cased so the allow list below matches regardless of case.
            urlHost = urlHost.toLowerCase(java.util.Locale.ROOT);
        }
        if (    (urlHost != null && (urlHost.equals("clinicapp.example") || urlHost.endsWith(".clinicapp.example"))) ||
                "www.paypal.com".equals(urlHost) ||
                matchesHttpsPrefix(parsedUrl, "www.facebook.com", "/dialog/oauth") ||
                matchesHttpsPrefix(parsedUrl, "m.facebook.com", "/v2.1/dialog/oauth") ||
                matchesHttpsPrefix(parsedUrl, "m.facebook.com", "/login") ||
                matchesHttpsPrefix(parsedUrl, "api.twitter.com", "/oauth") ||
                matchesHttpsPrefix(parsedUrl, "twitter.com", "/intent/sessions") ||
                matchesHttpsPrefix(parsedUrl, "accounts.google.com", "") ||
                matchesHttpsPrefix(parsedUrl, "www.googleapis.com", "/oauth2") ||
                matchesHttpsPrefix(parsedUrl, "www.linkedin.com", "/uas/oauth2")
        ) {
            b_pass = true;
        }

        // Anything not allowed is handed to whatever app handles ACTION_VIEW.
        if (!b_pass)
        {
            Intent    browserintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserintent);

            return true;
        }

        // An allowed www host is still sent out to the browser; indexOf > 0 works because the
        // match can never be at index 0 once a scheme precedes it.
        if (url.indexOf("www.clinicapp.example") > 0)
        {
            Intent    browserintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserintent);

            return true;
        }
        else if (url.indexOf("/maincam?id=") > 0)
        {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            String token = uri.getQueryParameter("t");
            // A missing token is sent as an empty string; the camera only opens after the server
            // accepts the pair.
            if (token==null) token = "";
            Log.v("userid = ", id);

            getSecurityToken(id, token);

            return true;
        }
        else if (url.indexOf("/bmi?id=") > 0)
        {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            Log.v("id = ", id);

            Intent bmiintent = new Intent(this, BMIActivity.class);
            bmiintent.putExtra("userid", id);
            startActivity(bmiintent);
            return true;
        }
        else if (url.indexOf("/qrcode?") > 0)
        {
            Intent  qrcodeintent = new Intent(this, QRCodeActivity.class);
            qrcodeintent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(qrcodeintent, QRCODEVIEW_REQUEST);
            return true;
        }
        else if (url.indexOf("/weight?") > 0)
        {
            Intent    intent = new Intent(this, WeightActivity.class);
            startActivity(intent);
            return true;
        }
        else if (url.indexOf("/webrtc?room=") > 0)
        {
            Uri uri = Uri.parse(url);
            String roomname = uri.getQueryParameter("room");
            // An empty room name falls back to "default".
            if (roomname.length() == 0) roomname = "default";

            String name = uri.getQueryParameter("name");
            if (name==null || name.length()==0) name = "Unknown";

            String doctor = uri.getQueryParameter("d");
            String setting;
            // A missing or "0" value of d joins as patient; any other value joins as doctor.
            if (doctor==null || doctor.equals("0")) setting = "patient";
            else setting = "doctor";

            Intent intent = new Intent(this, OpentokActivity.class);
            intent.putExtra("roomname", roomname);
            intent.putExtra("name", name);
            intent.putExtra("setting", setting);
            startActivity(intent);
            return true;
        }
        else if (url.indexOf("/prescription/nearest?") > 0)
        {
            Uri uri = Uri.parse(url);
            String strid = uri.getQueryParameter("id");
            String strlat = uri.getQueryParameter("lat");
            String strlng = uri.getQueryParameter("lng");

            // Missing id, lat or lng throws NullPointerException here, and non-numeric lat or lng
            // throws NumberFormatException when parsed below.
            Log.d("id = ", Objects.requireNonNull(strid));
            Log.d("lat = ", Objects.requireNonNull(strlat));
            Log.d("lng = ", Objects.requireNonNull(strlng));

            Intent intent = new Intent(this, LocationActivity.class);
            intent.putExtra("lat", Double.valueOf(Objects.requireNonNull(strlat)));
            intent.putExtra("lng", Double.valueOf(Objects.requireNonNull(strlng)));
            intent.putExtra("id", strid);
            startActivityForResult(intent, LOCATION_REQUEST);
            return true;
        }
        else if (url.indexOf("/settings?") > 0)
        {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivityForResult(intent, SETTING_REQUEST);
            return true;
        }

        // Allowed URL with no special path: the WebView loads it itself.
        return false;
    }

    /**
     * Scheme and host are compared case-insensitively, the path prefix case-sensitively; a null
     * path counts as empty, so an empty prefix matches any path.
     */
    private static boolean matchesHttpsPrefix(Uri uri, String host, String pathPrefix)
    {
        String path = uri.getPath();
        return "https".equalsIgnoreCase(uri.getScheme())
                && host.equalsIgnoreCase(uri.getHost())
                && (path == null ? "" : path).startsWith(pathPrefix);
    }

    public class WebAppInterface {
        Context myContext;

        WebAppInterface(Context c) {
            myContext = c;
        }

        @JavascriptInterface
        public void showToast(final String toast) {
            // Shows the page's text as a short toast.
            Toast.makeText(myContext, toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the upload token with the server; an answer of "1" opens the camera with the same
     * user id and token, any other answer opens the error screen.
     */
    private void getSecurityToken(String userid, String token)
    {
        // The request is started before the callback is registered on the shared APIService
        // instance.
        subscription = APIService.getInstance().getSecurityToken(userid, token);
        APIService.getInstance().setOnCallback(new APICallback() {

            @Override
            public void doNext(String data) {
                if (data.equals("1"))
                {
                    Intent    intent = new Intent(MainActivity.this, CameraActivity.class);
                    intent.putExtra("userid", userid);
                    intent.putExtra("token", token);
                    startActivity(intent);
                }
                else
                {
                    Intent    intent = new Intent(MainActivity.this, ErrorActivity.class);
                    intent.putExtra("errorMsg", "Upload token is expired or invalid");
                    // Started for result so a reconnect from the error screen reloads the home
                    // page.
                    startActivityForResult(intent, ERRORVIEW_REQUEST);
                }
            }

            @Override
            public void doNext(JsonArray data) {
            }

            @Override
            public void doNext(JsonObject data) {
            }

            @Override
            public void doError(Throwable e) {
                // A failed request also goes to the error screen, with a connectivity message.
                Intent    intent = new Intent(MainActivity.this, ErrorActivity.class);
                intent.putExtra("errorMsg", "Unable to check the upload token. Are you connected to the Internet?");
                startActivityForResult(intent, ERRORVIEW_REQUEST);
            }

            @Override
            public void doCompleted() {
            }

        });
    }

    /**
     * Asks the server for app info; acts only on status 200. require_update 1 shows an alert whose
     * OK opens the store listing; 2 shows a plain notice once per new latest_version; other values
     * do nothing.
     */
    private void getAppInfo() {
        subscription = APIService.getInstance().getAppInfo();
        APIService.getInstance().setOnCallback(new APICallback() {

            @Override
            public void doNext(String data) {
            }

            @Override
            public void doNext(JsonArray data) {
            }

            @Override
            public void doNext(JsonObject data) {
                if (data.get("status").getAsInt() == 200) {
                    int require_update = data.get("require_update").getAsInt();
                    if(require_update == 1){
                        new MaterialDialog.Builder(MainActivity.this)
                                .title(R.string.ALERT)
                                .content("A new application update has been released by Clinicapp. Please update to the latest version.")
                                .positiveText(R.string.OK)
                                .onPositive((dialog, which) -> {
                                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                    try {
                                        // Tries the store app first and falls back to the web
                                        // listing when no app handles the market link.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                })
                                .show();
                    }else if(require_update == 2){
                        // The last announced version is kept in prefs with default "0". Example:
                        // stored "1.2", server "1.3" stores "1.3" and shows the notice; the next
                        // resume with "1.3" shows nothing.
                        String old_version = Prefs.with(MainActivity.this).read("version_number", "0");
                        String current_version = data.get("latest_version").getAsString();
                        if(!current_version.equals(old_version)){
                            Prefs.with(MainActivity.this).write("version_number", current_version);
                            new MaterialDialog.Builder(MainActivity.this)
                                    .title(R.string.ALERT)
                                    .content("A new application update has been released by Clinicapp. Please update to the latest version.")
                                    .positiveText(R.string.OK)
                                    .show();
                        }
                    }
                }
            }

            @Override
            public void doError(Throwable e) {
            }

            @Override
            public void doCompleted() {
            }

        });
    }

    /**
     * Drives the progress dialog, the black overlay and the error screen from WebView events, and
     * routes links through the shared filter.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("id=", "onPageStarted "+url);

            // Non-PayPal pages always show progress; the autologin flag is cleared here so its
            // loading text appears for only one page.
            if (!url.contains("www.paypal.com"))
            {
                if (b_isAutologin)
                {
                    showProgress();
                    b_isAutologin = false;
                }
                else {
                    showProgress();
                }
            }
            else {
                // PayPal pages show progress only the first time.
                if (!b_isViewPaypal)
                {
                    showProgress();
                    b_isViewPaypal = true;
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // The black cover layer stays hidden after the first page finishes.
            blackLayout.setVisibility(View.INVISIBLE);
            hideProgress();

            // When a fax page loads, the location screen is closed and the next InitWebView keeps
            // the current page instead of reloading it.
            if (url.contains("patient/prescription/fax_fake") || url.contains("patient/prescription/fax")) {
                b_fromFaxlink = true;
                LocationActivity.instance.finish();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("id=", "Error "+errorCode + " " + description);

            hideProgress();

            // A host lookup failure gets a connectivity message; any other error passes the
            // WebView's own description.
            if (errorCode == ERROR_HOST_LOOKUP) {
                Intent    intent = new Intent(MainActivity.this, ErrorActivity.class);
                intent.putExtra("errorMsg", "Unable to lookup the server. Are you connected to the Internet?");
                startActivityForResult(intent, ERRORVIEW_REQUEST);
            }
            else
            {
                Intent    intent = new Intent(MainActivity.this, ErrorActivity.class);
                intent.putExtra("errorMsg", description);
                startActivityForResult(intent, ERRORVIEW_REQUEST);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning true stops the WebView from loading URLs that were handled elsewhere.
            return shouldOverrideUrlLoadingBugfix(url);
        }
    }
}
