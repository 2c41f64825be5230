/*
 * A Realm-backed comment store that keeps a local database in step with the comment API. Each
 * network method calls an endpoint on httpClient.commentRoutes and, inside the Observable's map,
 * opens the default Realm and writes the server result in one transaction, closing the instance in
 * a finally block. The monitor methods build queries on the shared main realm and emit live sorted
 * lists or counts. parseComments is the bulk merge used by refresh: it batches the trip-user and
 * comment lookups into two OR queries, then creates or updates rows. Every write path calls
 * failOnMainThread before touching Realm, and every read path calls failOnBackgroundThread.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.extensions.findById
import com.renbevia.repositoriesimpl.extensions.monitorCount
import com.renbevia.repositoriesimpl.extensions.monitorSortedAsync
import com.renbevia.repositoriesimpl.models.Comment
import com.renbevia.repositoriesimpl.models.TripUser
import com.renbevia.repositoriesimpl.models.apiparams.CreateCommentParams
import com.renbevia.repositoriesimpl.models.mergeWithNetwork
import com.renbevia.repositoriesimpl.repositories.CommentRepository
import com.renbevia.repositoriesimpl.routes.CreateCommentParamsHolder
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.failOnBackgroundThread
import com.renbevia.travefycommon.failOnMainThread
import com.renbevia.travefycommon.unwrap

import io.realm.Realm
import io.realm.RealmQuery

import rx.Observable

class CommentRepositoryImpl(httpClient: RestHttpClient) : BaseRepositoryImpl<Comment>(Comment::class, httpClient), CommentRepository {

    companion object {

        /**
         * Must run inside a write transaction, because it calls createObject on the given realm.
         * Every network comment must carry a non-null id and createdByTripUserId, or the !!
         * operators throw and the whole transaction is abandoned.
         */
        internal fun parseComments(networkComments: List<Comment>, realm: Realm) {

            val dbTripUsers = networkComments // fetch the matching trip users for each comment item, since they might not be the current user
                    .map { comment ->
                        comment.createdByTripUserId!!
                                .toLong()
                    } // map to their trip user ID
                    .let { tripUserIds ->
                        if (tripUserIds.isEmpty()) {
                            // Without this early return, a query with no id conditions would match
                            // every TripUser in the database rather than none.
                            return@let emptyMap<Long, TripUser>()
                        }

                        var tripUserQuery: RealmQuery<TripUser> = realm.where(TripUser::class.java)

                        tripUserIds
                                .forEachIndexed { index, tripUserId ->
                                    tripUserQuery = if (index == 0) {
                                        tripUserQuery.equalTo("id", tripUserId)
                                    } else {
                                        tripUserQuery.or().equalTo("id", tripUserId)
                                    }
                                }

                        // Keyed by id, so each comment's author is a single map lookup and not one
                        // query per comment.
                        tripUserQuery.findAll() // execute the query to find all the trip user ids found in the network response
                                .associate { it.id!!.toLong() to it } // map them to their id so we can easily match up the network comments with their trip user from the db
                    }

            // This uses the same batched OR-query approach as the trip-user lookup, so it tells
            // existing rows apart from comments that are new to the database.
            val dbComments = networkComments // fetch the comments that are already stored in the db
                    .map { comment ->
                        comment.id!!
                                .toLong()
                    }
                    .let { commentIds ->
                        if (commentIds.isEmpty()) {
                            // This guards against an unfiltered query returning every stored
                            // Comment when the network list is empty.
                            return@let emptyMap<Long, Comment>()
                        }

                        var commentQuery: RealmQuery<Comment> = realm.where(Comment::class.java)

                        commentIds
                                .forEachIndexed { index, commentId ->
                                    commentQuery = if (index == 0) {
                                        commentQuery.equalTo("id", commentId)
                                    } else {
                                        commentQuery.or().equalTo("id", commentId)
                                    }
                                }

                        commentQuery.findAll()
                                .associate { it.id!!.toLong() to it }
                    }

            networkComments
                    .forEach { networkComment ->
                        var comment: Comment? = dbComments[networkComment.id!!]

                        // Only comments missing from the database need a trip user. Existing rows
                        // keep their current link and are only merged.
                        if (comment == null) {
                            val newCommentTripUser: TripUser? = dbTripUsers[networkComment.createdByTripUserId!!.toLong()]

                            // A new comment whose author is not stored locally is logged and
                            // skipped, so the rest of the batch is still written.
                            if (newCommentTripUser == null) {
                                RenbeviaLog.v("Couldn't find matching trip user for comment id ${networkComment.id!!.toLong()}")
                                return@forEach
                            }

                            // The new row is linked from both sides: the comment points at its
                            // trip user, and it is appended to that user's comments list when the
                            // list is present.
                            comment = realm.createObject(Comment::class.java)
                            comment?.tripUser = newCommentTripUser
                            newCommentTripUser.comments?.add(comment)
                        }

                        // This runs for both existing and newly created rows, so network fields
                        // always win over local values.
                        comment?.mergeWithNetwork(networkComment, realm)
                    }
        }
    }

    /**
     * With a parentItemId, the result holds every comment on that tripIdea, with no isActive
     * filter. Without one, it holds only the trip's active comments. Both results are ordered by
     * ordinal.
     */
    override fun monitorCommentsAsync(tripId: Long, parentItemId: Long?): Observable<List<Comment>> =
            parentItemId?.let {
                failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
                where(BaseRepositoryImpl.MainRealm.mainRealm)
                        .equalTo("tripUser.tripId", tripId)
                        .equalTo("parentItemType", "tripIdea")
                        .equalTo("parentItemId", it)
                        .monitorSortedAsync("ordinal")
            } ?: run {
                failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
                where(BaseRepositoryImpl.MainRealm.mainRealm)
                        .equalTo("tripUser.tripId", tripId)
                        .equalTo("isActive", true)
                        .monitorSortedAsync("ordinal")
            }


    /**
     * The fetched list is written in a single transaction, so either all comments are merged or
     * none are.
     */
    override fun refreshComments(tripId: Long) =
            httpClient.commentRoutes
                    .getComments(tripId)
                    .map { networkComments ->
                        // writes run in a transaction on a background realm instance
                        failOnMainThread("All writes must be done on a background thread")
                        val realm = Realm.getDefaultInstance()
                        // The Unit is set at the end of the transaction block, so a non-null value
                        // shows the block ran to completion. Any exception thrown inside
                        // propagates out of map as an error.
                        var transactionResult: Unit? = null
                        try {
                            realm.executeTransaction { transactionRealm ->
                                parseComments(networkComments, transactionRealm)
                                transactionResult = Unit
                            }
                        } finally {
                            // Closing in finally releases this background instance even when the
                            // transaction throws.
                            realm.close()
                        }
                        transactionResult!!
                    }

    /**
     * The server answers with the updated trip user, which is merged into the local row holding
     * the same id.
     */
    override fun setLastSeenComment(tripId: Long, commentId: Long): Observable<Unit> =
            httpClient.commentRoutes
                    .updateLastSeenComment(tripId, commentId)
                    .map { networkTripUser ->
                        failOnMainThread("All writes must be done on a background thread")
                        val realm = Realm.getDefaultInstance()
                        var transactionResult: Unit? = null
                        try {
                            realm.executeTransaction { transactionRealm ->
                                val tripUser = unwrap(transactionRealm.findById(TripUser::class, networkTripUser.id!!.toLong())).unwrapped
                                        ?: throw IllegalStateException("Couldn't find tripUser for the currently authorized trip user")
                                tripUser.mergeWithNetwork(networkTripUser, transactionRealm)
                                transactionResult = Unit
                            }
                        } finally {
                            realm.close()
                        }
                        transactionResult!!
                    }

    /**
     * Counts active, unread comments whose id is greater than commentId. For example, with
     * commentId 40, only comments with id 41 and above are counted. Passing a parentItemId narrows
     * the count to that tripIdea.
     */
    override fun monitorUnreadComments(tripId: Long, commentId: Long, parentItemId: Long?) =
            parentItemId?.let {
                failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
                where(BaseRepositoryImpl.MainRealm.mainRealm)
                        .equalTo("tripUser.tripId", tripId)
                        .equalTo("isActive", true)
                        .equalTo("isRead", false)
                        .equalTo("parentItemType", "tripIdea")
                        .equalTo("parentItemId", it)
                        .greaterThan("id", commentId)
                        .monitorCount()
            } ?: run {
                failOnBackgroundThread("Load db uses the main realm, and can only be called on the main thread")
                where(BaseRepositoryImpl.MainRealm.mainRealm)
                        .equalTo("tripUser.tripId", tripId)
                        .equalTo("isActive", true)
                        .equalTo("isRead", false)
                        .greaterThan("id", commentId)
                        .monitorCount()
            }

    override fun markAllCommentsRead(tripId: Long): Observable<Unit> {
        // The check runs when the method is called, not at subscription, because it sits outside
        // Observable.create.
        failOnBackgroundThread("Async writes must be called from the main thread")

        // Each subscription opens its own Realm instance and starts its own async transaction.
        return Observable.create<Unit> { sub ->
            val realm = Realm.getDefaultInstance()

            // The transaction block runs on a background realm. The matches are copied with toList
            // before any isRead flag is changed, so setting isRead to true cannot shrink the
            // collection while it is still being iterated.
            realm.executeTransactionAsync(
                    { transactionRealm ->
                        where(transactionRealm)
                                .equalTo("tripUser.tripId", tripId)
                                .equalTo("isRead", false)
                                .findAll()
                                .toList()
                                .forEach { comment ->
                                    comment.isRead = true
                                }
                    },
                    {
                        // The value and completion are signalled only after the transaction has
                        // committed.
                        sub.onNext(Unit)
                        sub.onCompleted()
                        // The instance opened for this subscription is closed only after the
                        // result has been signalled.
                        realm.close()
                    },
                    { error ->
                        sub.onError(error)
                        // On failure, the error is forwarded first and then the instance is
                        // closed, so the instance is closed on both outcomes.
                        realm.close()
                    }
            )
        }
    }

    /**
     * The server returns the created comment, which is upserted by id. If a row already exists it
     * is merged; otherwise a new row is created and linked to its author.
     */
    override fun createCommentAsync(tripId: Long, params: CreateCommentParams): Observable<Unit> =
            httpClient.commentRoutes
                    .createComment(tripId, CreateCommentParamsHolder(params))
                    .map { networkComment ->
                        failOnMainThread("All writes must be done on a background thread")
                        val realm = Realm.getDefaultInstance()
                        var transactionResult: Unit? = null
                        try {
                            realm.executeTransaction { transactionRealm ->
                                val tripUser = unwrap(transactionRealm.findById(TripUser::class, networkComment.createdByTripUserId!!.toLong())).unwrapped
                                        ?: throw IllegalStateException("trip user not found after creating comment")
                                val comment = transactionRealm.findById(Comment::class, networkComment.id!!.toLong())

                                if (comment != null) {
                                    comment.mergeWithNetwork(networkComment, transactionRealm)
                                } else {
                                    // Network fields are merged into the new object before the
                                    // trip-user link is set, and the comment is then added to the
                                    // user's comments list.
                                    val newComment = transactionRealm.createObject(Comment::class.java)
                                    newComment.mergeWithNetwork(networkComment, transactionRealm)
                                    newComment.tripUser = tripUser
                                    tripUser.comments?.add(newComment)
                                }

                                transactionResult = Unit
                            }
                        } finally {
                            realm.close()
                        }
                        transactionResult!!
                    }

    /**
     * The server returns the deleted comment. The local row is updated through mergeWithNetwork
     * rather than being removed from Realm.
     */
    override fun deleteComment(tripId: Long, commentId: Long): Observable<Unit> =
            httpClient.commentRoutes
                    .deleteComment(tripId, commentId)
                    .map { networkComment ->
                        failOnMainThread("All writes must be done on a background thread")
                        val realm = Realm.getDefaultInstance()
                        var transactionResult: Unit? = null
                        try {
                            realm.executeTransaction { transactionRealm ->
                                val comment = findById(transactionRealm, networkComment.id!!.toLong())
                                        ?: throw IllegalStateException("Couldn't find old comment in db, but the delete still worked, so that's really weird.")
                                // If no local row matches the returned id, the exception above
                                // aborts the transaction, and subscribers get an error even though
                                // the server call succeeded.
                                comment.mergeWithNetwork(networkComment, transactionRealm)
                                transactionResult = Unit
                            }
                        } finally {
                            realm.close()
                        }
                        transactionResult!!
                    }
}
