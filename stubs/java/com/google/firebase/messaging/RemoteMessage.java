/* Stand-in for a Firebase cloud message: sender, optional notification part and data, as the host
 * or a test builds them. */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Notification notification;
    private final Map<String, String> data;

    /**
     * A message with neither title nor body has no notification part (a data-only message), so
     * getNotification() returns null for it.
     */
    public RemoteMessage(String from, String title, String body, Map<String, String> data) {
        this.from = from;
        this.notification = (title == null && body == null) ? null : new Notification(title, body);
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
