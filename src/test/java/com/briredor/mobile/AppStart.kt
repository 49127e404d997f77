package com.briredor.mobile

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start, not a test (surefire's default patterns leave it out): runs the app in its host for
 * briredor.startSeconds (default 30) with the feed at briredor.priceSocketUrl, then prints the
 * texts on screen and writes target/screen.png. Run it as the README says.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun run() {
        val app = AppHarness()
        val seconds = System.getProperty("briredor.startSeconds")?.toLong() ?: 30L
        val end = System.nanoTime() + seconds * 1_000_000_000L
        while (System.nanoTime() < end) {
            app.idle(100)
            Thread.sleep(100)
        }
        println("Feed: ${System.getProperty("briredor.priceSocketUrl")}")
        println("On screen:")
        app.texts().forEach { println("  $it") }
        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${file.absolutePath}")
    }
}
