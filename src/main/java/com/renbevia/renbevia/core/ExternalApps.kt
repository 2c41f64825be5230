package com.renbevia.renbevia.core

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.renbevia.travefycommon.globalContext

/**
 * These open other apps from anywhere, with or without an activity at hand, so they start from
 * globalContext in a new task.
 */
private fun startOutside(intent: Intent): Boolean {
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
        globalContext.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}

/**
 * Opens the url in the browser; a null url opens nothing.
 */
fun openWebPage(url: String?) {
    url ?: return
    startOutside(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

@JvmName("openWebPageOf")
fun String?.openWebPage() = openWebPage(this)

/**
 * Opens a new mail to the addresses. Without a subject the trip name is the subject. False when
 * no mail app takes it.
 */
fun openEmail(tripName: String? = null, subject: String? = null, body: String? = null,
              vararg emailAddresses: String?): Boolean {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
    intent.putExtra(Intent.EXTRA_EMAIL, emailAddresses.filterNotNull().toTypedArray())
    (subject ?: tripName)?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
    body?.let { intent.putExtra(Intent.EXTRA_TEXT, it) }
    return startOutside(intent)
}

/**
 * Opens the dialer with the number filled in; the user places the call.
 */
fun callPhone(phone: String?) {
    startOutside(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone ?: ""}")))
}

fun canMakeCalls(): Boolean {
    return globalContext.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
}
