/*
 * Realm object holding a user id, token and invite-code-only flag, removed by delete.
 */
package com.renbevia.repositoriesimpl.models

import io.realm.RealmObject

open class Authentication : RealmObject() {
    var userId: Long? = null
    var token: String? = null
    var authenticatedWithInviteCodeOnly: Boolean = true
}

fun Authentication.delete() {
    deleteFromRealm()
}
