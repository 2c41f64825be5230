/*
 * Holds the stored set of reviews for one idea detail: summary fields, the review list and a link
 * back to its IdeaDetail. mergeWithNetwork first copies the four summary fields. It then hands
 * both review lists to updateOrCreateMany, passing IdeaDetailReview's merge and delete extensions
 * as callbacks and url equality as the matching rule. delete removes the reviews before the
 * collection itself. Both functions change Realm data and need an open write transaction on the
 * realm.
 */
package com.renbevia.repositoriesimpl.models

import com.google.gson.annotations.SerializedName
import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateMany
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject

open class IdeaDetailReviewCollection: RealmObject() {
    var ratingImageUrl: String?
        get() = `realmGet$ratingImageUrl`()
        set(value) = `realmSet$ratingImageUrl`(value)
    var numberOfReviews: Int?
        get() = `realmGet$numberOfReviews`()
        set(value) = `realmSet$numberOfReviews`(value)
    var webUrl: String?
        get() = `realmGet$webUrl`()
        set(value) = `realmSet$webUrl`(value)
    var reviewsSource: Int?
        get() = `realmGet$reviewsSource`()
        set(value) = `realmSet$reviewsSource`(value)
    var reviews: RealmList<IdeaDetailReview>?
        get() = `realmGet$reviews`()
        set(value) = `realmSet$reviews`(value)
    var ideaDetail: IdeaDetail?
        get() = `realmGet$ideaDetail`()
        set(value) = `realmSet$ideaDetail`(value)

    @SerializedName("ratingImageUrl")
    private var ratingImageUrlValue: String? = null
    fun `realmGet$ratingImageUrl`(): String? = ratingImageUrlValue
    fun `realmSet$ratingImageUrl`(ratingImageUrl: String?) { ratingImageUrlValue = ratingImageUrl }

    @SerializedName("numberOfReviews")
    private var numberOfReviewsValue: Int? = null
    fun `realmGet$numberOfReviews`(): Int? = numberOfReviewsValue
    fun `realmSet$numberOfReviews`(numberOfReviews: Int?) { numberOfReviewsValue = numberOfReviews }

    @SerializedName("webUrl")
    private var webUrlValue: String? = null
    fun `realmGet$webUrl`(): String? = webUrlValue
    fun `realmSet$webUrl`(webUrl: String?) { webUrlValue = webUrl }

    @SerializedName("reviewsSource")
    private var reviewsSourceValue: Int? = null
    fun `realmGet$reviewsSource`(): Int? = reviewsSourceValue
    fun `realmSet$reviewsSource`(reviewsSource: Int?) { reviewsSourceValue = reviewsSource }

    @SerializedName("reviews")
    private var reviewsValue: RealmList<IdeaDetailReview>? = null
    fun `realmGet$reviews`(): RealmList<IdeaDetailReview>? = reviewsValue
    fun `realmSet$reviews`(reviews: RealmList<IdeaDetailReview>?) { reviewsValue = reviews }

    @SerializedName("ideaDetail")
    private var ideaDetailValue: IdeaDetail? = null
    fun `realmGet$ideaDetail`(): IdeaDetail? = ideaDetailValue
    fun `realmSet$ideaDetail`(ideaDetail: IdeaDetail?) { ideaDetailValue = ideaDetail }
}

fun IdeaDetailReviewCollection.mergeWithNetwork(networkIdeaDetailReviewCollection: IdeaDetailReviewCollection, realm: Realm) {
    this.ratingImageUrl = networkIdeaDetailReviewCollection.ratingImageUrl
    this.numberOfReviews = networkIdeaDetailReviewCollection.numberOfReviews
    this.webUrl = networkIdeaDetailReviewCollection.webUrl
    this.reviewsSource = networkIdeaDetailReviewCollection.reviewsSource
    // Two reviews match only when the first has a non-null url equal to the second's. A stored
    // review and a network review that both lack a url compare as false, so they are never paired.
    updateOrCreateMany(
            netThings = networkIdeaDetailReviewCollection.reviews,
            dbThings = this.reviews,
            IdeaDetailReview::class,
            updater = { diskItem, networkItem -> diskItem.mergeWithNetwork(networkItem) },
            comparer = { item1: IdeaDetailReview, item2: IdeaDetailReview -> item1.url?.equals(item2.url) ?: false},
            deleter = { it.delete() },
            realm = realm
    )
}

fun IdeaDetailReviewCollection.delete() {
    // removes all reviews of the list from the realm
    reviews?.deleteAllFromRealm()
    // This runs after the list cleanup because a deleted Realm object can no longer be read, which
    // would leave the reviews unreachable.
    deleteFromRealm()
}
