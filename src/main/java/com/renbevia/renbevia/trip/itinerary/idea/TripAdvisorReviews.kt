/*
 * Shows a review summary header and, below it, a list of individual reviews. After inflation,
 * onFinishInflate loads the header logo and attaches an adapter to a non-scrolling RecyclerView.
 * Assigning reviewInfo later fills the header and passes its reviews to the adapter through the
 * shared reviews field. The adapter reads that field on every bind and count, so the list shows
 * whatever setReviews stored last.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.inflate
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.core.openWebPage

import java.text.DateFormat
import java.text.SimpleDateFormat

class TripAdvisorReviews : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attributeSet, defStyleAttr, defStyleRes)

    private val imageViewTripAdvisor: ImageView by bindView(R.id.tripidea_tripadvisorreviews_header_imageview_tripadvisor)

    private val layoutHeader: RelativeLayout by bindView(R.id.tripidea_tripadvisorreviews_header_layout)
    private val imageViewRating: ImageView by bindView(R.id.tripidea_tripadvisorreviews_header_imageview_rating)
    private val textViewReviewCount: TextView by bindView(R.id.tripidea_tripadvisorreviews_header_textview_ratingcount)

    private val recyclerView: RecyclerView by bindView(R.id.tripidea_tripadvisorreviews_recyclerview)

    /**
     * Stays null until onFinishInflate. If reviews arrive earlier, the notify call is skipped, but
     * the adapter reads the stored list once it is created.
     */
    private var adapter: TripAdvisorReviewsAdapter? = null

    /**
     * Shared with the inner adapter. It starts empty, so the list shows zero rows until reviewInfo
     * is assigned.
     */
    private var reviews: List<Review> = listOf()

    /**
     * Every assignment, including null, rewires the header click and reloads the rating image and
     * count text. For example, a numberOfReviews of 42 gives "42 reviews on". The review list is
     * replaced only for a non-null value.
     */
    internal var reviewInfo: ReviewInfo? = null
        set(value) {
            field = value

            // The listener captures this assignment's value, so a later assignment replaces it
            // with a listener for the new web URL.
            layoutHeader.setOnClickListener {
                value?.webUrl.openWebPage()
            }

            imageViewRating.loadUrl(value?.ratingImageUrl)
            textViewReviewCount.text = "${value?.numberOfReviews} reviews on"

            if (value != null) {
                setReviews(value.reviews)
            }
        }

    private fun setReviews(reviews: List<Review>) {
        this.reviews = reviews
        adapter?.notifyDataSetChanged()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Layout previews stop here, so no image is loaded and no adapter is created in the
        // editor.
        if (isInEditMode) return

        imageViewTripAdvisor.loadUrl("https://app-host.example/Content/app/images-resp/app/trip-advisor-logo.png")

        adapter = TripAdvisorReviewsAdapter()
        // Vertical scrolling is turned off, so the list does not scroll on its own; its rows move
        // only with whatever contains this view.
        recyclerView.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerView.adapter = adapter
    }

    private inner class TripAdvisorReviewsAdapter : RecyclerView.Adapter<TripAdvisorReviewViewHolder>() {

        /**
         * Created on first use, a medium-style date format for the default locale.
         */
        val dateFormatter: DateFormat by lazy {
            SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM)
        }

        override fun onBindViewHolder(holder: TripAdvisorReviewViewHolder?, position: Int) {
            // Nothing to bind without a holder.
            if (holder == null) return

            val reviewItem = reviews[position]

            holder.textViewTitle.text = reviewItem.title
            // The username is interpolated as is. A null publishedDate leaves the text ending in
            // "reviewed " with no date.
            holder.textViewUser.text = "${reviewItem.username} reviewed ${reviewItem.publishedDate?.let { dateFormatter.format(it) } ?: ""}"
            holder.imageViewRating.loadUrl(reviewItem.ratingImageUrl)
            holder.textViewReview.text = reviewItem.text
            // Each bind replaces the row's listener, so a recycled row opens the URL of the review
            // it now shows.
            holder.itemView.setOnClickListener {
                reviewItem.url.openWebPage()
            }
        }

        override fun getItemCount(): Int {
            return reviews.size
        }

        /**
         * Returns null if there is no parent or the inflated row's root is not a ViewGroup, since
         * the holder needs a ViewGroup.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): TripAdvisorReviewViewHolder? {
            return (parent?.inflate(R.layout.tripidea_tripadvisorreview_listitem) as? ViewGroup)?.let {
                TripAdvisorReviewViewHolder(it)
            }
        }
    }
}
