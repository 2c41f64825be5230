// Stand-in for the Facebook SDK (com.facebook.android:facebook-common).
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)
