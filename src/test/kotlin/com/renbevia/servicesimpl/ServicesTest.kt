/*
 * Drives the app's services end to end against a backend started by AppTest and a Realm store
 * emptied before each test. The areas covered are sign-in, the default trip, shareable links,
 * unread comment and unseen activity counts, image prefetch and logout. Each test signs in through
 * the shared authentication service and refreshes trip data into Realm. It then either awaits one
 * result or subscribes to a monitor stream and polls with until, which runs the main looper that
 * delivers the emissions. Every read or write of the backend's data holds the lock of
 * backend.store. Subscriptions are ended in finally blocks, so a failed assertion leaves no watch
 * running.
 */
package com.renbevia.servicesimpl

import backend.long
import backend.put
import com.renbevia.repositoriesimpl.HttpClient
import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.repositoriesimpl.await
import com.renbevia.repositoriesimpl.firstValue
import com.renbevia.repositoriesimpl.models.Authentication
import com.renbevia.repositoriesimpl.models.Comment
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.servicesimpl.services.implementations.UserVerificationException
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.settle
import com.renbevia.testing.until
import difflib.Delta
import io.intercom.android.sdk.Intercom
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import rx_fcm.internal.RxFcm

/**
 * The services as ServiceLocator builds them, against the backend stand-in and the Realm stand-in,
 * in the Pro app.
 */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.pro/AndroidManifest.xml")
class ServicesTest : AppTest() {

    private val auth = ServiceLocator.authenticationService
    private val tripService = ServiceLocator.tripService

    /** Each test starts from an empty device store. */
    @Before
    fun emptyStore() = Realm.getDefaultInstance().executeTransaction { it.deleteAll() }

    @Test
    fun signInChecksAProUsersNativeAppsRightAndChoosesTheDefaultTrip() {
        // single() expects login to emit exactly one pair: the user and the trip reports visible
        // to that user.
        val (user, reports) = auth.login("host@example.com", "host123").await().single()
        assertEquals(1L, user.id)
        assertTrue(reports.map { it.id }.containsAll(listOf(101L, 102L, 103L)))
        // Sign-in also registers the user with Intercom, with the numeric id turned into a string.
        assertEquals("1", Intercom.client().registration!!.userId)
        // With no trips loaded, the newest report (103, by its last event) is the default.
        assertEquals(103L, tripService.getDefaultTrip(user, reports)!!.id)
        // Once trip 101 is known to be published, the recently viewed one is.
        tripService.refreshTrip(101L).await()
        // The reports come from the first emission of monitorTripReports, so the choice is made
        // from what the refresh stored and not from the reports returned at login.
        assertEquals(101L, tripService.getDefaultTrip(user, tripService.monitorTripReports(1L).firstValue())!!.id)

        var error: Throwable? = null
        // This account must be rejected, so login is subscribed with an error handler instead of
        // awaited, and until polls for the error.
        auth.login("traveler@example.com", "traveler123").subscribe({}, { error = it })
        assertTrue(until { error != null })
        assertTrue(error is UserVerificationException)
        // A rejected sign-in must leave no Authentication row and no HTTP token. The count is
        // polled because the removal may finish after the error arrives.
        assertTrue(until { Realm.getDefaultInstance().where(Authentication::class.java).count() == 0L })
        assertNull(HttpClient.token)
    }

    @Test
    fun theShareableInviteAndPdfLinks() {
        auth.login("host@example.com", "host123").await()
        tripService.refreshTrip(101L).await()
        // The expected links are built from backend.url, so they hold on whatever free port the
        // backend started on.
        assertEquals("${backend.url}trips/101/730101", tripService.getShareableLink(101L).await().single())
        assertEquals("${backend.url}trips/101/join/0a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d", tripService.getInviteLink(101L).await().single())
        assertEquals("${backend.url}trips/101/730101/export.pdf", tripService.getPdfLink(101L).await().single())
    }

