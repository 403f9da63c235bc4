package com.example.jumpingjoe

/**
 * Game state enum
 */
enum class GameState {
    MENU,
    PLAYING,
    GAME_OVER
}
