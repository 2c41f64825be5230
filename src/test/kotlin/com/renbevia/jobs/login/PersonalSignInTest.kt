package com.renbevia.jobs.login

import android.widget.EditText
import backend.long
import backend.str
import com.renbevia.renbevia.LaunchActivity
import com.renbevia.renbevia.R
import com.renbevia.renbevia.login.LoginActivity
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rx_fcm.internal.RxFcm

/** Start, sign-in to the default trip, the creep link and logout of the Personal app (J1, J2, J8, J10). */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.go/AndroidManifest.xml")
class PersonalSignInTest : AppTest() {

    private val launcher get() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    private fun tripUserId(tripId: Long, userId: Long) = synchronized(backend.store) { backend.store.tripUser(tripId, userId)!!.long("id") }

    /** The trip days the app opened for the user, checked against the backend's trip user. */
    private fun tripDaysOf(userId: Long): android.content.Intent {
        val days = started(TripDaysActivity::class.java)
        assertEquals(userId, days.getLongExtra("userId", -1))
        assertEquals(tripUserId(days.getLongExtra("tripId", -1), userId), days.getLongExtra("tripUserId", -1))
        return days
    }

    /** Signs in on the sign-in page, which opens the default trip's days, and returns their intent. */
    private fun signInOnThePage(email: String, password: String, userId: Long): android.content.Intent {
        signedOut()
        val login = open(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.fragment_login_edittext_username).setText(email)
        login.findViewById<EditText>(R.id.fragment_login_edittext_password).setText(password)
        login.findViewById<android.view.View>(R.id.fragment_login_button_signin).performClick()
        return tripDaysOf(userId)
    }

    @Test
    fun theLauncherOpensSignInSignedOutAndSigningInOpensTheDefaultTripWhereTheNextStartReturns() {
        signedOut()
        open(launcher)
        val login = open(started(LoginActivity::class.java))
        assertTrue(login.findViewById<android.view.View>(R.id.fragment_login_button_signin).isShown)

        // a fresh sign-in opens the trip with the newest activity (103); its screen's startup request
        // has the server record it as the user's last viewed trip, which the next start opens
        val days = signInOnThePage("traveler@example.com", "traveler123", 2)
        open(days)
        assertTrue(until { synchronized(backend.store) { backend.store.user(2)!!.long("recentlyViewedTripId") } == 103L })
        // only onCreate runs: the screen is chosen from the stored session alone
        Robolectric.buildActivity(LaunchActivity::class.java, launcher).create()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(TripDaysActivity::class.java.name, next.component!!.className)
        val ids = listOf("userId", "tripId", "tripUserId")
        assertEquals(ids.map { days.getLongExtra(it, -1) }, ids.map { next.getLongExtra(it, -1) })
    }

    @Test
    fun theAdminDrawerItemOfASysAdminSignsInAsTheCreepLinksUser() {
        val days = open(signInOnThePage("host@example.com", "host123", 1))
        days.pickDrawerItem(3412)
        answerDialog("https://tripapp.example/creep/5e4d3c2b-1a0f-4e9d-8c7b-6a5f4e3d2c1b/k3y-traveler")

        val creep = started(LoginActivity::class.java)
        assertTrue(days.isFinishing)
        open(creep)
        tripDaysOf(2)
        assertEquals(2L, ServiceLocator.userService.appStartupOnlyFindLoggedIn()?.id)
    }

    @Test
    fun logoutFromTheDrawerUnregistersPushWipesTheSessionAndShowsSignIn() {
        val days = open(signInOnThePage("traveler@example.com", "traveler123", 2))
        val userId = 2L
        // this start's device token: another start's registration for the user stays on the server
        val token = RxFcm.Notifications.current().toBlocking().first()
        val registered = { synchronized(backend.store) { backend.store.pushRegistrations.any { it.long("userId") == userId && it.str("deviceToken") == token } } }
        assertTrue(until(registered))

        days.pickDrawerItem(R.id.menu_drawer_personal_logout)
        started(LoginActivity::class.java)
        assertTrue(days.isFinishing)
        assertTrue(!registered())
        assertNull(ServiceLocator.userService.appStartupOnlyFindLoggedIn())
    }
}
