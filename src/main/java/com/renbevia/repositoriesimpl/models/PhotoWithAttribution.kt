package com.renbevia.repositoriesimpl.models

import io.realm.RealmObject

/**
 * Photo link stored with its source text and an optional list of HTML attributions.
 */
open class PhotoWithAttribution : RealmObject() {
    private var photoUrl: String? = null

    private var photoSourceString: String? = null

    /**
     * Owned by this photo. mergeWithNetwork and delete remove it explicitly.
     */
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
