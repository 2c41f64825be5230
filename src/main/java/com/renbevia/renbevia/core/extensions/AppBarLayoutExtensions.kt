/*
 * Enables the swipe-to-refresh only while the app bar sits fully expanded at vertical offset zero,
 * so any scroll of the bar disables it.
 */
package com.renbevia.renbevia.core.extensions

import android.support.design.widget.AppBarLayout
import android.support.v4.widget.SwipeRefreshLayout

fun AppBarLayout.disableSwipeRefreshWhenScrolled(swipeRefreshLayout: SwipeRefreshLayout) {
    this.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
        swipeRefreshLayout.isEnabled = verticalOffset == 0
    }
}
