package com.rennolix

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The host's part of running the app under Robolectric, as a device would: it starts the launcher
 * activity from the manifest, creates each activity the app starts, hands results back to the
 * activity that asked for them, and runs the main looper while the app works.
 */
class AppHost {
    private class Entry(val controller: ActivityController<out Activity>, val requestCode: Int?, val intent: Intent)

    private val stack = ArrayList<Entry>()

    /** What the app sent to other apps, oldest first. */
    val outside = ArrayList<Intent>()

    val top: Activity get() = stack.last().controller.get()

    /** Launches the app the way the launcher does (optionally with a deep link) and runs it until [done]. */
    fun launch(data: android.net.Uri? = null, done: (Activity) -> Boolean = { it !is com.rennolix.activity.SplashActivity }): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        if (data != null) intent.setAction(Intent.ACTION_VIEW).setData(data)
        push(intent, null)
        return runUntil(done = done)
    }

    /** Starts one activity directly, as another app or the system would. */
    fun start(intent: Intent): Activity {
        push(intent, null)
        return runUntil { true }
    }

    /** Runs the app until [done] holds for the resumed activity, creating what it starts. */
    fun runUntil(timeoutMs: Long = 20000, done: (Activity) -> Boolean): Activity {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            step()
            if (stack.isNotEmpty() && done(top)) return top
            check(System.currentTimeMillis() < end) { "the app did not get there; activities: ${stack.map { it.controller.get().javaClass.simpleName }}" }
            Thread.sleep(20)
        }
    }

    /** Hands [data] back to the top activity as the result of the request it made with [requestCode]. */
    fun deliverResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val activity = top
        val method = Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
        method.isAccessible = true
        method.invoke(activity, requestCode, resultCode, data)
        step()
    }

    /** One turn of the device: looper tasks, new activities, finished activities. */
    fun step() {
        shadowOf(Looper.getMainLooper()).idle()
        var moved = true
        while (moved) {
            moved = false
            // Robolectric records each start twice, in the app's list and in the for-result list (a plain
            // start has request code -1); both hand back the newest first.
            val results = if (stack.isEmpty()) emptyList() else generateSequence { shadowOf(top).nextStartedActivityForResult }.toList()
            val starts = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList().asReversed()
            if (starts.isNotEmpty()) {
                for (intent in starts) {
                    val request = results.firstOrNull { it.intent === intent } ?: results.firstOrNull { it.intent.filterEquals(intent) }
                    push(intent, request?.requestCode?.takeIf { it >= 0 })
                }
                moved = true; continue
            }
            val finished = stack.lastOrNull { it.controller.get().isFinishing }
            if (finished != null) {
                pop(finished); moved = true
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun push(intent: Intent, requestCode: Int?) {
        val component = intent.component ?: RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)?.activityInfo?.let {
            android.content.ComponentName(it.packageName, it.name)
        }
        if (component == null || component.packageName != RuntimeEnvironment.getApplication().packageName) {
            outside.add(intent) // an outside app (browser, SMS, share sheet, camera): nothing to run here
            return
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<out Activity>
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.toList().forEach { pop(it, deliver = false) }
        } else if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            val same = stack.indexOfLast { it.controller.get().javaClass == type }
            if (same >= 0) stack.subList(same, stack.size).toList().forEach { pop(it, deliver = false) }
        }
        stack.lastOrNull()?.controller?.pause()?.stop()
        val controller = Robolectric.buildActivity(type, intent)
        stack.add(Entry(controller, requestCode, intent))
        controller.setup()
    }

    private fun pop(entry: Entry, deliver: Boolean = true) {
        val index = stack.indexOf(entry)
        if (index < 0) return
        val activity = entry.controller.get()
        val wasTop = index == stack.size - 1
        stack.removeAt(index)
        runCatching { entry.controller.pause().stop().destroy() }
        if (wasTop && stack.isNotEmpty()) {
            val below = stack.last()
            if (deliver && entry.requestCode != null) {
                shadowOf(below.controller.get()).receiveResult(entry.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
            }
            below.controller.restart().resume()
        }
    }

    /** Visible texts of the activity on screen, in layout order. */
    fun texts(activity: Activity = top): List<String> {
        val out = ArrayList<String>()
        fun walk(view: android.view.View) {
            if (view.visibility != android.view.View.VISIBLE) return
            if (view is android.widget.TextView && view.text.isNotBlank()) out.add(view.text.toString())
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }
}

/** Base of the tests that start the app. */
abstract class AppTest {
    val host = AppHost()
}
