/*
 * Tests the repositories as RepositoryLocator hands them out: logins, paged trip reports, trip and
 * trip-user merges, days, events, comments, user fetch sources, the hub connection and logout.
 * Each test calls a repository and blocks on it with await or firstValue, which subscribe on the
 * main thread and wait through until. It then checks the Realm default instance and backend.store,
 * the latter under its lock. Tests that add or change server rows undo them in finally. The Tokyo
 * default zone set once before the class makes any date read in local time instead of UTC show up
 * as a wrong value.
 */
package com.renbevia.repositoriesimpl

import backend.long
import backend.put
import backend.str
import com.google.gson.JsonObject
import com.renbevia.repositoriesimpl.models.Authentication
import com.renbevia.repositoriesimpl.models.Comment
import com.renbevia.repositoriesimpl.models.TripDay
import com.renbevia.repositoriesimpl.models.TripEvent
import com.renbevia.repositoriesimpl.models.TripEventImage
import com.renbevia.repositoriesimpl.models.TripEventTripIdea
import com.renbevia.repositoriesimpl.models.TripReport
import com.renbevia.repositoriesimpl.models.TripUser
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.repositoriesimpl.models.apiparams.CreateCommentParams
import com.renbevia.repositoriesimpl.models.mergeWithNetwork
import com.renbevia.repositoriesimpl.models.toList
import com.renbevia.repositoriesimpl.repositories.implementations.FetchType
import com.renbevia.repositoriesimpl.repositories.implementations.Source
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.until
import com.renbevia.travefycommon.extensions.observeOnMainThread
import io.realm.Realm
import io.realm.RealmList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import rx.Observable
import java.io.IOException
import java.time.Instant
import java.util.Date
import java.util.TimeZone

/**
 * The repositories as RepositoryLocator builds them, against the backend stand-in and the Realm
 * stand-in, in the Pro app.
 */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.pro/AndroidManifest.xml")
class RepositoriesTest : AppTest() {

    companion object {
        /** Away from UTC, so that dates read in the device's zone would be off. */
        @BeforeClass
        @JvmStatic
        fun deviceZone() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
    }

    /**
     * Taken from RepositoryLocator, not built here, so the tests exercise the app's own wiring.
     */
    private val users = RepositoryLocator.userRepository
    private val reports = RepositoryLocator.tripReportRepository
    private val trips = RepositoryLocator.tripRepository

    @Test
    fun eachLoginKindStoresTheTokenAndTheUser() {
        // User 1 is the host and user 2 the traveller; the invite-code login is expected to return
        // a pair whose second value is trip 103.
        val logins: List<Pair<Long, Observable<*>>> = listOf(
            1L to users.login("host@example.com", "host123"),
            2L to users.loginFacebook("fb-token-traveler"),
            2L to users.loginCreep("5e4d3c2b-1a0f-4e9d-8c7b-6a5f4e3d2c1b", "k3y-traveler"),
            2L to users.loginInviteCode("3b2f6a1e-7c4d-4e8f-9a0b-1c2d3e4f5a6b"))
        for ((userId, login) in logins) {
            // single fails unless the login emitted exactly one value.
            val result = login.await().single()
            // single also proves that each login replaces the earlier session instead of adding a
            // second Authentication row.
            val auth = realm().where(Authentication::class.java).findAll().single()
            assertEquals(userId, auth.userId)
            // The stored token must be the one HttpClient now sends, and the store must map it to
            // the same user.
            assertEquals(HttpClient.token, auth.token)
            assertEquals(userId, synchronized(backend.store) { backend.store.sessions[auth.token] })
            // A pair result marks the invite-code sign-in, which must set
            // authenticatedWithInviteCodeOnly; the other logins must leave it false.
            assertEquals(result is Pair<*, *>, auth.authenticatedWithInviteCodeOnly)
            if (result is Pair<*, *>) assertEquals(103L, result.second)
            assertEquals(userId, realm().where(User::class.java).equalTo("id", userId).findAll().single().id)
            // A new start finds the stored session and signs its requests again.
            HttpClient.token = null
            assertEquals(userId, users.appStartupOnlyFindLoggedIn()!!.id)
            assertEquals(auth.token, HttpClient.token)
        }
    }

