package com.rennolix

import android.Manifest
import org.robolectric.Shadows.shadowOf

/**
 * The app as a device installs and starts it: normal permissions of the manifest are granted, and each
 * start is a new process, so what an earlier start in this JVM left in statics (Koin, Parse, Branch, the
 * start flag, Segment's clients, Amplify's categories, FileProvider's roots) is let go first.
 */
class InstalledApp : MainApplication() {
    override fun onCreate() {
        org.koin.core.context.stopKoin()
        com.parse.Parse::class.java.getDeclaredMethod("destroy").apply { isAccessible = true }.invoke(null)
        initComplete = false
        io.branch.referral.Branch::class.java.getDeclaredMethod("shutDown").apply { isAccessible = true }.invoke(null)
        val segment = com.segment.analytics.Analytics::class.java
        (segment.getDeclaredField("INSTANCES").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        segment.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        val category = com.amplifyframework.core.category.Category::class.java
        for (c in com.amplifyframework.core.Amplify.getCategoriesMap().values) {
            (category.getDeclaredField("plugins").apply { isAccessible = true }.get(c) as MutableMap<*, *>).clear()
            @Suppress("UNCHECKED_CAST") (category.getDeclaredField("state").apply { isAccessible = true }.get(c) as java.util.concurrent.atomic.AtomicReference<Any>)
                    .set(Class.forName(category.name + "\$State").enumConstants.first()) // NOT_CONFIGURED
        }
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        super.onCreate()
    }
}
