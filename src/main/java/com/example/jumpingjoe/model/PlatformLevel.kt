package com.example.jumpingjoe.model

/**
 * Represents a level with two platforms (one on each side)
 *
 * @property y Y position of this level
 * @property leftPlatform Platform on the left side (may be null)
 * @property rightPlatform Platform on the right side (may be null)
 */
data class PlatformLevel(
    var y: Float,
    val leftPlatform: Platform?,
    val rightPlatform: Platform?
) {
    /**
     * Get platform on the specified side
     */
    fun getPlatform(side: PlatformSide): Platform? {
        // A null result means this level has no platform on that side.
        return when (side) {
            PlatformSide.LEFT -> leftPlatform
            PlatformSide.RIGHT -> rightPlatform
        }
    }

    /**
     * Get all platforms in this level
     */
    fun getAllPlatforms(): List<Platform> {
        // Nulls are dropped, so this yields 0, 1 or 2 platforms, left before right.
        return listOfNotNull(leftPlatform, rightPlatform)
    }
}
