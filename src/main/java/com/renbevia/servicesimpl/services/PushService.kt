package com.renbevia.servicesimpl.services

import rx.Observable

interface PushService {

    /**
     * fromUserId defaults to null; an override cannot declare a different default.
     */
    fun registerIfNecessary(fromUserId: Long? = null)
    fun unregister(): Observable<Unit>
    fun updateTokenWithServer(token:String,userId:Long?)
}
