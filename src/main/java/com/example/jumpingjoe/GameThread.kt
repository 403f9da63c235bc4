package com.example.jumpingjoe

import android.graphics.Canvas
import android.view.SurfaceHolder

/**
 * Game loop thread that runs the game at a fixed frame rate
 * Implements fixed timestep game loop pattern
 *
 * Runs on separate thread from main UI thread
 *
 * @property surfaceHolder The SurfaceHolder for drawing
 * @property gameView The GameView to update and draw
 */
class GameThread(
    private val surfaceHolder: SurfaceHolder,
    private val gameView: GameView
) : Thread() {

    @Volatile
    var running: Boolean = false

    override fun run() {
        while (running) {
            val startTime = System.currentTimeMillis()

            var canvas: Canvas? = null
            try {
                // Lock canvas for drawing
                canvas = surfaceHolder.lockCanvas()
                // Holding the surfaceHolder monitor makes other code that locks the same object
                // wait until update and draw finish.
                synchronized(surfaceHolder) {
                    // lockCanvas() returns null when the surface isn't ready; the whole frame,
                    // including update, is then skipped.
                    canvas?.let {
                        // Update game state
                        gameView.update()
                        // Draw to canvas
                        gameView.draw(it)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Always unlock canvas to display frame
                if (canvas != null) {
                    try {
                        surfaceHolder.unlockCanvasAndPost(canvas)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Frame rate limiting - target 60 FPS
            val timeMillis = System.currentTimeMillis() - startTime
            val waitTime = FRAME_PERIOD - timeMillis

            // A slow frame gets no sleep and no catch-up, so the game slows down rather than
            // skipping updates.
            if (waitTime > 0L) {
                try {
                    // Sleep to maintain target frame rate
                    sleep(waitTime)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        private const val TARGET_FPS = 60
        /**
         * Integer division gives 16 ms, so the real cap is about 62.5 FPS, not 60.
         */
        private const val FRAME_PERIOD = 1000L / TARGET_FPS  // 16 ms per frame
    }
}
