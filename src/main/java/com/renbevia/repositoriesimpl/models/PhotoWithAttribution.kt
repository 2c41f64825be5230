/*
 * Keeps a photo's URL, its source text and its HTML attribution strings, which live in a separate
 * linked RealmStringArray object. mergeWithNetwork copies the two strings and replaces the
 * attribution object, and delete removes the attributions before the photo itself.
 */
package com.renbevia.repositoriesimpl.models

import io.realm.Realm
import io.realm.RealmObject

open class PhotoWithAttribution : RealmObject() {
    private var photoUrl: String? = null

    private var photoSourceString: String? = null

    private var htmlAttributions: RealmStringArray? = null

    fun getPhotoUrl(): String? = photoUrl

    fun setPhotoUrl(value: String?) {
        photoUrl = value
    }

    fun getPhotoSourceString(): String? = photoSourceString

    fun setPhotoSourceString(value: String?) {
        photoSourceString = value
    }

    fun getHtmlAttributions(): RealmStringArray? = htmlAttributions

    fun setHtmlAttributions(value: RealmStringArray?) {
        htmlAttributions = value
    }
}

fun PhotoWithAttribution.mergeWithNetwork(
        networkPhotoWithAttribution: PhotoWithAttribution,
        realm: Realm
) {
    setPhotoUrl(networkPhotoWithAttribution.getPhotoUrl())
    setPhotoSourceString(networkPhotoWithAttribution.getPhotoSourceString())
    // The old attribution object is deleted first so it is not left unlinked in the Realm; if the
    // network copy has none, no replacement is set.
    getHtmlAttributions()?.deleteFromRealm()
    if (networkPhotoWithAttribution.getHtmlAttributions() != null) {
        // copyToRealm stores a managed copy of the network array, which this photo then links to.
        setHtmlAttributions(
                realm.copyToRealm(
                        networkPhotoWithAttribution.getHtmlAttributions()
                )
        )
    }
}

fun PhotoWithAttribution.delete() {
    // Attributions go first because the getter can no longer be read once the photo is deleted.
    getHtmlAttributions()?.deleteFromRealm()
    deleteFromRealm()
}
