/*
 * Platform sides; PlatformLevel.getPlatform returns leftPlatform or rightPlatform for this value.
 */
package com.example.jumpingjoe.model

enum class PlatformSide {
    LEFT,
    RIGHT
}
