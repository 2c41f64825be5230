package com.renbevia.jobs.login

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.renbevia.servicesimpl.ServiceLocator
import com.renbevia.testing.until
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Helpers of the sign-in job tests: start screens as the app does, and read what they show.

internal val app get() = RuntimeEnvironment.getApplication()

/** Wipes the stored session, as a hard logout does, and forgets the activities started so far. */
internal fun signedOut() {
    var done = false
    ServiceLocator.userService.logout(true).subscribe({}, { done = true }, { done = true })
    until { done }
    shadowOf(app).clearNextStartedActivities()
}

internal fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
    Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()

/** Opens the activity of a started intent. */
@Suppress("UNCHECKED_CAST")
internal fun open(intent: Intent): Activity = open(Class.forName(intent.component!!.className) as Class<Activity>, intent)

/** The next activity the app started of that class, waiting for it; those of other classes are skipped. */
internal fun started(cls: Class<*>): Intent {
    var found: Intent? = null
    until {
        while (found == null) {
            val next = shadowOf(app).nextStartedActivity ?: break
            if (next.component?.className == cls.name) found = next
        }
        found != null
    }
    return found ?: throw AssertionError("${cls.simpleName} was not started")
}

internal fun views(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

internal fun Activity.shows(text: String) = until { views(window.decorView).any { (it as? TextView)?.text?.toString() == text } }

internal fun Activity.button(text: String) = views(window.decorView).first { it is Button && it.text.toString() == text }

internal fun Activity.pickDrawerItem(id: Int) {
    val nav = views(window.decorView).filterIsInstance<NavigationView>().first()
    val drawer = nav.parent as DrawerLayout
    // a locked drawer has no item listener yet
    until { drawer.getDrawerLockMode(nav) == DrawerLayout.LOCK_MODE_UNLOCKED && nav.menu.findItem(id) != null }
    nav.menu.performIdentifierAction(id, 0)
}

/** Types the text into the dialog now shown and presses its positive button. */
internal fun answerDialog(text: String) {
    lateinit var dialog: Dialog
    until { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.also { dialog = it } != null }
    views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(text)
    ShadowDialog.reset()
    val positive = (dialog as? android.support.v7.app.AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)
        ?: (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
    positive.performClick()
}
