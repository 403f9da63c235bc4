/*
 * Runs a one-touch climbing game on a SurfaceView with three screens chosen by gameState: the
 * menu, play, and a game-over popup. update() moves the game forward only while playing, and
 * draw() paints the layer for the current state. Taps in onTouchEvent switch states, rebuild the
 * run through initGame, or start a jump. The rows of platforms sit in one list ordered from bottom
 * to top, LEVEL_HEIGHT apart. As Joe climbs, scrolling moves every row down, rows that fall off
 * the bottom are dropped, and new rows are added on top. The surface callbacks set sizes and
 * columns before the first initGame and resume(), and the thread is stopped by clearing its
 * running flag and joining it.
 */
package com.example.jumpingjoe

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.example.jumpingjoe.model.JumpDirection
import com.example.jumpingjoe.model.Platform
import com.example.jumpingjoe.model.PlatformLevel
import com.example.jumpingjoe.model.PlatformSide
import com.example.jumpingjoe.model.Player
import kotlin.random.Random

/**
 * Vue principale du jeu Jumping Joe
 * Gère l'affichage, les interactions, et la logique de jeu
 */
class GameView(context: Context) : SurfaceView(context), SurfaceHolder.Callback {
    
    /**
     * Created in resume() only when no thread is running. pause() and surfaceDestroyed stop it by
     * clearing running and then joining.
     */
    private var gameThread: GameThread? = null
    /**
     * Assigned in initGame, which surfaceCreated calls before resume() starts the thread.
     */
    private lateinit var player: Player
    /**
     * Index 0 is the starting row. generateLevels and addLevelAbove append each new row above the
     * previous one, so a higher index means a higher row, and currentLevelIndex points into this
     * order.
     */
    private val levels = mutableListOf<PlatformLevel>()
    
    /**
     * Counts landings in the current run and is reset by initGame.
     */
    private var score = 0
    /**
     * The best score for each mode changes only in gameOver. initGame leaves it untouched, so it
     * lasts across runs while this view exists.
     */
    private var highScoreClassic = 0
    private var highScoreChrono = 0
    /**
     * Selects what draw paints and whether update advances anything.
     */
    private var gameState = GameState.MENU
    /**
     * Set by the menu buttons. Retry keeps it, so a chrono run restarts as chrono.
     */
    private var gameMode = GameMode.CLASSIC
    
    /**
     * Seconds left in chrono mode. updateGame takes one away per elapsed second.
     */
    private var timeRemaining = CHRONO_TIME_SECONDS
    /**
     * Wall-clock time in milliseconds of the last countdown step. initGame sets it so the first
     * second is measured from the start of the run.
     */
    private var lastTimeUpdate = 0L
    
    /**
     * Total distance the world has been shifted down since initGame. The shift itself is applied
     * directly to the y values of rows and platforms.
     */
    private var cameraY = 0f
    /**
     * The row Joe last landed on. The landing search only looks at rows with a higher index.
     */
    private var currentLevelIndex = 0
    
    /**
     * Filled from the surface callbacks. Everything laid out in screen fractions depends on these
     * being set first.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    
    // Positions des plateformes fixes
    private var leftPlatformX = 0f
    /**
     * Left edge of the right column, placed so the platform ends at 90% of the width. The left
     * column starts at 10%, for example x 108 on a 1080-wide screen.
     */
    private var rightPlatformX = 0f
    /**
     * Start platform x is half the width minus 65, for example 475 on a 1080-wide screen.
     */
    private var centerPlatformX = 0f
    
    // Boutons du menu
    private var classicButtonRect = RectF()
    /**
     * Laid out by setupMenuButtons and hit-tested in the MENU branch of onTouchEvent.
     */
    private var chronoButtonRect = RectF()
    /**
     * Empty until drawGameOver first fills it. Game-over taps can only hit these after the popup
     * has been drawn at least once.
     */
    private var menuButtonRect = RectF()
    private var retryButtonRect = RectF()
    
