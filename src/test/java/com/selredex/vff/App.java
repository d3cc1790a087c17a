package com.selredex.vff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selredex.vff.download.DownloadManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does, and lets its threads and main looper run. */
public final class App {

    public static MainActivity start() throws Exception {
        // The manager is static and kept across tests; each start makes a new one, as a new process would.
        DownloadManager.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        return activity;
    }

    /** Gives worker threads time to post, then runs what they posted on the main looper. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
