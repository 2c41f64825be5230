/*
 * Runs the Pro app under Robolectric against the test backend and checks comment push
 * notifications, how they group, where their tap leads, token registration and unregistration on
 * logout, and the feedback drawer item. Each test first clears the notification state. launch()
 * then signs in and follows the launcher's chain of started activities, expecting ProTripsActivity
 * at its end. push() delivers a comment message through RxFcm in the shape the app reads, and
 * shown() reads the notification posted with id 1 after a pause. Registrations are read from the
 * backend store under its lock as (token, trip id) pairs.
 */
package com.renbevia.jobs.background

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.support.design.widget.NavigationView
import backend.long
import backend.str
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.notifications.NotificationUtility
import com.renbevia.renbevia.login.LoginActivity
import com.renbevia.renbevia.trip.discussion.DiscussionActivity
import com.renbevia.renbevia.trips.ProTripsActivity
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.settle
import com.renbevia.testing.signIn
import com.renbevia.testing.until
import io.intercom.android.sdk.Intercom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rx_fcm.internal.RxFcm
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch

/** J25 push notifications of comments and J27 Pro feedback, as the host (user 1) on the Pro trip list. */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.pro/AndroidManifest.xml")
class ProPushTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The comment counts live in the process, as after a fresh start. */
    @Before
    fun freshNotifications() = NotificationUtility.dismissEverything()

    /** Signs in and starts the app from its launcher, as a user does; answers the Pro trip list. */
    private fun launch(): Activity {
        signIn("host@example.com", "host123")
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity
        // Robolectric starts no activity by itself, so each started intent is built and set up in
        // turn. The loop ends when an activity starts none, and the last one built must be the
        // trip list.
        do {
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            settle(500)
            // Consuming each started intent here means later calls of nextStartedActivity see only
            // what starts after launch.
            intent = shadowOf(app).nextStartedActivity ?: break
        } while (true)
        assertTrue(activity is ProTripsActivity)
        return activity
    }

    /**
     * Message and type sit at the top level, and app_id is null unless given. The comment fields
     * go into a JSON string under "data", and the trip name follows the id: 101 gives one name,
     * any other id the other.
     */
    private fun push(tripId: Long, userName: String, text: String, appId: String? = null, image: String = "/avatars/theo.png") = RxFcm.Notifications.deliver(mapOf(
        "message" to "$userName commented", "type" to "Comment", "app_id" to appId,
        "data" to Gson().toJson(mapOf("tripId" to "$tripId", "userName" to userName, "commentText" to text,
            "tripName" to if (tripId == 101L) "Lisbon Getaway" else "Patagonia Trek", "userImageUrl" to image))))

    private fun shown(): Notification? {
        settle(1500)
        // Single and grouped comment notifications alike are read under id 1, so the latest one is
        // checked; null means that none is shown.
        return shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(1)
    }

    private fun registrations() = synchronized(backend.store) { backend.store.pushRegistrations.filter { it.long("userId") == 1L }.map { it.str("deviceToken") to it.long("tripId") } }

    /**
     * Blocks for the first value of current(), the token that the app registers.
     */
    private val token get() = RxFcm.Notifications.current().toBlocking().first()!!

    /**
     * Unlike the Personal test, the item is invoked at once, without waiting for the menu.
     */
    private fun drawer(activity: Activity, item: Int) =
        activity.findViewById<NavigationView>(R.id.protrips_activity_navigationview).menu.performIdentifierAction(item, 0)

    @Test
    fun commentPushShowsTheCommentAndItsTapOpensTheTripDiscussion() {
        launch()
        // The Pro app registers its token with no trip, so the pair holds null.
        assertTrue(until { registrations().contains(token to null) })

        push(101, "Theo Traveler", "See you at the tram stop")
        val notification = shown()!!
        assertEquals("Theo Traveler", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("See you at the tram stop", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        notification.contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(DiscussionActivity::class.java.name, opened.component!!.className)
        // A value of -1 would mean that the extra is missing from the intent the tap opened.
        assertEquals(listOf(1L, 101L, 1011L), listOf("userId", "tripId", "tripUserId").map { opened.getLongExtra(it, -1) })
        val discussion = Robolectric.buildActivity(DiscussionActivity::class.java, opened).setup().get()
        // The discussion built from that intent must not finish at once.
        assertTrue(!discussion.isFinishing)
    }

    @Test
    fun severalCommentsGroupAndNeitherIntercomNorTheOpenDiscussionsTripNotify() {
        launch()
        // A push with app_id set shows no comment notification.
        push(103, "Theo Traveler", "Intercom says hi", appId = "YOUR_INTERCOM_APP_ID")
        assertNull(shown())

        // While a discussion of trip 101 is open, a comment on 101 shows nothing, but comments on
        // 103 still do.
        val discussion = Robolectric.buildActivity(DiscussionActivity::class.java, Intent(app, DiscussionActivity::class.java)
            .putExtra("userId", 1L).putExtra("tripId", 101L).putExtra("tripUserId", 1011L)).setup()
        settle(500)
        push(101, "Theo Traveler", "Already reading this")
        assertNull(shown())

        push(103, "Theo Traveler", "Tents are booked")
        assertEquals("Theo Traveler", shown()!!.extras.getString(Notification.EXTRA_TITLE))
        // The second comment on trip 103 turns the single notification into a group. Its title
        // gives the count, its text names the trip, and it has one line per comment in arrival
        // order.
        push(103, "Theo Traveler", "Bring boots")
        val grouped = shown()!!
        assertEquals("2 New Messages", grouped.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("For Patagonia Trek", grouped.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Theo Traveler - Tents are booked", "Theo Traveler - Bring boots"),
            grouped.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)!!.map { it.toString() })
        // The discussion is torn down so that it does not outlive the test.
        discussion.pause().stop().destroy()
    }

    @Test
    fun aLaterCommentOnAnotherTripTakesTheTapAndALateAvatarLeavesTheGroupShown() {
        launch()
        // the first comment's avatar comes only once both comments are shown
        val release = CountDownLatch(1)
        // A local HTTP server on a free port holds every avatar request until the latch is
        // released. Any path gets the same sample image from the stubs directory.
        val avatars = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                release.await()
                val png = File("stubs/backend/images/sample-idea-401.png").readBytes()
                exchange.sendResponseHeaders(200, png.size.toLong())
                exchange.responseBody.use { it.write(png) }
            }
            start()
        }
        try {
            push(103, "Theo Traveler", "Tents are booked", image = "http://127.0.0.1:${avatars.address.port}/theo.png")
            assertEquals("Theo Traveler", shown()!!.extras.getString(Notification.EXTRA_TITLE))
            // The comment on trip 101 groups with the first while that one's avatar is still
            // pending.
            push(101, "Theo Traveler", "See you at the tram stop")
            assertEquals("2 New Messages", shown()!!.extras.getString(Notification.EXTRA_TITLE))
            // Releasing the avatar must not replace the group with the first comment's single
            // notification.
            release.countDown()
            val grouped = shown()!!
            assertEquals("2 New Messages", grouped.extras.getString(Notification.EXTRA_TITLE))
            grouped.contentIntent.send()
            // The tap on the group opens the later comment's trip, 101.
            assertEquals(101L, shadowOf(app).nextStartedActivity.getLongExtra("tripId", -1))
        } finally {
            // Counting down again in finally keeps the handler from staying blocked on the latch
            // when an assertion fails.
            release.countDown()
            avatars.stop(0)
        }
    }

    @Test
    fun aRefreshedTokenRegistersAgainAndLogoutUnregistersIt() {
        val trips = launch()
        RxFcm.Notifications.newToken("refreshed-token-1")
        // The refreshed token is registered again, with no trip.
        assertTrue(until { registrations().contains("refreshed-token-1" to null) })

        drawer(trips, R.id.menu_drawer_pro_logout)
        // Logout must remove every registration of that token on the backend. LoginActivity must
        // then start, and peek leaves its intent queued.
        assertTrue(until { registrations().none { it.first == "refreshed-token-1" } })
        assertTrue(until { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name })
    }

    @Test
    fun proFeedbackOpensTheIntercomConversations() {
        val trips = launch()
        val before = Intercom.client().conversationsListDisplayed
        drawer(trips, R.id.menu_drawer_pro_feedback)
        // The client's conversationsListDisplayed count must rise by exactly one.
        assertEquals(before + 1, Intercom.client().conversationsListDisplayed)
    }
}
