/*
 * Shows an idea's photos in a list and opens PhotoViewerActivity on a tap. The extras are named
 * startIndex and photoViewerListDisplay, matching the properties of PhotoViewerActivityCallbacks.
 * They carry the tapped position and every photo as a viewer display.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.bindView
import com.renbevia.renbevia.core.extensions.inflate
import com.renbevia.renbevia.core.extensions.loadUrl
import org.jetbrains.anko.startActivity

/**
 * The strip of an idea's photos. A tap opens the photo viewer at that photo.
 */
internal class PhotosAdapter(private var photoInfo: PhotoInfo, private val context: Context?)
    : RecyclerView.Adapter<PhotosAdapter.PhotoViewHolder>() {

    fun updatePhotoInfo(photoInfo: PhotoInfo) {
        this.photoInfo = photoInfo
        // Replacing the info redraws every item, since the photo count may differ.
        notifyDataSetChanged()
    }

    override fun getItemCount() = photoInfo.photos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            PhotoViewHolder(parent.inflate(R.layout.tripidea_photo_listitem) as ViewGroup)

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        holder.imageView.loadUrl(photoInfo.photos[position].imageUrl)
        holder.itemView.setOnClickListener {
            // With a null context a tap does nothing; the viewer list is rebuilt from the current
            // photos on each tap.
            context?.startActivity<PhotoViewerActivity>(
                    "startIndex" to position,
                    "photoViewerListDisplay" to PhotoViewerListDisplay(photoInfo.photos.map { PhotoViewerDisplay(it) }))
        }
    }

    class PhotoViewHolder(container: ViewGroup) : RecyclerView.ViewHolder(container) {
        val imageView: ImageView by bindView(R.id.tripidea_photo_listitem_imageview)
    }
}
