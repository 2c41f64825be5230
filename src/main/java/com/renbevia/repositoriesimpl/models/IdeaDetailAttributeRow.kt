/*
 * Realm model for one name/value row, with a merge that overwrites both fields from the network
 * copy, nulls included, and a delete.
 */
package com.renbevia.repositoriesimpl.models

import io.realm.RealmObject

open class IdeaDetailAttributeRow : RealmObject() {

    var name: String? = null
    var value: String? = null

}

fun IdeaDetailAttributeRow.mergeWithNetwork(networkIdeaDetailAttributeRow: IdeaDetailAttributeRow) {

    this.name = networkIdeaDetailAttributeRow.name
    this.value = networkIdeaDetailAttributeRow.value

}


fun IdeaDetailAttributeRow.delete() {

    this.deleteFromRealm()

}
