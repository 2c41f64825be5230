/*
 * Reports the start and end of each touch on the map to the callbacks, then dispatches the event
 * as usual, so the map still gets every gesture.
 */
package com.renbevia.renbevia.core.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.gms.maps.MapView

/**
 * A MapView inside scrolling parents: the callbacks hear of every gesture on the map.
 */
class ScrollLockMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : MapView(context, attrs, defStyleAttr) {

    private var callbacks: ScrollLockMapViewCallbacks? = null

    fun setCallbacks(callbacks: ScrollLockMapViewCallbacks?) {
        this.callbacks = callbacks
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // actionMasked keeps a second finger from counting as a new start; a cancel counts as an
        // end, as when a parent takes the gesture.
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> callbacks?.touchDown()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> callbacks?.touchUp()
        }
        return super.dispatchTouchEvent(event)
    }
}
