/*
 * Base for screens hosted in a BaseActivity. Each fragment is paired with a presenter of type P,
 * which is told about view creation, view destruction, fragment destruction and configuration
 * changes. The fragment inflates layoutId, lets a toolbar in that layout take over the host's
 * action bar, and drives an optional banner ad through resume, pause and destroy. The ad loads
 * only for the personal flavor and is hidden otherwise. After onDestroy the fragment is handed to
 * the application's ref watcher.
 */
package com.renbevia.renbevia.core.uibases

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.RenbeviaApplication
import com.renbevia.renbevia.core.bindOptionalView
import com.renbevia.renbevia.core.extensions.hideSoftKeyboard
import com.renbevia.renbevia.core.extensions.toGone
import com.renbevia.travefycommon.RenbeviaLog
import com.renbevia.travefycommon.appFlavor
import com.renbevia.travefycommon.isPersonal

abstract class BaseFragment<out P: IBasePresenter>
constructor(val layoutId: Int) : Fragment() {

    private val className by lazy { javaClass.simpleName }
    internal var toolbar: Toolbar? = null
    /**
     * Bound by R.id.adview. A layout without that view yields null, so every ad call goes through
     * ?.
     */
    private val adView : AdView? by bindOptionalView(R.id.adview)

    /**
     * Supplied by the subclass. It is called from onConfigurationChanged, onViewCreated,
     * onDestroyView and onDestroy, so it has to be usable by the time the view exists.
     */
    abstract protected val presenter: P

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The later unchecked casts to BaseActivity in onCreateView and setTitle rely on this
        // check at attach.
        if (context !is BaseActivity) {
            throw IllegalArgumentException("All BaseFragments must extend BaseActivity")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The !! throws if the framework ever passes a null configuration.
        presenter.onConfigurationChanged(newConfig!!)
    }

    override fun onCreate(savedInstance: Bundle?) {
        RenbeviaLog.lifecycle("$className onCreate()")
        super.onCreate(savedInstance)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstance: Bundle?): View? {
        RenbeviaLog.lifecycle("$className onCreateView()")
        super.onCreateView(inflater, container, savedInstance)

        var currentView: View? = null

        // With -1 no view is inflated and null is returned, so the fragment has no UI.
        if (layoutId != -1) {
            currentView = inflater?.inflate(layoutId, container, false)
            toolbar = currentView?.findViewById(R.id.toolbar) as Toolbar?
            // The first fragment shown should manage our toolbar
            if (toolbar != null) {
                // setTitle later writes to the action bar set here.
                val ac = activity as BaseActivity
                ac.setSupportActionBar(toolbar!!)
                ac.supportActionBar?.let {
                    it.setDisplayHomeAsUpEnabled(true)
                }
            }
        }

        return currentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        RenbeviaLog.lifecycle("$className onViewCreated()")
        super.onViewCreated(view, savedInstanceState)
        // The presenter is notified after super, once the view passed in is in place.
        presenter.onViewCreatedPrivate()

        // Load a banner ad for personal version.
        if (appFlavor.isPersonal()) {
            // Built with no targeting options, so this is a default request.
            val adRequest = AdRequest.Builder()
                    .build()
            // Start loading the ad in the background.
            adView?.loadAd(adRequest)
        }
        else { // Any other product flavor should not show ads.
            adView?.toGone()
        }
    }

    override fun onDestroyView() {
        RenbeviaLog.lifecycle("$className onDestroyView()")
        super.onDestroyView()
        presenter.onViewDestroyedPrivate()
    }

    override fun onDestroy() {
        RenbeviaLog.lifecycle("$className onDestroy()")
        // The ad is destroyed before super.onDestroy, and the presenter is notified after it.
        adView?.destroy()
        super.onDestroy()
        presenter.onFragmentDestroyedPrivate()
        // activity is still attached during onDestroy, so the application can be reached from it
        // here.
        RenbeviaApplication.getRefWatcher(activity).watch(this)
    }

    override fun onResume() {
        RenbeviaLog.lifecycle("$className onResume()")
        super.onResume()
        adView?.resume()
    }

    override fun onPause() {
        RenbeviaLog.lifecycle("$className onPause()")
        adView?.pause()
        super.onPause()
    }

    override fun onStart() {
        RenbeviaLog.lifecycle("$className onStart()")
        super.onStart()
    }

    override fun onStop() {
        RenbeviaLog.lifecycle("$className onStop()")
        super.onStop()
    }

    /**
     * Writes to whichever action bar the host currently has. With no action bar, this does
     * nothing.
     */
    internal fun setTitle(title: String?) {
        val ac = activity as BaseActivity
        ac.supportActionBar?.let {
            it.setTitle(title)
        }
    }

    /**
     * Uses as?, so when activity is null or not a BaseActivity the call does nothing, unlike
     * setTitle.
     */
    internal fun hideSoftKeyboard() {
        (activity as? BaseActivity)?.hideSoftKeyboard()
    }

}
