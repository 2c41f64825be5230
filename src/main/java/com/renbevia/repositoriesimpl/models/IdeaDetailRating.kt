/*
 * Holds one stored rating of an idea detail, read from JSON by Gson and kept in Realm. Each public
 * property forwards to a realmGet$/realmSet$ accessor pair, which reads or writes a private field
 * whose @SerializedName gives the JSON key. mergeWithNetwork copies a freshly parsed instance onto
 * the stored one, and delete removes the stored record. Both change Realm data, so they must run
 * inside a write transaction.
 */
package com.renbevia.repositoriesimpl.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class IdeaDetailRating: RealmObject() {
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
    var ideaDetailSource: Int?
        get() = `realmGet$ideaDetailSource`()
        set(value) = `realmSet$ideaDetailSource`(value)

    @SerializedName("sourceString")
    private var sourceStringValue: String? = null
    fun `realmGet$sourceString`(): String? = sourceStringValue
    fun `realmSet$sourceString`(sourceString: String?) { sourceStringValue = sourceString }

    @SerializedName("rating")
    private var ratingValue: Double? = null
    fun `realmGet$rating`(): Double? = ratingValue
    fun `realmSet$rating`(rating: Double?) { ratingValue = rating }

    @SerializedName("maxRating")
    private var maxRatingValue: Int? = null
    fun `realmGet$maxRating`(): Int? = maxRatingValue
    fun `realmSet$maxRating`(maxRating: Int?) { maxRatingValue = maxRating }

    @SerializedName("iconPartialName")
    private var iconPartialNameValue: String? = null
    fun `realmGet$iconPartialName`(): String? = iconPartialNameValue
    fun `realmSet$iconPartialName`(iconPartialName: String?) { iconPartialNameValue = iconPartialName }

    @SerializedName("ideaDetailSource")
    private var ideaDetailSourceValue: Int? = IdeaDetailSource.UNKNOWN.value
    fun `realmGet$ideaDetailSource`(): Int? = ideaDetailSourceValue
    fun `realmSet$ideaDetailSource`(ideaDetailSource: Int?) { ideaDetailSourceValue = ideaDetailSource }
}

/**
 * Overwrites every field with the network copy, nulls included, so a value missing from the
 * network response clears the stored one.
 */
fun IdeaDetailRating.mergeWithNetwork(networkIdeaDetailRating: IdeaDetailRating) {
    this.sourceString = networkIdeaDetailRating.sourceString
    this.rating = networkIdeaDetailRating.rating
    this.maxRating = networkIdeaDetailRating.maxRating
    this.iconPartialName = networkIdeaDetailRating.iconPartialName
    this.ideaDetailSource = networkIdeaDetailRating.ideaDetailSource
}

fun IdeaDetailRating.delete() {
    deleteFromRealm()
}
