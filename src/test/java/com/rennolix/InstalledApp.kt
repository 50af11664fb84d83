package com.rennolix

import android.Manifest
import org.robolectric.Shadows.shadowOf

/** The app as a device installs it: normal permissions of the manifest are granted before it starts. */
class InstalledApp : MainApplication() {
    override fun onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        super.onCreate()
    }
}
