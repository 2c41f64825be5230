/*
 * Drives TripDaysActivity under Robolectric in two app flavours, each picked by its manifest,
 * against a backend whose store the tests read and edit while holding its lock. The Personal test
 * checks the drawer items, a push registration that carries user and trip, the invitation link
 * that the share sheet copies, and sign-out through the Admin item. The Trip Plans tests check the
 * unlocked drawer, push registration with the trip, and the redirect to TripPlansLoginActivity
 * when the trip's agent lacks native apps or the trip is unpublished. The screen loads
 * asynchronously, so each check polls with waitFor before it asserts.
 */
package com.renbevia.jobs.itinerary

import android.content.ClipboardManager
import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.widget.Button
import android.widget.TextView
import backend.long
import backend.put
import backend.str
import com.renbevia.jobs.login.answerDialog
import com.renbevia.jobs.login.pickDrawerItem
import com.renbevia.jobs.login.started
import com.renbevia.renbevia.R
import com.renbevia.renbevia.login.LoginActivity
import com.renbevia.renbevia.login.TripPlansLoginActivity
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.settle
import com.renbevia.testing.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import rx_fcm.internal.RxFcm

/**
 * Reads the menu titles in index order, from 0 to size-1, so that assertions compare the exact
 * drawer order. An empty menu gives an empty list.
 */
private fun drawerItems(activity: TripDaysActivity): List<String> =
    activity.findViewById<NavigationView>(R.id.tripdays_activity_navigationview).menu.let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }

/**
 * Answers the first registration whose deviceToken equals token, or null. It locks on the store
 * object, as every read and write of the store in these tests does.
 */
private fun registration(token: String) = synchronized(AppTest.backend.store) {
    AppTest.backend.store.pushRegistrations.find { it.str("deviceToken") == token }
}

/** J13 and J14 in the Personal flavour: the drawer, push registration with the trip, the invitation link. */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.go/AndroidManifest.xml", qualifiers = "w400dp-h3000dp")
class PersonalDaysTest : AppTest() {
    @Test
    fun personalDaysHaveTheDrawerRegisterPushAndCopyTheInvitationLink() {
        val app = RuntimeEnvironment.getApplication()
        // Set before sign-in and before the screen is built, so the registration the screen makes
        // can later be found under this token.
        RxFcm.Notifications.newToken("device-personal")
        val userId = signIn("host@example.com", "host123")
        // Opens trip 101 with trip user 1011. setup() carries the activity through create, start
        // and resume.
        val activity = Robolectric.buildActivity(TripDaysActivity::class.java, TripDaysActivity.defaultIntent(app, userId, 101, 1011)).setup().get()
        // Waits for both conditions together because they arrive independently. Asserting the
        // exact drawer list before both have appeared could see only part of it.
        assertTrue(waitFor { drawerItems(activity).contains("Admin") && registration("device-personal") != null })
        assertEquals(listOf("My Trips", "Profile", "Send Feedback", "Log Out", "Admin"), drawerItems(activity))
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.findViewById<DrawerLayout>(R.id.tripdays_activity_drawer).getDrawerLockMode(Gravity.START))
        // The registration must hold the signed-in user, 1, and the opened trip, 101.
        assertEquals(listOf(1L, 101L), registration("device-personal")!!.let { listOf(it.long("userId"), it.long("tripId")) })

