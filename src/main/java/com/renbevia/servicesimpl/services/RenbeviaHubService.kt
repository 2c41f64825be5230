package com.renbevia.servicesimpl.services

import rx.Observable

interface RenbeviaHubService {
    fun establishConnection(userId: Long,tripToWatch:Long): Observable<String>
    /**
     * Stopping is synchronous and takes no trip id, unlike establishConnection.
     */
    fun stopConnection(userId:Long)

}