    @Test
    fun tripReportsPageOverActiveThenArchivedAndDropTheGoneOnes() {
        users.login("host@example.com", "host123").await()
        // Two more active trips make the active ones two pages (two a page); 102 is archived.
        val extra = listOf(104L, 105L)
        // Each copy of trip 103 gets a new id and a single trip-user row for user 1 whose id is id
        // * 10 + 1, such as 1041 for trip 104.
        synchronized(backend.store) {
            val model = backend.store.trips.first { it.long("id") == 103L }
            extra.forEach { id ->
                backend.store.trips.add(model.deepCopy().put("id" to id,
                    "tripUsers" to listOf(JsonObject().put("id" to id * 10 + 1, "userId" to 1L, "tripId" to id, "inviteRole" to 2))))
            }
        }
        try {
            reports.refreshTripReports(1L, true).await()
            // containsAll rather than equality, because the host's list also holds team trips such
            // as 110.
            assertTrue(storedReportIds().containsAll(listOf(101L, 102L, 103L, 104L, 105L)))
            // The monitor must emit exactly the reports linked to the stored user.
            assertEquals(storedReportIds(), reports.monitorTripReports(1L).firstValue().map { it.id }.toSet())

            // Removing 105 on the server must make the next refresh delete its report from Realm,
            // not only unlink it from the user.
            synchronized(backend.store) { backend.store.trips.removeAll { it.long("id") == 105L } }
            reports.refreshTripReports(1L, true).await()
            assertTrue(storedReportIds().containsAll(listOf(101L, 102L, 103L, 104L)))
            assertFalse(storedReportIds().contains(105L))
            assertEquals(0L, realm().where(TripReport::class.java).equalTo("id", 105L).count())
        } finally {
            // The extra trips are removed whatever happened, so other tests see the original
            // store.
            synchronized(backend.store) { backend.store.trips.removeAll { it.long("id") in extra } }
        }
    }

    @Test
    fun aTripRefreshMergesTheTripUsersAndTheMonitorEmitsAgain() {
        users.login("host@example.com", "host123").await()
        reports.refreshTripReports(1L, true).await()
        trips.refreshTrip(101L).await()
        val trip = trips.getTrip(101L).firstValue().data!!
        assertEquals(101L, trip.tripReport!!.id)
        assertEquals(listOf(1011L, 1012L), trip.tripUsers!!.map { it.id })
        // _realmId is the local key, and the refresh below must keep it for a row the server still
        // sends.
        val kept = trip.tripUsers!!.first()._realmId
        assertEquals(2L, realm().where(User::class.java).count())

        val emitted = mutableListOf<List<Long>>()
        // Each emission is recorded sorted by id, so the check ignores the order the monitor emits
        // in.
        val watch = trips.monitorTripUsers(101L).subscribe { list -> emitted.add(list.mapNotNull { it.id }.sorted()) }
        until { emitted.isNotEmpty() }
        // On the server: 1011 changes, 1012 leaves and 1019 joins.
        val saved = synchronized(backend.store) { backend.store.trip(101L)!!.getAsJsonArray("tripUsers").deepCopy() }
        synchronized(backend.store) {
            val tripUsers = backend.store.trip(101L)!!.getAsJsonArray("tripUsers")
            tripUsers.first().asJsonObject.put("lastSeenCommentId" to 701L)
            // Removes the second entry, trip user 1012.
            tripUsers.remove(1)
            tripUsers.add(JsonObject().put("id" to 1019L, "userId" to 2L, "tripId" to 101L, "inviteRole" to 1))
        }
        try {
            trips.refreshTrip(101L).await()
            // Polled, because the monitor emits on its own once the refresh writes to Realm.
            assertTrue(until { emitted.last() == listOf(1011L, 1019L) })
            val host = realm().where(TripUser::class.java).equalTo("id", 1011L).findFirst()
            // The same local key shows row 1011 was updated in place, not deleted and inserted
            // again.
            assertEquals(kept, host._realmId)
            assertEquals(701L, host.lastSeenCommentId)
            assertEquals(0L, realm().where(TripUser::class.java).equalTo("id", 1012L).count())
            assertEquals(listOf(1011L, 1019L), trips.getTrip(101L).firstValue().data!!.tripUsers!!.map { it.id })
        } finally {
            watch.unsubscribe()
            // add replaces the edited array with the saved copy.
            synchronized(backend.store) { backend.store.trip(101L)!!.add("tripUsers", saved) }
        }
    }

