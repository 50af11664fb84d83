/* Stand-in for the Taplytics SDK (com.taplytics.sdk), which no registry here serves. Analytics is not
 * rebuilt: the calls are accepted and nothing is recorded or sent; a user reset reports back at once. */
package com.taplytics.sdk;

import android.content.Context;
import org.json.JSONObject;

public final class Taplytics {
    private Taplytics() {
    }

    public static void startTaplytics(Context context, String apiKey) {
    }

    public static void setUserAttributes(JSONObject attributes) {
    }

    public static void resetAppUser(TaplyticsResetUserListener listener) {
        if (listener != null) listener.finishedResettingUser();
    }

    public static void logEvent(String eventName, Number value) {
    }

    public static void logEvent(String eventName, Number value, JSONObject metaData) {
    }

    public static void logRevenue(String eventName, Number revenue, JSONObject metaData) {
    }
}
