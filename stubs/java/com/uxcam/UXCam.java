/* Stand-in for the UXCam SDK (com.uxcam), which no registry here serves. Analytics is not rebuilt:
 * the calls are accepted and nothing is recorded or sent. */
package com.uxcam;

import java.util.Map;

public final class UXCam {
    private UXCam() {
    }

    public static void startWithKey(String appKey) {
    }

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, Map<String, Object> properties) {
    }

    public static void setUserIdentity(String userIdentity) {
    }

    public static void setUserProperty(String key, int value) {
    }

    public static void setUserProperty(String key, float value) {
    }

    public static void setUserProperty(String key, boolean value) {
    }

    public static void setUserProperty(String key, String value) {
    }
}
