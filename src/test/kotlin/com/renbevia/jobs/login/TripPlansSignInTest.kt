/*
 * Drives the Trip Plans sign-in screens under Robolectric. Each test first clears the session with
 * signedOut. It then opens TripPlansLoginActivity by the launcher, an explicit intent or a
 * browsable VIEW link, answers its dialogs and checks which activity the app starts next.
 * followAgentLink resolves the link through the package manager, opens the screen and returns the
 * TripDaysActivity intent that tripDays has checked for user 2. Every test that edits the shared
 * backend store, or reads it for a check, holds the store's lock while doing so.
 */
package com.renbevia.jobs.login

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import backend.long
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.extensions.DialogCanceledException
import com.renbevia.renbevia.core.extensions.showDialogWithPrompt
import com.renbevia.renbevia.login.TripPlansLoginActivity
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.renbevia.trips.PersonalTripsActivity
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.signIn
import com.renbevia.testing.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Start, invite code, agent link, password before switching trips and Switch trip of Trip Plans (J1, J6, J7, J9, J10). */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.tripplans/AndroidManifest.xml")
class TripPlansSignInTest : AppTest() {

    /**
     * The link shared by the agent; followAgentLink expects it to resolve to
     * TripPlansLoginActivity and to sign user 2 into trip 101.
     */
    private val agentLink = "https://tripapp.example/8d7c6b5a-4f3e-4d2c-9b1a-0f9e8d7c6b5a/rsvp-agent"

    /** The trip days opened for the traveller (user 2) on the trip. */
    private fun tripDays(tripId: Long): Intent {
        // started skips intents of other classes and throws AssertionError if none of this class
        // arrives while until keeps polling.
        val days = started(TripDaysActivity::class.java)
        assertEquals(2L, days.getLongExtra("userId", -1))
        assertEquals(tripId, days.getLongExtra("tripId", -1))
        // The tripUserId extra must equal the id of the store's row pairing this trip with user 2,
        // read under the store's lock.
        assertEquals(synchronized(backend.store) { backend.store.tripUser(tripId, 2)!!.long("id") }, days.getLongExtra("tripUserId", -1))
        return days
    }

    /** Opens the agent's link, a VIEW intent that the manifest's filter sends to TripPlansLoginActivity. */
    private fun followAgentLink(): Intent {
        // CATEGORY_BROWSABLE limits resolution to intent filters that accept links from a browser,
        // as a tapped link would need.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(agentLink)).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = app.packageManager.resolveActivity(link, 0)?.activityInfo
        // Checks the manifest routing first, so a changed filter fails here rather than later as a
        // missing started intent.
        assertEquals(TripPlansLoginActivity::class.java.name, target?.name)
        // setClassName pins the resolved component, which open reads back to pick the activity
        // class to build.
        open(link.setClassName(target!!.packageName, target.name))
        return tripDays(101)
    }

    @Test
    fun theLauncherOpensTheInviteCodeScreenSignedOut() {
        signedOut()
        // The launcher intent starts the entry activity, which must forward a signed-out user to
        // the login screen; started picks that forward out of the queue.
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val screen = open(started(TripPlansLoginActivity::class.java))
        assertTrue(screen.findViewById<TextView>(R.id.tripplans_activity_button_invitecode).isShown)
    }

    @Test
    fun anInviteCodeOpensItsTripAndAnUnknownOneFails() {
        signedOut()
        // MODE_NO_TRIP opens the screen with no trip, the state a user reaches after signing out.
        val screen = open(TripPlansLoginActivity::class.java, Intent().putExtra("mode", TripPlansLoginActivity.MODE_NO_TRIP))
        screen.findViewById<TextView>(R.id.tripplans_activity_button_invitecode).performClick()
        // A well-formed code the store does not hold must keep the user on this screen with the
        // error text.
        answerDialog("00000000-1111-4222-8333-444444444444")
        assertTrue(screen.shows("Failed to sign in. Make sure your invite code was correct."))

        screen.findViewById<TextView>(R.id.tripplans_activity_button_invitecode).performClick()
        // The test expects text around the code to be accepted; this code leads to trip 103.
        answerDialog("Your code: 3b2f6a1e-7c4d-4e8f-9a0b-1c2d3e4f5a6b")
        val days = tripDays(103)
        // These flags clear the task, so Back cannot return to the login screen after signing in.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, days.flags)
    }

