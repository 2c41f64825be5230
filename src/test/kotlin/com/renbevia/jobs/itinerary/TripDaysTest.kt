/*
 * Holds the view helpers shared across this test package: polling, walking the view tree,
 * collecting shown texts, clicking by text and serving image files from the backend's files
 * folder. It also holds the Pro-flavour tests of the trip days screen. Those tests sign in as the
 * host and shape trip data by editing the backend store under its lock. They then check list rows,
 * the intents that taps start, clipboard text and pull-to-refresh. Robolectric queues started
 * intents and next() removes one per call, so each tap is read exactly once, in order.
 */
package com.renbevia.jobs.itinerary

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import backend.long
import backend.obj
import backend.put
import com.renbevia.renbevia.R
import com.renbevia.renbevia.trip.invite.InviteActivity
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.renbevia.trip.itinerary.days.TripDescriptionActivity
import com.renbevia.renbevia.trip.itinerary.events.TripEventsActivity
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.settle
import com.renbevia.testing.signIn
import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** [until], three times over: a loaded machine runs the app slowly. */
fun waitFor(condition: () -> Boolean) = com.renbevia.testing.until(condition) || com.renbevia.testing.until(condition) || com.renbevia.testing.until(condition)

/**
 * Pre-order, depth-first list of the view and all its descendants; a view that is not a ViewGroup
 * yields only itself. For example, a group with two leaf children gives [group, child0, child1].
 */
