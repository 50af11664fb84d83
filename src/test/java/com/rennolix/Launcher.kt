package com.rennolix

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): launches the app from its manifest under Robolectric, lets it route
 * itself, then prints the screen it reached with its visible texts and writes a PNG of its window.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        val host = AppHost()
        var last: Any? = null
        var since = System.currentTimeMillis()
        // The app has routed itself once the screen on top has stayed the same for three seconds.
        val screen = host.launch { activity ->
            if (activity !== last) { last = activity; since = System.currentTimeMillis() }
            activity !is com.rennolix.activity.SplashActivity && System.currentTimeMillis() - since > 3000
        }
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File(System.getProperty("launcher.png", "target/screen.png"))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("On screen: ${screen.javaClass.name}")
        host.texts().forEach { println("  $it") }
        println("Window picture: ${png.absolutePath}")
    }
}
