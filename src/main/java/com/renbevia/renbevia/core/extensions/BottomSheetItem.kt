/*
 * One bottom sheet row: its label, icon resource and tap action.
 */
package com.renbevia.renbevia.core.extensions

data class BottomSheetItem(val text: String,
                           val icon: Int,
                           val action: () -> Unit)
