package com.renbevia

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.design.widget.NavigationView
import android.view.Menu
import android.view.View
import android.view.ViewGroup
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
 * reaches it through its HostOverride setting). It follows each activity that the app starts,
 * takes the steps given in -Dapp.steps (separated by ';'), and after each step prints the screen's
 * visible views and saves a PNG of it in -Dapp.screenshots (default target/screenshots):
 *   type:<view id>=<text>      types the text into the view
 *   click:<view id>            clicks the view
 *   text:<text>                clicks the view that shows the text
 *   menu:<title>               picks the toolbar menu or drawer item with that title
 *   back                       presses back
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

    private val current: Activity get() = controllers.last().get()

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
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
            "type" -> (view(arg.substringBefore('=')) as EditText).setText(arg.substringAfter('='))
            "click" -> view(arg).performClick()
            "text" -> views(current.window.decorView).first { (it as? TextView)?.text?.toString() == arg }.let { clickable(it).performClick() }
            "menu" -> pickMenuItem(arg)
            "back" -> current.onBackPressed()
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
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        println("== activity ${cls.name} ${intent.extras?.keySet()?.associateWith { intent.extras!!.get(it) } ?: ""}")
        controllers.add(Robolectric.buildActivity(cls, intent).setup())
        settle(1000)
        follow()
    }

    /** Starts the activities that the app started, and drops the ones that finished. */
    private fun follow() {
        while (true) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            start(next)
        }
        controllers.filter { it.get().isFinishing }.forEach {
            it.pause().stop().destroy()
            controllers.remove(it)
        }
        if (controllers.isNotEmpty() && !current.isDestroyed) controllers.last().resume()
    }

    private fun pickMenuItem(title: String) {
        // a toolbar item drawn by an action view of its own (the chat and activity icons) acts on its click
        shadowOf(current).optionsMenu?.let { menu -> item(menu, title)?.let { it.actionView?.performClick() ?: current.onOptionsItemSelected(it); return } }
        views(current.window.decorView, hidden = true).filterIsInstance<NavigationView>().forEach { nav ->
            item(nav.menu, title)?.let { nav.menu.performIdentifierAction(it.itemId, 0); return }
        }
        error("no menu item $title")
    }

    private fun item(menu: Menu, title: String) = (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.title?.toString() == title }

    private fun view(idName: String): View {
        val id = current.resources.getIdentifier(idName, "id", "com.renbevia.renbevia")
        return current.findViewById(id) ?: error("no view with id $idName")
    }

    private fun clickable(view: View): View = if (view.isClickable || view.parent !is View) view else clickable(view.parent as View)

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
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== dialog")
            dump(it.window!!.decorView)
            save(it.window!!.decorView, File(dir, "$name-dialog.png"))
        }
    }

    private fun notifications() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java)).allNotifications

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
