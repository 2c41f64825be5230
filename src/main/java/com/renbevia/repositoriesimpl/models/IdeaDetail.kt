/*
 * Stores the detail of a trip idea in Realm and refreshes it from a network copy of the same type.
 * mergeWithNetwork copies the scalar fields across. It then hands each nested object and each list
 * to updateOrCreateOne or updateOrCreateMany, along with that child's own mergeWithNetwork and
 * delete. For lists it also passes a predicate that pairs network and stored entries by one key
 * field. delete removes the children before the object itself, and both functions write to Realm,
 * so they must run inside a write transaction.
 */
package com.renbevia.repositoriesimpl.models

import com.google.gson.annotations.SerializedName
import com.renbevia.repositoriesimpl.PrimaryKeyGenerator
import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateMany
import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateOne
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey

open class IdeaDetail : RealmObject(), BaseModel {

	var id: Long? = null
	var globalIdeaId: Long? = null
	var categoryDisplay: String? = null
	var attributes: RealmList<IdeaDetailAttributeRow>? = null
	/**
	 * Gson fills this list from the JSON key hoursDisplay, not hours.
	 */
	@SerializedName("hoursDisplay")
	var hours: RealmList<IdeaDetailHours>? = null
	var ratings: RealmList<IdeaDetailRating>? = null
	var attributions: RealmList<IdeaDetailAttribution>? = null
	var photoInfo: IdeaPhotoInfo? = null
	var menu: IdeaDetailMenu? = null
	var price: IdeaDetailPrice? = null
	var bookableInfo: IdeaDetailBookableInfo? = null
	var showBookableInfo: Boolean? = null
	var reviewCollectionId: Long? = null
	var reviewCollection: IdeaDetailReviewCollection? = null

	/**
	 * Neither mergeWithNetwork nor delete touches this link.
	 */
	var tripIdea: TripIdea? = null

	/**
	 * This overrides the key declared by BaseModel, and mergeWithNetwork assigns it when it is 0.
	 */
	@PrimaryKey
	@Index
	override var _realmId: Long? = null

}

fun IdeaDetail.mergeWithNetwork(networkIdeaDetail: IdeaDetail, realm: Realm) {

    // Only an id of exactly 0 gets a fresh key from PrimaryKeyGenerator. Any other value,
    // including null, is kept, so 17 stays 17.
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

    // The field is set to whatever updateOrCreateOne returns for this network/stored pair, network
    // value first.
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

    // photoInfo and hours need the realm in their merge lambdas, while the other children do not.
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

    // Entries pair by days. A network entry whose days is null never matches, because null == true
    // is false.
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
 * Children go first, because a Realm object's links can no longer be read once it is deleted.
 */
fun IdeaDetail.delete() {
    price?.delete()
    photoInfo?.delete()
    bookableInfo?.delete()
    reviewCollection?.delete()
    hours?.deleteAllFromRealm()
    attributions?.deleteAllFromRealm()
    attributes?.deleteAllFromRealm()
    ratings?.deleteAllFromRealm()
    deleteFromRealm()
}
