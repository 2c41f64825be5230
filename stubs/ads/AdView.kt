// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): an empty FrameLayout in
// place of the banner. No ad is fetched or shown; the view only keeps the last request and whether
// it is paused.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /** The request of the last loadAd call, null before it and after destroy(). */
    var adRequest: AdRequest? = null
        private set

    var isPaused = false
        private set

    fun loadAd(adRequest: AdRequest) {
        this.adRequest = adRequest
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun destroy() {
        adRequest = null
    }
}
