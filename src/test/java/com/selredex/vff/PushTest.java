/*
 * Checks the Firebase push handlers by handing their intents straight to the services. A data
 * message logs its sender and payload and starts LongTaskJobService, which logs and then stops
 * itself. A notification-only message logs its body and starts nothing, and a token refresh logs
 * the current token. Log lines are read back in order from ShadowLog by tag.
 */
package com.selredex.vff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Delivers intent to a new instance of the service it names, as Android does. */
    static Service deliver(Class<? extends Service> service, Intent intent) {
        // create followed by startCommand with flags 0 and start id 1 goes through the same steps
        // as a started service, and get returns the instance for later checks.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    static List<String> log(String tag) {
        List<String> messages = new ArrayList<String>();
        // Only the message text is kept, so a test can compare the whole sequence, in order,
        // against List.of.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    @Test
    public void aDataMessageRunsTheScheduledJob() {
        // Extras other than from end up in the data payload, here the single key video.
        deliver(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender-1").putExtra("video", "42"));
        assertEquals(List.of("From: sender-1", "Message data payload: {video=42}"), log("MyFirebaseMsgService"));

        // The job shows up as the next service started on the application, and the test then
        // delivers that same intent to run it.
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LongTaskJobService.class.getName(), job.getComponent().getClassName());
        Service service = deliver(LongTaskJobService.class, job);
        assertEquals(List.of("Performing long running task in scheduled job"), log("MyJobService"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aNotificationMessageLogsItsBodyAndSchedulesNothing() {
        deliver(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender-1").putExtra("gcm.notification.body", "New videos"));
        assertEquals(List.of("From: sender-1", "Message Notification Body: New videos"), log("MyFirebaseMsgService"));
        // null shows that a message with only a notification body starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aTokenRefreshLogsTheNewToken() {
        deliver(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        // The expected token is read from FirebaseInstanceId at run time rather than written out
        // as a constant.
        assertEquals(List.of("Refreshed token: " + FirebaseInstanceId.getInstance().getToken()), log("MyFirebaseIIDService"));
    }
}
