/*
 * Realm model for opening hours per days label. Its renderedTime array is a separate Realm object,
 * so merge and delete remove it explicitly.
 */
package com.renbevia.repositoriesimpl.models

import io.realm.Realm
import io.realm.RealmObject

open class IdeaDetailHours : RealmObject() {

    var days: String? = null
    var renderedTime: RealmStringArray? = null

}

fun IdeaDetailHours.mergeWithNetwork(networkIdeaDetailHours: IdeaDetailHours, realm: Realm) {

    this.days = networkIdeaDetailHours.days

    // The stored array is removed before the network one is copied in, so no earlier copy stays
    // behind.
    this.renderedTime?.deleteFromRealm()

    if (networkIdeaDetailHours.renderedTime != null) {
        this.renderedTime = realm.copyToRealm(networkIdeaDetailHours.renderedTime!!)
    }

}

fun IdeaDetailHours.delete() {

    this.renderedTime?.deleteFromRealm()
    this.deleteFromRealm()

}
