/*
 * Checks the traveller's trip list in the Go app. openTravellersTrips signs in, builds
 * PersonalTripsActivity and waits until tab 1 shows its trip; list, adapter and names read each
 * tab's RecyclerView through the pager's fragments. The first test walks the tabs, the avatar
 * URLs, a pull to refresh after a store edit, and a tap that starts TripDaysActivity. The second
 * checks the same trips after the activity is recreated. Store edits are undone in finally, so
 * later tests see the original trips.
 */
package com.renbevia.jobs.trips

import android.content.Intent
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.renbevia.trips.PersonalTripsActivity
import com.renbevia.renbevia.trips.PersonalTripsFragment
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.signIn
import com.renbevia.testing.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J11: the traveller's trip list (Personal). User 2 has 101 and 103 (active), 102 (past) and 110
 * (canceled, on the second page of active reports, hosted by user 3 whose agent profile has no
 * native apps).
 */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.go/AndroidManifest.xml")
class PersonalTripsTest : AppTest() {

    @Test
    fun tabsSplitTheReportsOfEveryPageAndATapOpensTheTripsDays() {
        val activity = openTravellersTrips()

        // Tab 0 holds the active trips and tab 2 the canceled one; trip 110 sits on the second
        // page of active reports, so it only shows up once every page is read.
        assertEquals(setOf("Lisbon Getaway", "Patagonia Trek"), activity.names(0))
        assertEquals(setOf("Zermatt Ski Week"), activity.names(2))
        // the travellers' avatars come from the users route
        assertTrue(until { activity.adapter(2).otherUserImageUrls[3L] == "https://hosttravel.example/tina.jpg" })
        // Host 1's avatar comes in the same way, read from tab 0's adapter.
        assertEquals("https://hosttravel.example/hanna.jpg", activity.adapter(0).otherUserImageUrls[1L])

        // pull to refresh brings the server's changes
        val trip = synchronized(backend.store) { backend.store.trips.first { it.get("id").asLong == 103L } }
        // The rename is reverted in finally, so a failed wait does not leave later tests with the
        // changed name.
        try {
            synchronized(backend.store) { trip.addProperty("name", "Patagonia Trek (updated)") }
            val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.trips_activity_swiperefresh)
            // SwipeRefreshLayout offers no public way to fire its listener, so the private
            // mListener field is read by reflection and called as a swipe would.
            val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            assertTrue(until { "Patagonia Trek (updated)" in activity.names(0) })
        } finally {
            synchronized(backend.store) { trip.addProperty("name", "Patagonia Trek") }
        }

        val list = activity.list(0)
        // Looked up by id, because the row order is whatever the adapter holds.
        val position = activity.adapter(0).trips.indexOfFirst { it.id == 103L }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var started: Intent? = null
        // The intent is assigned inside the polled block, so the loop stops at the first activity
        // started.
        assertTrue(until { started = app.nextStartedActivity; started != null })
        assertEquals(TripDaysActivity::class.java.name, started!!.component!!.className)
        assertEquals(2L, started!!.getLongExtra("userId", -1))
        assertEquals(103L, started!!.getLongExtra("tripId", -1))
        // 1032 is the store's trip-user row pairing user 2 with trip 103.
        assertEquals(1032L, started!!.getLongExtra("tripUserId", -1))
        // Opening a trip also records it as the stored user's recently viewed trip, possibly after
        // the start, hence the wait.
        assertTrue(until { ServiceLocator.userService.appStartupOnlyFindLoggedIn()?.recentlyViewedTripId == 103L })
    }

    @Test
    fun aRecreatedListShowsTheTripsInTheTabsItRestores() {
        val userId = signIn("traveler@example.com", "traveler123")
        // recreate runs the destroy and rebuild path, so the tabs must come back from saved state
        // with their trips.
        val activity = Robolectric.buildActivity(PersonalTripsActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            PersonalTripsActivity::class.java).putExtra("userId", userId)).setup().recreate().get()
        assertTrue(until { activity.names(1) == setOf("Kyoto in Spring") })
    }
}

/** The traveller's list, once the reports of both requests (active, then archived) are stored. */
internal fun openTravellersTrips(): PersonalTripsActivity {
    val userId = signIn("traveler@example.com", "traveler123")
    val app = RuntimeEnvironment.getApplication()
    val activity = Robolectric.buildActivity(PersonalTripsActivity::class.java,
        Intent(app, PersonalTripsActivity::class.java).putExtra("userId", userId)).setup().get()
    // Tab 1 holds the reports of the later, archived request, so once it shows its trip the active
    // tabs have been filled too.
    assertTrue("no reports within 10 s", until { activity.names(1) == setOf("Kyoto in Spring") })
    return activity
}

internal fun PersonalTripsActivity.list(tab: Int): RecyclerView {
    val pager = findViewById<ViewPager>(R.id.trips_activity_viewpager)
    // The fragment's view is read, so the tab must already be created; view!! throws otherwise.
    val fragment = (pager.adapter as FragmentPagerAdapter).getItem(tab) as PersonalTripsFragment
    return fragment.view!!.findViewById(R.id.trips_fragment_recyclerview)
}

internal fun PersonalTripsActivity.adapter(tab: Int) = list(tab).adapter as PersonalTripsFragment.TripsAdapter

/**
 * A set, so these checks ignore the order of the rows.
 */
internal fun PersonalTripsActivity.names(tab: Int) = adapter(tab).trips.map { it.name }.toSet()
