@file:JvmName("PhotoWithAttributionKt")

package com.renbevia.repositoriesimpl.models

import io.realm.Realm

fun PhotoWithAttribution.mergeWithNetwork(
        networkPhotoWithAttribution: PhotoWithAttribution,
        realm: Realm
) {
    setPhotoUrl(networkPhotoWithAttribution.getPhotoUrl())
    setPhotoSourceString(networkPhotoWithAttribution.getPhotoSourceString())
    // The old array is deleted even when the network has none, so the old row is never left
    // behind.
    getHtmlAttributions()?.deleteFromRealm()
    if (networkPhotoWithAttribution.getHtmlAttributions() != null) {
        // Copies the network array into this Realm before linking it.
        setHtmlAttributions(
                realm.copyToRealm(
                        networkPhotoWithAttribution.getHtmlAttributions()
                ) as RealmStringArray
        )
    }
}

/**
 * Realm does not cascade deletes, and this object can't be read once deleted, so the array goes
 * first.
 */
fun PhotoWithAttribution.delete() {
    getHtmlAttributions()?.deleteFromRealm()
    deleteFromRealm()
}
