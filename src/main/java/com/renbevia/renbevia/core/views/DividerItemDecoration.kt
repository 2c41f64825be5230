/*
 * Reads the theme's list divider once, when built. getItemOffsets reserves the divider's height
 * below each row that passes hasDivider, and onDraw paints the divider into that space, so space
 * and drawing stay in step. With a null context, or a theme that gives no divider, no space is
 * reserved and nothing is drawn.
 */
package com.renbevia.renbevia.core.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Draws the theme's list divider below every row but the last.
 */
class DividerItemDecoration(context: Context?) : RecyclerView.ItemDecoration() {

    /**
     * The styled attributes are recycled once the drawable is read; a null context leaves the
     * divider null.
     */
    private val divider: Drawable? = context?.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))?.let {
        val drawable = it.getDrawable(0)
        it.recycle()
        drawable
    }

    private fun hasDivider(view: View, parent: RecyclerView, state: RecyclerView.State): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // NO_POSITION covers rows not bound to an item; with 5 items only positions 0 to 3
        // qualify.
        return divider != null && position != RecyclerView.NO_POSITION && position < state.itemCount - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (hasDivider(view, parent, state)) divider!!.intrinsicHeight else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent, state)) continue
            // Starts below the row's bottom margin, at the top of the space getItemOffsets
            // reserved.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            divider.setBounds(left, top, right, top + divider.intrinsicHeight)
            divider.draw(canvas)
        }
    }
}
