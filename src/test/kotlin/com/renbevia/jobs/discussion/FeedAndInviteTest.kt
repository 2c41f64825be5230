/*
 * Exercises the Pro flavour's activity feed, opened from the trip toolbar, and its invite screen.
 * AddressBook, a fake contacts ContentProvider, answers every query with one contact, so the
 * invite's name field can suggest that contact and fill in its e-mail. Activities open from
 * intents through start, which records their controllers so that close can destroy them in reverse
 * after each test. Store reads and writes hold backend.store's lock.
 */
package com.renbevia.jobs.discussion

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.database.MatrixCursor
import android.provider.ContactsContract
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import backend.bool
import backend.long
import backend.put
import backend.str
import com.renbevia.jobs.login.views
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.uibases.TripAuthenticatedActivity
import com.renbevia.renbevia.trip.activityfeed.ActivityFeedActivity
import com.renbevia.renbevia.trip.invite.InviteActivity
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.settle
import com.renbevia.testing.signIn
import com.renbevia.testing.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The device's address book: one contact with an e-mail address. */
class AddressBook : ContentProvider() {
    /**
     * Queries under the e-mail content URI get one row of contact_id and address. Any other URI
     * gets one row of _id and display name. Both rows use id 7, which links the name to the
     * address. Projection, selection and sort are ignored.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString()))
            MatrixCursor(arrayOf("contact_id", "data1")).apply { addRow(arrayOf<Any>(7L, "mara@example.com")) }
        else MatrixCursor(arrayOf("_id", "display_name")).apply { addRow(arrayOf<Any>(7L, "Mara Quinn")) }

    /**
     * Creation always succeeds; type lookups return null and inserts, deletes and updates change
     * nothing.
     */
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** J23 activity feed and J24 invite, in the Pro flavour. */
@RunWith(FlavourTestRunner::class)
// Dexter's classes lack the stack map frames Java 17 verifies; instrumenting them adds the frames
@Config(manifest = "manifests/com.renbevia.pro/AndroidManifest.xml", instrumentedPackages = ["com.karumi.dexter"])
class FeedAndInviteTest : AppTest() {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun tripIntent(cls: Class<*>, userId: Long, tripId: Long, tripUserId: Long) =
        Intent(app, cls).putExtra("userId", userId).putExtra("tripId", tripId).putExtra("tripUserId", tripUserId)

    private val controllers = ArrayList<ActivityController<out Activity>>()

    @After
    fun close() = controllers.reversed().forEach { it.pause().stop().destroy() }

    /**
     * The class comes from the intent's component name, so start can open an intent another screen
     * fired. The unchecked cast relies on the caller's T matching that class, and an intent
     * without a component throws.
     */
    private fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().also { controllers.add(it) }.get()
    }

    /**
     * Searches the whole window; isShown requires the view and all its ancestors to be visible.
     */
    private fun shows(activity: Activity, text: String) =
        views(activity.window.decorView).any { it is TextView && it.isShown && it.text.toString() == text }

