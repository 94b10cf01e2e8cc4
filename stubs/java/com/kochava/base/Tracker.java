/* Stand-in for the Kochava tracker SDK: records the configuration and each sent event with its
 * fields in the log; no network. */
package com.kochava.base;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Both static calls only write to the log. A Configuration keeps just the app GUID and log level,
 * and an Event keeps its fields as strings in the order they were set, with the price as Java
 * double text.
 */
public class Tracker {
    private static final String TAG = "Stub.Kochava";

    public static void configure(Configuration configuration) {
        Log.i(TAG, "configure appGuid=" + configuration.appGuid + " logLevel=" + configuration.logLevel);
    }

    /**
     * Logs "sendEvent <event name> {key=value, ...}" with the fields in the order they were set.
     */
    public static void sendEvent(Event event) {
        Log.i(TAG, "sendEvent " + event.eventName + " " + event.data);
    }

    public static class Configuration {
        private String appGuid;
        private int logLevel;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static class Event {
        private final String eventName;
        private final Map<String, String> data = new LinkedHashMap<>();

        public Event(String eventName) {
            this.eventName = eventName;
        }

        public Event addCustom(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Event setName(String name) {
            data.put("name", name);
            return this;
        }

        public Event setPrice(double price) {
            data.put("price", String.valueOf(price));
            return this;
        }

        public Event setCurrency(String currency) {
            data.put("currency", currency);
            return this;
        }
    }
}
