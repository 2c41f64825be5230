package com.renbevia.repositoriesimpl.models

import io.realm.aj
import io.realm.bf
import java.util.Date

/**
 * Collection merging pairs stored and network reviews by url, so url acts as the identity of a
 * review there.
 */
open class IdeaDetailReview: bf(), aj {
    /**
     * Whole-number rating, unlike the Double rating on IdeaDetailRating.
     */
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

    private var ratingValue: Int? = null
    override fun `realmGet$rating`(): Int? = ratingValue
    override fun `realmSet$rating`(rating: Int?) { ratingValue = rating }

    private var helpfulVotesValue: Int? = null
    override fun `realmGet$helpfulVotes`(): Int? = helpfulVotesValue
    override fun `realmSet$helpfulVotes`(helpfulVotes: Int?) { helpfulVotesValue = helpfulVotes }

    private var publishedDateValue: Date? = null
    override fun `realmGet$publishedDate`(): Date? = publishedDateValue
    override fun `realmSet$publishedDate`(publishedDate: Date?) { publishedDateValue = publishedDate }

    private var urlValue: String? = null
    override fun `realmGet$url`(): String? = urlValue
    override fun `realmSet$url`(url: String?) { urlValue = url }

    private var usernameValue: String? = null
    override fun `realmGet$username`(): String? = usernameValue
    override fun `realmSet$username`(username: String?) { usernameValue = username }

    private var titleValue: String? = null
    override fun `realmGet$title`(): String? = titleValue
    override fun `realmSet$title`(title: String?) { titleValue = title }

    private var textValue: String? = null
    override fun `realmGet$text`(): String? = textValue
    override fun `realmSet$text`(text: String?) { textValue = text }

    private var ratingImageUrlValue: String? = null
    override fun `realmGet$ratingImageUrl`(): String? = ratingImageUrlValue
    override fun `realmSet$ratingImageUrl`(ratingImageUrl: String?) { ratingImageUrlValue = ratingImageUrl }

}

/**
 * Overwrites every field with the network value, nulls included. On the collection merge path the
 * url already matches, because the two reviews were paired by it.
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
 * A review owns no child objects, so only this object is removed.
 */
fun IdeaDetailReview.delete() {
    deleteFromRealm()
}
