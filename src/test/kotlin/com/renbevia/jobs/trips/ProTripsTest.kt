/*
 * Checks host 1's Pro trip list. The private open puts user 3 into team 1, signs in as the host,
 * builds ProTripsActivity, recreates it if asked, and waits for both the archived tab and the
 * second page of active reports. list, trips and names read a tab's adapter in display order, and
 * click taps a row of tab 0 and returns the next started intent. The tests cover which screen each
 * trip opens, the drawer, push registration, the sort menu, search, and a trip moving to the
 * archive on refresh, the last reverted in finally.
 */
package com.renbevia.jobs.trips

import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.MenuItemCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.google.gson.JsonArray
import com.renbevia.renbevia.R
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.renbevia.trips.ProTripsActivity
import com.renbevia.renbevia.trips.ProTripsFragment
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.signIn
import com.renbevia.testing.until
import io.intercom.android.sdk.Intercom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J12: the Pro trip list of host 1: 101 and 103 active, 102 archived, and 110, hosted by user 3,
 * whom each test puts in host 1's team: he sees it only through the team, can't edit it, and it
 * comes on the second page of active reports.
 */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.pro/AndroidManifest.xml")
class ProTripsTest : AppTest() {

    private fun open(recreated: Boolean = false): ProTripsActivity {
        synchronized(backend.store) {
            // JsonObject.add replaces any existing userIds, so repeating this in every test leaves
            // the same two members.
            backend.store.teams.first { it.get("id").asLong == 1L }.add("userIds", JsonArray().apply { add(1L); add(3L) })
        }
        // The team is written before signing in, so the first report request already sees user 3's
        // trip.
        val userId = signIn("host@example.com", "host123")
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(ProTripsActivity::class.java,
            Intent(app, ProTripsActivity::class.java).putExtra("userId", userId)).setup().apply { if (recreated) recreate() }.get()
        // Zermatt Ski Week is trip 110 from the second page, so waiting for it too means both
        // pages of active reports are in.
        assertTrue("no reports within 10 s", until { activity.names(1) == listOf("Kyoto in Spring") && "Zermatt Ski Week" in activity.names(0) })
        return activity
    }

    private fun ProTripsActivity.list(tab: Int): RecyclerView {
        val pager = findViewById<ViewPager>(R.id.protrips_activity_viewpager)
        val fragment = (pager.adapter as FragmentPagerAdapter).getItem(tab) as ProTripsFragment
        return fragment.view!!.findViewById(R.id.protrips_fragment_recyclerview)
    }

    private fun ProTripsActivity.trips(tab: Int) = (list(tab).adapter as ProTripsFragment.ProTripsAdapter).trips

    /**
     * A list, not a set, so the sort checks see the row order.
     */
    private fun ProTripsActivity.names(tab: Int) = trips(tab).map { it.name }

    private fun ProTripsActivity.click(name: String): Intent {
        val position = trips(0).indexOfFirst { it.name == name }
        list(0).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var started: Intent? = null
        // Polls the shadow's queue until the tap's intent arrives and returns only the first one
        // started.
        assertTrue(until { started = app.nextStartedActivity; started != null })
        return started!!
    }

