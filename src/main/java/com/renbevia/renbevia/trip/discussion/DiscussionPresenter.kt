/*
 * Presents a trip's or trip idea's comment thread. On view creation it subscribes to the current
 * trip user, the other trip users, connectivity and the comment stream, and turns each comment
 * list into CommentDisplay rows for the interactor. Setting currentTripUser refilters
 * otherTripUsers, and setting otherTripUsers redraws the stored comments, so user changes rebuild
 * the thread without deltas. Comment emissions push the newest id into a hand-made observable that
 * debounces and saves the last seen comment. Posting, deleting and user lookups run one-shot
 * requests and report back through interactor callbacks.
 */
package com.renbevia.renbevia.trip.discussion

import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork
import com.renbevia.repositoriesimpl.models.Comment
import com.renbevia.repositoriesimpl.models.TripUser
import com.renbevia.repositoriesimpl.repositories.implementations.FetchType
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.core.managers.ChatStateManager
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.uibases.BaseTripPresenter
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.extensions.filterOutNulls
import com.renbevia.travefycommon.extensions.observeOnMainThread
import com.renbevia.travefycommon.extensions.safeSubscribe
import com.renbevia.travefycommon.extensions.takeIfNotNull
import com.renbevia.travefycommon.hasInternet
import com.renbevia.travefycommon.ifNotNull

import difflib.Delta

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscriber

class DiscussionPresenter(interactor: DiscussionInteractor) : BaseTripPresenter<DiscussionInteractor>(interactor) {

    private val commentService = ServiceLocator.commentService
    private val tripService = ServiceLocator.tripService
    private val userService = ServiceLocator.userService
    private val tripIdeaService = ServiceLocator.tripIdeaService
    /**
     * Removing the new user from otherTripUsers keeps the current user out of the list even when
     * the users list arrived first.
     */
    private var currentTripUser: TripUser? = null
        set(value) {
            field = value
            otherTripUsers = otherTripUsers.filter { user -> user.id != value?.id }
        }

    private var otherTripUsers: List<TripUser> = emptyList()
        /**
         * Every assignment, including the one from currentTripUser's setter, redraws the stored
         * comments with null diffs.
         */
        private set(value) {
            field = value
            updateComments(comments)
        }

    /**
     * The latest list from the comment stream, kept so user changes can redraw it.
     */
    private var comments: List<Comment> = emptyList()

    override val requiresChat = true

    /**
     * The emitter captured by Observable.create in onViewCreated; while it is null, the safe-call
     * onNext pushes are dropped.
     */
    private var updateNewestCommentSubscriber: Subscriber<in Long?>? = null

    override fun onViewCreated() {
        super.onViewCreated()
        subscribeOnLifecycle(
            tripService.monitorTripUser(tripUserId),
            { tripUser ->
                currentTripUser = tripUser
                RenbeviaLog.v("New Last Comment Id in Db is ${currentTripUser?.lastSeenCommentId}")
            }
        )

        subscribeOnLifecycle(
            tripService.monitorTripUsers(tripId),
            { users -> otherTripUsers = users.filter { user -> user.id != currentTripUser?.id } }
        )

        subscribeOnLifecycle(
            ReactiveNetwork.observeInternetConnectivity().observeOnMainThread(),
            {
                interactor?.connectivityChanged(it)
            }
        )

        // Fired without lifecycle binding, so the refresh is not cancelled with the view.
        tripService.refreshTrip(tripId).safeSubscribe()

        subscribeOnLifecycle(
            commentService.monitorCommentsAsync(tripId, interactor?.tripIdeaId),
            {
                // Stored before rendering so later user updates redraw this same list.
                comments = it.items
                updateComments(it.items, it.deltas)
                commentService.markAllCommentsRead(tripId).subscribeOnMainThread()
                val hasInsert = it.deltas?.any { delta -> delta.type == Delta.TYPE.INSERT }
                // Only null deltas or a batch with an insert move the last seen id, so a batch of
                // only deletions pushes nothing.
                val canAdvanceLastSeen = hasInsert == true || it.deltas == null
                if (canAdvanceLastSeen) {
                    // An empty list yields null, which filterOutNulls drops downstream.
                    updateNewestCommentSubscriber?.onNext(it.items.lastOrNull()?.id)
                }
            }
        )

        // Newest comment ids pushed from the comment stream advance the last seen comment
        subscribeOnLifecycle(
            Observable.create<Long?> { updateNewestCommentSubscriber = it }
                .filterOutNulls()
                .filter { it > (currentTripUser?.lastSeenCommentId ?: 0L) }
                .debounce(200, TimeUnit.MILLISECONDS)
                .concatMap { commentService.setLastSeenComment(tripId, it) }
        )

        // With a trip idea id the name is loaded; the or branch registers the trip with
        // ChatStateManager.
        interactor?.tripIdeaId.ifNotNull(::getTripIdeaName).or {
            ChatStateManager.tripId = tripId
        }
    }

    override fun onViewDestroyed() {
        // Clearing the emitter turns any late onNext from the comment stream into a no-op.
        updateNewestCommentSubscriber = null
        ChatStateManager.tripId = null
    }