fun views(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/**
 * Keeps TextViews, Buttons included as subclasses, that are shown, meaning they and their
 * ancestors are visible. Texts come in tree order, and hidden views are left out.
 */
fun texts(view: View) = views(view).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

/** The child of [list] that shows [text]. */
fun row(list: ViewGroup, text: String): View =
    (0 until list.childCount).map { list.getChildAt(it) }.first { r -> texts(r).contains(text) }

/**
 * Finds the first shown TextView whose text matches exactly. It then walks up from it, itself
 * included, to the nearest view with a click listener and clicks that view. Rows whose listener
 * sits on a container are clicked this way. first throws NoSuchElementException when no text or no
 * clickable ancestor matches.
 */
fun clickText(root: View, text: String) =
    views(root).first { it is TextView && it.isShown && it.text.toString() == text }.let { v ->
        generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

/** A PNG the backend stand-in serves from its files folder; answers its URL. */
fun servedFile(name: String, bytes: ByteArray): String {
    // Creates the images folder if it is missing, then overwrites any earlier file of that name.
    File(AppTest.backend.filesDir, "images/$name").apply { parentFile.mkdirs() }.writeBytes(bytes)
    // The URL's path after backend.url mirrors the folder path the file was written to under
    // filesDir.
    return "${AppTest.backend.url}files/images/$name"
}

/**
 * Decoded once, when the file's top-level properties initialise. It is used only as the image
 * served in the refresh test.
 */
val png: ByteArray = java.util.Base64.getDecoder().decode(
    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")

/** J13 days, J14 share, J15 description and the agent card's J18 actions, in the Pro flavour (host of trip 101). */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.pro/AndroidManifest.xml", qualifiers = "w400dp-h3000dp")
class TripDaysTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(): TripDaysActivity {
        // Declared before the screen is built, so any telephony check the screen makes at creation
        // already sees the feature.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        val userId = signIn("host@example.com", "host123")
        return Robolectric.buildActivity(TripDaysActivity::class.java, TripDaysActivity.defaultIntent(app, userId, 101, 1011)).setup().get()
    }

    private fun Activity.list() = findViewById<RecyclerView>(R.id.tripdays_fragment_recyclerview)

    // The non-null return type makes a missing intent fail at this call, with no separate null
    // check.
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    // Imitates a pull without a gesture. It turns refreshing on, then reaches the layout's private
    // mListener through reflection and calls onRefresh directly. This relies on the support
    // library's field name.
    private fun Activity.pullToRefresh() = findViewById<SwipeRefreshLayout>(R.id.tripdays_fragment_swiperefreshlayout).also { refresh ->
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun daysShowHeaderAgentDescriptionAndDaysAndRefresh() {
        synchronized(backend.store) {
            // Added only if absent, so the store never holds day 204 twice. By the rows asserted
            // below, ordinal 2.5 places it after the Jun 11 day and before the information row.
            if (backend.store.tripDays.none { it.long("id") == 204L }) backend.store.tripDays.add(obj("id" to 204, "tripId" to 101,
                "title" to "Departure", "date" to "2031-06-12T00:00:00.000", "isActive" to true, "ordinal" to 2.5, "type" to 0))
        }
        val activity = open()
        val list = activity.list()
        // Six rows: the agent card, the description, three days and the information row, in the
        // order the assertion below lists them.
        assertTrue(waitFor { list.childCount == 6 })
        val toolbar = activity.findViewById<CollapsingToolbarLayout>(R.id.tripdays_fragment_collapsingtoolbarlayout)
        assertEquals("Lisbon Getaway", toolbar.title.toString())
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.findViewById<DrawerLayout>(R.id.tripdays_activity_drawer).getDrawerLockMode(Gravity.START))
        // Texts are trimmed here, but the raw text of the Departure row has a leading space, which
        // is why the row() call below looks it up as " - Departure".
        assertEquals(listOf(
            listOf("Hanna Host", "Travel Advisor", "Host Travel Co.", "Call", "Email", "Website"),
            listOf("Three days of tiles, trams and pastries.", "$2,400 per person"),
            listOf("Jun 10", "Arrival in Lisbon"), listOf("Jun 11", "Alfama and Belem"), listOf("Jun 12", "- Departure"), listOf("", "Good to know")),
            (0 until 6).map { texts(list.getChildAt(it)).map(String::trim) })

        // Days with events open their events; an empty day does not
        row(list, "Alfama and Belem").performClick()
        val events = next()
        assertEquals(TripEventsActivity::class.java.name, events.component!!.className)
        // -1 defaults mark a missing extra. The title extra is the day's own title.
        assertEquals(listOf(202L, "Alfama and Belem", 101L), listOf(events.getLongExtra("tripDayId", -1), events.getStringExtra("title"), events.getLongExtra("tripId", -1)))
        row(list, " - Departure").performClick()
        // Null here means the Departure tap started nothing. The events intent was already removed
        // from the queue by next().
        assertNull(shadowOf(app).nextStartedActivity)

        // The agent card's buttons: dialer, e-mail and browser
        val agent = list.getChildAt(0)
        agent.findViewById<View>(R.id.tripdays_agentprofile_listitem_button_call).performClick()
        next().let { assertEquals(listOf(Intent.ACTION_DIAL, "tel:+1 555 0100"), listOf(it.action, it.data.toString())) }
        agent.findViewById<View>(R.id.tripdays_agentprofile_listitem_button_email).performClick()
        next().let {
            // EXTRA_EMAIL must hold exactly one recipient, and the subject is the trip's name.
            assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:", "host@example.com", "Lisbon Getaway"),
                listOf(it.action, it.data.toString(), it.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single(), it.getStringExtra(Intent.EXTRA_SUBJECT)))
        }
        agent.findViewById<View>(R.id.tripdays_agentprofile_listitem_button_website).performClick()
        next().let { assertEquals(listOf(Intent.ACTION_VIEW, "https://hosttravel.example"), listOf(it.action, it.data.toString())) }

        // The description opens in full (J15)
        row(list, "$2,400 per person").performClick()
        // Builds the description screen from the intent that the tap started, so it reads the same
        // extras the app passed.
        val description = Robolectric.buildActivity(TripDescriptionActivity::class.java, next()).setup().get()
        assertEquals("Three days of tiles, trams and pastries.", description.findViewById<TextView>(R.id.tripdescription_activity_textview).text.toString().trim())

        // Pull to refresh brings the trip's new name and image
        val image = servedFile("lisbon.png", png)
        synchronized(backend.store) { backend.store.trip(101)!!.put("name" to "Lisbon Weekend", "logoUrl" to image) }
        val refresh = activity.pullToRefresh()
        // Waits for both the new title and the end of refreshing, so the image check below runs
        // after the refreshed load.
        assertTrue(waitFor { toolbar.title.toString() == "Lisbon Weekend" && !refresh.isRefreshing })
        assertTrue(waitFor { activity.findViewById<ImageView>(R.id.tripdays_fragment_imageview_trip).drawable != null })
        // Puts the trip's name back after the refresh checks.
        synchronized(backend.store) { backend.store.trip(101)!!.put("name" to "Lisbon Getaway") }
    }

    @Test
    fun anAgentWithoutDescriptionAndReusedDayRowsShowTheirOwnNamesAndDates() {
        // Trip 103 without invite message or cost; its first day without title or date, and a third day, empty
        synchronized(backend.store) {
            backend.store.trip(103)!!.put("inviteMessageHtml" to null)
            // With no invite message and no estimated cost, the description row is absent from the
            // rows checked below.
            backend.store.tripReports.first { it.long("id") == 103L }.put("estimatedCost" to null)
            backend.store.tripDays.first { it.long("id") == 221L }.put("title" to null, "date" to null)
            // A third day with no title and no date.
            backend.store.tripDays.add(obj("id" to 223, "tripId" to 103, "isActive" to true, "ordinal" to 3.0, "type" to 0))
        }
        val userId = signIn("host@example.com", "host123")
        val activity = Robolectric.buildActivity(TripDaysActivity::class.java, TripDaysActivity.defaultIntent(app, userId, 103, 1031)).setup().get()
        val list = activity.list()
        // A lambda, so every call re-reads the list. It skips child 0, the agent card.
        val rows = { (1 until list.childCount).map { texts(list.getChildAt(it)).map(String::trim) } }
        // Days without a date are labelled by position. Day 221, first and now undated, shows Day
        // 1; the new third day shows Day 3.
        val first = listOf(listOf("Day 1"), listOf("Jan 6", "Base camp"), listOf("Day 3"))
        // Its result is not asserted. The assertEquals that follows reports the actual rows if
        // time runs out.
        waitFor { texts(list).contains("Hanna Host") && rows() == first }
        assertEquals(first, rows())

        // The same rows, bound again: the titled days show their names, the second day, now information, no date
        synchronized(backend.store) {
            backend.store.tripDays.first { it.long("id") == 221L }.put("title" to "Fly to Punta Arenas")
            // Type 1 turns day 222 into an information row, which shows an empty first text
            // instead of a date.
            backend.store.tripDays.first { it.long("id") == 222L }.put("type" to 1, "date" to null)
            backend.store.tripDays.first { it.long("id") == 223L }.put("title" to "Rest day")
        }
        activity.pullToRefresh()
        // After the refresh, the titled days show their titles next to the position labels, and
        // the information row shows an empty date text.
        val again = listOf(listOf("Day 1", "Fly to Punta Arenas"), listOf("", "Base camp"), listOf("Day 3", "- Rest day"))
        waitFor { rows() == again }
        assertEquals(again, rows())
    }

    @Test
    fun shareEditsOnTheWebCopiesTheLinkInvitesAndOpensThePdf() {
        val activity = open()
        // More than two rows means day rows have loaded beyond the first two rows.
        assertTrue(waitFor { activity.list().childCount > 2 })
        // Opens the sheet again on each call, because a choice closes it, as the last assertion
        // shows. The wait for four texts is not asserted.
        val share = {
            shadowOf(activity).clickMenuItem(R.id.menu_share)
            ShadowDialog.getLatestDialog().window!!.decorView.also { waitFor { texts(it).size == 4 } }
        }
        assertEquals(listOf("Edit on Renbevia.com", "Copy Shareable Link", "Invite to Trip Plans App", "Generate a PDF"), texts(share()))

        // Uses the sheet still open from the share() call above.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "Edit on Renbevia.com")
        next().let { assertEquals(listOf(Intent.ACTION_VIEW, "${backend.url}plan#/trip/101"), listOf(it.action, it.data.toString())) }

        clickText(share(), "Copy Shareable Link")
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertTrue(waitFor { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == "${backend.url}trips/101/730101" })

        clickText(share(), "Invite to Trip Plans App")
        assertEquals(InviteActivity::class.java.name, next().component!!.className)

        clickText(share(), "Generate a PDF")
        var pdf: Intent? = null
        // Polled, unlike the earlier intents, because the PDF view intent may be started after the
        // click returns.
        assertTrue(waitFor { shadowOf(app).nextStartedActivity?.also { pdf = it } != null })
        assertEquals(listOf(Intent.ACTION_VIEW, "${backend.url}trips/101/730101/export.pdf"), listOf(pdf!!.action, pdf!!.data.toString()))
        // The latest dialog is the sheet, which must be dismissed after the PDF choice.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
