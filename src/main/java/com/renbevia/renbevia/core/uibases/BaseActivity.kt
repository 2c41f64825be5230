/*
 * Gives every screen a shared lifecycle: each callback is logged, the layout passed to the
 * constructor is inflated, and an optional toolbar becomes the action bar with an up arrow. Up and
 * the beta-only admin item are handled in onOptionsItemSelected. Rx subscriptions started through
 * subscribeOnLifecycle are stored in a per-instance map, keyed by a counter that all activities
 * share. onDestroy unsubscribes whatever is still in that map. SubActiveCount rises once for each
 * subscribe and falls once when that entry ends.
 */
package com.renbevia.renbevia.core.uibases

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import com.renbevia.renbevia.R
import com.renbevia.renbevia.admin.AdminFragment
import com.renbevia.renbevia.core.extensions.subscribeOnMainThread
import com.renbevia.travefycommon.failOnBackgroundThread
import com.renbevia.travefycommon.isBeta
import com.renbevia.travefycommon.RenbeviaLog

import rx.functions.Action0
import rx.Observable
import rx.Subscription

/**
 * A base activity that all activities presented in the Renbevia app are derived.
 *
 */
abstract class BaseActivity(val layoutId: Int) : AppCompatActivity() {

    /**
     * Subclasses override this with true to get a translucent status bar. It is applied only on
     * Lollipop and later, where false actively clears the flag.
     */
    protected open val translucentStatusBar = false
    private val className by lazy { javaClass.simpleName }
    protected var toolbar: Toolbar? = null
    protected var context: Context? = null

    /**
     * Maps the id taken from SubscriberId to this activity's subscription. Completion, error and
     * unsubscribe each remove the entry, so anything left here at onDestroy is still running or
     * was skipped.
     */
    private var subscriptionMap: HashMap<Int, Subscription> = hashMapOf()

    companion object {
        const val AdminItemId = 8
        // Shared by every activity instance, so ids never repeat across screens. It is read and
        // bumped only inside subscribeOnLifecycle, which calls failOnBackgroundThread first.
        var SubscriberId = 0
        // Count of open lifecycle subscriptions across all activities, logged when an activity is
        // destroyed.
        var SubActiveCount = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        RenbeviaLog.lifecycle("$className onCreate()")
        this.context = this

        // Set the layout direction for the whole activity
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR

        super.onCreate(savedInstanceState)

        // -1 means there is no layout to inflate here, and the subclass sets its own content view.
        if (layoutId != -1) {
            setContentView(layoutId)
        }

        // Manage LP specific API's here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (translucentStatusBar)
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            else
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // The lookup runs after setContentView. A layout without R.id.toolbar leaves toolbar null
        // and skips the action bar setup.
        toolbar = findViewById(R.id.toolbar) as Toolbar?
        if (toolbar != null) {
            // All activities should have a back arrow
            setSupportActionBar(toolbar!!)
            supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    override fun onStart() {
        RenbeviaLog.lifecycle("$className onStart()")
        super.onStart()
    }

    override fun onStop() {
        RenbeviaLog.lifecycle("$className onStop()")
        super.onStop()
    }

    override fun onResume() {
        RenbeviaLog.lifecycle("$className onResume()")
        // Passes this activity to setCurrentContext while it is in the foreground; onPause passes
        // null again.
        setCurrentContext(this)
        super.onResume()
    }

    override fun onPause() {
        RenbeviaLog.lifecycle("$className onPause()")
        setCurrentContext(null)
        super.onPause()
    }

    override fun onDestroy() {
        RenbeviaLog.lifecycle("$className onDestroy()")

        // Unsubscribe all managed subscriptions here
        subscriptionMap.toMap().forEach {
            // The loop walks a copy made by toMap() because unsubscribe fires doOnUnsubscribe,
            // which removes entries from subscriptionMap, and changing a HashMap while iterating
            // it throws ConcurrentModificationException.
            if (it.value.isUnsubscribed) {
                RenbeviaLog.v("Caught an already unsubscribed subscription")
                return@forEach
            }

            it.value.unsubscribe()
        }

        // Each entry unsubscribed in the loop removed itself and its count; the skipped ones left
        // are subtracted here.
        SubActiveCount -= subscriptionMap.size
        subscriptionMap.clear()

        RenbeviaLog.v("SubCount=$SubActiveCount")

        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The admin entry is added only in beta builds, under AdminItemId, which
        // onOptionsItemSelected picks up.
        if (isBeta) {
            menu.add(0, AdminItemId, 0, "Admin")
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // If we have back-stack entries to pop, pop them.
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                } else {
                    // With no fragment on the back stack, up closes the activity.
                    finish()
                }
                return true
            }
            AdminItemId -> {
                // Lays the admin fragment over the whole content area and puts it on the back
                // stack, so up pops it instead of finishing.
                supportFragmentManager.beginTransaction()
                        .add(android.R.id.content, AdminFragment(), "adminFragment")
                        .addToBackStack("adminFragment")
                        .commit()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * This extension can be called only inside a BaseActivity, because it writes to that
     * activity's map. Example: if SubscriberId is 0, the entry gets id 0, SubscriberId becomes 1
     * and SubActiveCount goes up by one. On completion the count goes down by one and entry 0 is
     * removed, so the unsubscribe that follows finds nothing and does not count it again.
     */
    fun <T> Observable<T>.subscribeOnLifecycle(onNext : ((T) -> Unit)? = null,
                        onError: ((Throwable) -> Unit)? = null, onCompleted: (() -> Unit)? = null,
                        shouldReportError: (Throwable) -> Boolean = {true}): Subscription {

        failOnBackgroundThread("subscribeOnLifecycle must be called on the main thread.")

        // The id is captured before the increment, so each callback refers to this subscription's
        // own slot.
        val currentId = SubscriberId

        // onError and onCompleted remove the entry before the unsubscribe that follows them.
        val sub = this.doOnUnsubscribe(Action0 {
            // A null result means onError or onCompleted already removed and counted this entry,
            // which keeps the count from being lowered twice.
            if (subscriptionMap.remove(currentId) != null) SubActiveCount -= 1
        }).subscribeOnMainThread(
                onNext = onNext,
                onError = { e ->
                    onError?.invoke(e)
                    SubActiveCount -= 1
                    subscriptionMap.remove(currentId)
                },
                onCompleted = {
                    onCompleted?.invoke()
                    SubActiveCount -= 1
                    subscriptionMap.remove(currentId)
                },
                shouldReportError = shouldReportError)

        SubscriberId += 1

        SubActiveCount += 1

        subscriptionMap.put(currentId, sub)

        return sub
    }

    /**
     * The same, with the observable passed first. onNext is always given: a lone lambda, also a
     * trailing one, is the onNext of the overload below.
     */
    @JvmName("subscribeOnLifecycleOf")
    fun <T> subscribeOnLifecycle(observable: Observable<T>, onNext: ((T) -> Unit)?,
                                 onError: ((Throwable) -> Unit)? = null,
                                 onCompleted: (() -> Unit)? = null,
                                 shouldReportError: (Throwable) -> Boolean = { true }): Subscription =
            observable.subscribeOnLifecycle(onNext, onError, onCompleted, shouldReportError)

    /**
     * Takes a single lambda, and onNext defaults to a no-op, so passing only the observable
     * subscribes without handling any items.
     */
    @JvmName("subscribeOnLifecycleWith")
    fun <T> subscribeOnLifecycle(observable: Observable<T>, onNext: (T) -> Unit = {}): Subscription =
            observable.subscribeOnLifecycle(onNext)

}
