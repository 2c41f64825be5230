// Stand-in for the Facebook SDK (com.facebook.android:facebook-login): a plain Button. A click logs in
// through the stand-in LoginManager at once and delivers the result as an activity result: to the
// fragment set with setFragment (which forwards it to its CallbackManager), else straight to the
// CallbackManager given to registerCallback.
package com.facebook.login.widget

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.util.AttributeSet
import android.widget.Button
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class LoginButton : Button {
    private var fragment: Fragment? = null
    private var callbackManager: CallbackManager? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        text = "Log in with Facebook"
        setOnClickListener {
            val data = LoginManager.getInstance().logIn()
            val fragment = fragment
            if (fragment != null) {
                fragment.onActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, data)
            } else {
                callbackManager?.onActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, data)
            }
        }
    }

    fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callbackManager = callbackManager
        LoginManager.getInstance().registerCallback(callbackManager, callback)
    }
}
