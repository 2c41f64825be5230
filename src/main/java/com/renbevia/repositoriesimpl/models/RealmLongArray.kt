/*
 * Stores a list of Longs as one comma-joined string; RealmLongArray.toList parses it back.
 */
package com.renbevia.repositoriesimpl.models

import io.realm.RealmObject

open class RealmLongArray : RealmObject() {
    private var joinedLongs: String? = null

    fun getJoinedLongs(): String? = joinedLongs

    fun setJoinedLongs(value: String?) {
        joinedLongs = value
    }
}
