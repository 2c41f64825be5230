/*
 * Holds the app-wide notification manager and per-kind pending counts that notification builders
 * read and increment.
 */
package com.renbevia.renbevia.core.notifications

import android.support.v4.app.NotificationManagerCompat
import com.renbevia.travefycommon.globalContext

object NotificationUtility {
    val notificationCount = hashMapOf<NotificationType, Int>()

    val notificationManager: NotificationManagerCompat by lazy {
        NotificationManagerCompat.from(globalContext)
    }

    /**
     * Clears every posted notification and zeroes each count so the next comment starts a fresh
     * group.
     */
    fun dismissEverything() {
        notificationManager.cancelAll()
        for (type in notificationCount.keys) {
            notificationCount[type] = 0
        }
    }
}
