/*
 * Shows one trip day's events in a pull-to-refresh list and relays between a presenter and the
 * list adapter. The presenter answers through TripEventsInteractor: the day sets the title,
 * subtitle and the adapter's date, event lists arrive with diff deltas, and refreshFinished stops
 * the spinner. An attachment tap comes back from the adapter through TripEventsAttachmentCallbacks
 * and goes to the presenter's download. The download ends in a success or failure call that
 * dismisses the progress dialog it is given.
 */
package com.renbevia.renbevia.trip.itinerary.events

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.MimeTypeMap
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.applyDeltas
import com.renbevia.renbevia.core.extensions.snack
import com.renbevia.renbevia.core.uibases.BaseActivity
import com.renbevia.renbevia.core.uibases.BaseTripFragment
import difflib.Delta
import java.io.File

/**
 * The events of one trip day, hosted by TripEventsActivity. Tapping an attachment downloads it
 * and opens it in an app that can view it.
 */
class TripEventsFragment : BaseTripFragment<TripEventsPresenter>(R.layout.tripevents_fragment),
        TripEventsInteractor, TripEventsAttachmentCallbacks {

    override val presenter = TripEventsPresenter(this)

    private val swipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.tripevents_fragment_swiperefreshlayout)
    private val recyclerView: RecyclerView by bindView(R.id.tripevents_fragment_recyclerview)

    /**
     * Lazy, so it is built on first use in onViewCreated, once the fragment's layoutInflater can
     * be read.
     */
    private val adapter by lazy { TripEventsRecyclerAdapter(layoutInflater, this) }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Fails early, since getTripDayId casts the activity to TripEventsActivityCallbacks.
        if (context !is TripEventsActivityCallbacks) {
            throw IllegalArgumentException("Activity of TripEventsFragment must implement TripEventsActivityCallbacks")
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter

        swipeRefreshLayout.setOnRefreshListener { presenter.refresh() }
        // The first load goes the same way as a pull.
        presenter.refresh()
    }

    /**
     * The cast holds because onAttach rejects any other host.
     */
    override fun getTripDayId() = (activity as TripEventsActivityCallbacks).tripDayId

    /**
     * The day's title, or the one the day list showed, with the date under it.
     */
    override fun updateTripDay(display: TripDayDisplay) {
        setTitle(display.title ?: (activity as TripEventsActivityCallbacks).dayTitle)
        (activity as BaseActivity).supportActionBar?.subtitle = display.date?.let { tripDateFormatter.value.format(it) }
        // The adapter redraws every row on this, since its time texts depend on the date.
        adapter.tripDayDate = display.date
    }

    override fun updateTripEvents(changes: List<Delta<Long>>?, display: List<TripEventDisplay>) {
        // Assigning tripEvents notifies nothing, so the list is swapped inside applyDeltas, which
        // is also handed the changes to report.
        adapter.applyDeltas(changes) { adapter.tripEvents = display }
    }

    override fun refreshFinished() {
        swipeRefreshLayout.isRefreshing = false
    }

    override fun viewAttachment(attachment: TripIdeaDisplay) {
        // Throws if the fragment is no longer attached when the tap arrives.
        presenter.downloadAttachment(attachment, context!!)
    }

    /**
     * Opens the downloaded file with whatever app views its type.
     */
    override fun attachmentDownloadSuccess(uri: Uri, progressDialog: ProgressDialog?) {
        progressDialog?.dismiss()

        // The Uri's path is read as a local file, and its extension picks the MIME type: trip.pdf
        // gives application/pdf, and an unknown extension gives null.
        val file = File(uri.path)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
        val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            view?.snack("No app found to open this file.")
        }
    }

    override fun attachmentDownloadFailed(message: String?, progressDialog: ProgressDialog?) {
        progressDialog?.dismiss()
        view?.snack("Failed to download $message")
    }
}
