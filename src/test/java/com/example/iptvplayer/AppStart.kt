/*
 * Runs the app once under Robolectric from a plain main entry point, prints the whole Compose
 * semantics tree and saves a PNG of the window. main hands the AppStart class to JUnitCore, the
 * rule launches MainActivity, and the single test waits for the UI to settle before dumping the
 * tree and drawing the window.
 */
package com.example.iptvplayer

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/** Starts the app by hand: `mvn -B test-compile exec:exec@start` (see README). */
fun main() {
    // JUnitCore runs the class outside any build-tool runner, and the process exit code is 0 only
    // when every test passed.
    val result = JUnitCore.runClasses(AppStart::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/**
 * NATIVE graphics mode makes Robolectric draw real pixels, so the saved screenshot is not blank.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class AppStart {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitForIdle()
        println(compose.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        val view = compose.activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which the w960dp-h540dp xhdpi
        // qualifiers decide.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing has to run on the UI thread; the Canvas writes straight into the bitmap that is
        // compressed next.
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        val file = File("target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
