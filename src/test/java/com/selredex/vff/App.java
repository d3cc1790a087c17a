package com.selredex.vff;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selredex.vff.download.DownloadManager;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the launcher does, lets its threads and main looper run, and serves it HTTP on this machine. */
public final class App {

    /** Drives the last started activity through pause and resume, as leaving and coming back does. */
    public static ActivityController<? extends Activity> controller;

    public static MainActivity start() throws Exception {
        // The manager is static and kept across tests; each start makes a new one, as a new process would.
        DownloadManager.instance = null;
        // Cleared together with instance so that a true left over from an earlier test does not
        // carry into this one.
        DownloadManager.running = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent rather than being named here, so the test starts
        // whatever the manifest registers. The cast to MainActivity below fails if that is some
        // other activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, so its views are
        // laid out before the test reads them.
        controller = Robolectric.buildActivity(launcher, launch).setup();
        MainActivity activity = (MainActivity) controller.get();
        // Lets work that startup posts from background threads reach the UI before any test looks
        // at it.
        settle();
        return activity;
    }

    /** Runs what worker threads post on the main looper until nothing more comes for 200 ms. */
    public static void settle() throws InterruptedException {
        // quiet counts idle polls in a row, and ten of them at 20 ms each is the 200 ms of calm. i
        // caps the loop at 500 polls, about ten seconds, after which it returns without failing.
        for (int quiet = 0, i = 0; quiet < 10 && i < 500; i++) {
            Thread.sleep(20);
            // Idleness is checked before idle() runs, so a poll that found queued work resets the
            // count to zero.
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Settles until done holds, for at most ten seconds. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Clicks the view that shows text, as a finger would. */
    public static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** An HTTP server on 127.0.0.1; its address is base(server). */
    public static HttpServer serve(HttpHandler handler) throws Exception {
        // Port 0 lets the system pick a free port, which base reads back from the bound address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        // A cached pool starts a thread per waiting request, so a handler that blocks, as the
        // download tests' latches do, does not stall other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