    /**
     * Each emitted name is forwarded to the interactor for as long as the lifecycle subscription
     * lasts.
     */
    fun getTripIdeaName(tripIdeaId: Long) {
        subscribeOnLifecycle(
            tripIdeaService.monitorTripIdeaAsync(tripIdeaId).takeIfNotNull { it?.name },
            { interactor?.updateTripIdeaName(it) }
        )
    }

    private fun updateComments(
        newItems: List<Comment>,
        diffs: List<Delta<Long>>? = null
    ) {
        // Scanning from the end finds the last comment in the list written by this trip user, and
        // only that row gets the own-comment flag.
        val myCommentId = newItems.reversed().firstOrNull { it.createdByTripUserId == tripUserId }?.id
        interactor?.apply {
            updateComments(
                diffs,
                newItems.mapIndexed { idx, comment ->
                    val isNewUser: Boolean
                    val isNewTime: Boolean
                    // The first row always opens both a user group and a time group.
                    if (idx > 0) {
                        isNewUser = newItems[idx - 1].createdByTripUserId != comment.createdByTripUserId
                        val time = comment.createdOn?.time
                        val previousTime = newItems[idx - 1].createdOn?.time
                        // Comments more than two hours apart start a new time group
                        isNewTime = if (time != null && previousTime != null) {
                            // The limit is 7,200,000 ms: comments at 10:00:00 and 12:00:01 split,
                            // but exactly two hours apart do not.
                            time - previousTime > (2 * 1000 * 60 * 60)
                        } else {
                            // A missing timestamp on either comment always forces a new time
                            // group.
                            true
                        }
                    } else {
                        isNewUser = true
                        isNewTime = true
                    }
                    // When this screen has no trip idea, any trip idea comment with a parent id
                    // counts as being on another idea.
                    val isOnOtherTripIdea = (comment.parentItemType == "tripIdea") && comment.parentItemId != null && comment.parentItemId != tripIdeaId
                    // A header is shown whenever the author, the time group or the idea context
                    // changes.
                    CommentDisplay(
                        comment,
                        otherTripUsers,
                        isNewTime,
                        isNewUser || isNewTime || isOnOtherTripIdea,
                        myCommentId != null && comment.id == myCommentId,
                        shouldDisplayCommentLink = isOnOtherTripIdea,
                        parentType = comment.parentItemType,
                        parentId = comment.parentItemId
                    )
                }
            )
        }
    }

    /**
     * Users whose last seen id is at least commentId count as having seen it, and a missing id
     * counts as 0. For commentId 50, a user at 50 is included. toList gathers all names into one
     * emission, in the order flatMap delivers them.
     */
    fun fetchNamesForCommentSeenBy(commentId: Long) {
        subscribeOnLifecycle(
            Observable.from(otherTripUsers.filter { user -> (user.lastSeenCommentId
                ?: 0L) >= commentId }.map { user -> user.userId!! })
                .flatMap { userId -> userService.getUserAsync(userId) }
                .takeIfNotNull { it.data }
                .map { user ->
                    val fullName = user.fullName ?: user.username!!
                    // Keeps only the text before the first space, so "Ana Ruiz" becomes "Ana".
                    fullName.split(" ").firstOrNull() ?: fullName
                }
                .toList(),
            { userNames ->
                val joinedNames = userNames.joinToString(", ")
                interactor?.commentSeenByNames(commentId, joinedNames)
            }
        )
    }

    fun postComment(comment: String) {
        val tripIdeaId = interactor?.tripIdeaId
        // A comment belongs to the trip idea when one is open, otherwise to the trip itself.
        val parentItemId = tripIdeaId ?: tripId
        val parentItemType = if (tripIdeaId == null) "trip" else "tripIdea"
        if (hasInternet()) {
            commentService.createCommentAsync(
                tripId,
                tripUserId,
                comment,
                parentItemType,
                parentItemId
            ).subscribeOnMainThread(
                onError = { interactor?.commentCreated(false, comment) },
                onCompleted = { interactor?.commentCreated(true, comment) }
            )
        } else {
            // When offline, failure is reported at once with the text so the UI can keep the
            // unsent comment.
            interactor?.commentCreated(false, comment)
        }
    }

    fun deleteComment(commentId: Long) {
        commentService.deleteComment(tripId, commentId).subscribeOnMainThread(
            onError = { interactor?.commentDeleted(false) },
            onCompleted = { interactor?.commentDeleted(true) }
        )
    }

    fun loadUserByTripUserId(tripUserId: Long) {
        // take(1) on the first non-null trip user makes the user fetch happen once rather than on
        // every trip user update.
        val singleTrip = tripService.monitorTripUser(tripUserId).filterOutNulls().take(1)
        val singleOtherUser = singleTrip.flatMap {
            userService.getUserAsync(it.userId!!, FetchType.FIRST_SOURCE)
        }
        subscribeOnLifecycle(
            singleOtherUser.takeIfNotNull { it.data },
            { interactor?.loadedOtherUserInfo(UserInfo(it), tripUserId) }
        )
    }
}