    @Test
    fun feedFromTheTripToolbarShowsNewestFirstAndMarksSeen() {
        // The host of trip 101 (trip user 1011) last saw event 801: 802 is new, 803 new but never counted
        synchronized(backend.store) { backend.store.tripUser(101, 1)!!.put("activityFeedEventId" to 801) }
        val userId = signIn("host@example.com", "host123")
        val days = start<TripDaysActivity>(tripIntent(TripDaysActivity::class.java, userId, 101, 1011))
        val badge = { shadowOf(days).optionsMenu.findItem(TripAuthenticatedActivity.ActivityItemId).actionView as TextView }
        // The badge counts 1, matching the comment above: 802 counts as new and 803 does not.
        assertTrue(until { badge().text.toString() == "1" })

        badge().performClick()
        // The backend answers once the feed has opened, as over a real network: the feed keeps the marker it opened with
        val feed = synchronized(backend.store) { start<ActivityFeedActivity>(shadowOf(days).nextStartedActivity).also { settle(300) } }
        val list = feed.findViewById<RecyclerView>(R.id.activityfeed_fragment_recyclerview)
        // Both counts must be 3, so that all three rows are laid out and not just in the adapter.
        assertTrue(until { list.adapter!!.itemCount == 3 && list.childCount == 3 })
        val rows = (0 until 3).map { list.getChildAt(it).findViewById<TextView>(R.id.activityfeed_listitem_textview_text) }
        assertEquals(listOf("Itinerary updated", "Hanna Host commented on the trip", "Hanna Host added Hotel Avenida"), rows.map { it.text.toString() })
        // Only the two events newer than marker 801 are bold; the oldest row is plain.
        assertEquals(listOf(true, true, false), rows.map { it.typeface == Typeface.DEFAULT_BOLD })

        val tripUser = { synchronized(backend.store) { backend.store.tripUser(101, userId)!!.long("activityFeedEventId") } }
        // After the feed is viewed, the marker moves to the newest event, 803, and the badge
        // empties.
        assertTrue(until { tripUser() == 803L && badge().text.isEmpty() })
    }

    @Test
    fun inviteOffersContactsChecksTheNameAndSends() {
        // Contacts permission is granted up front, so the invite screen may read the fake address
        // book.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Registers AddressBook under ContactsContract.AUTHORITY, so contact queries on that
        // authority reach it.
        Robolectric.buildContentProvider(AddressBook::class.java).create(ContactsContract.AUTHORITY)
        val userId = signIn("host@example.com", "host123")
        val invite = start<InviteActivity>(tripIntent(InviteActivity::class.java, userId, 103, 1031))
        // If a permission screen was started, it is run too; ?.let skips this when none was.
        shadowOf(app).nextStartedActivity?.let { start<Activity>(it) } // Dexter's permission screen

        // Contacts complete the name and the e-mail
        val name = invite.findViewById<AutoCompleteTextView>(R.id.invite_fragment_edittext_name)
        val email = invite.findViewById<AutoCompleteTextView>(R.id.invite_fragment_edittext_email)
        assertTrue(until { name.adapter != null })
        name.setText("mar")
        // "mar" yields exactly one suggestion, since the fake provider holds one contact.
        assertTrue(until { name.adapter.count == 1 })
        // Calls the listener directly for position 0, with null parent and view, in place of a tap
        // on the dropdown.
        name.onItemClickListener.onItemClick(null, null, 0, 0L) // the user picks the suggestion
        assertEquals("mara@example.com", email.text.toString())
        // The copy hint names the signed-in host's address.
        assertEquals("Send a Copy to: host@example.com", invite.findViewById<EditText>(R.id.invite_fragment_textview_ccemail).hint.toString())

        // A name needs a first and a last part
        val send = { shadowOf(invite).clickMenuItem(R.id.menu_invite_send); settle(500) }
        name.setText("Mara")
        invite.findViewById<EditText>(R.id.invite_fragment_edittext_body).setText("Join us in Patagonia!")
        send()
        // A one-word name is refused with this message, and the screen stays open.
        assertTrue(until { shows(invite, "Failed to send invite.\nClient must have a first and last name.") })
        assertTrue(!invite.isFinishing)

        name.setText("Mara Quinn")
        invite.findViewById<Switch>(R.id.invite_fragment_switch_cc).isChecked = true
        send()
        // With a full name the send succeeds and the screen finishes.
        assertTrue(until { invite.isFinishing })
        // The newest invite in the store is the one just sent.
        val sent = synchronized(backend.store) { backend.store.invites.last() }
        assertEquals(listOf("Mara", "Quinn", "mara@example.com", "Join us in Patagonia!"),
            listOf(sent.str("firstName"), sent.str("lastName"), sent.str("email"), sent.str("customMessage")))
        assertEquals(true, sent.bool("ccOnInvite"))
        assertEquals(103L, sent.long("tripId"))
    }
}
