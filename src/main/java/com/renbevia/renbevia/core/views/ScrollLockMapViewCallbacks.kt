package com.renbevia.renbevia.core.views

/**
 * Told when a finger goes down on the map and when the gesture ends, so scrolling parents can let
 * the map have the drag meanwhile.
 */
interface ScrollLockMapViewCallbacks {
    fun touchDown()
    fun touchUp()
}
