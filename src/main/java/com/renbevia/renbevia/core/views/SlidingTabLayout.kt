/*
 * Holds a strip of tab views in a horizontal scroll view. setViewPager clears the strip, registers
 * a page-change listener and builds one tab per adapter page; the listener then moves both the
 * strip's underline and the scroll position as pages move. Tabs are built only inside
 * setViewPager, so setDistributeEvenly must come before it to take effect.
 */
package com.renbevia.renbevia.core.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.renbevia.renbevia.core.DisplayUtils

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles. Tapping a tab
 * shows its page; the tab of the page shown is underlined, following the pager as it scrolls.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val strip = TabStrip(context)
    private var distributeEvenly = false
    private var viewPager: ViewPager? = null

    init {
        // Fill viewport makes the strip at least as wide as this view, so evenly spread tabs span
        // the whole row.
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
        addView(strip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Every tab the same width, together filling the row.
     */
    fun setDistributeEvenly(distributeEvenly: Boolean) {
        // Read only while tabs are built, so it applies from the next setViewPager.
        this.distributeEvenly = distributeEvenly
    }

    fun setViewPager(viewPager: ViewPager?) {
        // Cleared before the null check, so passing null leaves no tabs.
        strip.removeAllViews()
        this.viewPager = viewPager
        viewPager ?: return
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // position is the page at the left and positionOffset the fraction towards the
                // next one, from 0 up to 1.
                strip.select(position, positionOffset)
                scrollToTab(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                // A settled page has no offset, so the underline snaps fully onto its tab.
                strip.select(position, 0f)
                scrollToTab(position, 0f)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        populateTabs()
    }

    private fun populateTabs() {
        val pager = viewPager ?: return
        // Without an adapter no tabs are built, though the listener stays registered.
        val adapter = pager.adapter ?: return
        val padding = DisplayUtils.convertDpToPixel(16f, context).toInt()
        for (i in 0 until adapter.count) {
            val tab = TextView(context)
            // A null title gives a tab with no text.
            tab.text = adapter.getPageTitle(i)?.toString()?.toUpperCase()
            tab.gravity = Gravity.CENTER
            tab.typeface = Typeface.DEFAULT_BOLD
            tab.setTextColor(Color.WHITE)
            tab.setPadding(padding, padding, padding, padding)
            // Each tab keeps its own index i; setting the current item makes the listener move the
            // underline.
            tab.setOnClickListener { pager.currentItem = i }
            val params = if (distributeEvenly) {
                // Zero width with weight 1 gives each tab an equal share of the row.
                LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            } else {
                LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            }
            strip.addView(tab, params)
        }
        // Puts the underline on the page already shown, without scrolling.
        strip.select(pager.currentItem, 0f)
    }

    private fun scrollToTab(position: Int, positionOffset: Float) {
        // Null when the strip has no tab at that position, as before tabs are built.
        val tab = strip.getChildAt(position) ?: return
        // The tab's left edge plus the offset share of its width: a tab at 300 px, 200 px wide, at
        // offset 0.5 scrolls to 400.
        scrollTo(tab.left + (positionOffset * tab.width).toInt(), 0)
    }

    private class TabStrip(context: Context) : LinearLayout(context) {
        private val paint = Paint()
        /**
         * Three dp in pixels, kept as a float for drawing.
         */
        private val underlineHeight = DisplayUtils.convertDpToPixel(3f, context)
        private var position = 0
        private var positionOffset = 0f

        init {
            orientation = HORIZONTAL
            // A LinearLayout does not draw itself unless told to, and onDraw is needed for the
            // underline.
            setWillNotDraw(false)
            paint.color = Color.WHITE
        }

        fun select(position: Int, positionOffset: Float) {
            this.position = position
            this.positionOffset = positionOffset
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Nothing is drawn when there is no tab at the selected position.
            val tab = getChildAt(position) ?: return
            var left = tab.left.toFloat()
            var right = tab.right.toFloat()
            // Between two pages the underline slides from one tab towards the next.
            getChildAt(position + 1)?.let { next ->
                left += positionOffset * (next.left - tab.left)
                // Tab 0 at 0 to 100, tab 1 at 100 to 250, offset 0.4: the underline runs from 40
                // to 160.
                right += positionOffset * (next.right - tab.right)
            }
            // A bar of underlineHeight along the bottom of the strip.
            canvas.drawRect(left, height - underlineHeight, right, height.toFloat(), paint)
        }
    }
}
