/*
 * Trip response holding the trip and its users, both null until assigned.
 */
package com.renbevia.repositoriesimpl.routes

import com.renbevia.repositoriesimpl.models.Trip
import com.renbevia.repositoriesimpl.models.User
import java.util.ArrayList

@Suppress("ArrayInDataClass", "PropertyName")
class TripResponse {
    var trip: Trip? = null
    var users: ArrayList<User>? = null
}
