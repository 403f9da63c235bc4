package com.example.jumpingjoe

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ViewGroup
import com.example.jumpingjoe.model.Platform
import com.example.jumpingjoe.model.PlatformLevel
import com.example.jumpingjoe.model.PlatformSide
import com.example.jumpingjoe.model.Player
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

// A jump reaches the next platform only on a view about 480 to 540 px wide.
const val WIDTH = 540
const val HEIGHT = 960

/** Starts the app as the launcher does and lays its GameView out at WIDTH x HEIGHT, surface created. */
fun launch(): Pair<ActivityController<MainActivity>, GameView> {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val view = controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as GameView
    view.layout(0, 0, WIDTH, HEIGHT)
    val holder = shadowOf(view).fakeSurfaceHolder
    holder.callbacks.forEach {
        it.surfaceCreated(holder)
        it.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT)
    }
    return controller to view
}

/** A canvas over a bitmap that also keeps every text drawn on it. */
class TextCanvas(val bitmap: Bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)) : Canvas(bitmap) {
    val texts = mutableListOf<String>()
    override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
        texts += text
        super.drawText(text, x, y, paint)
    }
}

fun GameView.drawn(): TextCanvas = TextCanvas().also { draw(it) }

fun GameView.tap(x: Float, y: Float) {
    dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, y, 0))
}

/** Taps the middle of the button whose rectangle GameView keeps in the field [name]. */
fun GameView.tapButton(name: String) = field<RectF>(name).let { tap(it.centerX(), it.centerY()) }

@Suppress("UNCHECKED_CAST")
fun <T> GameView.field(name: String): T =
    GameView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

fun GameView.setField(name: String, value: Any) =
    GameView::class.java.getDeclaredField(name).apply { isAccessible = true }.set(this, value)

val GameView.player: Player get() = field("player")
val GameView.levels: MutableList<PlatformLevel> get() = field("levels")
val GameView.state: GameState get() = field("gameState")
val GameView.score: Int get() = field("score")

/** Puts platforms on the chosen sides of the level at [index], where that level is now. */
fun GameView.setLevel(index: Int, left: Boolean, right: Boolean) {
    val y = levels[index].getAllPlatforms().first().y
    levels[index] = PlatformLevel(y,
        if (left) Platform(field("leftPlatformX"), y, side = PlatformSide.LEFT) else null,
        if (right) Platform(field("rightPlatformX"), y, side = PlatformSide.RIGHT) else null)
}

/** Taps one half of the screen, then updates until Joe stands again or the game ends. */
fun GameView.jumpAndSettle(toLeft: Boolean) {
    tap(if (toLeft) 10f else WIDTH - 10f, HEIGHT / 2f)
    var frames = 0
    while (player.isJumping && state == GameState.PLAYING && frames++ < 500) update()
}

/** Jumps to the side of the next level up that Joe can reach from where he stands. */
fun GameView.climbOne() {
    val next = field<Int>("currentLevelIndex") + 1
    val toLeft = player.getCenterX() > WIDTH / 2f
    setLevel(next, left = toLeft, right = !toLeft)
    jumpAndSettle(toLeft)
}
