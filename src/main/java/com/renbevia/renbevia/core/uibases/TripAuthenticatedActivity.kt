/*
 * Keeps the unread-chat and unseen-activity counts for one trip in fields and shows them on
 * toolbar badges. onCreate subscribes to the counts only where the screen and the app flavour both
 * allow the feature. onCreateOptionsMenu builds the badge views later or earlier than the counts
 * arrive, so both paths end in updateBadges. The startActivity override adds the trip extras, and
 * the superclass then adds "userId", so any screen started from here opens on the same trip.
 */
package com.renbevia.renbevia.core.uibases

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.renbevia.renbevia.core.DisplayUtils
import com.renbevia.renbevia.trip.activityfeed.ActivityFeedActivity
import com.renbevia.renbevia.trip.discussion.DiscussionActivity
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.hasActivity
import com.renbevia.travefycommon.hasChat
import rx.Observable

/**
 * A screen of one trip of the signed-in user: the "tripId" and "tripUserId" extras, passed on to
 * every activity started from here. Screens that show the chat or the activity feed get a toolbar
 * icon for it with the number of unread items.
 */
abstract class TripAuthenticatedActivity(layout: Int) : UserAuthenticatedActivity(layout) {

    /**
     * Item ids of the two toolbar entries that onCreateOptionsMenu adds.
     */
    companion object {
        const val ChatItemId = 9
        const val ActivityItemId = 10
    }

    protected val tripService = ServiceLocator.tripService
    private val commentService = ServiceLocator.commentService
    private val activityFeedService = ServiceLocator.activityFeedService

    /**
     * Read from the current intent on each access, so it is -1 when the intent has no "tripId"
     * extra.
     */
    val tripId: Long
        get() = intent.getLongExtra("tripId", -1L)
    val tripUserId: Long
        get() = intent.getLongExtra("tripUserId", -1L)

    protected open val showChat = false
    protected open val showActivity = false

    /**
     * onCreate and onCreateOptionsMenu both check these, so a badge is only built for a count that
     * is being watched.
     */
    private val chatShown get() = showChat && appFlavor.hasChat
    private val activityShown get() = showActivity && appFlavor.hasActivity

    /**
     * The counts are kept here because they may arrive before the menu exists; the badges stay
     * null until onCreateOptionsMenu runs.
     */
    private var unreadComments = 0
    private var unseenActivities = 0
    private var chatBadge: TextView? = null
    private var activityBadge: TextView? = null

    /**
     * The number of the trip's comments the trip user has not read.
     */
    open fun getUnreadCommentsObservable(): Observable<Int> =
            commentService.monitorNumberOfUnreadComments(tripId, tripUserId)

    /**
     * Open so subclasses can start another screen; the intent still gets the trip and user extras
     * through startActivity.
     */
    open fun launchDiscussion() {
        startActivity(Intent(this, DiscussionActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The superclass finishes the activity when the session does not match; no count is
        // watched then.
        if (isFinishing) return

        if (chatShown) {
            getUnreadCommentsObservable().subscribeOnLifecycle({
                unreadComments = it
                updateBadges()
            })
        }
        if (activityShown) {
            // The second count leaves out the events that never show as new.
            activityFeedService.monitorUnseenActivityEventsCount(userId, tripId, tripUserId)
                    .subscribeOnLifecycle({
                        unseenActivities = it.second
                        updateBadges()
                    })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (activityShown) {
            activityBadge = badge(android.R.drawable.ic_menu_recent_history) {
                startActivity(Intent(this, ActivityFeedActivity::class.java))
            }
            menu.add(0, ActivityItemId, 0, "Activity").setActionView(activityBadge)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        if (chatShown) {
            chatBadge = badge(android.R.drawable.sym_action_chat) { launchDiscussion() }
            menu.add(0, ChatItemId, 0, "Chat").setActionView(chatBadge)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        // Counts that came in before the menu existed show at once on the new badges.
        updateBadges()

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * An icon with the count beside it, blank while there is nothing new.
     */
    private fun badge(icon: Int, onClick: () -> Unit): TextView {
        val view = TextView(this)
        // Twelve dp turned into pixels, used as horizontal padding only so the badge keeps the
        // toolbar's height.
        val padding = DisplayUtils.convertDpToPixel(12f, this).toInt()
        view.setPadding(padding, 0, padding, 0)
        view.gravity = Gravity.CENTER_VERTICAL
        view.setTextColor(Color.WHITE)
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        view.setOnClickListener { onClick() }
        return view
    }

    private fun updateBadges() {
        // A count of 3 shows "3"; zero or less shows an empty text, leaving only the icon.
        chatBadge?.text = if (unreadComments > 0) unreadComments.toString() else ""
        activityBadge?.text = if (unseenActivities > 0) unseenActivities.toString() else ""
    }

    /**
     * Trip extras go in first, then UserAuthenticatedActivity adds "userId"; a null intent is
     * handed on unchanged.
     */
    override fun startActivity(intent: Intent?) {
        intent?.putExtra("tripId", tripId)
        intent?.putExtra("tripUserId", tripUserId)
        super.startActivity(intent)
    }
}
