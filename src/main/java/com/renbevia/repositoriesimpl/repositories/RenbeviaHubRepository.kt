/*
 * Declares a String-emitting trip connection; stopConnection returns directly, not an Observable.
 */
package com.renbevia.repositoriesimpl.repositories

import rx.Observable

interface RenbeviaHubRepository {

	fun establishConnection(tripId: Long, tripUserId: Long): Observable<String>

	fun stopConnection(tripId: Long)
}
