/*
 * Declares the optional trip idea id that discussion screens read.
 */
package com.renbevia.renbevia.trip.discussion

interface DiscussionActivityCallbacks {
    val tripIdeaId: Long?
}
