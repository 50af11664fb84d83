package com.rennolix

import android.Manifest
import org.robolectric.Shadows.shadowOf

/**
 * The app as a device installs and starts it: normal permissions of the manifest are granted, and each
 * start is a new process, so what an earlier start in this JVM left in statics (Koin, Parse, the start
 * flag, Segment's clients) is let go first.
 */
class InstalledApp : MainApplication() {
    override fun onCreate() {
        org.koin.core.context.stopKoin()
        com.parse.Parse::class.java.getDeclaredMethod("destroy").apply { isAccessible = true }.invoke(null)
        initComplete = false
        val segment = com.segment.analytics.Analytics::class.java
        (segment.getDeclaredField("INSTANCES").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        segment.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        super.onCreate()
    }
}
