package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateMany
import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateOne

import io.realm.at

fun IdeaDetail.mergeWithNetwork(networkIdeaDetail: IdeaDetail, realm: at) {

    // A nonzero _realmId is kept, so the stored row's primary key stays the same across merges. 0
    // marks an object that has no key yet, and only then is a new one generated.
    _realmId = if (_realmId != 0L) {
        _realmId
    } else {
        PrimaryKeyGenerator.getId(IdeaDetail::class, realm)
    }
    id = networkIdeaDetail.id

    globalIdeaId = networkIdeaDetail.globalIdeaId
    categoryDisplay = networkIdeaDetail.categoryDisplay
    showBookableInfo = networkIdeaDetail.showBookableInfo
    reviewCollectionId = networkIdeaDetail.reviewCollectionId

    price = updateOrCreateOne(
        networkIdeaDetail.price,
        price,
        IdeaDetailPrice::class,
        { db, net -> db.mergeWithNetwork(net) },
        { it.delete() },
        realm
    )

    menu = updateOrCreateOne(
        networkIdeaDetail.menu,
        menu,
        IdeaDetailMenu::class,
        { db, net -> db.mergeWithNetwork(net) },
        { it.delete() },
        realm
    )

    photoInfo = updateOrCreateOne(
        networkIdeaDetail.photoInfo,
        photoInfo,
        IdeaPhotoInfo::class,
        { db, net -> db.mergeWithNetwork(net, realm) },
        { it.delete() },
        realm
    )

    bookableInfo = updateOrCreateOne(
        networkIdeaDetail.bookableInfo,
        bookableInfo,
        IdeaDetailBookableInfo::class,
        { db, net -> db.mergeWithNetwork(net) },
        { it.delete() },
        realm
    )

    // Network hours are paired with stored ones by days. A network entry with null days never
    // counts as a match.
    updateOrCreateMany(
        networkIdeaDetail.hours,
        hours,
        IdeaDetailHours::class,
        { db, net -> db.mergeWithNetwork(net, realm) },
        { n, o -> n.days?.equals(o.days) == true },
        { it.delete() },
        realm
    )

    updateOrCreateMany(
        networkIdeaDetail.attributions,
        attributions,
        IdeaDetailAttribution::class,
        { db, net -> db.mergeWithNetwork(net) },
        { n, o -> n.url?.equals(o.url) == true },
        { it.delete() },
        realm
    )

    updateOrCreateMany(
        networkIdeaDetail.attributes,
        attributes,
        IdeaDetailAttributeRow::class,
        { db, net -> db.mergeWithNetwork(net) },
        { n, o -> n.name?.equals(o.name) == true },
        { it.delete() },
        realm
    )

    updateOrCreateMany(
        networkIdeaDetail.ratings,
        ratings,
        IdeaDetailRating::class,
        { db, net -> db.mergeWithNetwork(net) },
        { n, o -> n.sourceString?.equals(o.sourceString) == true },
        { it.delete() },
        realm
    )
}

/**
 * Children are removed before deleteFromRealm, because this object's fields can no longer be read
 * once it is deleted.
 */
fun IdeaDetail.delete() {
    price?.delete()
    photoInfo?.delete()
    bookableInfo?.delete()
    reviewCollection?.delete()
    hours?.a()
    attributions?.a()
    attributes?.a()
    ratings?.a()
    deleteFromRealm()
}
