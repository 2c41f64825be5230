/*
 * Page-switching hooks that the login fragments call on their host activity.
 */
package com.renbevia.renbevia.login

interface LoginActivityCallbacks {
    fun onForgotPasswordClicked()
    fun moveToSignInPage()
    fun onSignUpClicked()
}
