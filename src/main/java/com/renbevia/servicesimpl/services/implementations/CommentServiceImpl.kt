/*
 * Passes comment reads and writes straight to the comment repository, and adds a diff view of the
 * comment stream and a live unread count. The unread count follows the trip user's last-seen
 * comment id from tripService. It restarts the repository query whenever that id changes, so only
 * the newest count stream feeds the subscriber.
 */
package com.renbevia.servicesimpl.services.implementations

import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.repositoriesimpl.models.Comment
import com.renbevia.repositoriesimpl.models.apiparams.CreateCommentParams
import com.renbevia.servicesimpl.QueryDiff
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.servicesimpl.extensions.monitorDiff
import com.renbevia.servicesimpl.services.CommentService
import com.renbevia.travefycommon.extensions.safeSubscribe

import rx.Observable
import rx.Subscriber
import rx.Subscription

class CommentServiceImpl : BaseServiceImpl(), CommentService {

    val repo = RepositoryLocator.commentRepository
    val tripService = ServiceLocator.tripService

    override fun monitorCommentsAsync(tripId: Long, tripIdeaId: Long?): Observable<QueryDiff<Comment>> {
        return repo.monitorCommentsAsync(tripId, tripIdeaId)
                .monitorDiff()
    }

    override fun refreshComments(tripId: Long): Observable<Unit> {
        return repo.refreshComments(tripId)
    }

    override fun monitorNumberOfUnreadComments(tripId: Long, tripUserId: Long, tripIdeaId: Long?): Observable<Int> {
        // State for this call's Observable, shared by the create block and the unsubscribe
        // handler.
        var lastSeenCommentId: Long? = null
        var tripUserObs: Subscription? = null
        var subscription: Subscription? = null
        return Observable.create { subscriber: Subscriber<in Int> ->
            tripUserObs = tripService.monitorTripUser(tripUserId)
                    .filter { it?.lastSeenCommentId != null }
                    .map { it!!.lastSeenCommentId!! }
                    .filter { it != lastSeenCommentId }
                    .safeSubscribe {
                        // Example: ids 5, 5, 7 arrive. The repeated 5 is filtered out, so the
                        // query runs for 5 and then for 7, and the 5 stream is cancelled first.
                        lastSeenCommentId = it
                        subscription?.unsubscribe()
                        subscription = repo.monitorUnreadComments(tripId, it, tripIdeaId)
                                .safeSubscribe {
                                    subscriber.onNext(it)
                                }
                    }
        }.doOnUnsubscribe {
            // Unsubscribing stops both the trip-user watch and the current count stream.
            tripUserObs?.unsubscribe()
            subscription?.unsubscribe()
        }
    }

    override fun markAllCommentsRead(tripId: Long): Observable<Unit> {
        return repo.markAllCommentsRead(tripId)
    }

    override fun createCommentAsync(tripId: Long, userId: Long, text: String, parentType: String,
                                    parentId: Long): Observable<Unit> {
        // The constructor takes parentId before parentType, the reverse of this method's parameter
        // order.
        val params = CreateCommentParams(userId, parentId, parentType, text)
        return repo.createCommentAsync(tripId, params)
    }

    override fun deleteComment(tripId: Long, commentId: Long): Observable<Unit> {
        return repo.deleteComment(tripId, commentId)
    }

    override fun setLastSeenComment(tripId: Long, commentId: Long): Observable<Unit> {
        return repo.setLastSeenComment(tripId, commentId)
    }
}
