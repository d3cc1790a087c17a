/*
 * Exercises MainActivity's own screen. On start it cancels the download notification, selects the
 * browser tab, loads its start page and places an ad view. The tab labels swap the web view for
 * content_frame, back steps through web history before asking to exit, volume keys move the music
 * stream one step within its range, and the more-apps button opens MoreActivity. Each test calls
 * App.start, so static fields such as titleView refer to that test's activity.
 */
package com.selredex.vff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selredex.vff.ui.DownloadFragment;
import com.selredex.vff.ui.VideoListFragment;
import com.selredex.vff.util.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheBrowserTabAndClearsTheDownloadNotification() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the app's notification id before start lets the test see that startup
        // cancels it.
        notifications.notify(MediaUtils.notificationId, new Notification());

        MainActivity activity = App.start();

        assertNull(shadowOf(notifications).getNotification(MediaUtils.notificationId));
        assertEquals("BROWSER", ((TextView) activity.findViewById(R.id.txt_browser)).getText().toString());
        assertEquals("VIDEO", ((TextView) activity.findViewById(R.id.txt_video)).getText().toString());
        assertEquals("DOWNLOAD", ((TextView) activity.findViewById(R.id.txt_download)).getText().toString());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.txt_browser)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.content_frame).getVisibility());
        assertEquals("https://www.facebook.com", shadowOf(activity.webView).getLastLoadedUrl());
        // titleView is static and read through the class; it shows the app name while nothing is
        // downloading.
        assertEquals("HD Video Downloader", MainActivity.titleView.getText().toString());
        // The ad banner must be the first child of layout_ads.
        assertTrue(((LinearLayout) activity.findViewById(R.id.layout_ads)).getChildAt(0) instanceof AdView);
    }

    /**
     * A selected tab shows a white label and a visible underline. Exactly one of the web view and
     * content_frame is visible, depending on whether the browser tab is chosen.
     */
    void assertTab(MainActivity activity, int label, int line, boolean browser) {
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(label)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(line).getVisibility());
        assertEquals(browser ? View.VISIBLE : View.GONE, activity.webView.getVisibility());
        assertEquals(browser ? View.GONE : View.VISIBLE, activity.findViewById(R.id.content_frame).getVisibility());
    }

    @Test
    public void theTabLabelsSwitchBetweenTheBrowserAndTheLists() throws Exception {
        MainActivity activity = App.start();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Fragment transactions commit asynchronously, so every tab click is followed by settle
        // before the frame is inspected.
        activity.findViewById(R.id.txt_download).performClick();
        App.settle();
        assertTab(activity, R.id.txt_download, R.id.line_download, false);
        // Only the selected tab's underline is shown, so the browser's is hidden once another tab
        // is chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.line_browser).getVisibility());
        assertTrue(fragments.findFragmentById(R.id.content_frame) instanceof DownloadFragment);
        activity.findViewById(R.id.txt_video).performClick();
        App.settle();
        assertTab(activity, R.id.txt_video, R.id.line_video, false);
        // A label that loses selection goes back to this fixed non-white colour.
        assertEquals(0xFF243C6D, ((TextView) activity.findViewById(R.id.txt_download)).getCurrentTextColor());
        assertTrue(fragments.findFragmentById(R.id.content_frame) instanceof VideoListFragment);
        activity.findViewById(R.id.txt_browser).performClick();
        App.settle();
        assertTab(activity, R.id.txt_browser, R.id.line_browser, true);
    }

    /**
     * Calls onKeyDown directly rather than dispatching the event, so only the activity's own key
     * handling is tested.
     */
    static void press(MainActivity activity, int key) {
        activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    @Test
    public void backGoesBackInTheBrowserThenAsksBeforeExiting() throws Exception {
        MainActivity activity = App.start();
        // Two history entries make canGoBack true, so the first back press calls goBack instead of
        // opening the exit dialog.
        shadowOf(activity.webView).pushEntryToHistory("https://www.facebook.com");
        shadowOf(activity.webView).pushEntryToHistory("https://example.com/next");
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());

        // goBack has moved to the first entry, so nothing is left to go back to and this press
        // opens the exit dialog.
        press(activity, KeyEvent.KEYCODE_BACK);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The exit dialog comes with the layout_black overlay, and No hides both again without
        // finishing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_black).getVisibility());
        exit.findViewById(R.id.layout_no).performClick();
        assertFalse(exit.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_black).getVisibility());
        assertFalse(activity.isFinishing());

        // Yes on the exit dialog finishes the activity, unlike No.
        press(activity, KeyEvent.KEYCODE_BACK);
        exit.findViewById(R.id.layout_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void volumeKeysMoveMusicOneStepWithinItsRange() throws Exception {
        MainActivity activity = App.start();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting one step below max tests both the step and the clamp. With a max of 15 the
        // volume goes 14, 15, stays 15, then drops to 14, and from 0 a down press stays at 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theMoreAppsButtonOpensItsPage() throws Exception {
        MainActivity activity = App.start();
        // Opens MoreActivity, whose web view loads the more-apps page with JavaScript enabled.
        activity.findViewById(R.id.more_apps).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        WebView page = (WebView) Robolectric.buildActivity(MoreActivity.class, more).setup().get().findViewById(R.id.more_apps);
        assertEquals("http://moreapps.example/apps/", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }
}
