/*
 * Checks, under the Austral Trip Plans manifest, that the traveller sees trip 101's discussion but
 * cannot write in it. The test signs in, starts DiscussionActivity with the user, trip and
 * trip-user ids as extras, waits for a known comment in the list, then reads the visibility of the
 * input field and the send button.
 */
package com.renbevia.jobs.discussion

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.renbevia.jobs.login.views
import com.renbevia.renbevia.R
import com.renbevia.renbevia.trip.discussion.DiscussionActivity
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
import org.robolectric.annotation.Config

/** Austral Trip Plans shows the discussion read-only (J22). */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.austral.tripplans/AndroidManifest.xml")
class AustralDiscussionTest : AppTest() {
    @Test
    fun discussionIsReadOnly() {
        val userId = signIn("traveler@example.com", "traveler123")
        val app = RuntimeEnvironment.getApplication()
        // setup() takes the activity through create, start and resume, so its list and input views
        // exist before they are looked up.
        val activity = Robolectric.buildActivity(DiscussionActivity::class.java, Intent(app, DiscussionActivity::class.java)
            .putExtra("userId", userId).putExtra("tripId", 101L).putExtra("tripUserId", 1012L)).setup().get()
        val list = activity.findViewById<View>(R.id.discussion_fragment_recyclerview)
        // Waiting for a known comment first means the screen has loaded; otherwise the visibility
        // check could pass on an empty screen.
        assertTrue(until { views(list).any { it is TextView && it.text.toString() == "Booked for the second night." } })
        // Both views must be GONE, not just INVISIBLE; each expected value pairs with the id at
        // the same position.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.discussion_fragment_edittext, R.id.discussion_fragment_imageview_send)
            .map { activity.findViewById<View>(it).visibility })
    }
}
