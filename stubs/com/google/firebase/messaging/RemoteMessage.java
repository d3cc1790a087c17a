// Stand-in for a push message read from the delivering Intent's extras: "from", the data pairs,
// and a notification part under the "gcm.notification." keys.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : extras.keySet()) {
            if (key.startsWith("gcm.notification.")) return new Notification();
        }
        return null;
    }

    public class Notification {

        public String getBody() {
            return extras.getString("gcm.notification.body");
        }
    }
}
