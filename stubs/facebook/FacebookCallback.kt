// Stand-in for the Facebook SDK (com.facebook.android:facebook-common).
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)

    fun onCancel()

    fun onError(error: FacebookException)
}
