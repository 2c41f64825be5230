// Stand-in for the Facebook SDK (com.facebook.android:facebook-core): the token the stand-in login
// hands out, and the one of the signed-in user.
package com.facebook

class AccessToken(val token: String) {
    companion object {
        /** Set by a successful login, cleared by LoginManager.logOut(). */
        @JvmStatic
        var currentAccessToken: AccessToken? = null
    }
}
