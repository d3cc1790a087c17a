/*
 * Checks how MainActivity's WebViewClient routes URLs and how its save dialog queues downloads.
 * The local server answers by path, so the app must tell video from page by the Content-Type it
 * receives. The first test loads links into the web view, ignores a page that only looks like a
 * video, and opens the save dialog for a real video link or a loaded video resource. The second
 * test fills in the dialog's name and checks the queue, the download_count preference, share and
 * cancel.
 */
package com.selredex.vff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.selredex.vff.download.DownloadManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    HttpServer server;
    MainActivity activity;

    /** Paths with "clip" answer video/mp4, others text/html, all with no body. */
    @Before
    public void startApp() throws Exception {
        // Status 200 with length -1 sends headers and no body, so all the app can learn is the
        // Content-Type.
        server = App.serve(exchange -> {
            boolean video = exchange.getRequestURI().getPath().contains("clip");
            exchange.getResponseHeaders().set("Content-Type", video ? "video/mp4" : "text/html");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        activity = App.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    String lastLoaded() {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void linksLoadAndVideoLinksOpenTheSaveDialog() throws Exception {
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://example.com/page"));
        assertEquals("https://example.com/page", lastLoaded());
        client.onPageFinished(activity.webView, "https://example.com/page");
        client.shouldOverrideUrlLoading(activity.webView, "https://example.com/other");

        client.shouldOverrideUrlLoading(activity.webView, App.base(server) + "/page.mp4");
        // until waits while the app checks the link against the server off the main thread.
        // page.mp4 answers text/html despite its extension, so the first page must still be the
        // last one loaded and no dialog may appear.
        App.until(() -> lastLoaded().equals("https://example.com/page"));
        assertNull(ShadowDialog.getLatestDialog());

        client.shouldOverrideUrlLoading(activity.webView, App.base(server) + "/clip.mp4");
        App.until(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog hints a generated default name, FBV_ followed by digits and .mp4, which is
        // used when the field is left empty.
        assertTrue(((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_save)).getHint().toString().matches("FBV_\\d+\\.mp4"));
        ShadowDialog.getLatestDialog().dismiss();
        // reset clears the latest-dialog record, so the next wait can only end on a dialog opened
        // by onLoadResource.
        ShadowDialog.reset();

        // Resources a page loads are checked as well; this .flv path contains clip, so the server
        // calls it video/mp4 and the dialog opens.
        client.onLoadResource(activity.webView, App.base(server) + "/clip.flv");
        App.until(() -> ShadowDialog.getLatestDialog() != null);
    }

    Dialog saveDialog(String name) {
        // Opens the save dialog for a clip URL directly, without going through the WebViewClient.
        activity.showDownloadDialog(true, App.base(server) + "/clip.mp4");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_save)).setText(name);
        return dialog;
    }

    @Test
    public void theSaveDialogQueuesTheVideoUnderItsName() throws Exception {
        Dialog dialog = saveDialog("holiday");
        // Download closes the dialog, appends an item named after the typed text plus .mp4, and
        // sets the batch running.
        dialog.findViewById(R.id.layout_download).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("holiday.mp4", DownloadManager.queue.get(0).getFileName());
        assertTrue(DownloadManager.running);
        // An empty name falls back to the generated default. Each queued video adds one to
        // download_count, hence 2 after two saves.
        saveDialog("").findViewById(R.id.layout_download).performClick();
        assertTrue(DownloadManager.queue.get(1).getFileName().matches("FBV_\\d+\\.mp4"));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("download_count", 0));

        dialog = saveDialog("ignored");
        dialog.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.invite), share.getStringExtra(Intent.EXTRA_TEXT));
        // Share sends the invite text rather than the video. Cancel closes without queuing, so the
        // queue stays at two.
        dialog.findViewById(R.id.layout_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, DownloadManager.queue.size());
        // Waits for the batch started above to end, so no download thread is still working when
        // the next test starts.
        App.until(() -> !DownloadManager.running);
    }
}
