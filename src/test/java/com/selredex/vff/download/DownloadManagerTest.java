/*
 * Runs DownloadManager's real download loop against a local server whose video responses stall
 * halfway until a latch is released, so each test can inspect the list, notification and title
 * mid-transfer. Items go in through addItem and the batch starts with startDownloads, then runs
 * one task at a time off the main thread. Tests wait on the static fields queue, running and
 * currentTask and on item progress, and read the tab through its ListView rows. stopServer
 * releases both latches so no handler thread is left waiting.
 */
package com.selredex.vff.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selredex.vff.App;
import com.selredex.vff.MainActivity;
import com.selredex.vff.R;
import com.selredex.vff.util.MediaUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * 200 KiB in two halves of 100 KiB, so progress stops at exactly 50 until the latch is
     * released.
     */
    static final int SIZE = 200 * 1024;
    /**
     * firstHalf holds paths that start with /a; secondHalf holds every other .mp4 path.
     */
    final CountDownLatch firstHalf = new CountDownLatch(1), secondHalf = new CountDownLatch(1);
    HttpServer server;
    MainActivity activity;

    /** Videos answer half their bytes, then the rest once their latch is counted down; other paths 404. */
    void startApp() throws Exception {
        server = App.serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any path not ending in .mp4, such as missing, gets a 404 with no body, which the
            // failure test depends on.
            if (!path.endsWith(".mp4")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            // Declaring the full length lets the app work out a percentage while only half has
            // arrived: 102400 of 204800 bytes is 50.
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[SIZE / 2]);
                out.flush();
                (path.startsWith("/a") ? firstHalf : secondHalf).await();
                out.write(new byte[SIZE / 2]);
            } catch (Exception e) {
            }
        });
        activity = App.start();
    }

    void showDownloadTab() throws InterruptedException {
        activity.findViewById(R.id.txt_download).performClick();
        App.settle();
    }

    @After
    public void stopServer() {
        // Counting down here frees any handler still waiting when a test ends early or cancels, so
        // no thread stays blocked after the test.
        firstHalf.countDown();
        secondHalf.countDown();
        // server is null in a test that never calls startApp, such as the progress test.
        if (server != null) server.stop(0);
    }

    void queue(String name) {
        DownloadItem item = new DownloadItem();
        item.setFileName(name);
        // The file name doubles as the URL path, so a.mp4 waits on firstHalf and b.mp4 on
        // secondHalf.
        item.setUrl(App.base(server) + "/" + name);
        DownloadManager.addItem(item);
    }

    String row(int position) {
        ListView list = (ListView) activity.findViewById(R.id.lv);
        // Each row is built fresh, so txt_percent shows the item's current state: READY before it
        // starts, n/100 while it runs, COMPLETE when it is done.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txt_percent)).getText().toString();
    }

    String notificationTitle() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(MediaUtils.notificationId);
        // Returns null when nothing is posted under the app's id, or when that notification has
        // been cancelled.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void downloadsOneAtATimeThenShowsTheVideoTab() throws Exception {
        startApp();
        queue("a.mp4");
        queue("b.mp4");
        showDownloadTab();
        DownloadManager.startDownloads();
        // The notification and title read Downloading as soon as startDownloads returns, before
        // any bytes have arrived.
        assertEquals("Downloading", notificationTitle());
        assertEquals("Downloading", MainActivity.titleView.getText().toString());

        // until waits on the worker's progress value, then settle lets the posted UI update reach
        // the list before the rows are read.
        App.until(() -> DownloadManager.queue.get(0).getProgress() == 50);
        App.settle();
        assertEquals("50/100", row(0));
        assertEquals("READY", row(1));

        firstHalf.countDown();
        App.until(() -> DownloadManager.queue.get(1).getProgress() == 50);
        // Releasing a.mp4's second half completes it, and the loop moves straight on to b.mp4,
        // which stalls at 50 in turn.
        assertEquals("COMPLETE", row(0));
        assertEquals("50/100", row(1));

        secondHalf.countDown();
        App.until(() -> !DownloadManager.running);
        App.settle();
        String dir = MediaUtils.getDownloadDir(activity);
        assertEquals(SIZE, new File(dir + "a.mp4").length());
        assertEquals(SIZE, new File(dir + "b.mp4").length());
        assertEquals("Download complete", notificationTitle());
        // When the batch ends, queue, completedCount and currentIndex are reset to empty and zero,
        // and the app switches to tab 1 with the web view hidden.
        assertEquals(0, DownloadManager.queue.size());
        assertEquals(0, DownloadManager.completedCount);
        assertEquals(0, DownloadManager.currentIndex);
        assertEquals(1, MainActivity.currentTab);
        assertEquals(View.GONE, activity.webView.getVisibility());
        // The title goes back to the app name only after a delay, so the looper clock is advanced
        // two seconds instead of waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("HD Video Downloader", MainActivity.titleView.getText().toString());
    }

    @Test
    public void aBatchWhoseLastItemFailsShowsTheFailedNotification() throws Exception {
        startApp();
        // missing gets a 404, so the only item fails, the batch ends with a failed notification
        // and title, and no file is left behind.
        queue("missing");
        DownloadManager.startDownloads();
        App.until(() -> !DownloadManager.running);
        App.settle();
        assertEquals("Download failed", notificationTitle());
        assertEquals("Download failed", MainActivity.titleView.getText().toString());
        assertFalse(new File(MediaUtils.getDownloadDir(activity) + "missing").exists());
    }

    @Test
    public void cancelStopsTheRunningDownloadAndEmptiesTheList() throws Exception {
        startApp();
        queue("a.mp4");
        showDownloadTab();
        DownloadManager.startDownloads();
        App.until(() -> DownloadManager.queue.get(0).getProgress() == 50);
        // Half of a.mp4 has already been written to its final path while the download is still
        // running.
        File partial = new File(MediaUtils.getDownloadDir(activity) + "a.mp4");
        assertTrue(partial.exists());

        activity.findViewById(R.id.btn_cancel).performClick();
        // Confirming cancel stops the batch at once, shows the cancelled notification and swaps
        // the list for noimage, without waiting for the blocked transfer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.settle();
        assertFalse(DownloadManager.running);
        assertEquals("Download cancelled", notificationTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noimage).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_list).getVisibility());

        // Releasing the stalled handler lets the cancelled task end, and the test expects the
        // partial file to be deleted.
        firstHalf.countDown();
        App.until(() -> !partial.exists());

        // After a cancel, a newly queued item brings the cancel button back once the activity is
        // paused and resumed.
        queue("b.mp4");
        App.controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void cancelConfirmedJustAsAnItemFinishesEmptiesTheList() throws Exception {
        startApp();
        queue("a.mp4");
        queue("b.mp4");
        showDownloadTab();
        DownloadManager.startDownloads();
        App.until(() -> DownloadManager.queue.get(0).getProgress() == 50);
        activity.findViewById(R.id.btn_cancel).performClick();
        // The task is captured now, before it finishes, so the test can wait on it directly.
        DownloadManager.DownloadTask first = DownloadManager.currentTask;
        firstHalf.countDown();
        // get blocks until the background work is done; the main looper is not idled here, so the
        // first item's finish is posted but has not yet run.
        first.get();
        // The confirmation is handled after the first item's finish, before that finish reaches the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.settle();
        // The late finish must neither refill nor advance the queue, so it stays empty and noimage
        // stays shown.
        assertEquals(0, DownloadManager.queue.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noimage).getVisibility());
    }

    @Test
    public void progressIsReportedEachTimeItReachesTheNextThreshold() throws Exception {
        List<Integer> reported = new ArrayList<Integer>();
        // Replaces the manager's UI handler, so each progress message ends up in reported, as its
        // arg2, instead of reaching a screen.
        DownloadManager.setHandler(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                reported.add(msg.arg2);
            }
        });
        // A DownloadTask that is never executed is enough to call onProgress directly.
        DownloadManager.DownloadTask task = new DownloadManager.DownloadTask();
        // Of 0, 1, 2, 5, 6 and 7, only 0, 2, 5 and 7 are posted; 1 and 6 come too soon after 0 and
        // 5.
        for (int percent : new int[] {0, 1, 2, 5, 6, 7}) task.onProgress(percent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0, 2, 5, 7), reported);
    }
}
