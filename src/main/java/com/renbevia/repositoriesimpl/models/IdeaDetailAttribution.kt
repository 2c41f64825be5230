/*
 * Realm model for a source attribution, merged field by field from a network copy and deleted on
 * its own.
 */
package com.renbevia.repositoriesimpl.models

import io.realm.RealmObject

open class IdeaDetailAttribution : RealmObject() {

    var text: String? = null
    var url: String? = null

    var iconPartialName: String? = null

    var sourceString: String? = null

    /**
     * This holds IdeaDetailSource.UNKNOWN.value until a merge copies in the network value.
     */
    var ideaDetailSource = IdeaDetailSource.UNKNOWN.value
}

/**
 * IdeaDetail pairs attributions by url, so the other four fields of the matched entry are
 * overwritten here.
 */
fun IdeaDetailAttribution.mergeWithNetwork(networkIdeaDetailAttribution: IdeaDetailAttribution) {

    this.url = networkIdeaDetailAttribution.url
    this.sourceString = networkIdeaDetailAttribution.sourceString
    this.text = networkIdeaDetailAttribution.text
    this.iconPartialName = networkIdeaDetailAttribution.iconPartialName
    this.ideaDetailSource = networkIdeaDetailAttribution.ideaDetailSource

}

fun IdeaDetailAttribution.delete() {

    this.deleteFromRealm()

}
