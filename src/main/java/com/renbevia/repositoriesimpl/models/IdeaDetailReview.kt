/*
 * Holds one stored review of an idea detail, with its score, vote count, date, author, text and
 * links, read from JSON by Gson and kept in Realm. Public properties forward to
 * realmGet$/realmSet$ accessors over private fields whose @SerializedName values set the JSON
 * keys. Renaming a property therefore leaves the JSON mapping unchanged, but renaming an
 * annotation changes it. IdeaDetailReviewCollection passes both extension functions to
 * updateOrCreateMany as its updater and deleter, and matches reviews by url.
 */
package com.renbevia.repositoriesimpl.models

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import java.util.Date

open class IdeaDetailReview: RealmObject() {
    var rating: Int?
        get() = `realmGet$rating`()
        set(value) = `realmSet$rating`(value)
    var helpfulVotes: Int?
        get() = `realmGet$helpfulVotes`()
        set(value) = `realmSet$helpfulVotes`(value)
    var publishedDate: Date?
        get() = `realmGet$publishedDate`()
        set(value) = `realmSet$publishedDate`(value)
    var url: String?
        get() = `realmGet$url`()
        set(value) = `realmSet$url`(value)
    var username: String?
        get() = `realmGet$username`()
        set(value) = `realmSet$username`(value)
    var title: String?
        get() = `realmGet$title`()
        set(value) = `realmSet$title`(value)
    var text: String?
        get() = `realmGet$text`()
        set(value) = `realmSet$text`(value)
    var ratingImageUrl: String?
        get() = `realmGet$ratingImageUrl`()
        set(value) = `realmSet$ratingImageUrl`(value)

    /**
     * This score is a whole number, unlike the Double rating in IdeaDetailRating, so a fractional
     * JSON value such as 4.5 fails to parse into this field.
     */
    @SerializedName("rating")
    private var ratingValue: Int? = null
    fun `realmGet$rating`(): Int? = ratingValue
    fun `realmSet$rating`(rating: Int?) { ratingValue = rating }

    @SerializedName("helpfulVotes")
    private var helpfulVotesValue: Int? = null
    fun `realmGet$helpfulVotes`(): Int? = helpfulVotesValue
    fun `realmSet$helpfulVotes`(helpfulVotes: Int?) { helpfulVotesValue = helpfulVotes }

    @SerializedName("publishedDate")
    private var publishedDateValue: Date? = null
    fun `realmGet$publishedDate`(): Date? = publishedDateValue
    fun `realmSet$publishedDate`(publishedDate: Date?) { publishedDateValue = publishedDate }

    @SerializedName("url")
    private var urlValue: String? = null
    fun `realmGet$url`(): String? = urlValue
    fun `realmSet$url`(url: String?) { urlValue = url }

    @SerializedName("username")
    private var usernameValue: String? = null
    fun `realmGet$username`(): String? = usernameValue
    fun `realmSet$username`(username: String?) { usernameValue = username }

    @SerializedName("title")
    private var titleValue: String? = null
    fun `realmGet$title`(): String? = titleValue
    fun `realmSet$title`(title: String?) { titleValue = title }

    @SerializedName("text")
    private var textValue: String? = null
    fun `realmGet$text`(): String? = textValue
    fun `realmSet$text`(text: String?) { textValue = text }

    @SerializedName("ratingImageUrl")
    private var ratingImageUrlValue: String? = null
    fun `realmGet$ratingImageUrl`(): String? = ratingImageUrlValue
    fun `realmSet$ratingImageUrl`(ratingImageUrl: String?) { ratingImageUrlValue = ratingImageUrl }

}

/**
 * Copies all eight fields from the network review, nulls included. The collection matches reviews
 * on url, so overwriting url also changes which stored review later merges pair with.
 */
fun IdeaDetailReview.mergeWithNetwork(networkIdeaDetailReview: IdeaDetailReview) {
    this.rating = networkIdeaDetailReview.rating
    this.helpfulVotes = networkIdeaDetailReview.helpfulVotes
    this.publishedDate = networkIdeaDetailReview.publishedDate
    this.url = networkIdeaDetailReview.url
    this.username = networkIdeaDetailReview.username
    this.title = networkIdeaDetailReview.title
    this.text = networkIdeaDetailReview.text
    this.ratingImageUrl = networkIdeaDetailReview.ratingImageUrl
}

/**
 * Removes only this review. Realm also drops the deleted object from any RealmList that held it,
 * so the owning collection's list shrinks.
 */
fun IdeaDetailReview.delete() {
    deleteFromRealm()
}
