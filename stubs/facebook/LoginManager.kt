// Stand-in for the Facebook SDK (com.facebook.android:facebook-common): a login that asks no
// Facebook service. It grants at once the access token named by the system property
// facebook.standin.token (default "fb-token-host", a token the backend stand-in knows) and returns
// it as the result of the login request, the way Facebook's login activity would.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback

class LoginManager private constructor() {

    /** The result data of a granted login: the token named by [TOKEN_PROPERTY], read at each login. */
    internal fun logIn(): Intent =
            Intent().putExtra(EXTRA_ACCESS_TOKEN, System.getProperty(TOKEN_PROPERTY) ?: DEFAULT_TOKEN)

    internal fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManagerImpl).registerCallback(LOGIN_REQUEST_CODE) { resultCode, data ->
            val token = data?.getStringExtra(EXTRA_ACCESS_TOKEN)
            if (resultCode == Activity.RESULT_OK && token != null) {
                val accessToken = AccessToken(token)
                AccessToken.currentAccessToken = accessToken
                callback.onSuccess(LoginResult(accessToken))
            } else {
                callback.onCancel()
            }
        }
    }

    fun logOut() {
        AccessToken.currentAccessToken = null
    }

    companion object {
        /** The system property naming the access token every login grants. */
        const val TOKEN_PROPERTY = "facebook.standin.token"
        const val DEFAULT_TOKEN = "fb-token-host"

        /** The request code of Facebook's login activity. */
        internal const val LOGIN_REQUEST_CODE = 0xface
        private const val EXTRA_ACCESS_TOKEN = "com.facebook.standin.access_token"

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