    @Test
    fun listsTeamsTripsAndOpensEachTripAsTheUserMayAndTheDrawerServesTheUser() {
        val activity = open()

        assertEquals(setOf("Lisbon Getaway", "Patagonia Trek", "Zermatt Ski Week"), activity.names(0).toSet())

        val days = activity.click("Lisbon Getaway")
        assertEquals(TripDaysActivity::class.java.name, days.component!!.className)
        assertEquals(101L, days.getLongExtra("tripId", -1))
        // 1011 is host 1's trip-user row on trip 101, so a trip the host belongs to opens in
        // TripDaysActivity.
        assertEquals(1011L, days.getLongExtra("tripUserId", -1))

        val web = activity.click("Zermatt Ski Week")
        // Trip 110 is instead opened as a VIEW intent on a web page.
        assertEquals(Intent.ACTION_VIEW, web.action)
        // The expected URL joins backend.url, stripped of its trailing slash, to the trip path, so
        // a url given with or without a slash compares the same.
        assertEquals(backend.url.trimEnd('/') + "/trips/110/730110", web.dataString)

        val header = activity.findViewById<NavigationView>(R.id.protrips_activity_navigationview).getHeaderView(0)
        // The header is polled, as the name may arrive later than the list; the email is then
        // checked at once.
        assertTrue(until { header.findViewById<TextView>(R.id.drawer_header_textview_name).text.toString() == "Hanna Host" })
        assertEquals("host@example.com", header.findViewById<TextView>(R.id.drawer_header_textview_email).text.toString())
        val menu = activity.findViewById<NavigationView>(R.id.protrips_activity_navigationview).menu
        assertTrue(menu.findItem(R.id.menu_drawer_pro_logout) != null)
        // Counts conversation list displays before and after, so only the one from the Feedback
        // item is measured.
        val shown = Intercom.client().conversationsListDisplayed
        menu.performIdentifierAction(R.id.menu_drawer_pro_feedback, 0)
        assertEquals(shown + 1, Intercom.client().conversationsListDisplayed)

        // Signing in must also register the device for pushes for user 1, possibly after the list
        // loads, hence the wait.
        assertTrue(until { synchronized(backend.store) { backend.store.pushRegistrations.any { it.get("userId").asLong == 1L } } })
    }

    @Test
    fun aRecreatedListShowsTheTripsInTheTabsItRestores() {
        open(recreated = true)
    }

    @Test
    fun searchSortsAndRefreshOrderTheTabs() {
        val activity = open()
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // Each sort is chosen through onOptionsItemSelected and read at once, so the tab must
        // reorder within the call.
        fun sort(id: Int): List<String?> {
            activity.onOptionsItemSelected(menu.findItem(id))
            return activity.names(0)
        }
        assertEquals(listOf("Patagonia Trek", "Lisbon Getaway", "Zermatt Ski Week"), sort(R.id.menu_protrips_sort_activedate))
        assertEquals(listOf("Zermatt Ski Week", "Patagonia Trek", "Lisbon Getaway"), sort(R.id.menu_protrips_sort_created))
        assertEquals(listOf("Zermatt Ski Week", "Lisbon Getaway", "Patagonia Trek"), sort(R.id.menu_protrips_sort_startdate))
        assertEquals(listOf("Lisbon Getaway", "Patagonia Trek", "Zermatt Ski Week"), sort(R.id.menu_protrips_sort_name))

        val search = MenuItemCompat.getActionView(menu.findItem(R.id.menu_protrips_search)) as SearchView
        // With submit set to false only the text changes, so the list must filter while typing;
        // the mixed case still has to match.
        search.setQuery("zERM", false)
        assertEquals(listOf("Zermatt Ski Week"), activity.names(0))
        // An empty query must bring back all three active trips.
        search.setQuery("", false)
        assertEquals(3, activity.names(0).size)

        // a trip archived on the server moves to the Archived tab on refresh
        val report = synchronized(backend.store) { backend.store.tripReports.first { it.get("id").asLong == 103L } }
        try {
            // Archiving 103 on the server is reverted in finally, whether the waits pass or not.
            synchronized(backend.store) { report.addProperty("isArchived", true) }
            val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.protrips_activity_swiperefresh)
            val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            // Compared as sets, since the archived tab's order is not under test here.
            assertTrue(until { activity.names(1).toSet() == setOf("Kyoto in Spring", "Patagonia Trek") })
            // The two trips left on the active tab keep the name order chosen last.
            assertEquals(listOf("Lisbon Getaway", "Zermatt Ski Week"), activity.names(0))
        } finally {
            synchronized(backend.store) { report.addProperty("isArchived", false) }
        }
    }
}
