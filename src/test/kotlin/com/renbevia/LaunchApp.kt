package com.renbevia

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.support.design.widget.NavigationView
import android.support.v7.widget.ActionBarContextView
import android.support.v7.widget.ActionMenuView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.renbevia.testing.AppTest
import com.renbevia.testing.FlavourTestRunner
import com.renbevia.testing.settle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx_fcm.internal.RxFcm
import java.io.File
import java.io.FileOutputStream

/**
 * Not a test: starts the app from its launcher under Robolectric, as Android would, against the
 * backend stand-in (started with it from -Dapp.data, default stubs/backend/data.json; the app
 * reaches it through its HostOverride setting), or with -Dapp.link=<url> from a VIEW intent for
 * that link, on a device with telephony, as the phone that the app is made for. It follows each
 * activity that the app starts, prints each intent for another app,
 * takes the steps given in -Dapp.steps (separated by ';'), and after each step prints the screen's
 * visible views and the showing dialogs', and saves PNGs of them in -Dapp.screenshots (default
 * target/screenshots):
 *   type:<view id>=<text>      types the text into the view, or sets the query of the toolbar's
 *                              SearchView of that menu item id
 *   input:<text>               types the text into the showing dialog's text field
 *   click:<view id>            clicks the view, or the nearest clickable view around it
 *   text:<text>                clicks the view that shows the text, in the showing dialog first
 *   hold:<text>                long-presses the nearest long-clickable view around the one showing the text
 *   menu:<title>               picks the showing action mode's, the toolbar menu's (or submenu's) or
 *                              the drawer's item with that title
 *   drawer:<title>             picks the drawer item with that title (the toolbar may have one too)
 *   back                       presses back (a showing dialog takes it)
 *   home                       sends the app to the background, as pressing Home does
 *   foreground                 brings the app back to the foreground
 *   launcher                   taps the app's icon: with no screen left (after back) it starts the
 *                              launcher activity again in the same process, else it brings the app back
 *   idle                       waits until the app is idle
 *   comment:<trip id>=<text>   another user (-Dapp.other=<e-mail>:<password>) comments on the trip
 *   push:<key>=<value>,...     the push stand-in delivers a message with that data; keys written
 *                              data.<key> go into its JSON "data" string
 *   notification               taps the newest notification
 * Run it with `mvn -B test -Prun -Dapp.id=... -Dapp.steps=...`; the flavour is the build's app id.
 */
