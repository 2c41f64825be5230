/*
 * Holds one stored mention, a typed link with text and an indices value, read from JSON by Gson
 * and kept in Realm. mergeWithNetwork copies the three string fields and replaces the stored
 * indices object with a new Realm copy of the network one. delete removes indices before the
 * mention itself, since a deleted mention can no longer be read.
 */
package com.renbevia.repositoriesimpl.models

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject

open class Mention: RealmObject() {
    var linkId: String?
        get() = `realmGet$linkId`()
        set(value) = `realmSet$linkId`(value)
    var text: String?
        get() = `realmGet$text`()
        set(value) = `realmSet$text`(value)
    var type: String?
        get() = `realmGet$type`()
        set(value) = `realmSet$type`(value)
    var indices: RealmIntArray?
        get() = `realmGet$indices`()
        set(value) = `realmSet$indices`(value)

    @SerializedName("linkId")
    private var linkIdValue: String? = null
    fun `realmGet$linkId`(): String? = linkIdValue
    fun `realmSet$linkId`(linkId: String?) { linkIdValue = linkId }

    @SerializedName("text")
    private var textValue: String? = null
    fun `realmGet$text`(): String? = textValue
    fun `realmSet$text`(text: String?) { textValue = text }

    @SerializedName("type")
    private var typeValue: String? = null
    fun `realmGet$type`(): String? = typeValue
    fun `realmSet$type`(type: String?) { typeValue = type }

    @SerializedName("indices")
    private var indicesValue: RealmIntArray? = null
    fun `realmGet$indices`(): RealmIntArray? = indicesValue
    fun `realmSet$indices`(indices: RealmIntArray?) { indicesValue = indices }
}

fun Mention.mergeWithNetwork(networkMention: Mention, realm: Realm) {
    linkId = networkMention.linkId
    text = networkMention.text
    type = networkMention.type
    // The old indices object is deleted outright rather than just unlinked, so repeated merges
    // leave no orphaned copies. It is deleted even when the network mention has no indices.
    indices?.deleteFromRealm()
    // copies the network indices into the realm
    if (networkMention.indices != null) {
        // The !! is needed because indices has a custom getter, so Kotlin cannot smart-cast it
        // after the null check.
        indices = realm.copyToRealm(networkMention.indices!!)
    }
}

fun Mention.delete() {
    indices?.deleteFromRealm()
    deleteFromRealm()
}
