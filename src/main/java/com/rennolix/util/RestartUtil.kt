package com.rennolix.util

import android.content.Context
import android.content.Intent
import com.rennolix.MainApplication

object RestartUtil {
    /**
     * Runs service discovery again and starts the app from its launcher screen on a fresh task,
     * which waits for the new services.
     */
    @JvmStatic
    fun RestartApplication(context: Context) {
        MainApplication.initComplete = false
        (context.applicationContext as MainApplication).discoverServices()
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            context.startActivity(Intent.makeRestartActivityTask(it.component))
        }
    }
}