        // No agent card in this flavour; the share sheet copies the trip's invitation link
        val list = activity.findViewById<RecyclerView>(R.id.tripdays_fragment_recyclerview)
        // Waits for four laid-out rows first, so that the absence check below runs on a loaded
        // list and not an empty one.
        assertTrue(waitFor { list.childCount == 4 })
        assertTrue(!texts(list).contains("Hanna Host"))
        shadowOf(activity).clickMenuItem(R.id.menu_share)
        // The share sheet is the latest dialog shown. Its decor view is the root that texts and
        // clickText search.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        // texts counts only shown TextViews, so waiting for exactly four keeps the order check
        // from reading a half-bound sheet.
        assertTrue(waitFor { texts(sheet).size == 4 })
        assertEquals(listOf("Edit on Renbevia.com", "Copy Shareable Link", "Copy Invitation Link", "Generate a PDF"), texts(sheet))
        clickText(sheet, "Copy Invitation Link")
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // Polled, because the clipboard may be written after the click returns. The expected text
        // is the backend URL followed by the trip's join path.
        assertTrue(waitFor { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == "${backend.url}trips/101/join/0a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d" })

        // The Admin item's creep link signs out (push unregistered, session wiped) before the sign-in opens
        activity.pickDrawerItem(3412)
        // After this answer the test expects LoginActivity to start. It then checks that no
        // registration remains for this token and that no logged-in user is found.
        answerDialog("https://tripapp.example/creep/5e4d3c2b-1a0f-4e9d-8c7b-6a5f4e3d2c1b/k3y-traveler")
        started(LoginActivity::class.java)
        // Neither check is wrapped in waitFor, so both must already hold by the time LoginActivity
        // has started.
        assertNull(registration("device-personal"))
        assertNull(ServiceLocator.userService.appStartupOnlyFindLoggedIn())
    }
}

/** J13's drawer and J16's gates in the Trip Plans flavour, as the traveller (user 2). */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.tripplans/AndroidManifest.xml", qualifiers = "w400dp-h3000dp")
class TripPlansDaysTest : AppTest() {
    /**
     * A getter, so each access reads the application that Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Signs in as the traveller (user 2) and opens the given trip with the given trip user id. It
     * returns the activity after setup.
     */
    private fun open(tripId: Long, tripUserId: Long): TripDaysActivity {
        val userId = signIn("traveler@example.com", "traveler123")
        return Robolectric.buildActivity(TripDaysActivity::class.java, TripDaysActivity.defaultIntent(app, userId, tripId, tripUserId)).setup().get()
    }

    /**
     * Expects the days screen to redirect. It polls for the next started intent, checks that the
     * intent targets TripPlansLoginActivity and that the days screen is finishing. It then builds
     * that activity from the captured intent, so the extras it reads are the ones the app sent.
     */
    private fun gate(activity: TripDaysActivity): TripPlansLoginActivity {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns from the queue, so the also block
        // keeps it before the null check. A second call would answer the next intent or null.
        assertTrue(waitFor { shadowOf(app).nextStartedActivity?.also { next = it } != null })
        assertEquals(TripPlansLoginActivity::class.java.name, next!!.component!!.className)
        assertTrue(activity.isFinishing)
        return Robolectric.buildActivity(TripPlansLoginActivity::class.java, next).setup().get()
    }

    @Test
    fun drawerUnlocksPastOneTripAndPushRegistersWithTheTrip() {
        RxFcm.Notifications.newToken("device-tripplans")
        // Trip 101 as the traveller, with trip user 1012.
        val activity = open(101, 1012)
        val drawer = activity.findViewById<DrawerLayout>(R.id.tripdays_activity_drawer)
        // Polled: the lock mode is read repeatedly until it becomes unlocked, then the drawer must
        // hold only My Trips.
        assertTrue(waitFor { drawer.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED })
        assertEquals(listOf("My Trips"), drawerItems(activity))
        // The safe-call keeps polling while no registration exists yet for this token.
        assertTrue(waitFor { registration("device-tripplans")?.long("tripId") == 101L })
    }

