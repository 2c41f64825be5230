/*
 * Turns comment pushes into one system notification that stacks messages for display.
 * addCommentNotification checks for a trip and a logged-in user, and skips pushes for the chat
 * already open in the foreground. It then looks up the trip user id asynchronously and calls
 * postComment on the main thread. The shared counter in NotificationUtility and the storedComments
 * list together choose between a single-comment layout and a grouped inbox layout. The list is
 * reset whenever the counter has been zeroed, as dismissEverything does.
 */
package com.renbevia.renbevia.core.notifications

import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationCompat.PRIORITY_HIGH
import android.support.v4.content.ContextCompat
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.extensions.loadBitmapPicasso
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.renbevia.core.managers.AppState
import com.renbevia.renbevia.core.managers.AppStateManager
import com.renbevia.renbevia.core.managers.ChatStateManager
import com.renbevia.renbevia.core.models.PushNotification
import com.renbevia.renbevia.core.uibases.currentContext
import com.renbevia.renbevia.trip.discussion.DiscussionActivity
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.globalContext
import com.renbevia.travefycommon.unwrap
import org.jetbrains.anko.intentFor

// Lines shown in the grouped inbox-style notification
private val storedComments = mutableListOf<String>()

/**
 * Backed by the shared count map so that NotificationUtility.dismissEverything resets it; an
 * absent entry reads as zero.
 */
private var commentCount: Int
    get() {
        return NotificationUtility.notificationCount[NotificationType.COMMENT] ?: 0
    }
    set(value) {
        NotificationUtility.notificationCount[NotificationType.COMMENT] = value
    }

fun NotificationUtility.addCommentNotification(pushNotification: PushNotification) {
    val tripId = pushNotification.data["tripId"]?.toLong().unwrap().unwrapped
    // Pushes without a tripId are logged and dropped.
    if (tripId == null) {
        RenbeviaLog.w("[PushNotifications] MissingInformation PushNotification=$pushNotification")
        return
    }

    // Suppressed while the user is viewing this trip's discussion in the foreground.
    if (AppStateManager.getAppState() == AppState.FOREGROUND && ChatStateManager.tripId == tripId) {
        return
    }

    val userId = ServiceLocator.userService.appStartupOnlyFindLoggedIn()?.id.unwrap().unwrapped
    if (userId == null) {
        RenbeviaLog.v("[PushNotifications] Got push notification but was not logged in")
        return
    }

    ServiceLocator.tripService.getTripUserIdAsync(tripId, userId).subscribeOnMainThread({ tripUserId ->
        if (commentCount == 0) {
            // A zero count means earlier notifications were dismissed, so their lines are
            // discarded before this one is appended.
            storedComments.clear()
        }
        // Each line reads "userName - commentText"; a missing key prints as null.
        storedComments.add("${pushNotification.data["userName"]} - ${pushNotification.data["commentText"]}")

        val builder = NotificationCompat.Builder(globalContext)
        postComment(builder, pushNotification, userId, tripId, tripUserId)
    })
}

/**
 * Increments the count before building, so the first comment sees 1 and uses the single layout. A
 * second comment sees 2 and switches to the inbox layout listing all stored lines. Every call
 * posts under the same COMMENT id, replacing the previous notification.
 */
private fun postComment(builder: NotificationCompat.Builder, notification: PushNotification, userId: Long, tripId: Long, tripUserId: Long) {
    val context = currentContext ?: globalContext

    commentCount++
    builder.setNumber(commentCount)

    builder.setSmallIcon(R.drawable.ic_notification)
    builder.setTicker("msg")
    builder.priority = PRIORITY_HIGH
    builder.setAutoCancel(true)
    val color = ContextCompat.getColor(context, R.color.color_primary)
    builder.color = color
    builder.setLights(color, 1000, 1000)
    builder.setVibrate(longArrayOf(0, 200, 100, 200))
    // With request code 0 and FLAG_UPDATE_CURRENT, the matching pending intent keeps its identity
    // but takes this call's extras, so a tap opens the latest comment's trip.
    builder.setContentIntent(PendingIntent.getActivity(context, 0, context.intentFor<DiscussionActivity>(
            "userId" to userId,
            "tripId" to tripId,
            "tripUserId" to tripUserId), PendingIntent.FLAG_UPDATE_CURRENT))

    if (commentCount > 1) {
        builder.setContentTitle("$commentCount New Messages")
        builder.setContentText("For ${notification.data["tripName"]}")
        builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))

        val messageExtras = NotificationCompat.InboxStyle()
        messageExtras.setBigContentTitle("$commentCount new messages for ${notification.data["tripName"]}")
        storedComments.forEach {
            messageExtras.addLine(it)
        }
        builder.setStyle(messageExtras)
    } else {
        builder.setContentTitle(notification.data["userName"])
        builder.setContentText(notification.data["commentText"])

        notification.data["userImageUrl"]?.let {
            val url: String
            // Relative image paths get the web host prefixed.
            if (it.startsWith("http")) {
                url = it
            } else {
                url = "https://web.example$it"
            }

            // The notification is first posted without an icon below, then reposted under the same
            // id once the bitmap loads, replacing it, unless a later comment has grouped it meanwhile.
            url.loadBitmapPicasso().subscribeOnMainThread({ bitmap ->
                builder.setLargeIcon(bitmap)
                if (commentCount == 1) NotificationUtility.notificationManager.notify(NotificationType.COMMENT.value, builder.build())
            })
        }
    }

    NotificationUtility.notificationManager.notify(NotificationType.COMMENT.value, builder.build())
}
