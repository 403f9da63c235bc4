/*
 * Checks the activity's start and its game loop under Robolectric with native graphics, so drawing
 * renders real pixels into a bitmap. liveLoops counts live GameThread instances in the whole
 * process, which shows that resume starts one loop and that pause or surface destruction stops it.
 * The frame-rate test runs a GameThread by hand against a proxy SurfaceHolder that hands out a
 * TextCanvas and counts lock and post calls.
 */
package com.example.jumpingjoe

import android.graphics.Bitmap
import android.view.SurfaceHolder
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    private fun liveLoops() = Thread.getAllStackTraces().keys.count { it is GameThread && it.isAlive }

    /** The app's start: also writes the drawn menu to target/menu.png. */
    @Test
    fun launchKeepsScreenOnAndDrawsMenu() {
        val (controller, view) = launch()
        val flags = controller.get().window.attributes.flags
        assertTrue(flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        val canvas = view.drawn()
        assertTrue(canvas.texts.containsAll(listOf("JUMPING JOE", "Joe", "▶  MODE CLASSIQUE", "⏱  MODE CHRONO",
            "Best Classique: 0  |  Chrono: 0")))
        // mkdirs makes the folder first, so the PNG write does not fail when target is absent.
        File("target").mkdirs()
        File("target/menu.png").outputStream().use { canvas.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        controller.pause().stop().destroy()
    }

    @Test
    fun oneGameLoopRunsWhileResumed() {
        val (controller, view) = launch()
        assertEquals(1, liveLoops())
        controller.pause()
        assertEquals(0, liveLoops())
        controller.resume()
        assertEquals(1, liveLoops())
        val holder = shadowOf(view).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceDestroyed(holder) }
        assertEquals(0, liveLoops())
        controller.pause().stop().destroy()
        assertEquals(0, liveLoops())
    }

    @Test
    fun gameLoopUpdatesAndDrawsAboutSixtyTimesASecond() {
        val (controller, view) = launch()
        // Pausing stops the activity's own loop, so only the hand-built GameThread below touches
        // the view.
        controller.pause()
        view.tapButton("classicButtonRect")
        // A tap on the left half starts a jump, so player.y should move while the loop runs.
        view.tap(10f, 10f)
        val startY = view.player.y
        val canvas = TextCanvas()
        var locked = 0
        var posted = 0
        // lockCanvas always returns the same TextCanvas, so its texts collect over all frames.
        // Every other SurfaceHolder method returns null.
        val holder = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SurfaceHolder::class.java)) { _, method, _ ->
            when (method.name) {
                "lockCanvas" -> canvas.also { locked++ }
                "unlockCanvasAndPost" -> { posted++; null }
                else -> null
            }
        } as SurfaceHolder

        val loop = GameThread(holder, view).apply { running = true; start() }
        Thread.sleep(1000)
        loop.running = false
        loop.join()
        // One second at about 60 frames per second should give at most 64 frames, while 30 leaves
        // room for a slow start or a slow machine.
        assertTrue("frames: $posted", posted in 30..64)
        // Each canvas locked must also be posted.
        assertEquals(locked, posted)
        assertNotEquals(startY, view.player.y)
        assertTrue(canvas.texts.isNotEmpty())
        controller.stop().destroy()
    }
}
