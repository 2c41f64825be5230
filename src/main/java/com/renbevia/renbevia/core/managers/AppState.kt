package com.renbevia.renbevia.core.managers

/**
 * This enum represents the state of the application.
 */
enum class AppState {
    /**
     * Activity is partially obscured or not currently in the foreground.
     */
    BACKGROUND,
    /**
     * Activity is currently visible.
     */
    FOREGROUND
}
