package com.renbevia.repositoriesimpl.models

import com.renbevia.repositoriesimpl.repositories.implementations.updateOrCreateMany
import io.realm.ah
import io.realm.at
import io.realm.ba
import io.realm.bf

open class IdeaDetailReviewCollection: bf(), ah {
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
    var reviews: ba<IdeaDetailReview>?
        get() = `realmGet$reviews`()
        set(value) = `realmSet$reviews`(value)
    /**
     * Link back to the owning IdeaDetail. Merging never changes it.
     */
    var ideaDetail: IdeaDetail?
        get() = `realmGet$ideaDetail`()
        set(value) = `realmSet$ideaDetail`(value)

    private var ratingImageUrlValue: String? = null
    override fun `realmGet$ratingImageUrl`(): String? = ratingImageUrlValue
    override fun `realmSet$ratingImageUrl`(ratingImageUrl: String?) { ratingImageUrlValue = ratingImageUrl }

    private var numberOfReviewsValue: Int? = null
    override fun `realmGet$numberOfReviews`(): Int? = numberOfReviewsValue
    override fun `realmSet$numberOfReviews`(numberOfReviews: Int?) { numberOfReviewsValue = numberOfReviews }

    private var webUrlValue: String? = null
    override fun `realmGet$webUrl`(): String? = webUrlValue
    override fun `realmSet$webUrl`(webUrl: String?) { webUrlValue = webUrl }

    private var reviewsSourceValue: Int? = null
    override fun `realmGet$reviewsSource`(): Int? = reviewsSourceValue
    override fun `realmSet$reviewsSource`(reviewsSource: Int?) { reviewsSourceValue = reviewsSource }

    private var reviewsValue: ba<IdeaDetailReview>? = null
    override fun `realmGet$reviews`(): ba<IdeaDetailReview>? = reviewsValue
    override fun `realmSet$reviews`(reviews: ba<IdeaDetailReview>?) { reviewsValue = reviews }

    private var ideaDetailValue: IdeaDetail? = null
    override fun `realmGet$ideaDetail`(): IdeaDetail? = ideaDetailValue
    override fun `realmSet$ideaDetail`(ideaDetail: IdeaDetail?) { ideaDetailValue = ideaDetail }
}

/**
 * Scalar fields are overwritten, nulls included. The reviews list is reconciled item by item
 * instead of replaced, so matched stored reviews are updated in place.
 */
fun IdeaDetailReviewCollection.mergeWithNetwork(networkIdeaDetailReviewCollection: IdeaDetailReviewCollection, realm: at) {
    this.ratingImageUrl = networkIdeaDetailReviewCollection.ratingImageUrl
    this.numberOfReviews = networkIdeaDetailReviewCollection.numberOfReviews
    this.webUrl = networkIdeaDetailReviewCollection.webUrl
    this.reviewsSource = networkIdeaDetailReviewCollection.reviewsSource
    // A review with a null url matches nothing, because the comparison falls back to false. Stored
    // reviews that must go are removed with IdeaDetailReview.delete().
    updateOrCreateMany(
            networkItems = networkIdeaDetailReviewCollection.reviews,
            diskItems = this.reviews,
            IdeaDetailReview::class,
            mergeFromNet = { diskItem, networkItem -> diskItem.mergeWithNetwork(networkItem) },
            isSameItem = { item1: IdeaDetailReview, item2: IdeaDetailReview -> item1.url?.equals(item2.url) ?: false},
            deleteItem = { it.delete() },
            realm = realm
    )
}

/**
 * The reviews must be cleared first, because a Realm object's fields cannot be read once
 * deleteFromRealm has run on it.
 */
fun IdeaDetailReviewCollection.delete() {
    // removes all reviews of the list from the realm
    reviews?.a()
    deleteFromRealm()
}
