/*
 * Shows a plain alert dialog with fixed build details; none of the text is read at runtime, so it
 * changes only when edited here.
 */
package com.rennolix.util

import android.content.Context

import androidx.appcompat.app.AlertDialog

object DebugUtils {
  fun showDebugInfo(context: Context) {
    AlertDialog
      .Builder(context)
      .setMessage(
        "Branch: \n" +
          "VersionName: 2.5.12\n" +
          "VersionCode: 262012\n" +
          "Environment: prod\n" +
          "Appcenter Build Number: 9"
      )
      .show()
  }
}
