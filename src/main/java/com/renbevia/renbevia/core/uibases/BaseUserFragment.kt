/*
 * Base for user-level fragments: attach fails with IllegalStateException unless the host is a
 * UserAuthenticatedActivity, whose userId is read on each access and added to every intent this
 * fragment starts.
 */
package com.renbevia.renbevia.core.uibases

import android.content.Context
import android.content.Intent

abstract class BaseUserFragment<P : IBaseUserPresenter>(layoutId: Int) : BaseFragment<P>(layoutId) {
    val userId: Long get() = (activity as UserAuthenticatedActivity).userId

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        if (context !is UserAuthenticatedActivity) {
            throw IllegalStateException("Activity of any BaseUserFragment must be a UserAuthenticatedActivity")
        }
    }

    override fun startActivity(intent: Intent?) {
        intent?.putExtra("userId", userId)
        super.startActivity(intent)
    }
}
