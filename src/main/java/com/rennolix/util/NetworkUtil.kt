package com.rennolix.util

import android.content.Context
import android.net.ConnectivityManager
import java.io.IOException

object NetworkUtil {
    fun isOnline(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    class NoConnectivityException : IOException("No network connection")
}
