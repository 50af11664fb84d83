/* Stand-in for the Taplytics SDK (com.taplytics.sdk), which no registry here serves. */
package com.taplytics.sdk;

public interface TaplyticsResetUserListener {
    void finishedResettingUser();
}
