/*
 * Drives the discussion screen as trip 101's host against the in-process backend store. It covers
 * the trip's comment order, mentions, idea links, seen receipts, posting and deleting, an idea's
 * own discussion, dropping the network callback on close, and live comments from the hub. Every
 * screen opens through start, which records its controller, and close tears the screens down after
 * each test. Helpers match only visible TextViews in the discussion RecyclerView, and backend data
 * is read or changed inside synchronized(backend.store).
 */
package com.renbevia.jobs.discussion

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.bool
import backend.long
import backend.obj
import backend.put
import backend.str
import com.renbevia.jobs.login.views
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.uibases.TripAuthenticatedActivity
import com.renbevia.renbevia.trip.discussion.DiscussionActivity
import com.renbevia.renbevia.trip.itinerary.idea.TripIdeaActivity
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.settle
import com.renbevia.testing.signIn
import com.renbevia.testing.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** J22 discussion and J30 live updates, as the host (user 1) of trip 101 (trip users 1011 host, 1012 traveller). */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.pro/AndroidManifest.xml", qualifiers = "w360dp-h1600dp")
class DiscussionTest : AppTest() {
    /**
     * Controllers in the order their screens opened; close walks them reversed, so the newest
     * screen is destroyed first.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()

    /** Closes the screens, as the user leaving them does: their hub connections stop. */
    @After
    fun close() = controllers.reversed().forEach { it.pause().stop().destroy() }

    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().also { controllers.add(it) }.get()

    /**
     * Always signs in as the host, whatever ids are passed; the tripIdeaId extra is added only
     * when non-null, so a null opens the trip's own discussion.
     */
    private fun open(tripId: Long, tripUserId: Long, tripIdeaId: Long? = null): Activity {
        val userId = signIn("host@example.com", "host123")
        val intent = Intent(RuntimeEnvironment.getApplication(), DiscussionActivity::class.java)
            .putExtra("userId", userId).putExtra("tripId", tripId).putExtra("tripUserId", tripUserId)
        tripIdeaId?.let { intent.putExtra("tripIdeaId", it) }
        return start(DiscussionActivity::class.java, intent)
    }

    /**
     * Only VISIBLE text views count, so hidden labels in a row never match the texts tests look
     * for.
     */
    private fun Activity.texts(): List<TextView> =
        views(findViewById(R.id.discussion_fragment_recyclerview)).filterIsInstance<TextView>().filter { it.visibility == View.VISIBLE }

    private fun Activity.shown(text: String) = texts().any { it.text.toString() == text }

    /**
     * From the first matching text view, climbs its parents to the one whose parent is the
     * discussion RecyclerView, which is the list row holding it; throws if the text is not shown.
     */
    private fun Activity.row(text: String): View =
        texts().first { it.text.toString() == text }.let { generateSequence(it as View) { v -> v.parent as? View }.first { v -> v.parent === findViewById<View>(R.id.discussion_fragment_recyclerview) } }

    /**
     * lastOrNull picks the most recent comment with that text and gives null when there is none.
     */
    private fun comment(text: String) = synchronized(backend.store) { backend.store.comments.lastOrNull { it.str("text") == text } }

    /**
     * Throws NoSuchElementException if the trip or the trip user is missing.
     */
    private fun tripUser(tripId: Long, id: Long) = synchronized(backend.store) {
        backend.store.trips.first { it.long("id") == tripId }.getAsJsonArray("tripUsers").map { it.asJsonObject }.first { it.long("id") == id }
    }

