/*
 * Shows a header and a non-scrolling list of Google reviews. Setting reviewInfo stores its reviews
 * in the view's list. The adapter, built in onFinishInflate, reads that shared list on every bind,
 * so data set before inflation still shows. Tapping the header opens the info's web URL.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.inflate
import com.renbevia.renbevia.core.openWebPage
import java.text.DateFormat

class GoogleReviews : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attributeSet, defStyleAttr, defStyleRes)

    /**
     * A null value keeps the reviews already shown, and only a non-null value replaces them.
     */
    internal var reviewInfo: ReviewInfo? = null
    set(reviewInfo) {
        field = reviewInfo
        if (reviewInfo != null) {
            setReviews(reviewInfo.reviews)
        }
    }

    private val textView: TextView by bindView(R.id.tripidea_googlereviews_textview_header)
    private val recyclerView: RecyclerView by bindView(R.id.tripidea_googlereviews_recyclerview)

    private var reviews: List<Review> = emptyList()
    private var adapter: GoogleReviewsAdapter? = null

    private fun setReviews(reviews: List<Review>) {
        this.reviews = reviews
        adapter?.notifyDataSetChanged()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Skipped in the layout editor, so the preview gets no adapter and no click handler.
        if (!isInEditMode) {
            textView.setOnClickListener { openWebPage(reviewInfo?.webUrl) }

            adapter = GoogleReviewsAdapter()
            // Turning off vertical scrolling keeps the list from scrolling by itself.
            recyclerView.layoutManager = object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean = false
            }
            recyclerView.adapter = adapter
        }
    }

    internal inner class GoogleReviewsAdapter : RecyclerView.Adapter<GoogleReviewViewHolder>() {
        /**
         * Created on first use and then reused, it formats dates in medium style for the default
         * locale.
         */
        val dateFormatter by lazy { DateFormat.getDateInstance(DateFormat.MEDIUM) }

        override fun onBindViewHolder(holder: GoogleReviewViewHolder?, position: Int) {
            if (holder != null) {
                val review = reviews[position]

                holder.textViewReview.text = review.text
                // A null published date leaves the date text empty.
                holder.textViewTime.text = review.publishedDate?.let { dateFormatter.format(it) }
                // A missing rating shows as 0 stars. Other values go through Int before being set.
                holder.rating.setRating(review.rating?.toInt()?.toFloat() ?: 0f)
            }
        }

        override fun getItemCount(): Int = reviews.count()

        /**
         * Returns null when the parent is null or the inflated row is not a ViewGroup, because the
         * holder needs a ViewGroup.
         */
        override fun onCreateViewHolder(group: ViewGroup?, viewType: Int): GoogleReviewViewHolder? {
            val view = group?.inflate(R.layout.tripidea_googlereview_listitem)

            return if (view is ViewGroup) {
                GoogleReviewViewHolder(view)
            } else {
                null
            }
        }
    }



}