    @Test
    fun tripEventsAreMappedOntoTheirDayAndTheDaysReadArraysAndDatesFromJson() {
        users.login("host@example.com", "host123").await()
        reports.refreshTripReports(1L, true).await()
        trips.refreshTrip(101L).await()
        RepositoryLocator.tripDayRepository.refreshTripDays(101L).await()
        val day = RepositoryLocator.tripDayRepository.monitorTripDayAsync(201L).firstValue()!!
        assertEquals(listOf(1011L, 1012L), day.tripUserIds!!.toList())
        assertEquals(listOf(301L, 302L), day.tripEventIds!!.toList())
        assertEquals(listOf(0, 6), day.tripEventTypeIds!!.toList())
        // "2031-06-10T00:00:00.000" is UTC, whatever the device's zone.
        assertEquals(Instant.parse("2031-06-10T00:00:00Z").toEpochMilli(), day.date!!.time)
        // Trip 101's days must come out in id order.
        assertEquals(listOf(201L, 202L, 203L), RepositoryLocator.tripDayRepository.monitorTripDays(101L).firstValue().map { it.id })

        val events = RepositoryLocator.tripEventRepository
        // Events are refreshed one day at a time, and each refresh must attach its events to that
        // day alone.
        events.refreshTripEvents(101L, 201L, true).await()
        events.refreshTripEvents(101L, 202L, true).await()
        val first = events.monitorTripEvents(201L).firstValue()
        assertEquals(listOf(301L, 302L), first.map { it.id })
        assertTrue(first.all { it.tripDay!!.id == 201L })
        assertEquals(listOf(303L, 304L), events.monitorTripEvents(202L).firstValue().map { it.id })
        // The day's own tripEvents list must be linked as well, not just each event's tripDay
        // reference.
        assertEquals(listOf(301L, 302L), realm().where(TripDay::class.java).equalTo("id", 201L).findFirst().tripEvents!!.map { it.id })
        // The events' idea links get local keys of their own.
        assertEquals(listOf(3030L, 3040L), realm().where(TripEventTripIdea::class.java).findAll().filter { (it._realmId ?: 0L) > 0L }.map { it.id })

        // An event that comes without its ideas list still takes its images.
        val image = "https://app.example/Content/events/302-2.jpg"
        // mergeWithNetwork writes to a managed event, so it runs inside a transaction.
        realm().executeTransaction { realm ->
            realm.where(TripEvent::class.java).equalTo("id", 302L).findFirst().mergeWithNetwork(TripEvent().apply {
                id = 302L
                images = RealmList<TripEventImage>().apply { add(TripEventImage().apply { imageUrl = image }) }
            }, realm)
        }
        assertEquals(listOf(image), realm().where(TripEvent::class.java).equalTo("id", 302L).findFirst().images!!.map { it.imageUrl })
    }

    @Test
    fun aUserLoadsFromTheStoreAloneOrFromTheNetworkAlone() {
        users.login("host@example.com", "host123").await()
        // CACHE_ONLY must answer from Realm and NETWORK_ONLY from the server; source tells which
        // one gave the value.
        assertEquals(Source.DATABASE, users.getUserAsync(1L, FetchType.CACHE_ONLY).firstValue().source)
        assertEquals(Source.NETWORK, users.getUserAsync(1L, FetchType.NETWORK_ONLY).firstValue().source)
    }

    @Test
    fun theHubConnectionEmitsOnceStartedAndFailsWhenItCannotStart() {
        val hub = RepositoryLocator.renbeviaHubRepository
        try {
            // Any non-empty first value counts as a started connection; the connection is stopped
            // in finally either way.
            assertTrue(hub.establishConnection(103L, 1031L).firstValue().isNotEmpty())
        } finally {
            hub.stopConnection(103L)
        }
        val server = System.getProperty("signalr.server")
        // Points the hub at a local address the test expects to refuse connections, so starting
        // must fail with IOException.
        System.setProperty("signalr.server", "http://127.0.0.1:9/")
        try {
            assertThrows(IOException::class.java) { hub.establishConnection(103L, 1031L).await() }
        } finally {
            // The property is restored and the connection stopped whether or not the start failed.
            System.setProperty("signalr.server", server)
            hub.stopConnection(103L)
        }
    }

