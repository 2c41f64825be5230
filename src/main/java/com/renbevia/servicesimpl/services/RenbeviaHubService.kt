package com.renbevia.servicesimpl.services

import rx.Observable

interface RenbeviaHubService {
    fun establishConnection(tripId: Long,tripUserId:Long): Observable<String>
    /**
     * Stopping is synchronous and takes only the trip id, unlike establishConnection.
     */
    fun stopConnection(tripId:Long)

}