    @Test
    fun tripDiscussionReadsPostsDeletesAndShowsReceipts() {
        // Before the screen opens, comment 702 gets a user mention covering indices 0 to 6, so the
        // list renders it from the start.
        synchronized(backend.store) {
            backend.store.comments.first { it.long("id") == 702L }
                .put("mentions" to listOf(obj("linkId" to 1, "text" to "Hanna", "type" to "user", "indices" to listOf(0, 6))))
        }
        val activity = open(101, 1011)
        assertTrue(until { activity.shown("Hanna! Can we add a fado evening?") && activity.shown("Theo Traveler") })

        // In order, with the other user's name and avatar, a mention in bold, and a link to the idea commented on
        val order = listOf("Welcome to the Lisbon trip! Ask me anything here.", "Hanna! Can we add a fado evening?", "Booked for the second night.")
            .map { text -> activity.texts().indexOfFirst { it.text.toString() == text } }
        // A missing text gives index -1 and fails the first check; equality with the sorted list
        // means the three appear top to bottom in this order. The list is the failure message.
        assertTrue(order.toString(), order.all { it >= 0 } && order == order.sorted())
        val mention = activity.texts().first { it.text.toString() == "Hanna! Can we add a fado evening?" }.text as Spanned
        // The span range 0 to 5 covers the mention's name; single() requires exactly one StyleSpan
        // there.
        assertEquals(Typeface.BOLD, mention.getSpans(0, 5, StyleSpan::class.java).single().style)
        assertEquals(View.VISIBLE, activity.row("Theo Traveler").findViewById<View>(R.id.discussion_othercomment_listitem_imageview).visibility)
        assertTrue(until { activity.shown("re: Time Out Market") })
        activity.texts().first { it.text.toString() == "re: Time Out Market" }.performClick()
        // nextStartedActivity takes the intent the link's click started, without running that
        // screen.
        val idea = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(TripIdeaActivity::class.java.name, idea.component!!.className)
        assertEquals(401L, idea.getLongExtra("tripIdeaId", -1))

        // The newest comment is marked as the user's last seen
        val newest = synchronized(backend.store) { backend.store.comments(101).last().long("id") }
        assertTrue(until { tripUser(101, 1011).long("lastSeenCommentId") == newest })

        // Sending posts the comment; it shows, not seen yet, until the traveller has seen it
        activity.findViewById<EditText>(R.id.discussion_fragment_edittext).setText("Shall we meet at eight?")
        activity.findViewById<View>(R.id.discussion_fragment_imageview_send).performClick()
        // The new comment must reach the store and show on screen with its "Not seen yet" receipt.
        assertTrue(until { comment("Shall we meet at eight?") != null && activity.shown("Shall we meet at eight?") && activity.shown("Not seen yet") })
        val posted = comment("Shall we meet at eight?")!!
        assertEquals(1011L, posted.long("createdByTripUserId"))
        assertEquals("trip", posted.str("parentItemType"))
        // The traveller marks the comment seen through the backend's HTTP route, as another device
        // would, and the receipt turns to Read.
        val traveler = backend.login("traveler@example.com", "traveler123")
        backend.request("POST", "mobile-api/v1/comments/${posted.long("id")}/seen", traveler, 101)
        assertTrue(until { activity.shown("Read") })
        // Tapping the receipt of the user's own comment shows who read it.
        activity.row("Shall we meet at eight?").findViewById<View>(R.id.discussion_mycomment_listitem_layout_seen).performClick()
        assertTrue(until { activity.shown("Read by Theo") })

        // A long press on it and Delete deletes it
        activity.row("Shall we meet at eight?").performLongClick()
        // The Delete item sits in the action mode bar, outside the list, so the search starts at
        // the window's decor view; it is a lambda so that each poll searches again.
        val delete = { views(activity.window.decorView).filterIsInstance<TextView>().firstOrNull { it.text.toString() == "Delete" && it.isShown } }
        assertTrue(until { delete() != null }) // the action mode's bar shows once the looper has run
        delete()!!.performClick()
        // Deleting leaves the comment in the store with isActive false and removes it from the
        // list.
        assertTrue(until { comment("Shall we meet at eight?")!!.bool("isActive") == false && !activity.shown("Shall we meet at eight?") })
    }

