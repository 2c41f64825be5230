/*
 * Realm model holding a menu url, which a merge overwrites (null included) and delete removes
 * alone.
 */
package com.renbevia.repositoriesimpl.models

import io.realm.RealmObject

open class IdeaDetailMenu : RealmObject() {

    var url: String? = null

}

fun IdeaDetailMenu.mergeWithNetwork(networkIdeaDetailMenu: IdeaDetailMenu){

    this.url = networkIdeaDetailMenu.url

}


fun IdeaDetailMenu.delete() {

    this.deleteFromRealm()

}
