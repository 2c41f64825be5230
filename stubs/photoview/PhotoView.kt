// Stand-in for bm-x PhotoView (com.bm.library.PhotoView, not served by any registry here): a plain
// ImageView. enable() only records that zooming was asked for; there are no zoom gestures.
package com.bm.library

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ImageView(context, attrs, defStyleAttr) {

    var isEnable = false
        private set

    fun enable() {
        isEnable = true
    }
}
