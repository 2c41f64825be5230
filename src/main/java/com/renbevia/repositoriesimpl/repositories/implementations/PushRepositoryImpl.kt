package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.repositories.PushRepository
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.extensions.asVoid
import rx.Observable

class PushRepositoryImpl(val httpClient: RestHttpClient) : PushRepository {
    /**
     * tripId may be null and is passed through as is. The response is used only to log its
     * endpointArn.
     */
    override fun registerToken(token: String, tripId: Long?) = httpClient.pushRoutes
            .registerToken(token, tripId)
            .map { RenbeviaLog.d("GCM Registered EndpointArn=${it.endpointArn}") }

    override fun unregisterToken(token: String): Observable<Unit> {
        // Callers get Observable<Unit>, so the response content is not exposed.
        return httpClient.pushRoutes.unregisterToken(token).asVoid()
    }
}
