/*
 * Drives the Personal app under Robolectric against the test backend and checks push registration
 * with the trip, profile editing, the feedback e-mail intent, image prefetch and log upload. Each
 * test signs in and opens trip 101 through launch(), and the drawer helper waits until the
 * navigation menu holds an item before invoking it. Checks read the backend's shared store under
 * its lock, the local Realm and the files in the backend's files directory. Most checks go through
 * until, whose Boolean result is asserted, because the app finishes its work after the triggering
 * call returns.
 */
package com.renbevia.jobs.background

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.Intent
import android.support.design.widget.NavigationView
import android.widget.EditText
import backend.long
import backend.str
import com.renbevia.renbevia.R
import com.renbevia.renbevia.account.ProfileActivity
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.repositoriesimpl.models.CachedImageUrl
import com.renbevia.repositoriesimpl.models.User
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.settle
import com.renbevia.testing.signIn
import com.renbevia.testing.until
import com.renbevia.travefycommon.RenbeviaLog
import io.realm.Realm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import rx_fcm.internal.RxFcm
import java.io.File
import java.util.Base64
import java.util.UUID

/**
 * J25 registration with the trip, J26 profile, J27 feedback e-mail, J29 log upload and J31 image
 * prefetch, in the Personal app as the host (user 1) on trip 101.
 */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.go/AndroidManifest.xml")
class PersonalBackgroundTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs in and opens trip 101 as the app's trip lists and launcher do. */
    private fun launch(): ActivityController<TripDaysActivity> {
        val userId = signIn("host@example.com", "host123")
        // setup() takes the activity through create, start and resume; the settle afterwards gives
        // its first loads time before the caller uses it.
        return Robolectric.buildActivity(TripDaysActivity::class.java, TripDaysActivity.defaultIntent(app, userId, 101, 1011)).setup()
            .also { settle(500) }
    }

    private fun drawer(activity: Activity, item: Int) {
        // The drawer's menu may be filled after setup, so the item is awaited before
        // performIdentifierAction runs it as a tap on the item would.
        until { activity.findViewById<NavigationView>(R.id.tripdays_activity_navigationview).menu.findItem(item) != null }
        activity.findViewById<NavigationView>(R.id.tripdays_activity_navigationview).menu.performIdentifierAction(item, 0)
    }

    /**
     * The store is read under its lock because the app's requests may change it meanwhile. Each
     * registration of user 1 becomes a (device token, trip id) pair, so a test can look for one
     * exact pair.
     */
    private fun registrations() = synchronized(backend.store) { backend.store.pushRegistrations.filter { it.long("userId") == 1L }.map { it.str("deviceToken") to it.long("tripId") } }

    @Test
    fun openingATripRegistersTheTokenWithTheTripAndARefreshedTokenToo() {
        launch()
        // The token is read from RxFcm after launch, and its registration with trip 101 is awaited
        // rather than checked at once.
        val token = RxFcm.Notifications.current().toBlocking().first()
        assertTrue(until { registrations().contains(token to 101L) })
        // After the refresh only the new pair is required; the old pair may stay in the list.
        RxFcm.Notifications.newToken("refreshed-token-2")
        assertTrue(until { registrations().contains("refreshed-token-2" to 101L) })
    }

    @Test
    fun profileShowsTheUserAndSavesAnEditThroughTheBackend() {
        drawer(launch().get(), R.id.menu_drawer_personal_profile)
        // The profile item only starts ProfileActivity by intent, so the test reads that intent
        // and builds the activity from it itself.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, started.component!!.className)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, started).setup().get()
        val name = profile.findViewById<EditText>(R.id.account_profile_activity_edittext_name)
        val email = profile.findViewById<EditText>(R.id.account_profile_activity_edittext_email)
        // The name field fills once the user has loaded, so it is awaited. The expected value
        // comes from the backend store, not from a fixed string.
        assertTrue(until { name.text.toString() == user(1)?.str("fullName") })
        assertEquals("host@example.com", email.text.toString())

        name.setText("Hanna Q. Host")
        profile.findViewById<android.view.View>(R.id.account_profile_activity_button_save).performClick()
        // The activity finishing marks the end of the save. After it, both the backend store and
        // the local Realm User must hold the new name.
        assertTrue(until { profile.isFinishing })
        assertEquals("Hanna Q. Host", user(1)?.str("fullName"))
        assertEquals("Hanna Q. Host", Realm.getDefaultInstance().where(User::class.java).equalTo("id", 1L).findFirst().fullName)
    }

    /**
     * The safe calls at its uses show that the user may be absent, which gives null.
     */
    private fun user(id: Long) = synchronized(backend.store) { backend.store.user(id) }

    @Test
    fun personalFeedbackComposesTheFeedbackEmail() {
        drawer(launch().get(), R.id.menu_drawer_personal_feedback)
        val email = shadowOf(app).nextStartedActivity
        // Feedback in the Personal app is an e-mail: a SENDTO intent to "mailto:" that carries the
        // recipient and the subject as extras.
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:", email.dataString)
        assertArrayEquals(arrayOf("feedback@mail.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Renbevia Go Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    /**
     * These bytes are the content written for every image that image() creates.
     */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")

    /** An image that the backend stand-in serves. */
    private fun image(): String = "prefetch-${UUID.randomUUID()}.png".let {
        // Each call writes a new, uniquely named file, so its URL has never been fetched or
        // recorded before.
        File(backend.filesDir, "images").apply { mkdirs() }.resolve(it).writeBytes(png)
        "${backend.url}files/images/$it"
    }

    /**
     * Counts the CachedImageUrl rows for the URL: 1 means fetched and recorded once, 0 means not
     * recorded.
     */
    private fun recorded(url: String) = Realm.getDefaultInstance().where(CachedImageUrl::class.java).equalTo("url", url).count()

    @Test
    fun openingATripFetchesTheImagesNotFetchedBeforeAndRecordsEach() {
        // Two URLs point at written files, and the third names a file that is never written, so
        // fetching it fails.
        val (ideaImage, photo, missing) = listOf(image(), image(), "${backend.url}files/images/missing-${UUID.randomUUID()}.png")
        // Idea 401 gets one served image, idea 402 the missing one, and the first photo of idea
        // 501's details the other served image. All of this happens before launch.
        synchronized(backend.store) {
            backend.store.tripIdeas.first { it.long("id") == 401L }.addProperty("imageUrl", ideaImage)
            backend.store.tripIdeas.first { it.long("id") == 402L }.addProperty("imageUrl", missing)
            backend.store.ideaDetails.first { it.long("id") == 501L }.getAsJsonObject("photoInfo").getAsJsonArray("photos")[0].asJsonObject.addProperty("photoUrl", photo)
        }
        launch()
        // The photos come after the ideas' images, so the failed one has been tried by then, and is not recorded.
        assertTrue(until { listOf(ideaImage, photo).all { recorded(it) == 1L } })
        assertEquals(0L, recorded(missing))

        // Opened again with one new image: only that one is fetched.
        val newImage = image()
        // Idea 402 now points to a new image. After its record appears and a further settle, each
        // earlier URL still has one row, not two, so the second launch did not record them again.
        synchronized(backend.store) { backend.store.tripIdeas.first { it.long("id") == 402L }.addProperty("imageUrl", newImage) }
        launch()
        assertTrue(until { recorded(newImage) == 1L })
        settle(1000)
        assertEquals(listOf(1L, 1L), listOf(ideaImage, photo).map { recorded(it) })
    }

    /**
     * Uploaded logs are read back from the backend's logs directory; orEmpty gives an empty list
     * while that directory does not exist.
     */
    private fun localLogs() = app.getDir("logs", 0).listFiles()!!.filter { it.name.startsWith("LOG_") }
    private fun uploadedLogs() = File(backend.filesDir, "logs").listFiles().orEmpty().map { it.readText() }

    /** Logs a line at each level; answers the marker once the file holds the error line. */
    private fun logLines(): String = "marker-${UUID.randomUUID()}".also { marker ->
        RenbeviaLog.d("debug $marker")
        RenbeviaLog.i("info $marker")
        RenbeviaLog.w("warning $marker")
        RenbeviaLog.e("error $marker")
        // Waiting for the error line lets the test go on only once the logger has written this
        // marker to a local file.
        assertTrue(until { localLogs().any { it.readText().contains("error $marker") } })
    }

    @Test
    fun screenOffUploadsTheLogFilesAndDeletesThem() {
        launch()
        val marker = logLines()
        // The marker picks this test's file out of any uploaded earlier.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        assertTrue(until { uploadedLogs().any { it.contains("error $marker") } })
        val uploaded = uploadedLogs().first { it.contains(marker) }.lines().filter { it.contains(marker) }
        // The debug line is missing from the upload, so only the INFO, WARN and ERROR lines carry
        // the marker. Each starts with its level before the first comma and names the app, the
        // flavour and user 1.
        assertEquals(listOf("[INFO]", "[WARN]", "[ERROR]"), uploaded.map { it.substringBefore(',') })
        assertTrue(uploaded.all { it.contains(",App=Android,") && it.contains(",Flavor=RENBEVIA_PERSONAL,") && it.contains(",User=1,") })
        assertTrue(until { localLogs().none { it.readText().contains(marker) } })
    }

    @Test
    fun onlyATrimThatHidesTheUiUploadsTheLogs() {
        launch()
        val marker = logLines()
        // RUNNING_LOW must upload nothing within 1.5 seconds, while UI_HIDDEN uploads the logs and
        // then removes the marker from the local files.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        settle(1500)
        assertFalse(uploadedLogs().any { it.contains(marker) })
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        assertTrue(until { uploadedLogs().any { it.contains("error $marker") } && localLogs().none { it.readText().contains(marker) } })
    }
}
