/*
 * Realm-stored comment with a list of mentions, kept in step with network data by mergeWithNetwork
 * and removed together with its mentions by delete. The merge keeps the local _realmId, generating
 * one only when it equals 0, and copies the scalar fields. It preserves the local read flag,
 * leaves tripUser untouched, and hands the two mention lists to updateOrCreateMany with a Mention
 * updater and deleter.
 */
package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateMany
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Comment : RealmObject(), BaseModel {
    @PrimaryKey
    public override var _realmId: Long? = null

    public var id: Long? = null
    public var createdByTripUserId: Long? = null
    public var createdOn: Date? = null
    public var isActive: Boolean? = null
    public var ordinal: Long? = null
    public var parentItemId: Long? = null
    public var parentItemType: String? = null
    public var text: String? = null
    public var updatedOn: Date? = null
    public var isRead : Boolean? = null

    public var tripUser: TripUser? = null
    public var mentions: RealmList<Mention>? = null
}

fun Comment.mergeWithNetwork(networkComment: Comment, realm: Realm) {
    _realmId =
        if (_realmId == 0L)
            PrimaryKeyGenerator.getId(Comment::class, realm)
        else
            _realmId

    id = networkComment.id

    createdByTripUserId = networkComment.createdByTripUserId
    createdOn = networkComment.createdOn
    isActive = networkComment.isActive
    ordinal = networkComment.ordinal
    parentItemId = networkComment.parentItemId
    parentItemType = networkComment.parentItemType
    text = networkComment.text
    updatedOn = networkComment.updatedOn
    // The read flag is never taken from the network: a stored true or false is kept, and a stored
    // null becomes false.
    isRead = isRead ?: false

    // comparer always returns false, so every stored mention is deleted and the network ones are
    // created anew.
    updateOrCreateMany(
        netThings = networkComment.mentions,
        dbThings = this.mentions,
        clazz = Mention::class,
        updater = { db, net -> db.mergeWithNetwork(net, realm) },
        comparer = {db, network -> false},
        deleter = Mention::delete,
        realm = realm
    )
}
fun Comment.delete() {
    // Mentions are removed first, because this object's fields cannot be read once it has been
    // deleted from Realm.
    mentions?.deleteAllFromRealm()

    deleteFromRealm()
}
