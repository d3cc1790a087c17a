package com.selredex.vff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selredex.vff.util.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheBrowserTabAndClearsTheDownloadNotification() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(MediaUtils.mediaId, new Notification());

        MainActivity activity = App.start();

        assertNull(shadowOf(notifications).getNotification(MediaUtils.mediaId));
        assertEquals("BROWSER", ((TextView) activity.findViewById(R.id.txt_browser)).getText().toString());
        assertEquals("VIDEO", ((TextView) activity.findViewById(R.id.txt_video)).getText().toString());
        assertEquals("DOWNLOAD", ((TextView) activity.findViewById(R.id.txt_download)).getText().toString());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.txt_browser)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.content_frame).getVisibility());
        assertEquals("https://www.facebook.com", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("HD Video Downloader", MainActivity.titleView.getText().toString());
        assertTrue(((LinearLayout) activity.findViewById(R.id.layout_ads)).getChildAt(0) instanceof AdView);
    }
}
