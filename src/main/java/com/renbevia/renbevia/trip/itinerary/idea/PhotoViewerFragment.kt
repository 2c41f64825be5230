/*
 * Shows a swipeable pager of photos supplied by the host activity, which must implement
 * PhotoViewerActivityCallbacks. onAttach enforces that contract, and onViewCreated reads the photo
 * list and starting index from the host. Each page is inflated on demand with its image loaded
 * from a URL and an optional HTML caption. Tapping any photo finishes the host activity.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v4.view.PagerAdapter
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bm.library.PhotoView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.FromHtmlCompat
import com.renbevia.renbevia.core.extensions.inflate
import com.renbevia.renbevia.core.extensions.loadUrl
import com.renbevia.renbevia.core.uibases.BaseFragment
import com.renbevia.renbevia.core.uibases.EmptyPresenter

class PhotoViewerFragment : BaseFragment<EmptyPresenter>(R.layout.photoviewer_fragment) {

    override val presenter = EmptyPresenter()

    internal val viewPager: ViewPager by bindView(R.id.photoviewer_fragment_viewpager)

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // Failing here at attach time means the casts to PhotoViewerActivityCallbacks in
        // onViewCreated can rely on the host implementing the interface.
        if (context !is PhotoViewerActivityCallbacks) {
            throw IllegalArgumentException("Activity of PhotoViewerFragment must implement PhotoViewerActivityCallbacks")
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter below captures this object, and both getCount and instantiateItem index its
        // photos list, so page n always shows photos[n].
        val photoViewerListDisplay = (activity as PhotoViewerActivityCallbacks).photoViewerListDisplay

        viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = photoViewerListDisplay.photos.size

            // Identity comparison works because instantiateItem returns the inflated page view
            // itself as the page key, and destroyItem casts that same object back to View to
            // remove it.
            override fun isViewFromObject(view: View, theObject: Any): Boolean {
                return view === theObject
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val photoViewerListItem = container.inflate(R.layout.photoviewer_listitem)

                val photoView = photoViewerListItem.findViewById<PhotoView>(R.id.photoviewer_listitem_photo)
                photoView.scaleType = ImageView.ScaleType.FIT_CENTER
                photoView.enable()

                photoView.loadUrl(photoViewerListDisplay.photos[position].imageUrl)
                photoView.setOnClickListener {
                    // Tapping the photo closes the whole viewer, not just this page.
                    activity!!.finish()
                }

                val attributionTextView = photoViewerListItem.findViewById<TextView>(R.id.photoviewer_listitem_text)
                val htmlAttribution = photoViewerListDisplay.photos[position].htmlAttribution
                // "Photo by " is added before HTML parsing, so the prefix stays plain text while
                // any anchor in the attribution becomes a URL span. The urls check below then
                // detects that span. A null, empty or whitespace-only attribution leaves no
                // caption rather than a bare "Photo by ".
                if (!htmlAttribution.isNullOrBlank()) {
                    attributionTextView.text = "Photo by $htmlAttribution".FromHtmlCompat()
                }
                else {
                    attributionTextView.text = null
                }
                // Runs after the text is set, so web URLs, email addresses and phone numbers in
                // the caption become tappable. Linkify would drop the links of an HTML
                // attribution, so those are made tappable as they are.
                if (attributionTextView.urls.isEmpty()) {
                    Linkify.addLinks(attributionTextView, Linkify.ALL)
                } else {
                    attributionTextView.movementMethod = LinkMovementMethod.getInstance()
                }

                // PagerAdapter expects instantiateItem to add the page to the container itself;
                // returning the view without adding it would leave the page blank.
                container.addView(photoViewerListItem)
                return photoViewerListItem
            }

            override fun destroyItem(container: ViewGroup, position: Int, theObject: Any) {
                container.removeView(theObject as View)
            }
        }

        viewPager.adapter.notifyDataSetChanged()
        // Set after the adapter is attached so the pager knows its page count. For example, with 5
        // photos and a startIndex of 2, the pager opens on the third photo.
        viewPager.currentItem = (activity as PhotoViewerActivityCallbacks).startIndex
    }
}
