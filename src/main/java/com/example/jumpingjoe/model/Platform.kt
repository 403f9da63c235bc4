package com.example.jumpingjoe.model

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

/**
 * Represents a 3D-style platform that can be either left or right side
 * Rendered with drop shadow effect for isometric appearance
 *
 * @property x X position of the platform (top-left corner)
 * @property y Y position of the platform (top-left corner)
 * @property width Platform width in pixels
 * @property height Platform height in pixels
 * @property side Whether this platform is on LEFT or RIGHT side
 */
class Platform(
    var x: Float,
    var y: Float,
    val width: Float = DEFAULT_WIDTH,
    val height: Float = DEFAULT_HEIGHT,
    val side: PlatformSide
) {
    /**
     * Paint for platform fill
     */
    private val platformPaint = Paint().apply {
        color = Color.rgb(231, 100, 100)  // Salmon red
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * Paint for drop shadow (gray)
     */
    private val shadowPaint = Paint().apply {
        color = Color.rgb(120, 120, 120)
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * Get the bounding box for collision detection
     */
    fun getBounds(): RectF {
        // Allocates a new RectF per call; a default platform at (0, 0) spans to (130, 25).
        return RectF(x, y, x + width, y + height)
    }

    /**
     * Get the center X position for Joe to land on
     */
    fun getCenterX(): Float = x + width / 2

    /**
     * Draw the platform with isometric 3D effect
     * Drop shadow is drawn first, then platform on top
     *
     * @param canvas The canvas to draw on
     */
    fun draw(canvas: Canvas) {
        // Draw drop shadow first (offset down-right)
        canvas.drawRect(
            x + SHADOW_OFFSET_X,
            y + SHADOW_OFFSET_Y,
            x + width + SHADOW_OFFSET_X,
            y + height + SHADOW_OFFSET_Y,
            shadowPaint
        )

        // Draw platform on top
        canvas.drawRect(x, y, x + width, y + height, platformPaint)
    }

    companion object {
        const val DEFAULT_WIDTH = 130f
        const val DEFAULT_HEIGHT = 25f
        /**
         * The shadow is drawn 6 px right and down before the platform, so only a 6 px strip shows
         * along the right and bottom edges.
         */
        private const val SHADOW_OFFSET_X = 6f
        private const val SHADOW_OFFSET_Y = 6f
    }
}
