/*
 * Lists the possible results of a direct authentication check.
 */
package com.renbevia.servicesimpl

enum class DirectAuthenticationStatus {
    AUTHENTICATED,
    ENTER_PASSWORD,
    CREATE_PASSWORD
}
