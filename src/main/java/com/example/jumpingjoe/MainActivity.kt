package com.example.jumpingjoe

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Main Activity for Joe's Jump Dynamite game
 *
 * Responsibilities:
 * - Hosts the GameView (SurfaceView-based game rendering)
 * - Manages game lifecycle (pause/resume)
 * - Keeps screen on during gameplay
 */
class MainActivity : AppCompatActivity() {

    private lateinit var gameView: GameView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keep screen on while playing
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        gameView = GameView(this)
        setContentView(gameView)
    }

    override fun onPause() {
        super.onPause()
        // onResume also runs right after onCreate, so resume() is called on first start as well as
        // after each pause.
        gameView.pause()
    }

    override fun onResume() {
        super.onResume()
        gameView.resume()
    }
}
