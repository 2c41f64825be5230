package com.renbevia.jobs.itinerary

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.long
import backend.obj
import backend.put
import com.renbevia.renbevia.R
import com.renbevia.renbevia.trip.discussion.DiscussionActivity
import com.renbevia.renbevia.trip.itinerary.days.TripDaysActivity
import com.renbevia.renbevia.trip.itinerary.events.TripEventsActivity
import com.renbevia.renbevia.trip.itinerary.idea.TripIdeaActivity
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.signIn
import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** J17 a day's events, J18 idea actions, J19 attachments, J20 photos and J21 the idea page, in the Pro flavour (host of trip 101). */
@RunWith(FlavourTestRunner::class)
@Config(manifest = "manifests/com.renbevia.pro/AndroidManifest.xml", qualifiers = "w400dp-h3000dp")
class EventsAndIdeasTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun next(): Intent = shadowOf(app).nextStartedActivity

    private fun <T : Activity> start(cls: Class<T>, vararg extras: Pair<String, Any>): T {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        val userId = signIn("host@example.com", "host123")
        val intent = Intent(app, cls).putExtra("userId", userId).putExtra("tripId", 101L).putExtra("tripUserId", 1011L)
        extras.forEach { (k, v) -> if (v is Long) intent.putExtra(k, v) else intent.putExtra(k, v as String) }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The events of a day, opened from its row in the trip's days, as the user does. */
    private fun day(title: String): TripEventsActivity {
        val days = start(TripDaysActivity::class.java)
        val list = days.findViewById<RecyclerView>(R.id.tripdays_fragment_recyclerview)
        assertTrue(waitFor { texts(list).contains(title) })
        row(list, title).performClick()
        return Robolectric.buildActivity(TripEventsActivity::class.java, next()).setup().get()
    }

    private fun Activity.events() = findViewById<RecyclerView>(R.id.tripevents_fragment_recyclerview)

    @Test
    fun dayShowsItsEventsWithDetailsPhotosAndIdeasFromTheRoute() {
        synchronized(backend.store) { backend.store.tripEvents.first { it.long("id") == 302L }.put("name" to "Hotel Avenida Palace") }
        val activity = day("Arrival in Lisbon")
        val list = activity.events()
        assertTrue(waitFor { list.childCount == 2 && texts(list).contains("Hotel Avenida Palace") })
        val flight = texts(list.getChildAt(0)).map(String::trim)
        assertTrue(flight.toString(), flight.containsAll(listOf("TP 1350 New York to Lisbon", "8:00 AM - 3:00 PM", "Check in 3 hours before.",
            "Booked With", "TAP Air Portugal", "Flight #", "TP1350", "Terminal", "1", "Gate", "B12")))

        // An event's photo opens the viewer at that photo (J20)
        val photos = list.getChildAt(1).findViewById<RecyclerView>(R.id.tripevents_event_listitem_recyclerview_photos)
        assertEquals(View.VISIBLE, photos.visibility)
        photos.getChildAt(0).performClick()
        val viewer = next()
        assertEquals(0, viewer.getIntExtra("startIndex", -1))
        val started = Robolectric.buildActivity(Class.forName(viewer.component!!.className) as Class<Activity>, viewer).setup().get()
        assertTrue(texts(started.window.decorView).toString(), views(started.window.decorView).any { it.id == R.id.photoviewer_listitem_photo })
    }

    @Test
    fun ideaCardsActAndAttachmentsDownloadAndOpen() {
        val pdf = ByteArray(200_000) { (it % 251).toByte() }
        // with a query whose '?' gives a '/' in the URL's standard Base64
        val name = listOf("tram28.pdf", "tram-28.pdf", "tram--28.pdf").first { java.util.Base64.getEncoder().encodeToString("${backend.url}files/images/$it?v=2".toByteArray()).contains('/') }
        val url = servedFile(name, pdf) + "?v=2"
        synchronized(backend.store) { backend.store.tripIdeas.first { it.long("id") == 402L }.put("attachmentUrl" to url) }
        val activity = day("Alfama and Belem")
        val list = activity.events()
        assertTrue(waitFor { list.childCount == 2 && texts(list).contains("Tram 28 route map") })

        // The idea card: maps, website, call, and the idea page
        val card = (list.getChildAt(0).findViewById<RecyclerView>(R.id.tripevents_event_listitem_recyclerview_ideas)).getChildAt(0)
        assertEquals("Time Out Market", card.findViewById<TextView>(R.id.tripevents_idea_listitem_textview_title).text.toString())
        card.findViewById<View>(R.id.tripevents_idea_listitem_button_maps).performClick()
        next().let { assertEquals(listOf(Intent.ACTION_VIEW, "https://maps.example/?q=38.7069,-9.1459"), listOf(it.action, it.data.toString())) }
        card.findViewById<View>(R.id.tripevents_idea_listitem_button_website).performClick()
        next().let { assertEquals(listOf(Intent.ACTION_VIEW, "https://ideas.example/401"), listOf(it.action, it.data.toString())) }
        card.findViewById<View>(R.id.tripevents_idea_listitem_button_call).performClick()
        next().let { assertEquals(listOf(Intent.ACTION_DIAL, "tel:+351 21 000 0000"), listOf(it.action, it.data.toString())) }
        card.performClick()
        next().let { assertEquals(listOf(TripIdeaActivity::class.java.name, 401L), listOf(it.component!!.className, it.getLongExtra("tripIdeaId", -1))) }

        // The attachment downloads from its URL and opens in a viewer
        clickText(list.getChildAt(1), "Tram 28 route map")
        var open: Intent? = null
        assertTrue(waitFor { shadowOf(app).nextStartedActivity?.also { open = it } != null })
        assertEquals(Intent.ACTION_VIEW, open!!.action)
        val file = File(open!!.data!!.path!!)
        assertTrue(file.name.endsWith(".pdf"))
        assertTrue(pdf.contentEquals(file.readBytes()))
        assertEquals(app.getExternalFilesDir("pdf"), file.parentFile)
    }

    @Test
    fun ideaPageShowsItsDetailsPhotosMapAndReviewsBySource() {
        // without a phone the buttons row shows the other buttons; a review without a date shows too
        synchronized(backend.store) {
            backend.store.tripIdeas.first { it.long("id") == 401L }.put("phone" to null)
            backend.store.reviewCollections.first { it.long("id") == 601L }.getAsJsonArray("reviews").add(obj("username" to "li", "title" to "No date given"))
        }
        val activity = start(TripIdeaActivity::class.java, "tripIdeaId" to 401L)
        val root = activity.window.decorView
        val toolbar = activity.findViewById<CollapsingToolbarLayout>(R.id.tripidea_fragment_header_collapsingtoolbarlayout)
        assertTrue(waitFor { toolbar.title?.toString() == "Time Out Market" && texts(root).contains("Worth the queue") })
        val shown = texts(root)
        assertTrue(shown.toString(), shown.containsAll(listOf("Description", "Food with Lisbon's best cooks.".replace("Food", "Food hall"),
            "Category", "Food Hall", "Price", "$$$$", "Hours", "Mon - Fri 9:00 AM - 6:00 PM\nSat - Sun 10:00 AM - 2:00 PM\n5:00 PM - 11:00 PM",
            "Menu", "https://ideas.example/501/menu", "Rating", "4.6 / 5", "Busy but fun", "No date given")))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tripidea_fragment_tripadvisorreviews).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tripidea_fragment_mapview).visibility)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE), listOf(R.id.tripidea_fragment_buttons_layout, R.id.tripidea_fragment_buttons_maps,
            R.id.tripidea_fragment_buttons_call, R.id.tripidea_fragment_buttons_website).map { activity.findViewById<View>(it).visibility })

        // A photo opens the viewer at that photo (J20)
        activity.findViewById<RecyclerView>(R.id.tripidea_fragment_photos_recyclerview).getChildAt(0).performClick()
        assertEquals(0, next().getIntExtra("startIndex", -1))

        // The chat icon opens the idea's discussion
        shadowOf(activity).optionsMenu.findItem(com.renbevia.renbevia.core.uibases.TripAuthenticatedActivity.ChatItemId).actionView.performClick()
        next().let { assertEquals(listOf(DiscussionActivity::class.java.name, 401L), listOf(it.component!!.className, it.getLongExtra("tripIdeaId", -1))) }
        synchronized(backend.store) { backend.store.tripIdeas.first { it.long("id") == 401L }.put("phone" to "+351 21 000 0000") }
    }

    @Test
    fun googleReviewsAndTheIdeaButtonsShowWhenTheIdeaHasThem() {
        synchronized(backend.store) {
            if (backend.store.reviewCollections.none { it.long("id") == 602L }) backend.store.reviewCollections.add(obj("id" to 602, "reviewsSource" to 5,
                "numberOfReviews" to 2, "reviews" to listOf(obj("rating" to 4, "publishedDate" to "2024-03-02T12:00:00.000", "username" to "ana", "text" to "Lovely tiles."),
                obj("rating" to 5, "text" to "No date, still lovely."))))
            backend.store.ideaDetails.first { it.long("id") == 501L }.put("reviewCollectionId" to 602)
        }
        val activity = start(TripIdeaActivity::class.java, "tripIdeaId" to 401L)
        assertTrue(waitFor { texts(activity.window.decorView).containsAll(listOf("Lovely tiles.", "No date, still lovely.")) })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tripidea_fragment_googlereviews).visibility)
        activity.findViewById<View>(R.id.tripidea_fragment_buttons_call).performClick()
        next().let { assertEquals(listOf(Intent.ACTION_DIAL, "tel:+351 21 000 0000"), listOf(it.action, it.data.toString())) }
        activity.findViewById<View>(R.id.tripidea_fragment_buttons_maps).performClick()
        assertEquals("https://maps.example/?q=38.7069,-9.1459", next().data.toString())
        activity.findViewById<View>(R.id.tripidea_fragment_buttons_website).performClick()
        assertEquals("https://ideas.example/401", next().data.toString())
        synchronized(backend.store) {
            backend.store.ideaDetails.first { it.long("id") == 501L }.put("reviewCollectionId" to 601)
        }
    }
}
