/*
 * Stores a list of Ints as one comma-joined string; RealmIntArray.toList parses it back.
 */
package com.renbevia.repositoriesimpl.models

import io.realm.RealmObject

open class RealmIntArray : RealmObject() {
    private var joinedInts: String? = null

    fun getJoinedInts(): String? = joinedInts

    fun setJoinedInts(value: String?) {
        joinedInts = value
    }
}
