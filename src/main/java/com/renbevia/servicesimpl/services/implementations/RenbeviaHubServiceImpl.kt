/*
 * Counts hub connections per trip so that several subscribers share one repository connection. The
 * first establishConnection for a trip opens the real connection. Every unsubscribe calls
 * stopConnection, which decrements the count and closes the repository connection once it reaches
 * zero or below.
 */
package com.renbevia.servicesimpl.services.implementations

import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.repositoriesimpl.repositories.RenbeviaHubRepository
import com.renbevia.servicesimpl.services.RenbeviaHubService
import com.renbevia.travefycommon.RenbeviaLog
import rx.Observable

class RenbeviaHubServiceImpl : BaseServiceImpl(), RenbeviaHubService {
    private val repo = RepositoryLocator.renbeviaHubRepository
    private val numberOfConnections = hashMapOf<Long, Int>()

    override fun establishConnection(tripId: Long, tripUserId: Long): Observable<String> {
        numberOfConnections[tripId] = (numberOfConnections[tripId] ?: 0) + 1
        RenbeviaLog.v("++ HubRequests for $tripId=${numberOfConnections[tripId]}")
        // For example, a second caller sees a count of 2 and gets Observable.never, which emits
        // nothing but still decrements the count on unsubscribe.
        return if (numberOfConnections[tripId]!! > 1) {
            Observable.never<String>().doOnUnsubscribe { stopConnection(tripId) }
        } else {
            repo.establishConnection(tripId, tripUserId).doOnUnsubscribe { stopConnection(tripId) }
        }
    }

    override fun stopConnection(tripId: Long) {
        numberOfConnections[tripId] = (numberOfConnections[tripId] ?: 0) - 1
        RenbeviaLog.v("-- HubRequests for $tripId=${numberOfConnections[tripId]}")
        // With a count of 2, one unsubscribe leaves 1 and the connection stays open, and the next
        // one reaches 0 and calls repo.stopConnection.
        if (numberOfConnections[tripId]!! <= 0) {
            repo.stopConnection(tripId)
        }
    }
}
