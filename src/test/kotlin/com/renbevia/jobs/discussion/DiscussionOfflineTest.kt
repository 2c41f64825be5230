/*
 * Checks that a device that has lost its network refuses to send a discussion comment. The test
 * opens the discussion as host and lets it settle. It then switches Robolectric's connectivity
 * shadow to a disconnected Wi-Fi network and calls onLost on every registered network callback.
 * Finally it types text, taps send, and checks that the field keeps the text and that the backend
 * store holds no such comment.
 */
package com.renbevia.jobs.discussion

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.EditText
import backend.str
import com.renbevia.renbevia.R
import com.renbevia.renbevia.trip.discussion.DiscussionActivity
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.settle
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
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * A device without a network refuses to send (J22). Its own class: the app watches the network
 * from its first check on, once a process.
 */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.pro/AndroidManifest.xml")
class DiscussionOfflineTest : AppTest() {
    @Test
    fun sendingWithoutANetworkIsRefusedAndKeepsTheText() {
        val userId = signIn("host@example.com", "host123")
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(DiscussionActivity::class.java, Intent(app, DiscussionActivity::class.java)
            .putExtra("userId", userId).putExtra("tripId", 101L).putExtra("tripUserId", 1011L)).setup().get()
        // Gives the activity time to register its network callback, so the onLost calls below have
        // something to reach.
        settle(1000)
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // The network is captured before the shadow changes, so onLost receives the network the
        // callbacks were tracking.
        val network = manager.activeNetwork
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        // Replacing the active network info does not notify listeners, so each registered callback
        // is told of the loss directly.
        connectivity.networkCallbacks.forEach { it.onLost(network) }
        settle(500)

        val text = activity.findViewById<EditText>(R.id.discussion_fragment_edittext)
        text.setText("Anyone there?")
        activity.findViewById<View>(R.id.discussion_fragment_imageview_send).performClick()
        settle(1000)
        assertEquals("Anyone there?", text.text.toString())
        // The store is read under its own lock; no comment with the text means nothing reached the
        // backend.
        assertTrue(synchronized(backend.store) { backend.store.comments.none { it.str("text") == "Anyone there?" } })
    }
}
