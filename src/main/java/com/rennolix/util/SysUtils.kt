package com.rennolix.util

import android.content.Context

object SysUtils {
    // Screens at least 600dp wide on their shortest side count as tablets
    fun getDeviceType(context: Context): String =
            if (context.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"
}