    @Test
    fun ideaDiscussionFromTheIdeaShowsAndPostsItsComments() {
        val userId = signIn("host@example.com", "host123")
        val ideaIntent = Intent(RuntimeEnvironment.getApplication(), TripIdeaActivity::class.java)
            .putExtra("userId", userId).putExtra("tripId", 101L).putExtra("tripUserId", 1011L).putExtra("tripIdeaId", 401L)
        val idea = start(TripIdeaActivity::class.java, ideaIntent)
        // The pause lets the idea screen build its options menu before the chat item is read from
        // it.
        settle(500)
        (shadowOf(idea).optionsMenu.findItem(TripAuthenticatedActivity.ChatItemId).actionView).performClick()
        val next = shadowOf(idea).nextStartedActivity
        assertEquals(401L, next.getLongExtra("tripIdeaId", -1))
        // The intent the idea screen started is reused as is, so the discussion gets tripIdeaId
        // 401.
        val activity = start(DiscussionActivity::class.java, next)

        val title = { (activity as AppCompatActivity).supportActionBar!!.title.toString() }
        assertTrue(until { activity.shown("Is the market open on Sunday?") && title() == "Comments re: Time Out Market" })
        // A trip comment is absent, so the list holds only the idea's comments.
        assertFalse(activity.shown("Booked for the second night."))
        activity.findViewById<EditText>(R.id.discussion_fragment_edittext).setText("Yes, until midnight.")
        activity.findViewById<View>(R.id.discussion_fragment_imageview_send).performClick()
        assertTrue(until { activity.shown("Yes, until midnight.") })
        val posted = comment("Yes, until midnight.")!!
        // The id is compared as a string so that it can share one list with the type.
        assertEquals(listOf("tripIdea", "401"), listOf(posted.str("parentItemType"), posted.long("parentItemId").toString()))
    }

    @Test
    fun closingTheDiscussionStopsWatchingTheNetwork() {
        val activity = open(103, 1031)
        assertTrue(until { activity.shown("Pack layers: it can snow in January.") })
        settle(1000)
        val network = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        // Counts the callbacks registered while the discussion is open, its own included.
        val watching = network.networkCallbacks.size
        // Closed directly and the controllers cleared, so the @After close does not destroy the
        // same screens again.
        close()
        controllers.clear()
        // Exactly one callback fewer means closing removed the discussion's callback.
        assertTrue(until { network.networkCallbacks.size == watching - 1 })
    }

    @Test
    fun liveCommentsArriveThroughTheHub() {
        val activity = open(103, 1031)
        assertTrue(until { activity.shown("Pack layers: it can snow in January.") })
        settle(1000)
        val traveler = backend.login("traveler@example.com", "traveler123")
        // The traveller's comment is created straight in the backend, so it can only reach the
        // open screen through the hub.
        backend.createComment(traveler, 103, "Made it to the refuge.")
        assertTrue(until { activity.shown("Made it to the refuge.") })

        // In the background (the UI hidden) the connection stops; back in the foreground the comments come again
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        settle(1000)
        backend.createComment(traveler, 103, "Back down in the valley.")
        settle(2000)
        assertFalse(activity.shown("Back down in the valley."))
        // Taking the last controller through stop and back to resume returns the screen to the
        // foreground, and the missed comment then arrives.
        controllers.last().pause().stop().start().resume()
        assertTrue(until { activity.shown("Back down in the valley.") })

        // A comment that arrives while the user reads older ones leaves the list where it is
        val list = activity.findViewById<RecyclerView>(R.id.discussion_fragment_recyclerview)
        // Eight comments of twelve extra lines each make the list taller than the 1600dp screen.
        // Three comments were already there, so the count becomes 11.
        repeat(8) { backend.createComment(traveler, 103, "Day ${it + 1}:" + "\nWalked all day.".repeat(12)) }
        assertTrue(until { list.adapter!!.itemCount == 11 })
        // Scrolls to the oldest comment, as a user reading back would.
        list.scrollToPosition(0)
        assertTrue(until { activity.shown("Pack layers: it can snow in January.") })
        backend.createComment(traveler, 103, "Dinner at seven.")
        assertTrue(until { list.adapter!!.itemCount == 12 })
        settle(500)
        // The oldest comment is still visible after the twelfth arrives, so the new comment did
        // not scroll the list.
        assertTrue(activity.shown("Pack layers: it can snow in January."))
    }
}
