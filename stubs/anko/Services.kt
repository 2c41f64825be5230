// Stand-in for Anko (org.jetbrains.anko:anko-commons, not served by any registry here): the system
// service accessors the app calls.
package org.jetbrains.anko

import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater

val Context.clipboardManager: ClipboardManager
    get() = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

val Context.layoutInflater: LayoutInflater
    get() = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
