/*
 * Realm model for a price tier and message. The merge overwrites both fields, nulls included, and
 * delete removes only this object.
 */
package com.renbevia.repositoriesimpl.models

import io.realm.RealmObject

open class IdeaDetailPrice : RealmObject() {

    var tier: Int? = null
    var message: String? = null

}


fun IdeaDetailPrice.mergeWithNetwork(networkIdeaDetailPrice: IdeaDetailPrice){

    this.message = networkIdeaDetailPrice.message
    this.tier = networkIdeaDetailPrice.tier

}

fun IdeaDetailPrice.delete() {

    this.deleteFromRealm()

}
