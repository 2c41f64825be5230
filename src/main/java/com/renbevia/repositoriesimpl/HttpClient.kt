/*
 * Holds the trip header name and a shared mutable token, which may be null.
 */
package com.renbevia.repositoriesimpl

const val TRIP_HEADER = "X-TRIP-TOKEN"

abstract class HttpClient {
    companion object {
        var token: String? = null
    }
}