    @Test
    fun anAgentWithoutNativeAppsGatesTheTripAndOpensItOnTheWeb() {
        // User 1's subscription loses hasNativeApps. The finally block sets it back to true
        // whether or not the assertions pass.
        synchronized(backend.store) { backend.store.user(1)!!.getAsJsonObject("subscriptionProfile").put("hasNativeApps" to false) }
        try {
            // Trip 103 with trip user 1032.
            val days = open(103, 1032)
            val login = gate(days)
            // the gated trip shows no agent card
            settle(1000)
            assertTrue(!texts(days.findViewById<RecyclerView>(R.id.tripdays_fragment_recyclerview)).contains("Hanna Host"))
            // The default of -1 makes a missing mode extra fail the comparison rather than match
            // by chance.
            assertEquals(TripPlansLoginActivity.MODE_AGENT_DISABLED, login.intent.getIntExtra("mode", -1))
            assertEquals("Hanna Host is working on this itinerary. Check back soon for updates or contact Hanna Host at\nhost@example.com\nor\n+1 555 0100",
                login.findViewById<TextView>(R.id.tripplans_activity_textview).text.toString())
            val button = login.findViewById<Button>(R.id.tripplans_activity_button_invitecode)
            assertEquals("Open in Web", button.text.toString())
            button.performClick()
            var web: Intent? = null
            assertTrue(waitFor { shadowOf(app).nextStartedActivity?.also { web = it } != null })
            // The button's intent data is the backend URL followed by an RSVP path for the agent.
            assertEquals("${backend.url}/2c3d4e5f-6a7b-4c8d-8e9f-1a2b3c4d5e6f/rsvp-agent", web!!.data.toString())

            // Switch Trip signs out and asks for a code; the page does not open again
            login.findViewById<Button>(R.id.tripplans_activity_button_switchtrip).performClick()
            val next = ArrayList<Intent>()
            // Each poll first adds any started intent to next and only then checks isFinishing.
            // This way intents started before the screen finishes are not dropped.
            assertTrue(waitFor { shadowOf(app).nextStartedActivity?.let { next.add(it) }; login.isFinishing })
            settle(1000)
            // Drains whatever is still queued after settling; generateSequence stops at the first
            // null. A list of exactly one TripPlansLoginActivity shows that no second web intent
            // was started.
            generateSequence { shadowOf(app).nextStartedActivity }.toCollection(next)
            assertEquals(listOf(TripPlansLoginActivity::class.java.name), next.map { it.component?.className })
        } finally {
            // Restores the flag for any later test that reads this user.
            synchronized(backend.store) { backend.store.user(1)!!.getAsJsonObject("subscriptionProfile").put("hasNativeApps" to true) }
        }
    }

    @Test
    fun anUnpublishedTripIsGatedUntilARefreshFindsItPublished() {
        // A publishingStatus of 1 makes trip 103 open as unpublished.
        synchronized(backend.store) { backend.store.trip(103)!!.put("publishingStatus" to 1) }
        val login = gate(open(103, 1032))
        assertEquals(TripPlansLoginActivity.MODE_TRIP_UNPUBLISHED, login.intent.getIntExtra("mode", -1))
        assertEquals("Patagonia Trek can't be viewed in this app", login.findViewById<TextView>(R.id.tripplans_activity_textview).text.toString())
        val button = login.findViewById<Button>(R.id.tripplans_activity_button_invitecode)
        assertEquals("Refresh", button.text.toString())

        // Set back to 0 before Refresh is clicked, so the refresh finds the trip published and
        // reopens the days screen.
        synchronized(backend.store) { backend.store.trip(103)!!.put("publishingStatus" to 0) }
        button.performClick()
        var days: Intent? = null
        assertTrue(waitFor { shadowOf(app).nextStartedActivity?.also { days = it } != null })
        // The reopened screen keeps the same trip (103) and trip user (1032). A -1 default marks a
        // missing extra.
        assertEquals(listOf(TripDaysActivity::class.java.name, 103L, 1032L),
            listOf(days!!.component!!.className, days!!.getLongExtra("tripId", -1), days!!.getLongExtra("tripUserId", -1)))
        // The gate screen finishes once it hands back to the days screen.
        assertTrue(login.isFinishing)
    }
}
