package com.renbevia.renbevia.core.uibases

import android.content.Intent
import android.os.Bundle
import com.renbevia.renbevia.login.LoginActivity
import com.renbevia.servicesimpl.ServiceLocator

/**
 * A screen of the signed-in user whose id is the "userId" extra. Every activity started from here
 * gets the same extra.
 */
abstract class UserAuthenticatedActivity(layoutId: Int) : BaseActivity(layoutId) {

    protected val userService = ServiceLocator.userService

    /**
     * -1 when the intent has no "userId" extra.
     */
    val userId: Long
        get() = intent.getLongExtra("userId", -1L)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Finding the signed-in user also restores its session, as after the process was killed.
        // When that user is not the one this screen is for, the session is gone: the activity
        // finishes and sign-in opens, saying the user was signed out.
        if (userService.appStartupOnlyFindLoggedIn()?.id != userId) {
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("accidental", true)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            super.startActivity(intent)
            finish()
        }
    }

    override fun startActivity(intent: Intent?) {
        intent?.putExtra("userId", userId)
        super.startActivity(intent)
    }
}
