package com.renbevia.repositoriesimpl.models

import io.realm.an
import io.realm.at
import io.realm.bf

open class Mention: bf(), an {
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

    private var linkIdValue: String? = null
    override fun `realmGet$linkId`(): String? = linkIdValue
    override fun `realmSet$linkId`(linkId: String?) { linkIdValue = linkId }

    private var textValue: String? = null
    override fun `realmGet$text`(): String? = textValue
    override fun `realmSet$text`(text: String?) { textValue = text }

    private var typeValue: String? = null
    override fun `realmGet$type`(): String? = typeValue
    override fun `realmSet$type`(type: String?) { typeValue = type }

    private var indicesValue: RealmIntArray? = null
    override fun `realmGet$indices`(): RealmIntArray? = indicesValue
    override fun `realmSet$indices`(indices: RealmIntArray?) { indicesValue = indices }
}

fun Mention.mergeWithNetwork(networkMention: Mention, realm: at) {
    linkId = networkMention.linkId
    text = networkMention.text
    type = networkMention.type
    // The stored indices are deleted on every merge, including when the network mention has none.
    indices?.deleteFromRealm()
    // copies the network indices into the realm
    if (networkMention.indices != null) {
        // The !! cannot fail, because the check just above reads the same property.
        indices = realm.a(networkMention.indices!!)
    }
}

/**
 * Realm does not cascade deletes, so the indices are removed first. Otherwise they would stay in
 * the realm after the mention is gone.
 */
fun Mention.delete() {
    indices?.deleteFromRealm()
    deleteFromRealm()
}
