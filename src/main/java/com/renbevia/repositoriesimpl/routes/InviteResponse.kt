/*
 * Response to an invite call, with trip-user and user lists that stay null until they are
 * assigned.
 */
package com.renbevia.repositoriesimpl.routes

import com.renbevia.repositoriesimpl.models.TripUser
import com.renbevia.repositoriesimpl.models.User

@Suppress("PropertyName")
class InviteResponse {
    var tripUsers: List<TripUser>? = null
    var users: List<User>? = null
}