    // Peintures
    private val backgroundPaint = Paint().apply { color = Color.rgb(230, 238, 225) }
    private val wallPaint = Paint().apply { color = Color.rgb(215, 130, 140) }
    private val scoreBarPaint = Paint().apply { 
        color = Color.rgb(255, 180, 50)
        style = Paint.Style.FILL 
    }
    /**
     * Same size and weight as scoreBlackPaint but white, because the score is drawn a second time
     * on the orange bar.
     */
    private val scorePaint = Paint().apply {
        color = Color.WHITE
        textSize = 40f
        typeface = Typeface.DEFAULT_BOLD
        isAntiAlias = true
    }
    private val scoreBlackPaint = Paint().apply {
        color = Color.rgb(60, 60, 60)
        textSize = 40f
        typeface = Typeface.DEFAULT_BOLD
        isAntiAlias = true
    }
    private val diamondPaint = Paint().apply {
        color = Color.rgb(255, 200, 50)
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val titlePaint = Paint().apply {
        color = Color.rgb(60, 60, 60)
        textSize = 64f
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }
    private val buttonOrangePaint = Paint().apply {
        color = Color.rgb(255, 180, 80)
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val buttonCoralPaint = Paint().apply {
        color = Color.rgb(220, 100, 110)
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val buttonTextPaint = Paint().apply {
        color = Color.WHITE
        textSize = 36f
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }
    private val popupBgPaint = Paint().apply {
        color = Color.rgb(100, 140, 200)
        style = Paint.Style.FILL
    }
    private val popupInnerPaint = Paint().apply {
        color = Color.rgb(220, 100, 110)
        style = Paint.Style.FILL
    }
    private val gameOverTextPaint = Paint().apply {
        color = Color.WHITE
        textSize = 48f
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }
    private val subTextPaint = Paint().apply {
        color = Color.rgb(200, 220, 100)
        textSize = 44f
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }
    private val labelPaint = Paint().apply {
        color = Color.WHITE
        textSize = 30f
        isAntiAlias = true
    }
    
    companion object {
        /**
         * Length of one chrono run in seconds.
         */
        private const val CHRONO_TIME_SECONDS = 60
        /**
         * Vertical distance between consecutive rows, used both when generating rows and when
         * adding one above the highest row.
         */
        private const val LEVEL_HEIGHT = 120f
        private const val SCROLL_THRESHOLD = 0.4f // Scroll quand le joueur est à 40% du haut
    }
    
    /**
     * Registering the callback lets the surface lifecycle set the sizes and start or stop the
     * thread.
     */
    init {
        holder.addCallback(this)
        isFocusable = true
    }
    
    /**
     * Order matters here: the sizes and columns must be set before setupMenuButtons and initGame
     * read them, and only then does resume() start the thread.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        screenWidth = width
        screenHeight = height
        
        leftPlatformX = screenWidth * 0.10f
        rightPlatformX = screenWidth * 0.90f - Platform.DEFAULT_WIDTH
        centerPlatformX = (screenWidth / 2f) - 65f
        
        setupMenuButtons()
        initGame()
        
        resume()
    }
    
    /**
     * Recomputes the columns and menu buttons for the new size. Existing platforms keep their
     * positions, so the new columns only apply to rows generated afterwards.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        screenWidth = width
        screenHeight = height
        leftPlatformX = screenWidth * 0.10f
        rightPlatformX = screenWidth * 0.90f - Platform.DEFAULT_WIDTH
        centerPlatformX = (screenWidth / 2f) - 65f
        setupMenuButtons()
    }
    
    /**
     * Loops until join() returns normally, so the method does not return before the thread has
     * finished. An interruption is only printed, and the join is tried again.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        var retry = true
        gameThread?.running = false
        while (retry) {
            try {
                gameThread?.join()
                retry = false
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }
    
    /**
     * Two stacked buttons, 65% of the width and 70 px tall with a 20 px gap, starting at 52% of
     * the height. On 1080x1920 the classic button spans x 189 to 891 and y 998.4 to 1068.4, and
     * the chrono button spans y 1088.4 to 1158.4.
     */
    private fun setupMenuButtons() {
        val buttonWidth = screenWidth * 0.65f
        val buttonHeight = 70f
        val centerX = screenWidth / 2f
        val startY = screenHeight * 0.52f
        
        classicButtonRect = RectF(
            centerX - buttonWidth / 2,
            startY,
            centerX + buttonWidth / 2,
            startY + buttonHeight
        )
        
        chronoButtonRect = RectF(
            centerX - buttonWidth / 2,
            startY + buttonHeight + 20f,
            centerX + buttonWidth / 2,
            startY + 2 * buttonHeight + 20f
        )
    }
    
    /**
     * Resets everything for one run and rebuilds the rows. High scores, gameMode and gameState are
     * left to the caller, which sets the state before or after calling this.
     */
    private fun initGame() {
        player = Player(screenWidth, screenHeight)
        levels.clear()
        
        score = 0
        currentLevelIndex = 0
        cameraY = 0f
        timeRemaining = CHRONO_TIME_SECONDS
        lastTimeUpdate = System.currentTimeMillis()
        
        generateLevels()
        
        // The first row always comes from generateLevels and fills its left slot, so the
        // right-slot fallback is never reached for it.
        val startLevel = levels.first()
        val startPlatform = startLevel.leftPlatform ?: startLevel.rightPlatform!!
        // Joe is placed using the start platform's center x and its y.
        player.reset(startPlatform.getCenterX(), startPlatform.y)
    }
    
    /**
     * Builds 20 rows. Row 0 sits at screenHeight minus 150 and each next row is 120 higher. On a
     * 1920-tall screen the rows run from y 1770 up to -510, well above the visible top.
     */
    private fun generateLevels() {
        levels.clear()
        var y = screenHeight - 150f
        
        // The centered start platform goes into the left slot, which is the slot initGame reads
        // first.
        val startPlatform = Platform(centerPlatformX, y, side = PlatformSide.LEFT)
        levels.add(PlatformLevel(y, startPlatform, null))
        
        y -= LEVEL_HEIGHT
        
        while (levels.size < 20) { // Limite les niveaux
            val level = generateRandomLevel(y)
            levels.add(level)
            y -= LEVEL_HEIGHT
        }
    }
    
    /**
     * A single random float picks the layout. Below 0.35 gives a left platform only, below 0.70 a
     * right platform only, and anything else gives both, for odds of 35, 35 and 30 percent. For
     * example, 0.5 yields a right-only row.
     */
    private fun generateRandomLevel(y: Float): PlatformLevel {
        val random = Random.nextFloat()
        
        return when {
            random < 0.35f -> {
                val platform = Platform(leftPlatformX, y, side = PlatformSide.LEFT)
                PlatformLevel(y, platform, null)
            }
            random < 0.70f -> {
                val platform = Platform(rightPlatformX, y, side = PlatformSide.RIGHT)
                PlatformLevel(y, null, platform)
            }
            else -> {
                val leftPlatform = Platform(leftPlatformX, y, side = PlatformSide.LEFT)
                val rightPlatform = Platform(rightPlatformX, y, side = PlatformSide.RIGHT)
                PlatformLevel(y, leftPlatform, rightPlatform)
            }
        }
    }
    
    /**
     * Finds the row with the smallest y, which is the highest on screen, and appends a new row
     * LEVEL_HEIGHT above it. With an empty list nothing is added.
     */
    private fun addLevelAbove() {
        val highestLevel = levels.minByOrNull { it.y }
        if (highestLevel != null) {
            val newLevel = generateRandomLevel(highestLevel.y - LEVEL_HEIGHT)
            levels.add(newLevel)
        }
    }
    
    /**
     * Only PLAYING changes state per frame. The menu and game-over screens stay still until a tap.
     */
    fun update() {
        when (gameState) {
            GameState.PLAYING -> updateGame()
            else -> {}
        }
    }
    
    /**
     * Each frame runs the countdown, moves Joe, checks for landings and falling out, scrolls,
     * drops rows that left the screen, refills rows, and clamps the index, in that order.
     */
    private fun updateGame() {
        if (gameMode == GameMode.CHRONO) {
            val currentTime = System.currentTimeMillis()
            // Counts in whole seconds. After 999 ms nothing happens, and from 1000 ms on one
            // second is removed and the next second is measured from now.
            if (currentTime - lastTimeUpdate >= 1000) {
                timeRemaining--
                lastTimeUpdate = currentTime
                // When the countdown reaches zero, the run ends before Joe moves in this frame.
                if (timeRemaining <= 0) {
                    gameOver()
                    return
                }
            }
        }
        
        player.update()
        
        // Vérifier les collisions avec les plateformes
        if (player.isJumping && player.vy > 0) {
            for ((index, level) in levels.withIndex()) {
                if (index <= currentLevelIndex) continue
                
                val targetSide = if (player.jumpDirection == JumpDirection.LEFT) 
                    PlatformSide.LEFT else PlatformSide.RIGHT
                // Only the platform on the side Joe jumped toward counts, so a row that has only
                // the other side is skipped. Rows below or at his current row are skipped as well,
                // so he passes through them.
                val targetPlatform = level.getPlatform(targetSide) ?: continue
                
                // Collision précise: le joueur descend et touche le haut de la plateforme
                if (player.getBottom() >= targetPlatform.y && 
                    player.getBottom() <= targetPlatform.y + targetPlatform.height + 10) {
                    
                    // Vérifier l'overlap horizontal
                    val playerLeft = player.x
                    // The vertical test accepts a bottom edge from the platform top down to top
                    // plus height plus 10. For example, a platform at y 500 that is 20 tall
                    // accepts a bottom of 500 to 530. Horizontal overlap is strict, so edges that
                    // only touch do not count.
                    val playerRight = player.x + Player.SIZE
                    val platLeft = targetPlatform.x
                    val platRight = targetPlatform.x + targetPlatform.width
                    
                    if (playerRight > platLeft && playerLeft < platRight) {
                        player.landOn(targetPlatform)
                        // The row becomes the new base for later searches. break keeps the lowest
                        // qualifying row, since the list runs from bottom to top. The score rises
                        // by one even if Joe skipped rows on the way.
                        currentLevelIndex = index
                        // The score counts the levels climbed: each landing one level up adds one.
                        score++
                        break
                    }
                }
            }
            
            // Game over si chute trop bas
            if (player.y > screenHeight + 100) {
                // Falling more than 100 px below the bottom edge ends the run. This is only
                // checked during a falling jump.
                gameOver()
                return
            }
        }
        
        // Scroll de la caméra
        val scrollThreshold = screenHeight * SCROLL_THRESHOLD
        // With a height of 1920 the threshold is 768. If Joe is at y 700, he is put back at 768,
        // and every row and platform moves down 68.
        if (player.y < scrollThreshold) {
            val scrollAmount = scrollThreshold - player.y
            cameraY += scrollAmount
            player.y = scrollThreshold
            
            // A row's y and its platforms' y are stored separately, so each one is shifted.
            for (level in levels) {
                level.y += scrollAmount
                level.leftPlatform?.let { it.y += scrollAmount }
                level.rightPlatform?.let { it.y += scrollAmount }
            }
        }
        
        // Supprimer les niveaux sortis de l'écran
        val levelCount = levels.size
        // minOrNull takes the highest platform top in the row, so the row is dropped only when
        // even that is more than 100 px below the screen. A row without platforms gets MAX_VALUE
        // and is dropped.
        levels.removeAll { level ->
            val minY = listOfNotNull(level.leftPlatform?.y, level.rightPlatform?.y).minOrNull() ?: Float.MAX_VALUE
            minY > screenHeight + 100
        }
        // The removed levels lie at the start of the list, below Joe's level.
        currentLevelIndex -= levelCount - levels.size
        
        // Générer de nouveaux niveaux
        while (levels.size < 15) {
            // Keeps at least 15 rows by adding each one above the current top.
            addLevelAbove()
        }
        
        // Keeps the index inside the list after rows have been dropped.
        if (currentLevelIndex >= levels.size) {
            // The index is clamped to the last level.
            currentLevelIndex = levels.size - 1
        }
    }
    
    /**
     * Paints the background and wall bricks first, then the layer for the state. Game over draws
     * the play screen underneath its popup.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        
        canvas.drawRect(0f, 0f, screenWidth.toFloat(), screenHeight.toFloat(), backgroundPaint)
        
        drawWallDecorations(canvas)
        
        when (gameState) {
            GameState.MENU -> drawMenu(canvas)
            GameState.PLAYING -> drawGame(canvas)
            GameState.GAME_OVER -> {
                drawGame(canvas)
                drawGameOver(canvas)
            }
        }
    }
    
    /**
     * The bricks are fixed to the screen and do not scroll. On the left they sit at y 200, 600,
     * 1000 and so on, every 400 px. On the right they start at 100 and repeat every 450 px.
     */
    private fun drawWallDecorations(canvas: Canvas) {
        // Petites briques aux murs
        val brickWidth = 25f
        val brickHeight = 50f
        val spacing = 400f
        
        // Mur gauche - briques décoratives
        var y = 200f
        while (y < screenHeight) {
            canvas.drawRect(0f, y, brickWidth, y + brickHeight, wallPaint)
            y += spacing
        }
        
        // Mur droit
        y = 100f
        while (y < screenHeight) {
            canvas.drawRect(screenWidth - brickWidth, y, screenWidth.toFloat(), y + brickHeight, wallPaint)
            y += spacing + 50f
        }
    }
    
    /**
     * The menu background shows the rows and Joe prepared by the last initGame, with the title,
     * card, buttons and records on top.
     */
    private fun drawMenu(canvas: Canvas) {
        // Dessiner quelques plateformes en fond
        for (level in levels) {
            level.leftPlatform?.draw(canvas)
            level.rightPlatform?.draw(canvas)
        }
        
        // Le personnage sur la première plateforme
        player.draw(canvas)
        
        // Titre
        canvas.drawText("JUMPING JOE", screenWidth / 2f, screenHeight * 0.12f, titlePaint)
        
        // Carte du personnage
        val cardWidth = screenWidth * 0.45f
        // The card is 45% of the width and 200 px tall, at 18% of the height. On a 1080-wide
        // screen it is 486 wide, starting at x 297.
        val cardHeight = 200f
        val cardX = screenWidth / 2f - cardWidth / 2
        val cardY = screenHeight * 0.18f
        
        // Fond de la carte
        val cardPaint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        canvas.drawRoundRect(cardX, cardY, cardX + cardWidth, cardY + cardHeight, 15f, 15f, cardPaint)
        
        // Petit personnage vert dans la carte
        val joeSize = 80f
        val joePaint = Paint().apply {
            color = Color.rgb(0, 160, 150)
            style = Paint.Style.FILL
        }
        canvas.drawRect(
            screenWidth / 2f - joeSize / 2,
            cardY + 40f,
            screenWidth / 2f + joeSize / 2,
            cardY + 40f + joeSize,
            joePaint
        )
        
        // Nom du joueur
        val namePaint = Paint().apply {
            color = Color.rgb(60, 60, 60)
            textSize = 28f
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        canvas.drawText("Joe", screenWidth / 2f, cardY + cardHeight - 25f, namePaint)
        
        // Bouton Classique
        canvas.drawRoundRect(classicButtonRect, 12f, 12f, buttonOrangePaint)
        // The text baseline sits 12 px below the button's center, which brings the 36 px text
        // close to vertical center.
        canvas.drawText("▶  MODE CLASSIQUE", classicButtonRect.centerX(), classicButtonRect.centerY() + 12f, buttonTextPaint)
        
        // Bouton Chrono
        canvas.drawRoundRect(chronoButtonRect, 12f, 12f, buttonCoralPaint)
        canvas.drawText("⏱  MODE CHRONO", chronoButtonRect.centerX(), chronoButtonRect.centerY() + 12f, buttonTextPaint)
        
        // High scores
        val infoTextPaint = Paint().apply {
            color = Color.rgb(100, 100, 100)
            textSize = 26f
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        // Both records are shown whichever mode was last played.
        canvas.drawText("Best Classique: $highScoreClassic  |  Chrono: $highScoreChrono", 
            screenWidth / 2f, screenHeight * 0.88f, infoTextPaint)
    }
    
    /**
     * Draws platforms and Joe, then the HUD. The score appears twice, beside the diamond and
     * inside the orange bar, and a pause icon sits at the top right.
     */
    private fun drawGame(canvas: Canvas) {
        for (level in levels) {
            level.leftPlatform?.draw(canvas)
            level.rightPlatform?.draw(canvas)
        }
        
        player.draw(canvas)
        
        // UI du jeu - Score
        
        // Icône diamant/losange
        drawDiamond(canvas, 30f, 35f, 18f)
        canvas.drawText("$score", 60f, 48f, scoreBlackPaint)
        
        // Barre orange du score
        val barWidth = 150f
        val barHeight = 25f
        canvas.drawRoundRect(10f, 60f, 10f + barWidth, 60f + barHeight, 5f, 5f, scoreBarPaint)
        
        // Étoile dans la barre orange
        drawStar(canvas, 28f, 72f, 12f)
        canvas.drawText("$score", 55f, 82f, scorePaint)
        
        // Bouton pause
        canvas.drawRoundRect(screenWidth - 70f, 15f, screenWidth - 15f, 60f, 8f, 8f, buttonCoralPaint)
        val pauseBarPaint = Paint().apply { color = Color.WHITE; style = Paint.Style.FILL }
        canvas.drawRect(screenWidth - 55f, 25f, screenWidth - 47f, 50f, pauseBarPaint)
        canvas.drawRect(screenWidth - 40f, 25f, screenWidth - 32f, 50f, pauseBarPaint)
        
        // The timer is right-aligned just left of the pause icon and turns red at 10 seconds or
        // less.
        if (gameMode == GameMode.CHRONO) {
            val timerPaint = Paint(scoreBlackPaint).apply { 
                textAlign = Paint.Align.RIGHT
                color = if (timeRemaining <= 10) Color.RED else Color.rgb(60, 60, 60)
            }
            canvas.drawText("${timeRemaining}s", screenWidth - 80f, 48f, timerPaint)
        }
    }
    
    /**
     * A closed four-point path at distance size above, right, below and left of the center.
     */
    private fun drawDiamond(canvas: Canvas, cx: Float, cy: Float, size: Float) {
        val path = Path()
        path.moveTo(cx, cy - size)
        path.lineTo(cx + size, cy)
        path.lineTo(cx, cy + size)
        path.lineTo(cx - size, cy)
        path.close()
        canvas.drawPath(path, diamondPaint)
    }
    
    /**
     * Alternates outer points at radius size with inner points at 0.4 times size, for 10 vertices.
     * Angles start at 90 degrees and y is subtracted, so the first spike points up on the
     * downward-growing screen y axis.
     */
    private fun drawStar(canvas: Canvas, cx: Float, cy: Float, size: Float) {
        val starPaint = Paint().apply { color = Color.WHITE; style = Paint.Style.FILL }
        val path = Path()
        val spikes = 5
        for (i in 0 until spikes) {
            val angle1 = Math.PI * 2 * i / spikes + Math.PI / 2
            val angle2 = angle1 + Math.PI / spikes
            val x1 = cx + (size * Math.cos(angle1)).toFloat()
            val y1 = cy - (size * Math.sin(angle1)).toFloat()
            val x2 = cx + (size * 0.4f * Math.cos(angle2)).toFloat()
            val y2 = cy - (size * 0.4f * Math.sin(angle2)).toFloat()
            if (i == 0) path.moveTo(x1, y1) else path.lineTo(x1, y1)
            path.lineTo(x2, y2)
        }
        path.close()
        canvas.drawPath(path, starPaint)
    }
    
    /**
     * The popup is 80% by 38% of the screen and centered. On 1080x1920 it is 864 by 729.6, placed
     * at x 108, y 595.2.
     */
    private fun drawGameOver(canvas: Canvas) {
        // Overlay semi-transparent
        val overlayPaint = Paint().apply { color = Color.argb(150, 0, 0, 0) }
        canvas.drawRect(0f, 0f, screenWidth.toFloat(), screenHeight.toFloat(), overlayPaint)
        
        // Popup principal
        val popupWidth = screenWidth * 0.80f
        val popupHeight = screenHeight * 0.38f
        val popupX = (screenWidth - popupWidth) / 2
        val popupY = (screenHeight - popupHeight) / 2
        
        // Fond bleu du popup
        canvas.drawRoundRect(popupX, popupY, popupX + popupWidth, popupY + popupHeight, 20f, 20f, popupBgPaint)
        
        // Partie coral intérieure
        val innerPadding = 18f
        canvas.drawRoundRect(
            popupX + innerPadding, popupY + innerPadding,
            popupX + popupWidth - innerPadding, popupY + popupHeight * 0.55f,
            15f, 15f, popupInnerPaint
        )
        
        // "Score" sur fond coral
        canvas.drawText("Score", screenWidth / 2f, popupY + 55f, gameOverTextPaint)
        canvas.drawText("$score", screenWidth / 2f, popupY + 110f, subTextPaint)
        
        // "Best" dans la partie bleue du bas
        val best = if (gameMode == GameMode.CLASSIC) highScoreClassic else highScoreChrono
        // Shows the record for the current mode. gameOver has already updated it, so it equals the
        // score when a new record was set.
        canvas.drawText("Best:", popupX + 45f, popupY + popupHeight * 0.48f, labelPaint)
        val bestPaint = Paint(labelPaint).apply { textAlign = Paint.Align.RIGHT }
        canvas.drawText("$best", popupX + popupWidth - 45f, popupY + popupHeight * 0.48f, bestPaint)
        
        // Boutons Sortie et Recommencer
        val buttonWidth = 90f
        val buttonHeight = 70f
        // The buttons sit 25 px above the bottom of the popup, 35 px in from each side.
        val buttonY = popupY + popupHeight - buttonHeight - 25f
        
        // Bouton sortie
        canvas.drawRoundRect(popupX + 35f, buttonY, popupX + 35f + buttonWidth, buttonY + buttonHeight, 12f, 12f, buttonCoralPaint)
        
        // Bouton recommencer
        canvas.drawRoundRect(popupX + popupWidth - 35f - buttonWidth, buttonY, popupX + popupWidth - 35f, buttonY + buttonHeight, 12f, 12f, buttonCoralPaint)
        
        // Icônes des boutons
        val iconPaint = Paint().apply { 
            color = Color.WHITE
            textSize = 36f
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        // Porte de sortie
        canvas.drawText("🚪", popupX + 35f + buttonWidth / 2, buttonY + buttonHeight / 2 + 12f, iconPaint)
        // Flèche de recommencer
        canvas.drawText("↻", popupX + popupWidth - 35f - buttonWidth / 2, buttonY + buttonHeight / 2 + 12f, iconPaint)
        
        // Stocker les rectangles des boutons pour le touch
        menuButtonRect = RectF(popupX + 35f, buttonY, popupX + 35f + buttonWidth, buttonY + buttonHeight)
        // These are recomputed on every game-over frame, and the touch handler hit-tests them.
        retryButtonRect = RectF(popupX + popupWidth - 35f - buttonWidth, buttonY, popupX + popupWidth - 35f, buttonY + buttonHeight)
    }
    
    /**
     * Called from updateGame when time runs out or Joe falls. The record for the mode is replaced
     * only by a strictly higher score.
     */
    private fun gameOver() {
        gameState = GameState.GAME_OVER
        if (gameMode == GameMode.CLASSIC) {
            if (score > highScoreClassic) highScoreClassic = score
        } else {
            if (score > highScoreChrono) highScoreChrono = score
        }
    }
    
    /**
     * Only ACTION_DOWN is handled and consumed. Any other action goes to the superclass.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val touchX = event.x
            val touchY = event.y
            
            // The game thread updates and draws under the holder's lock, so a tap changes the
            // state and rebuilds the levels between two frames.
            synchronized(holder) {
                when (gameState) {
                    GameState.MENU -> {
                        // A tap on a button sets the mode and state and then builds a fresh run.
                        // Taps elsewhere on the menu do nothing.
                        if (classicButtonRect.contains(touchX, touchY)) {
                            gameMode = GameMode.CLASSIC
                            gameState = GameState.PLAYING
                            initGame()
                        } else if (chronoButtonRect.contains(touchX, touchY)) {
                            gameMode = GameMode.CHRONO
                            gameState = GameState.PLAYING
                            initGame()
                        }
                    }
                
                    GameState.PLAYING -> {
                        // A new jump starts only once the last one has ended. On a 1080-wide
                        // screen, x 539 jumps left and x 540 jumps right.
                        if (!player.isJumping) {
                            val direction = if (touchX < screenWidth / 2) 
                                JumpDirection.LEFT else JumpDirection.RIGHT
                            player.jump(direction)
                        }
                    }
                
                    GameState.GAME_OVER -> {
                        // Exit also rebuilds the run, so the menu background shows fresh rows.
                        // Retry keeps the mode.
                        if (menuButtonRect.contains(touchX, touchY)) {
                            gameState = GameState.MENU
                            initGame()
                        } else if (retryButtonRect.contains(touchX, touchY)) {
                            gameState = GameState.PLAYING
                            initGame()
                        }
                    }
                }
            }
            return true
        }
        return super.onTouchEvent(event)
    }
    
    /**
     * Waits for the thread once. If interrupted, the exception is printed and pause returns
     * without waiting further.
     */
    fun pause() {
        gameThread?.running = false
        try {
            gameThread?.join()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
    
    /**
     * Starts a new thread when there is none or the last one is not running. A stopped thread
     * object is replaced rather than restarted.
     */
    fun resume() {
        if (gameThread?.running != true) {
            gameThread = GameThread(holder, this)
            gameThread?.running = true
            gameThread?.start()
        }
    }
}
