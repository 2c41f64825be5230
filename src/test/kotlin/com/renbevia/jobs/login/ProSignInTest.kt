/*
 * Runs the Pro flavour's launcher, sign-in pager, account pages, logout and admin server settings
 * under Robolectric against the backend. Each test starts signed out, opens LoginActivity, fills
 * its fields, then checks button enabled state, errors, started activities and the stored session
 * read through ServiceLocator. The launcher test builds LaunchActivity with create() alone, so its
 * choice of screen rests on the stored session. The admin test installs a SecurityManager only
 * around the save that triggers a process restart, so an exit throws instead of stopping the JVM,
 * and it removes the manager in finally.
 */
package com.renbevia.jobs.login

import android.content.Intent
import android.support.v4.view.ViewPager
import android.widget.Button
import android.widget.EditText
import com.jakewharton.processphoenix.ProcessPhoenix
import com.renbevia.renbevia.LaunchActivity
import com.renbevia.renbevia.R
import com.renbevia.renbevia.login.LoginActivity
import com.renbevia.renbevia.trips.ProTripsActivity
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.signIn
import com.renbevia.testing.until
import com.renbevia.travefycommon.ProdUrl
import com.renbevia.travefycommon.StageUrl
import com.renbevia.travefycommon.getHostOverride
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Start, sign-in, account pages, logout and the Admin screen of the Pro app (J1-J5, J10, J28). */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.pro/AndroidManifest.xml")
class ProSignInTest : AppTest() {

    private fun LoginActivity.field(id: Int) = findViewById<EditText>(id)
    private fun LoginActivity.btn(id: Int) = findViewById<Button>(id)
    /**
     * The pager index the tests expect: 0 is reset password, 1 is sign-in and 2 is create account.
     */
    private fun LoginActivity.page() = findViewById<ViewPager>(R.id.activity_login_viewpager).currentItem

    private fun signInPage(): LoginActivity {
        // Clears any session first, so the sign-in page opens from a signed-out state.
        signedOut()
        return open(LoginActivity::class.java)
    }

    @Test
    fun theLauncherOpensSignInSignedOutAndTheTripListSignedInWithoutTheNetwork() {
        signedOut()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        open(launcher)
        val login = open(started(LoginActivity::class.java)) as LoginActivity
        assertEquals(1, login.page())
        assertTrue(login.btn(R.id.fragment_login_button_signin).isShown)

        val userId = signIn("host@example.com", "host123")
        // Empties the intent queue left by sign-in, so the next read answers only what
        // LaunchActivity starts.
        shadowOf(app).clearNextStartedActivities()
        // only onCreate runs: the screen is chosen from the stored session alone
        Robolectric.buildActivity(LaunchActivity::class.java, launcher).create()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(ProTripsActivity::class.java.name, next.component!!.className)
        assertEquals(userId, next.getLongExtra("userId", -1))
    }

    @Test
    fun signInEnablesWithBothFieldsRefusesAWrongPasswordAndOpensTheTripList() {
        val login = signInPage()
        val signInButton = login.btn(R.id.fragment_login_button_signin)
        assertFalse(signInButton.isEnabled)
        login.field(R.id.fragment_login_edittext_username).setText("host@example.com")
        assertFalse(signInButton.isEnabled)
        login.field(R.id.fragment_login_edittext_password).setText("wrong")
        // Enabled only once both fields hold text, whatever that text is.
        assertTrue(signInButton.isEnabled)

        signInButton.performClick()
        val password = login.field(R.id.fragment_login_edittext_password)
        // Polled, because the error is set only after the backend rejects the password.
        assertTrue(until { password.error?.toString() == "Username or Password is Incorrect" })

        password.setText("host123")
        signInButton.performClick()
        assertEquals(1L, started(ProTripsActivity::class.java).getLongExtra("userId", -1))
        assertTrue(login.isFinishing)
    }

    @Test
    fun aUserWithoutNativeAppsIsToldSoAndStaysSignedOut() {
        val login = signInPage()
        login.field(R.id.fragment_login_edittext_username).setText("traveler@example.com")
        login.field(R.id.fragment_login_edittext_password).setText("traveler123")
        login.btn(R.id.fragment_login_button_signin).performClick()

        assertTrue(login.shows("This account does not have access to the Renbevia Professional app."))
        // Polled: the refused account must end with no stored session, and the page must stay
        // open.
        assertTrue(until { ServiceLocator.userService.appStartupOnlyFindLoggedIn() == null })
        assertFalse(login.isFinishing)
    }

    @Test
    fun facebookSignInOpensTheTripList() {
        val login = signInPage()
        login.btn(R.id.fragment_login_button_facebooklogin).performClick()
        // The Facebook path signs in user 1 and passes that id to the trip list.
        assertEquals(1L, started(ProTripsActivity::class.java).getLongExtra("userId", -1))
    }

