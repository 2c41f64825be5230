package com.renbevia.renbevia.core.extensions

import android.support.v7.widget.RecyclerView
import difflib.Delta

/**
 * True when the list cannot scroll further down.
 */
fun RecyclerView.isAtBottom(): Boolean {
    return !canScrollVertically(1)
}

/**
 * Swaps in the new data, then tells the adapter what changed. Null deltas mean the change is not
 * known, so the whole list is redrawn.
 */
fun RecyclerView.Adapter<*>.applyDeltas(deltas: List<Delta<Long>>?, swapData: () -> Unit) {
    swapData()
    if (deltas == null) {
        notifyDataSetChanged()
        return
    }
    deltas.forEach {
        val position = it.revised.position
        val oldSize = it.original.size()
        val newSize = it.revised.size()
        when (it.type) {
            Delta.TYPE.INSERT -> notifyItemRangeInserted(position, newSize)
            Delta.TYPE.DELETE -> notifyItemRangeRemoved(position, oldSize)
            else -> {
                notifyItemRangeChanged(position, Math.min(oldSize, newSize))
                if (newSize > oldSize) notifyItemRangeInserted(position + oldSize, newSize - oldSize)
                if (oldSize > newSize) notifyItemRangeRemoved(position + newSize, oldSize - newSize)
            }
        }
    }
}
