/*
 * Photo viewer activity with a translucent status bar. It serves the start index and photo list
 * from its launching intent's extras through PhotoViewerActivityCallbacks.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.uibases.BaseActivity

internal class PhotoViewerActivity : BaseActivity(R.layout.photoviewer_activity), PhotoViewerActivityCallbacks {
    override var translucentStatusBar: Boolean = true

    override val startIndex: Int
        get() {
            val number = intent?.getIntExtra("startIndex", -1)
            // A missing extra and a stored -1 both read back as -1, so -1 is never accepted and
            // throws.
            if (number == null || number == -1) {
                throw IllegalArgumentException("PhotoViewerActivity requires a startIndex extra of type Int")
            }

            return number
        }

    override val photoViewerListDisplay: PhotoViewerListDisplay
        get() = intent!!.getSerializableExtra("photoViewerListDisplay") as PhotoViewerListDisplay
}
