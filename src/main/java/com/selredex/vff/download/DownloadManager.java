/*
 * Runs a queue of downloads one at a time and reports each step to a single UI handler. Callers
 * add DownloadItems to the static queue and call startDownloads, which launches a DownloadTask for
 * index 0. Each finished task starts the next one from its onPostExecute, until completedCount
 * equals the queue size. All state is static and shared between the UI thread and the background
 * thread. A notification and the title text mark the start, finish, failure or cancel of the whole
 * batch.
 */
package com.selredex.vff.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.selredex.vff.MainActivity;
import com.selredex.vff.R;
import com.selredex.vff.util.MediaUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

public class DownloadManager {

    private static Context appContext;

    /**
     * Replaced with a fresh empty list when a batch finishes or is cancelled, so any view still
     * holding the old list must re-read this field.
     */
    public static LinkedList<DownloadItem> queue;
    public static DownloadManager instance;
    static DownloadTask currentTask;
    public static boolean running = false;
    /**
     * Counts items whose download has begun, not ended: it is raised at the start of each
     * background run, so it equals queue.size() exactly when the last item finishes.
     */
    static int completedCount = 0;
    static int currentIndex = 0;

    /**
     * Name of the item most recently started; the media-scan broadcast at finish builds its path
     * from it.
     */
    static String currentFileName = "VID";

    static Handler uiHandler;
    /**
     * Set true before each item and cleared on any failure or cancel; the value it has when the
     * batch closes chooses between the complete and fail notifications.
     */
    static boolean downloadOk;
    /**
     * The download loop checks this after each chunk, so a cancel also stops a thread that ignores
     * interruption.
     */
    static boolean cancelled = false;
    public static com.b.a.a.a_2 adHelper;


    /**
     * Reassigns the static queue and instance, so a second construction would wipe a running
     * batch; init and getInstance construct only when instance is null.
     */
    public DownloadManager(Context context) {
        queue = new LinkedList<DownloadItem>();
        adHelper = new com.b.a.a.a_2();
        instance = this;
        appContext = context;
    }

    static class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Each task has its own value, and a new task is made per item, so progress reporting
         * starts again at 0 for every item.
         */
        int lastReported = 0;

        @Override
        protected String doInBackground(String... params) {
            return download(params);
        }

