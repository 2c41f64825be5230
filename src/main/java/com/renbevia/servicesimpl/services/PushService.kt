package com.renbevia.servicesimpl.services

import rx.Observable

interface PushService {

    /**
     * tripId defaults to null; an override cannot declare a different default.
     */
    fun registerIfNecessary(tripId: Long? = null)
    fun unregister(): Observable<Unit>
    fun updateTokenWithServer(token:String,tripId:Long?)
}
