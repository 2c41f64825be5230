/*
 * Stores a list of strings as one string joined by four commas; RealmStringArray.toList splits it
 * back.
 */
package com.renbevia.repositoriesimpl.models

import io.realm.RealmObject

open class RealmStringArray : RealmObject() {
    private var joinedStrings: String? = null

    fun getJoinedStrings(): String? = joinedStrings

    fun setJoinedStrings(value: String?) {
        joinedStrings = value
    }
}