    @Test
    fun theUnreadCountAndTheDiffFollowNewCommentsAndTheLastSeenOne() {
        val comments = ServiceLocator.commentService
        // Marking 703 as last seen on the server before sign-in makes every comment of trip 101
        // with a larger id unread.
        synchronized(backend.store) { backend.store.tripUser(101L, 1L)!!.put("lastSeenCommentId" to 703L) }
        auth.login("host@example.com", "host123").await()
        tripService.refreshTrip(101L).await()
        comments.refreshComments(101L).await()
        // The expected count is worked out from the backend's own comments rather than fixed. For
        // example, if comments 704 and 705 exist, it is 2.
        val unreadBefore = synchronized(backend.store) { backend.store.comments(101L).count { it.long("id")!! > 703L } }

        val counts = mutableListOf<Int>()
        val diffs = mutableListOf<QueryDiff<Comment>>()
        // Both streams append each emission in order, so the checks below look at the latest
        // value.
        val watches = listOf(comments.monitorNumberOfUnreadComments(101L, 1011L).subscribe { counts.add(it) },
            comments.monitorCommentsAsync(101L, null).subscribe { diffs.add(it) })
        try {
            assertTrue(until { counts.lastOrNull() == unreadBefore && diffs.isNotEmpty() })
            // The first diff is the initial snapshot, so it carries no deltas.
            assertNull(diffs.first().deltas)

            // Another user posts straight to the backend, so the app only learns of the comment
            // through the next refreshComments.
            val posted = backend.createComment(backend.login("traveler@example.com", "traveler123"), 101L, "Fado on Friday?").long("id")!!
            comments.refreshComments(101L).await()
            // The count must rise by exactly one (for example from 2 to 3), and at least one more
            // diff must arrive.
            assertTrue(until { counts.last() == unreadBefore + 1 && diffs.size > 1 })
            val insert = diffs.last().deltas!!.single()
            assertEquals(Delta.TYPE.INSERT, insert.type)
            // The insert's revised lines are Realm ids, and here the only one is that of the
            // posted comment.
            assertEquals(listOf(diffs.last().items.single { it.id == posted }._realmId), insert.revised.lines)

            // Setting the newest comment as last seen brings the unread count down to 0.
            comments.setLastSeenComment(101L, posted).await()
            assertTrue(until { counts.last() == 0 })
        } finally {
            watches.forEach { it.unsubscribe() }
        }
    }

    @Test
    fun theUnseenActivityCountMarksOnlyItinerarySeenEventsSeenByItself() {
        val feed = ServiceLocator.activityFeedService
        // 802 is a comment (display type 1), 803 an itinerary change (display type 3).
        synchronized(backend.store) { backend.store.tripUser(101L, 1L)!!.put("activityFeedEventId" to 801L) }
        auth.login("host@example.com", "host123").await()
        tripService.refreshTrip(101L).await()
        feed.refreshActivityFeedEvents(101L, 0).await()

        val counts = mutableListOf<Pair<Int, Int>>()
        // Starting from 801 as last seen, the stream must reach the pair (2, 1).
        val watch = feed.monitorUnseenActivityEventsCount(1L, 101L, 1011L).subscribe { counts.add(it) }
        try {
            assertTrue(until { counts.lastOrNull() == (2 to 1) })
            // After half a second of looper time, the server's last seen event is still 801, so
            // the service did not move it while 802 was unseen.
            settle(500)
            assertEquals(801L, synchronized(backend.store) { backend.store.tripUser(101L, 1L)!!.long("activityFeedEventId") })

            // Once the server records 802 and the trip is refreshed, the service itself moves the
            // server's value on to 803. The pair passes through (1, 0) on its way to (0, 0).
            synchronized(backend.store) { backend.store.tripUser(101L, 1L)!!.put("activityFeedEventId" to 802L) }
            tripService.refreshTrip(101L).await()
            assertTrue(until { counts.last() == (0 to 0) })
            assertEquals(803L, synchronized(backend.store) { backend.store.tripUser(101L, 1L)!!.long("activityFeedEventId") })
            assertTrue(counts.contains(1 to 0))
        } finally {
            watch.unsubscribe()
        }
    }

    @Test
    fun theImagePrefetchRecordsWhatItFetched() {
        // The sample's images of trip 101 (ideas 401 and 402, idea detail 501's photo), which the backend stand-in serves
        val urls = listOf("idea-401", "idea-402", "photo-501-1").map { "${backend.url}files/images/sample-$it.png" }
        auth.login("host@example.com", "host123").await()
        tripService.refreshTrip(101L).await()
        // These refreshes store the ideas, the events of day 202 and the idea details whose image
        // urls the prefetch is expected to fetch.
        ServiceLocator.tripDayService.refreshTripDays(101L).await()
        ServiceLocator.tripEventService.refreshTripEvents(101L, 202L, true).await()
        RepositoryLocator.tripIdeaRepository.refreshAllIdeaDetailsForTrip(101L).await()

        ServiceLocator.imagePrefetchService.prefetchAllImages(101L).await()
        val cache = RepositoryLocator.cachedImageUrlRepository
        // The cache is polled because an url may be recorded after the prefetch has completed.
        assertTrue(until { urls.all { cache.isCached(it) } })
    }

    @Test
    fun logoutUnregistersPushAndForgetsTheUser() {
        auth.login("host@example.com", "host123").await()
        // A new push token is emitted through RxFcm, and the app's registration of it for user 1
        // on the backend is polled for.
        RxFcm.Notifications.newToken("device-token-1")
        assertTrue(until { synchronized(backend.store) { backend.store.pushRegistrations.any { it.long("userId") == 1L } } })

        ServiceLocator.userService.logout().await()
        // Once logout completes, the registration is already gone, so it is checked once instead
        // of polled. The Intercom registration, the token and the stored users must be cleared
        // too.
        assertFalse(synchronized(backend.store) { backend.store.pushRegistrations.any { it.long("userId") == 1L } })
        assertNull(Intercom.client().registration)
        assertNull(HttpClient.token)
        assertEquals(0L, Realm.getDefaultInstance().where(User::class.java).count())
    }
}