    @Test
    fun theAgentsLinkSignsInToItsTrip() {
        signedOut()
        followAgentLink()
        // appStartupOnlyFindLoggedIn reads the stored session, so user 2 here shows the link's
        // sign-in was saved.
        assertEquals(2L, ServiceLocator.userService.appStartupOnlyFindLoggedIn()?.id)
    }

    @Test
    fun anAgentLinkWithoutACodeAsksForOneAndBackEndsThePrompt() {
        signedOut()
        // The link lacks the code segment, yet the invite-code button must still prompt for a
        // code.
        val screen = open(TripPlansLoginActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://tripapp.example/rsvp-agent")))
        screen.findViewById<TextView>(R.id.tripplans_activity_button_invitecode).performClick()
        assertTrue(until { ShadowDialog.getLatestDialog()?.isShowing == true })

        var ended: Throwable? = null
        // A second prompt, subscribed here, must end with DialogCanceledException on Back instead
        // of emitting a value.
        screen.showDialogWithPrompt("Invite Code", "", "View Trip").subscribe({}, { ended = it })
        // getLatestDialog now returns that second prompt, the one shown most recently.
        ShadowDialog.getLatestDialog().onBackPressed()
        assertTrue(until { ended is DialogCanceledException })
    }

    @Test
    fun switchingTripsAsksForANewPasswordThenForTheExistingOne() {
        signedOut()
        // Marks user 2 as having no password, so switching trips must first ask for a new one.
        synchronized(backend.store) { backend.store.user(2)!!.addProperty("hasPassword", false) }
        var days = open(followAgentLink())
        days.pickDrawerItem(R.id.menu_drawer_personal_trips)
        // Answered as a new password, this must set hasPassword on the store's user, checked
        // below.
        answerDialog("traveler123")
        assertEquals(2L, started(PersonalTripsActivity::class.java).getLongExtra("userId", -1))
        assertEquals(true, synchronized(backend.store) { backend.store.user(2)!!.get("hasPassword").asBoolean })

        // Signing out and following the link again now leads to the prompt for the existing
        // password.
        signedOut()
        days = open(followAgentLink())
        days.pickDrawerItem(R.id.menu_drawer_personal_trips)
        // A wrong password leaves the user on the days screen with the generic error, and the
        // drawer item can be picked again.
        answerDialog("wrong")
        assertTrue(days.shows("Something went wrong. Check your connection and try again."))
        days.pickDrawerItem(R.id.menu_drawer_personal_trips)
        answerDialog("traveler123")
        assertEquals(2L, started(PersonalTripsActivity::class.java).getLongExtra("userId", -1))
    }

    @Test
    fun switchTripSignsOutAndAsksForACode() {
        signedOut()
        val userId = signIn("traveler@example.com", "traveler123")
        // the trip's agent (user 2 here) has no native apps: the screen offers to switch trips
        val screen = open(TripPlansLoginActivity::class.java, Intent().putExtra("mode", TripPlansLoginActivity.MODE_AGENT_DISABLED)
            .putExtra("userId", userId).putExtra("tripId", 101L).putExtra("hostId", 2L).putExtra("tripUserId", 1012L))
        // Switch trip must sign out, start the login screen in MODE_NO_TRIP and finish this one;
        // all three are checked below.
        screen.findViewById<TextView>(R.id.tripplans_activity_button_switchtrip).performClick()
        assertEquals(TripPlansLoginActivity.MODE_NO_TRIP, started(TripPlansLoginActivity::class.java).getIntExtra("mode", -1))
        assertTrue(until { screen.isFinishing })
        assertNull(ServiceLocator.userService.appStartupOnlyFindLoggedIn())
    }
}
