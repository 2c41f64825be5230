package com.renbevia.renbevia.core.managers

/**
 * Contains states of the user. This class should not contain any Context references as
 * this will cause leaks.
 */
object ChatStateManager {

    /**
     * Current trip ID if user is viewing trip chat. Null otherwise.
     */
    var tripId: Long? = null
}