    @Test
    fun createAccountOpensFromSignUpAndItsSubmitNeedsAllThreeFields() {
        val login = signInPage()
        login.btn(R.id.fragment_login_button_signup).performClick()
        assertEquals(2, login.page())
        val submit = login.btn(R.id.fragment_create_account_button_submit)
        login.field(R.id.fragment_create_account_edittext_name).setText("Nia New")
        login.field(R.id.fragment_create_account_edittext_email).setText("nia@example.com")
        assertFalse(submit.isEnabled)
        login.field(R.id.fragment_create_account_edittext_password).setText("secret")
        assertTrue(submit.isEnabled)
        login.field(R.id.fragment_create_account_edittext_name).setText("")
        // Emptying any one of the three fields disables submit again.
        assertFalse(submit.isEnabled)
    }

    @Test
    fun resetPasswordFailsOnABlankEmailAndSendsAFilledOne() {
        val login = signInPage()
        login.btn(R.id.fragment_login_button_forgotpassword).performClick()
        assertEquals(0, login.page())
        val email = login.field(R.id.fragment_reset_password_edittext_email)
        val submit = login.btn(R.id.fragment_reset_password_button_submit)
        // Counted under the store lock. The test compares against its own baseline, so resets made
        // by other tests do not matter.
        val resets = { synchronized(backend.store) { backend.store.passwordResets.size } }
        val before = resets()

        // Whitespace alone counts as blank: an error is shown and no reset is recorded.
        email.setText("  ")
        submit.performClick()
        assertTrue(login.shows("Something went wrong. Check that you have the correct email and try again."))
        assertEquals(before, resets())

        email.setText("traveler@example.com")
        submit.performClick()
        assertTrue(login.shows("Password reset email has been sent."))
        assertEquals(before + 1, resets())
    }

    @Test
    fun logoutFromTheTripListWipesTheSessionAndShowsSignIn() {
        signedOut()
        val userId = signIn("host@example.com", "host123")
        // The trip list takes the signed-in user's id as its userId extra.
        val trips = open(ProTripsActivity::class.java, Intent().putExtra("userId", userId))
        trips.pickDrawerItem(R.id.menu_drawer_pro_logout)

        started(LoginActivity::class.java)
        assertNull(ServiceLocator.userService.appStartupOnlyFindLoggedIn())
        assertTrue(trips.isFinishing)
    }

    @Test
    fun adminFillsPresetsRefusesABadUrlAndSavesAGoodOneThenRestarts() {
        val login = signInPage()
        login.button("Admin").performClick()
        // Waits until the admin fragment's view exists before the test looks up its fields.
        until { login.supportFragmentManager.findFragmentByTag("adminFragment")?.view != null }
        val server = login.findViewById<EditText>(R.id.admin_fragment_edittext_server)
        // The server field starts filled with the backend URL currently in use.
        assertEquals(backend.url, server.text.toString())
        login.findViewById<Button>(R.id.admin_fragment_button_prod).performClick()
        assertEquals(ProdUrl, server.text.toString())
        login.findViewById<Button>(R.id.admin_fragment_button_stage).performClick()
        assertEquals(StageUrl, server.text.toString())

        server.setText("not a url")
        login.findViewById<Button>(R.id.admin_fragment_button_save).performClick()
        assertTrue(login.shows("Invalid URL?"))
        // A refused URL leaves the host override at the backend URL.
        assertEquals(backend.url, getHostOverride())

        // Signs in first, so the null session at the end shows that a good save wipes it.
        signIn("host@example.com", "host123")
        server.setText("https://beta.tripapp.example/")
        // ProcessPhoenix ends the process once it has started the restart: here that would end the test
        System.setSecurityManager(object : SecurityManager() {
            // Allows every permission check, including the one made when the manager is set back
            // to null.
            override fun checkPermission(perm: java.security.Permission?) {}
            // Throws on exit, so ProcessPhoenix's exit after it starts the restart cannot end the
            // JVM.
            override fun checkExit(status: Int) { throw SecurityException("exit $status") }
        })
        try {
            login.findViewById<Button>(R.id.admin_fragment_button_save).performClick()
            started(ProcessPhoenix::class.java)
        } finally {
            // Removes the manager whether or not the save and the started check succeed.
            System.setSecurityManager(null)
        }
        assertEquals("https://beta.tripapp.example/", getHostOverride())
        // Saving a good URL stores it as the host override and leaves no logged-in user.
        assertNull(ServiceLocator.userService.appStartupOnlyFindLoggedIn())
    }
}
