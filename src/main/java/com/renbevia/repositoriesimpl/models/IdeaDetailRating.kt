package com.renbevia.repositoriesimpl.models

import io.realm.ad
import io.realm.bf

open class IdeaDetailRating: bf(), ad {
    var sourceString: String?
        get() = `realmGet$sourceString`()
        set(value) = `realmSet$sourceString`(value)
    var rating: Double?
        get() = `realmGet$rating`()
        set(value) = `realmSet$rating`(value)
    var maxRating: Int?
        get() = `realmGet$maxRating`()
        set(value) = `realmSet$maxRating`(value)
    var iconPartialName: String?
        get() = `realmGet$iconPartialName`()
        set(value) = `realmSet$iconPartialName`(value)
    /**
     * Holds the value code of an IdeaDetailSource, for example 6 for TRIP_ADVISOR, not the enum
     * itself.
     */
    var ideaDetailSource: Int?
        get() = `realmGet$ideaDetailSource`()
        set(value) = `realmSet$ideaDetailSource`(value)

    private var sourceStringValue: String? = null
    override fun `realmGet$sourceString`(): String? = sourceStringValue
    override fun `realmSet$sourceString`(sourceString: String?) { sourceStringValue = sourceString }

    private var ratingValue: Double? = null
    override fun `realmGet$rating`(): Double? = ratingValue
    override fun `realmSet$rating`(rating: Double?) { ratingValue = rating }

    private var maxRatingValue: Int? = null
    override fun `realmGet$maxRating`(): Int? = maxRatingValue
    override fun `realmSet$maxRating`(maxRating: Int?) { maxRatingValue = maxRating }

    private var iconPartialNameValue: String? = null
    override fun `realmGet$iconPartialName`(): String? = iconPartialNameValue
    override fun `realmSet$iconPartialName`(iconPartialName: String?) { iconPartialNameValue = iconPartialName }

    /**
     * A new rating reads as UNKNOWN (code 0) until a source is set, but mergeWithNetwork can still
     * overwrite it with null.
     */
    private var ideaDetailSourceValue: Int? = IdeaDetailSource.UNKNOWN.value
    override fun `realmGet$ideaDetailSource`(): Int? = ideaDetailSourceValue
    override fun `realmSet$ideaDetailSource`(ideaDetailSource: Int?) { ideaDetailSourceValue = ideaDetailSource }
}

/**
 * Copies every field, nulls included, so a field missing on the network copy clears the stored
 * one.
 */
fun IdeaDetailRating.mergeWithNetwork(networkIdeaDetailRating: IdeaDetailRating) {
    this.sourceString = networkIdeaDetailRating.sourceString
    this.rating = networkIdeaDetailRating.rating
    this.maxRating = networkIdeaDetailRating.maxRating
    this.iconPartialName = networkIdeaDetailRating.iconPartialName
    this.ideaDetailSource = networkIdeaDetailRating.ideaDetailSource
}

/**
 * A rating owns no child objects, so only this object is removed.
 */
fun IdeaDetailRating.delete() {
    deleteFromRealm()
}
