/*
 * A ViewPager that ignores touch, so its pages can only be changed from code. Its height is set to
 * that of its tallest child.
 */
package com.renbevia.renbevia.login.views

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class NonSwipeableViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Returning false from both touch hooks means swipes never reach the pager's paging logic.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxHeight = 0

        // Each child is measured with an unconstrained height to get its natural height. For
        // example, children of 120 and 300 px give an exact height of 300. With no children, the
        // height is 0.
        for (i in 0..childCount - 1) {
            val child = getChildAt(i)
            child.measure(widthMeasureSpec,
                          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val h = child.measuredHeight

            if (h > maxHeight) {
                maxHeight = h
            }
        }

        val newHeight = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY)

        super.onMeasure(widthMeasureSpec, newHeight)
    }
}
