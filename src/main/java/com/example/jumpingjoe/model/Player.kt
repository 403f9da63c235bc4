package com.example.jumpingjoe.model

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

/**
 * Represents Joe - the player character
 * Joe jumps diagonally from platform to platform
 *
 * @property x X position of Joe (top-left corner)
 * @property y Y position of Joe (top-left corner)
 */
class Player(
    private val screenWidth: Int,
    private val screenHeight: Int
) {
    /**
     * x is centered; on a 1080 px wide screen it is 540 - 30 = 510. y is the top edge, whereas
     * reset() and setPosition() take the bottom.
     */
    var x: Float = screenWidth / 2f - SIZE / 2
    var y: Float = screenHeight * 0.8f  // Start near bottom

    /**
     * Both are pixels per update() call, so on-screen speed depends on how often update() runs.
     */
    var vx: Float = 0f  // Horizontal velocity
    var vy: Float = 0f  // Vertical velocity

    /**
     * While false, update() leaves position untouched even if vx or vy are non-zero.
     */
    var isJumping: Boolean = false
    var jumpDirection: JumpDirection? = null

    /**
     * Paint for Joe's body (teal/turquoise shirt)
     */
    private val bodyPaint = Paint().apply {
        color = Color.rgb(0, 160, 150)  // Teal green
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * Paint for Joe's cap brim (dark red/maroon at bottom)
     */
    private val capBrimPaint = Paint().apply {
        color = Color.rgb(120, 50, 60)  // Dark maroon
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * Paint for Joe's cap top (white)
     */
    private val capTopPaint = Paint().apply {
        color = Color.rgb(240, 240, 245)  // Whitish
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * Paint for Joe's cap stripe (blue)
     */
    private val capStripePaint = Paint().apply {
        color = Color.rgb(70, 100, 180)  // Blue
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * Paint for Joe's eyes (white sclera)
     */
    private val eyeWhitePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * Paint for Joe's pupils (dark navy blue)
     */
    private val pupilPaint = Paint().apply {
        color = Color.rgb(30, 60, 80)  // Dark navy blue
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * Paint for Joe's eyelids (band over the top of each eye)
     */
    private val eyelidPaint = Paint().apply {
        color = Color.rgb(0, 130, 120)  // Darker teal than body
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * Get the bounding box for collision detection
     */
    fun getBounds(): RectF {
        // Only the body square counts; the cap above y and the brim's 7.2 px side overhang lie
        // outside these bounds.
        return RectF(x, y, x + SIZE, y + SIZE)
    }

    /**
     * Get Joe's center X for platform alignment
     */
    fun getCenterX(): Float = x + SIZE / 2

    /**
     * Get Joe's bottom Y position
     */
    fun getBottom(): Float = y + SIZE

    /**
     * Update Joe's physics (gravity, movement)
     */
    fun update() {
        if (isJumping) {
            // Gravity is added before moving. From vy = -14 Joe rises 189 px over 28 updates and
            // is back at start height after 55, having moved 247.5 px sideways.
            vy += GRAVITY  // Apply gravity
            x += vx        // Update horizontal position
            y += vy        // Update vertical position (falling down)
        }
    }

    /**
     * Make Joe jump in the specified direction
     */
    fun jump(direction: JumpDirection) {
        // Nothing blocks a jump in mid-air: velocity is reset and a new arc starts from the
        // current position.
        isJumping = true
        jumpDirection = direction
        vy = JUMP_VELOCITY_Y

        when (direction) {
            JumpDirection.LEFT -> vx = -JUMP_VELOCITY_X
            JumpDirection.RIGHT -> vx = JUMP_VELOCITY_X
        }
    }

    /**
     * Draw Joe on the canvas
     */
    fun draw(canvas: Canvas) {
        // === FIRST: Draw body ===

        // Body - solid teal square (drawn first, cap and eyes go on top)
        canvas.drawRect(x, y, x + SIZE, y + SIZE, bodyPaint)

        // === THEN: Draw cap on top of body ===

        // Cap brim (dark red/maroon at bottom)
        val brimY = y - CAP_BRIM_HEIGHT + CAP_BRIM_OVERLAP
        // Brim spans y - 4 to y + 8, overlapping the body top by 8 px, and sticks out 7.2 px on
        // each side.
        canvas.drawRect(
            x - SIZE * CAP_BRIM_EXTEND_FACTOR / 2,
            brimY,
            x + SIZE + SIZE * CAP_BRIM_EXTEND_FACTOR / 2,
            y + CAP_BRIM_VISIBLE_HEIGHT,
            capBrimPaint
        )

        // Cap top (white, above the brim)
        val capTopY = y - CAP_TOP_HEIGHT - CAP_BRIM_HEIGHT + CAP_TOP_OVERLAP
        // Cap top spans y - 17 to y - 1, inset 2 px per side; drawn after the brim, it covers the
        // brim's upper 3 px.
        canvas.drawRect(
            x + CAP_TOP_SIDE_MARGIN,
            capTopY,
            x + SIZE - CAP_TOP_SIDE_MARGIN,
            y - CAP_BRIM_HEIGHT + CAP_BRIM_VISIBLE_HEIGHT,
            capTopPaint
        )

        // Cap stripe (blue, horizontal band on cap)
        val stripeY = y - CAP_TOP_HEIGHT - CAP_BRIM_HEIGHT + CAP_STRIPE_OFFSET_Y
        // Stripe runs y - 12 to y - 6 and x + 15 to x + 45, inside the cap top.
        canvas.drawRect(
            x + CAP_STRIPE_MARGIN,
            stripeY,
            x + (SIZE - CAP_STRIPE_MARGIN),
            stripeY + CAP_STRIPE_HEIGHT,
            capStripePaint
        )

        // === FINALLY: Add eyes on the body ===

        // Eye whites - white ellipses on the upper part of the body
        val eyeY = y + EYE_OFFSET_FROM_TOP
        // Eyes are 18 x 22.8 px at x + 7.8 and x + 34.2, leaving an 8.4 px gap; their tops are
        // 16.8 px below y.
        val leftEyeX = x + EYE_LEFT_OFFSET
        val rightEyeX = x + EYE_RIGHT_OFFSET

        // Left eye white
        canvas.drawOval(leftEyeX, eyeY, leftEyeX + EYE_WHITE_WIDTH, eyeY + EYE_WHITE_HEIGHT, eyeWhitePaint)
        // Right eye white
        canvas.drawOval(rightEyeX, eyeY, rightEyeX + EYE_WHITE_WIDTH, eyeY + EYE_WHITE_HEIGHT, eyeWhitePaint)

        // === Eyelids - rectangle over the top of each eye white ===
        val lidHeight = EYE_WHITE_HEIGHT * EYELID_HEIGHT_FACTOR
        // Left eyelid
        canvas.drawRect(
            leftEyeX - EYELID_EXTEND,
            eyeY - EYELID_EXTEND,
            leftEyeX + EYE_WHITE_WIDTH + EYELID_EXTEND,
            eyeY + lidHeight,
            eyelidPaint
        )
        // Right eyelid
        canvas.drawRect(
            rightEyeX - EYELID_EXTEND,
            eyeY - EYELID_EXTEND,
            rightEyeX + EYE_WHITE_WIDTH + EYELID_EXTEND,
            eyeY + lidHeight,
            eyelidPaint
        )

        // Pupils - dark blue ellipses facing down/front
        val pupilWidth = EYE_WHITE_WIDTH * PUPIL_WIDTH_FACTOR
        val pupilHeight = EYE_WHITE_HEIGHT * PUPIL_HEIGHT_FACTOR
        // Centers the 9 px pupil in the 18 px eye, 4.5 px each side.
        val pupilOffsetX = (EYE_WHITE_WIDTH - pupilWidth) / 2
        // Equals the eyelid height (0.35 * 22.8 = 7.98 px), so the pupil top meets the lid's lower
        // edge; pupils are drawn last and stay visible.
        val pupilOffsetY = EYE_WHITE_HEIGHT * PUPIL_OFFSET_Y_FACTOR  // Moved down toward lower part of eye

        // Left pupil
        canvas.drawOval(leftEyeX + pupilOffsetX, eyeY + pupilOffsetY, leftEyeX + pupilOffsetX + pupilWidth, eyeY + pupilOffsetY + pupilHeight, pupilPaint)
        // Right pupil
        canvas.drawOval(rightEyeX + pupilOffsetX, eyeY + pupilOffsetY, rightEyeX + pupilOffsetX + pupilWidth, eyeY + pupilOffsetY + pupilHeight, pupilPaint)
    }

    /**
     * Place Joe so that his bottom center is at the given point
     */
    fun setPosition(newX: Float, newY: Float) {
        // Takes the bottom-center point: (100, 500) gives top-left (70, 440). Velocity and jump
        // state are kept, unlike reset().
        x = newX - SIZE / 2
        y = newY - SIZE
    }

    /**
     * Land Joe on a platform
     */
    fun landOn(platform: Platform) {
        // Snaps Joe centered on the platform top wherever he hit; a 130 px platform leaves 35 px
        // each side. Clearing motion stops update() moving him.
        y = platform.y - SIZE
        x = platform.getCenterX() - SIZE / 2
        vy = 0f
        vx = 0f
        isJumping = false
        jumpDirection = null
    }

    /**
     * Reset Joe to starting position
     */
    fun reset(startX: Float, startY: Float) {
        x = startX - SIZE / 2
        y = startY - SIZE
        vx = 0f
        vy = 0f
        isJumping = false
        jumpDirection = null
    }

    companion object {
        /**
         * Bounds, centering and the factor-based drawing constants scale with SIZE; the plain
         * pixel constants do not.
         */
        const val SIZE = 60f
        private const val GRAVITY = 0.5f
        private const val JUMP_VELOCITY_Y = -14f  // Upward velocity
        private const val JUMP_VELOCITY_X = 4.5f  // Horizontal velocity for diagonal jump

        // Cap drawing constants
        private const val CAP_BRIM_HEIGHT = SIZE * 0.15f
        private const val CAP_BRIM_OVERLAP = 5f
        private const val CAP_BRIM_VISIBLE_HEIGHT = 8f
        private const val CAP_BRIM_EXTEND_FACTOR = 0.24f
        private const val CAP_TOP_HEIGHT = SIZE * 0.30f
        private const val CAP_TOP_OVERLAP = 10f
        private const val CAP_TOP_SIDE_MARGIN = 2f
        private const val CAP_STRIPE_HEIGHT = SIZE * 0.10f
        private const val CAP_STRIPE_OFFSET_Y = 15f
        private const val CAP_STRIPE_MARGIN = SIZE * 0.25f

        // Eye drawing constants (proportional to SIZE)
        private const val EYE_WHITE_WIDTH = SIZE * 0.30f
        private const val EYE_WHITE_HEIGHT = SIZE * 0.38f
        private const val EYE_OFFSET_FROM_TOP = SIZE * 0.28f
        private const val EYE_LEFT_OFFSET = SIZE * 0.13f
        private const val EYE_RIGHT_OFFSET = SIZE * 0.57f
        private const val EYELID_HEIGHT_FACTOR = 0.35f
        private const val EYELID_EXTEND = 2f
        private const val PUPIL_WIDTH_FACTOR = 0.5f
        private const val PUPIL_HEIGHT_FACTOR = 0.45f
        private const val PUPIL_OFFSET_Y_FACTOR = 0.35f  // Moves pupil down toward lower eye (higher = lower)
    }
}
