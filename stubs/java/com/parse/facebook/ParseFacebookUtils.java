/* Stand-in for the Parse Facebook utilities (com.parse.facebook), which no registry here serves (the served
 * parsefacebookutils artifact has another package). Sign-in services are not rebuilt: a Facebook log-in
 * answers, on the main thread, with no user and a ParseException. */
package com.parse.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.parse.LogInCallback;
import com.parse.ParseException;
import java.util.Collection;

public final class ParseFacebookUtils {
    private ParseFacebookUtils() {
    }

    public static void initialize(Context context) {
    }

    public static void logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions, LogInCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.done(null, new ParseException(ParseException.OTHER_CAUSE, "Facebook log-in is not available")));
    }

    /** No Facebook activity is ever started, so no result belongs to it. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
