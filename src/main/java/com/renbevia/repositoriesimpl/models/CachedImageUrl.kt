/*
 * Realm object storing a single URL string; delete removes it from Realm.
 */
package com.renbevia.repositoriesimpl.models

import io.realm.RealmObject

open class CachedImageUrl: RealmObject() {
    var url: String? = null
}

fun CachedImageUrl.delete() {
    deleteFromRealm()
}
