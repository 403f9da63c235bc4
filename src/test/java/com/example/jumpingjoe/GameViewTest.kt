/*
 * Drives GameView through the menu, play, jumps and the game-over popup under Robolectric,
 * stepping update() by hand instead of letting the game loop run. Each test launches the activity
 * fresh and pauses it at once, so that only the test advances frames. It then reads and writes
 * GameView's private fields by reflection through the shared helpers. The tests check state, mode,
 * score, platform positions and the texts drawn on a canvas.
 */
package com.example.jumpingjoe

import android.graphics.RectF
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class GameViewTest {

    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var view: GameView

    @Before
    fun start() {
        // launch() returns the controller and the laid-out view, and both fields must be set
        // before any test body runs.
        launch().let { (c, v) -> controller = c; view = v }
        // The tests drive update() themselves.
        controller.pause()
    }

    @After
    fun stop() {
        // The activity was paused in start(), so stopping and destroying it here finishes its
        // lifecycle before the next test launches another one.
        controller.stop().destroy()
    }

    /**
     * Forces the chrono's last second: with one second left and the last tick a second ago, one
     * update() counts down to zero, which the tests expect to end the game.
     */
    private fun endChrono() {
        view.setField("timeRemaining", 1)
        view.setField("lastTimeUpdate", System.currentTimeMillis() - 1000)
        view.update()
    }

    @Test
    fun classicButtonStartsGameOnStartPlatform() {
        val classic = view.field<RectF>("classicButtonRect")
        // A tap 5 px left of the classic button misses it, so the game must stay in MENU.
        view.tap(classic.left - 5f, classic.centerY())
        assertEquals(GameState.MENU, view.state)

        view.tapButton("classicButtonRect")
        assertEquals(GameState.PLAYING, view.state)
        assertEquals(GameMode.CLASSIC, view.field<GameMode>("gameMode"))
        assertEquals(0, view.score)
        // Joe starts on the left platform of the lowest level, with his bottom on it and centred
        // over it.
        val start = view.levels.first().leftPlatform!!
        assertEquals(start.y, view.player.getBottom())
        assertEquals(start.getCenterX(), view.player.getCenterX())
    }

    @Test
    fun chronoCountsDownFromSixtyAndRaisesChronoBest() {
        view.tapButton("chronoButtonRect")
        assertEquals(GameMode.CHRONO, view.field<GameMode>("gameMode"))
        assertTrue(view.drawn().texts.contains("60s"))
        // Moving lastTimeUpdate one second back makes the next update() take one second off, so
        // 60s becomes 59s.
        view.setField("lastTimeUpdate", System.currentTimeMillis() - 1000)
        view.update()
        assertTrue(view.drawn().texts.contains("59s"))

        // One climb scores 1, and when the chrono ends only the chrono best should record it.
        view.climbOne()
        endChrono()
        assertEquals(GameState.GAME_OVER, view.state)
        assertEquals(1, view.field<Int>("highScoreChrono"))
        assertEquals(0, view.field<Int>("highScoreClassic"))
    }

    @Test
    fun tapJumpsThatWayAndLandingOneLevelUpScores() {
        view.tapButton("classicButtonRect")
        // Only a right platform is put on level 1, so the rightward jump has somewhere to land.
        view.setLevel(1, left = false, right = true)
        view.tap(WIDTH - 10f, HEIGHT / 2f)
        assertTrue(view.player.isJumping && view.player.vx > 0)
        view.tap(10f, HEIGHT / 2f)
        assertTrue("a tap in the air is ignored", view.player.vx > 0)
        while (view.player.isJumping) view.update()
        assertEquals(1, view.score)
        assertEquals(view.levels[1].rightPlatform!!.y, view.player.getBottom())

        val startY = view.levels.first().leftPlatform!!.y
        repeat(3) { view.climbOne() }
        assertEquals(4, view.score)
        // After three more climbs the lowest level's y is larger than at the start, so the levels
        // moved down as Joe rose.
        assertTrue("the world scrolls", view.levels.first().leftPlatform!!.y > startY)
    }

    @Test
    fun fallEndsGameAndPopupShowsScoreAndBest() {
        view.tapButton("classicButtonRect")
        view.climbOne()
        // Level 2 gets only a right platform but Joe jumps left, so he falls and the game ends
        // with score 1.
        view.setLevel(2, left = false, right = true)
        view.jumpAndSettle(toLeft = true)
        assertEquals(GameState.GAME_OVER, view.state)

        val popup = view.drawn().texts
        assertTrue(popup.containsAll(listOf("Score", "1", "Best:")))
        assertEquals(1, view.field<Int>("highScoreClassic"))
        view.tapButton("menuButtonRect")
        assertTrue(view.drawn().texts.contains("Best Classique: 1  |  Chrono: 0"))
    }

    @Test
    fun popupButtonsGoToMenuOrRetrySameMode() {
        view.tapButton("chronoButtonRect")
        endChrono()
        view.drawn()
        // A tap at the screen centre must leave the popup open.
        view.tap(WIDTH / 2f, HEIGHT / 2f)
        assertEquals(GameState.GAME_OVER, view.state)

        // The game thread holds the holder's lock over each frame; a tap waits for the frame to end.
        val retry = synchronized(view.holder) {
            thread { view.tapButton("retryButtonRect") }.also {
                it.join(300)
                assertEquals(GameState.GAME_OVER, view.state)
            }
        }
        retry.join()
        assertEquals(GameState.PLAYING, view.state)
        assertEquals(GameMode.CHRONO, view.field<GameMode>("gameMode"))
        // A retry restarts the same mode with the full 60 seconds.
        assertEquals(60, view.field<Int>("timeRemaining"))

        endChrono()
        view.drawn()
        view.tapButton("menuButtonRect")
        assertEquals(GameState.MENU, view.state)
    }

    @Test
    fun longClimbKeepsScoreAndLevelSpacing() {
        view.tapButton("classicButtonRect")
        repeat(30) { view.climbOne() }
        assertEquals(GameState.PLAYING, view.state)
        assertEquals(30, view.score)
        val ys = view.levels.map { it.getAllPlatforms().first().y }
        // Levels are listed bottom-up, so each y minus the one above should be 120 px, within
        // 0.01.
        ys.zipWithNext().forEach { (below, above) -> assertEquals(120f, below - above, 0.01f) }
    }
}
