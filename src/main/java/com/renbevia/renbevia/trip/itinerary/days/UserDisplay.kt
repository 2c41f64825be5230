/*
 * Copies the id, names, image URL and native-app flag from a User. hasNativeApps stays null when
 * the subscription profile is null.
 */
package com.renbevia.renbevia.trip.itinerary.days

import com.renbevia.repositoriesimpl.models.User

class UserDisplay(
    user: User,
    val id: Long? = user.id,
    val fullName: String? = user.fullName,
    val username: String? = user.username,
    val profileUrl: String? = user.imageUrl,
    val email: String? = user.username,
    val hasNativeApps: Boolean? = user.subscriptionProfile?.getHasNativeApps()
)
