/*
 * Directions for Player.jump: LEFT sets negative horizontal velocity, RIGHT sets positive.
 */
package com.example.jumpingjoe.model

enum class JumpDirection {
    LEFT,
    RIGHT
}
