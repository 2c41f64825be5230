/*
 * Declares push token registration, where tripId is nullable, and unregistration by token alone.
 */
package com.renbevia.repositoriesimpl.repositories

import rx.Observable

interface PushRepository {

    fun registerToken(token: String, tripId: Long?): Observable<Unit>

	fun unregisterToken(token: String): Observable<Unit>
}
