package com.renbevia.renbevia.core.uibases

import android.content.res.Configuration

/**
 * The *Private hooks are driven by BaseFragment; onViewCreated and onViewDestroyed are what each
 * presenter implements.
 */
interface IBasePresenter {
    fun onViewCreatedPrivate()
    fun onViewDestroyedPrivate()
    fun onFragmentDestroyedPrivate()
    fun onConfigurationChanged(configuration: Configuration)

    fun onViewCreated()
    fun onViewDestroyed()
}
