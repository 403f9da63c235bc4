package com.example.jumpingjoe

/**
 * Game mode enum
 */
enum class GameMode {
    CLASSIC,
    CHRONO
}