        /**
         * params[0] is the file name, appended to the download directory, and params[1] is the
         * source URL. The length comes from one connection and the bytes from a second stream on
         * the same URL, copied 1 KB at a time. Any exception deletes the partial file on a
         * separate thread and clears downloadOk. The task then still returns null, so
         * onPostExecute runs and the chain moves on to the next item.
         */
        protected String download(String... params) {
            completedCount++;
            String file = MediaUtils.getDownloadDir(appContext) + params[0];
            try {
                URL url = new URL(params[1]);
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(file);

                // Message 11 carries the item index and the reported length, which is -1 when
                // unknown.
                sendMessage(11, currentIndex, fileLength);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Each chunk adds to the total before the percent is computed: 51200 of 102400
                    // bytes gives 50.
                    total += count;
                    // publishing the progress....
                    onProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                    // If cancelled, stop
                    if (cancelled) {
                        File partialFile = new File(file);
                        if (partialFile.exists()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    partialFile.delete();
                                }
                            }).start();
                            downloadOk = false;
                        }
                        break;
                    }
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                File partialFile = new File(file);
                if (partialFile.exists()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            partialFile.delete();
                        }
                    }).start();
                }
                downloadOk = false;
            }
            return null;
        }

        /**
         * Sends once the percent reaches the next threshold, then sets it 2 above that percent, so
         * a steady download reports 0, 2, 4 … 100.
         */
        protected void onProgress(int percent) {
            if (percent >= lastReported) {
                lastReported = percent + 2;
                sendMessage(12, currentIndex, percent);
            }
        }

        /**
         * Runs on the UI thread after each item. It asks the media scanner to index the finished
         * file, then either closes the batch or starts the next item. Example with three items:
         * after the third task began, completedCount is 3, so its finish matches queue.size() of
         * 3. It then posts the final notification and message 1, and resets running, the queue and
         * the counters.
         */
        protected void onDownloadFinished(String result) {
            appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + MediaUtils.getDownloadDir(appContext) + currentFileName)));

            if (queue.size() == completedCount) {

                if (downloadOk) {
                    try {
                        showNotification(1);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        showNotification(3);
                    } catch (Exception e) {
                    }
                }

                sendMessage(1, 0, 0);

                running = false;
                queue = new LinkedList<DownloadItem>();
                completedCount = 0;
                currentIndex = 0;

            } else {
                // Message 13 marks the item just finished before currentIndex moves on. Items
                // appended during the batch are reached here because the queue size is read fresh
                // on each finish.
                sendMessage(13, currentIndex, 0);
                currentIndex++;
                DownloadItem item = queue.get(currentIndex);
                currentTask = new DownloadTask();
                currentTask.execute(item.getFileName(), item.getUrl());
                currentFileName = item.getFileName();
            }
        }

        /**
         * Runs on the UI thread before each item and resets cancelled and downloadOk, so each item
         * starts with fresh flags.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
            cancelled = false;
            downloadOk = true;
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }
    }

    /**
     * Status 0 announces the start with the queue size, 1 the completion with completedCount
     * (still equal to the queue size when called from onDownloadFinished), 2 a cancel and 3 a
     * failure. Each one posts under the same notification id, so it replaces the previous one, and
     * tapping it opens MainActivity with its parent stack. It also writes the title into
     * MainActivity.titleView, and for statuses 1, 2 and 3 schedules resetTitle.
     */
    public static void showNotification(int status) {

        Bitmap icon_big = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.icon_download);
        String title = "";
        String desc = "";
        int icon = R.drawable.icon_download;
        if (status == 0) {
            icon_big = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.icon_download);
            title = appContext.getResources().getString(R.string.noti_start_download);
            desc = queue.size() + " videos..";
            MainActivity.titleView.setText(title);
        } else if (status == 1) {
            icon_big = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.icon_download_complete);
            title = appContext.getResources().getString(R.string.noti_download_complete);
            desc = completedCount + " videos download";
            MainActivity.titleView.setText(title);
            resetTitle();
            icon = R.drawable.icon_download_complete;
        } else if (status == 2) {
            icon_big = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.icon_fail);
            title = appContext.getResources().getString(R.string.noti_download_cancel);
            MainActivity.titleView.setText(title);
            resetTitle();
            icon = R.drawable.icon_fail;
        } else if (status == 3) {
            icon_big = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.icon_fail);
            title = appContext.getResources().getString(R.string.noti_download_fail);
            MainActivity.titleView.setText(title);
            resetTitle();
            icon = R.drawable.icon_fail;
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(appContext)
                        .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.icon))
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(desc);

        Intent resultIntent = new Intent(appContext, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(MediaUtils.notificationId, builder.build());
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this needs a thread that has one,
     * such as the UI thread; the title text is restored 2000 ms later.
     */
    public static void resetTitle() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.titleView.setText("HD Video Downloader");
            }
        }, 2000);
    }

    // STATE
    // 0  = started
    // 1  = FINISHED all
    // 3  = cancelled
    // 11 / 12 / 13 = item started / progress / finished
    public static void sendMessage(int state, int data1, int data2) {
        // Send to the UI handler
        if (uiHandler != null) {
            // Messages are dropped while no handler is registered, so progress sent before a
            // fragment calls setHandler is lost.
            Message msg = new Message();
            msg.what = state;
            msg.arg1 = data1;
            msg.arg2 = data2;
            uiHandler.sendMessage(msg);
        }
    }

    public static void init(Context context) {
        if (instance == null)
            instance = new DownloadManager(context);
    }

    /**
     * Only one handler is kept; each call replaces the previous receiver.
     */
    public static void setHandler(Handler handler) {
        uiHandler = handler;
    }

    /**
     * Items can be appended while a batch runs; they are picked up because onDownloadFinished
     * compares against the live queue size.
     */
    public static void addItem(DownloadItem item) {
        queue.addLast(item);
    }

    /**
     * Starts a task only when no batch is running; otherwise new items are left for the running
     * chain. Either way it posts the start notification and returns true.
     */
    public static boolean startDownloads() {
        // If not running
        if (!running) {
            sendMessage(0, 0, 0);
            // Start with the first queued item
            DownloadItem item = queue.get(0);
            currentTask = new DownloadTask();
            currentTask.execute(item.getFileName(), item.getUrl());
            currentFileName = item.getFileName();
        }
        try {
            showNotification(0);
        } catch (Exception e) {
        }
        return true;
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /**
     * Sets the flag before cancelling so the loop in download stops even if interruption is
     * ignored. The batch is reset only when AsyncTask.cancel succeeds; AsyncTask then calls
     * onCancelled instead of onPostExecute, so no further item is chained. currentTask is set only
     * by startDownloads, so this must follow a start.
     */
    public static void cancelDownloads() {
        cancelled = true;
        if (currentTask.cancel(true)) {
            running = false;
            // Show the cancelled notification
            showNotification(2);
            queue = new LinkedList<DownloadItem>();
            completedCount = 0;
            currentIndex = 0;

            sendMessage(3, 0, 0);
        }
    }

}