    @Test
    fun commentsAreCreatedAndMarkedSeenAndRead() {
        users.login("host@example.com", "host123").await()
        reports.refreshTripReports(1L, true).await()
        trips.refreshTrip(101L).await()
        val comments = RepositoryLocator.commentRepository
        comments.refreshComments(101L).await()
        val before = comments.monitorCommentsAsync(101L, null).firstValue().map { it.id!! }
        assertTrue(before.containsAll(listOf(701L, 702L, 703L, 704L)))
        // Passing 401 instead of null must narrow the list to comment 704.
        assertEquals(listOf(704L), comments.monitorCommentsAsync(101L, 401L).firstValue().map { it.id })

        // The time is given in UTC; with the device zone set to Tokyo it must still leave the app
        // as 12:00.
        val sent = Date.from(Instant.parse("2024-07-01T12:00:00Z"))
        comments.createCommentAsync(101L, CreateCommentParams(1011L, 101L, "trip", "See you at the airport", sent)).await()
        // The newly created comment is taken to be the last one in the monitored list.
        val created = comments.monitorCommentsAsync(101L, null).firstValue().last()
        assertEquals("See you at the airport", created.text)
        // Dates go out, and come back, in UTC.
        assertEquals(sent, created.createdOn)
        // The store keeps the text as sent, which must be the UTC time with no zone suffix.
        assertEquals("2024-07-01T12:00:00.000", synchronized(backend.store) { backend.store.comments.first { it.long("id") == created.id }.str("createdOn") })
        assertEquals(1011L, created.tripUser!!.id)
        assertTrue(realm().where(TripUser::class.java).equalTo("id", 1011L).findFirst().comments!!.any { it.id == created.id })

        // Marking a comment seen must update both the local trip user 1011 and the server's row
        // for user 1 on trip 101.
        comments.setLastSeenComment(101L, created.id!!).await()
        assertEquals(created.id, realm().where(TripUser::class.java).equalTo("id", 1011L).findFirst().lastSeenCommentId)
        assertEquals(created.id, synchronized(backend.store) { backend.store.tripUser(101L, 1L)!!.long("lastSeenCommentId") })

        comments.markAllCommentsRead(101L).await()
        // The query follows the tripUser link, so it counts only unread comments of trip 101's
        // trip users.
        assertEquals(0L, realm().where(Comment::class.java).equalTo("tripUser.tripId", 101L).equalTo("isRead", false).count())
    }

    @Test
    fun logoutWipesTheStoreAndTheToken() {
        users.login("host@example.com", "host123").await()
        reports.refreshTripReports(1L, true).await()
        users.logout().await()
        assertNull(HttpClient.token)
        assertEquals(0L, realm().where(Authentication::class.java).count())
        assertEquals(0L, realm().where(User::class.java).count())
        assertEquals(0L, realm().where(TripReport::class.java).count())
        // With the session gone, the startup lookup must find no logged-in user.
        assertNull(users.appStartupOnlyFindLoggedIn())
    }

    /**
     * The report ids linked to user 1 in Realm, the list that each refresh rewrites.
     */
    private fun storedReportIds() =
        realm().where(User::class.java).equalTo("id", 1L).findFirst().trips!!.map { it.id!! }.toSet()

    private fun realm(): Realm = Realm.getDefaultInstance()
}

/** Subscribes from the main thread and runs its looper until the observable ends; its values. */
internal fun <T> Observable<T>.await(): List<T> {
    val values = mutableListOf<T>()
    var done = false
    var error: Throwable? = null
    // observeOnMainThread delivers every callback on the main looper while until waits, so the
    // list and flags are written and read on one thread.
    val subscription = observeOnMainThread().subscribe({ values.add(it) }, { error = it }, { done = true })
    until { done || error != null }
    // Unsubscribes before rethrowing, so an observable that never ends stops delivering into later
    // tests.
    subscription.unsubscribe()
    error?.let { throw it }
    // Fails here when until gave up before the observable completed or failed.
    assertTrue("not finished within 10 s", done)
    return values
}

/** The first value, from the main thread's looper. */
internal fun <T> Observable<T>.firstValue(): T = take(1).await().single()
