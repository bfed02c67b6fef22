package com.midanex.activity;

import android.app.Application;
import android.content.pm.PackageManager;

import com.midanex.task.APIService;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * Initialises EasyPrefs, which the video screen keeps its room and user name in, and tells
 * APIService the app's version.
 */
public class ClinicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.initPrefs(this);
        try {
            APIService.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            APIService.appVersion = "";
        }
    }
}
