// Stand-in for Google Maps (com.google.android.gms:play-services-maps): a FrameLayout showing a plain
// placeholder colour instead of map tiles. The lifecycle calls have no map service to drive and do
// nothing; getMapAsync hands over this view's GoogleMap on the main thread, as the real one does.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

open class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val map = GoogleMap()

    init {
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDC))
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    fun onCreate(savedInstanceState: Bundle?) {}

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}

    fun onLowMemory() {}

    fun onSaveInstanceState(outState: Bundle) {}
}
