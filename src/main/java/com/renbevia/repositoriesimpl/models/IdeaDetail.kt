package com.renbevia.repositoriesimpl.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey

/**
 * Realm-persisted idea detail. _realmId is the primary key, so it must be unique per stored row;
 * the nested objects are separate Realm rows.
 */
open class IdeaDetail : RealmObject(), BaseModel {

	var id: Long? = null
	var globalIdeaId: Long? = null
	var categoryDisplay: String? = null
	var attributes: RealmList<IdeaDetailAttributeRow>? = null
	/**
	 * The JSON key "hoursDisplay" is parsed into this field.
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

	var tripIdea: TripIdea? = null

	@PrimaryKey
	@Index
	override var _realmId: Long? = null

}