@RunWith(FlavourTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp : AppTest() {
    private val controllers = ArrayList<ActivityController<out Activity>>()
    private val dir = File(System.getProperty("app.screenshots", "target/screenshots")).apply { mkdirs() }
    private var shot = 0

    private var background = false

    private val current: Activity get() = controllers.last().get()
    private val app get() = RuntimeEnvironment.getApplication()
    private val launcher get() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    @Test
    fun launch() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        start(System.getProperty("app.link")?.takeIf { it.isNotEmpty() }?.let { link ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
            val activity = app.packageManager.resolveActivity(intent, 0)?.activityInfo ?: error("no activity of the app takes $link")
            intent.setClassName(activity.packageName, activity.name)
        } ?: launcher)
        show("start")
        System.getProperty("app.steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            println("== step: $step")
            take(step)
            show(step)
        }
        controllers.reversed().forEach { it.pause().stop().destroy() }
    }

    private fun take(step: String) {
        val verb = step.substringBefore(':')
        val arg = step.substringAfter(':', "")
        when (verb) {
            "type" -> type(arg.substringBefore('='), arg.substringAfter('='))
            "input" -> views((dialogs().lastOrNull() ?: error("no dialog is showing")).window!!.decorView).filterIsInstance<EditText>().first().setText(arg)
            "click" -> nearest(view(arg)) { it.isClickable }.performClick()
            "text" -> nearest(showing(arg)) { it.isClickable }.performClick()
            "hold" -> nearest(showing(arg)) { it.isLongClickable }.performLongClick()
            "menu" -> pickMenuItem(arg)
            "drawer" -> if (!pickDrawerItem(arg)) error("no drawer item $arg")
            "back" -> dialogs().lastOrNull()?.onBackPressed() ?: current.onBackPressed()
            "home" -> {
                background = true
                controllers.last().pause().stop()
                app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
            }
            "foreground" -> {
                background = false
                controllers.last().restart()
            }
            "launcher" -> if (controllers.isEmpty()) start(launcher) else if (background) take("foreground")
            "idle" -> settle(3000)
            "comment" -> System.getProperty("app.other", "traveler@example.com:traveler123").split(':').let {
                backend.createComment(backend.login(it[0], it[1]), arg.substringBefore('=').toLong(), arg.substringAfter('='))
            }
            "push" -> arg.split(',').map { it.substringBefore('=') to it.substringAfter('=') }.let { pairs ->
                val (data, extras) = pairs.partition { it.first.startsWith("data.") }
                RxFcm.Notifications.deliver(extras.toMap() + (if (data.isEmpty()) emptyMap() else
                    mapOf("data" to com.google.gson.Gson().toJson(data.associate { it.first.removePrefix("data.") to it.second }))))
            }
            "notification" -> notifications().last().contentIntent.send()
            else -> error("unknown step $step")
        }
        settle(1000)
        follow()
    }

    private fun start(intent: Intent) {
        // no other app is installed here: an intent that names none of the app's activities is printed
        val component = intent.component ?: return println("== intent for another app: ${intent.action} ${intent.data} ${intent.type} ${extras(intent)}")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<out Activity>
        println("== activity ${cls.name} ${extras(intent)}")
        background = false
        controllers.add(Robolectric.buildActivity(cls, intent).setup())
        settle(1000)
        follow()
    }

    /** Starts the activities that the app started, and drops the ones that finished. */
    private fun follow() {
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            start(next)
        }
        controllers.filter { it.get().isFinishing }.forEach {
            it.pause().stop().destroy()
            controllers.remove(it)
        }
        if (controllers.isNotEmpty() && !current.isDestroyed && !background) controllers.last().resume()
    }

    private fun extras(intent: Intent) =
        intent.extras?.let { extras -> extras.keySet().associateWith { extras.get(it).let { value -> (value as? Array<*>)?.contentToString() ?: value } } } ?: ""

    /** The dialogs (and bottom sheets) that are showing, the newest last. */
    private fun dialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    private fun type(idName: String, text: String) {
        when (val target = shadowOf(current).optionsMenu?.findItem(id(idName))?.actionView ?: view(idName)) {
            is SearchView -> target.setQuery(text, false)
            else -> (target as EditText).setText(text)
        }
    }

    private fun pickMenuItem(title: String) {
        // a showing action mode (a long press) has its own bar; a tap on its item invokes it through its menu
        views(current.window.decorView).filterIsInstance<ActionBarContextView>().flatMap { views(it) }.filterIsInstance<ActionMenuView>()
            .firstNotNullOfOrNull { bar -> item(bar.menu, title)?.let { bar.menu.performIdentifierAction(it.itemId, 0) } }?.let { return }
        // a toolbar item drawn by an action view of its own (the chat and activity icons) acts on its click
        // any other is picked as a tap on the toolbar does, so that the fragments' items reach them too
        shadowOf(current).optionsMenu?.let { menu -> item(menu, title)?.let {
            it.actionView?.performClick() ?: current.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, it); return
        } }
        if (!pickDrawerItem(title)) error("no menu item $title")
    }

    private fun pickDrawerItem(title: String): Boolean {
        views(current.window.decorView, hidden = true).filterIsInstance<NavigationView>().forEach { nav ->
            item(nav.menu, title)?.let { nav.menu.performIdentifierAction(it.itemId, 0); return true }
        }
        return false
    }

    private fun item(menu: Menu, title: String): MenuItem? = (0 until menu.size()).map { menu.getItem(it) }
        .firstNotNullOfOrNull { item -> item.takeIf { it.title?.toString() == title } ?: item.subMenu?.let { item(it, title) } }

    private fun id(idName: String) = current.resources.getIdentifier(idName, "id", "com.renbevia.renbevia")

    private fun view(idName: String): View = current.findViewById(id(idName)) ?: error("no view with id $idName")

    /** The view that shows the text, in the showing dialog first. */
    private fun showing(text: String): View = (dialogs().reversed().map { it.window!!.decorView } + current.window.decorView)
        .firstNotNullOfOrNull { root -> views(root).firstOrNull { (it as? TextView)?.text?.toString() == text } } ?: error("no view shows $text")

    private fun nearest(view: View, test: (View) -> Boolean): View = if (test(view) || view.parent !is View) view else nearest(view.parent as View, test)

    /** The view and its descendants: the visible ones, or with [hidden] all (a closed drawer is hidden). */
    private fun views(view: View, hidden: Boolean = false): List<View> =
        if (view.visibility != View.VISIBLE && !hidden) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it), hidden) } } ?: emptyList())

    private fun show(step: String) {
        if (controllers.isEmpty()) return println("== no activity left")
        val name = "${++shot}-${current.javaClass.simpleName}"
        println("== screen after '$step': ${current.javaClass.name}")
        val root = current.window.decorView
        dump(root)
        save(root, File(dir, "$name.png"))
        notifications().forEach { n ->
            println("== notification: \"${n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)}\" \"${n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)}\"" +
                (n.extras.getCharSequenceArray(android.app.Notification.EXTRA_TEXT_LINES)?.joinToString(" | ", " lines: ") ?: ""))
        }
        ShadowToast.getTextOfLatestToast()?.let { println("== toast: \"$it\"") }
        ShadowToast.reset()
        dialogs().forEachIndexed { i, dialog ->
            println("== dialog")
            dump(dialog.window!!.decorView)
            save(dialog.window!!.decorView, File(dir, "$name-dialog${if (i == 0) "" else "-${i + 1}"}.png"))
        }
    }

    private fun notifications() = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications

    private fun save(view: View, file: File) {
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot -> ${file.path}")
    }

    private fun dump(view: View, depth: Int = 0) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) try { "#" + view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("${"  ".repeat(depth)}${view.javaClass.simpleName}$id [${view.width}x${view.height}]$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1)
    }
}
