package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateMany
import io.realm.Realm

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
    // Read state stays local: the network value is ignored and null becomes false.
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
    // Mentions go first, because once this object is deleted its list can no longer be read.
    mentions?.deleteAllFromRealm()

    deleteFromRealm()
}
