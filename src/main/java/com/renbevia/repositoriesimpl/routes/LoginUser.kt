package com.renbevia.repositoriesimpl.routes

/**
 * Answer of every login route: the session token, the logged-in user's id and, for the invite
 * code login, the trip the code belongs to.
 */
@Suppress("PropertyName")
class LoginUser {
    var token: String? = null
    var userId: Long? = null
    var tripId: Long? = null
}
