/*
 * Realm model for the booking information of an idea: a price with text before and after it,
 * primary and secondary text/url pairs, check-in and check-out dates, availability flags and a
 * discount. mergeWithNetwork copies all twelve fields from the network object, so any null there
 * clears the stored value. delete removes only this object.
 */
package com.renbevia.repositoriesimpl.models

import io.realm.RealmObject
import java.util.Date

open class IdeaDetailBookableInfo : RealmObject() {

    var pricePreDescription: String? = null
    /**
     * The amount is stored as a Double, apart from its pre and post descriptions.
     */
    var price: Double? = null
    var pricePostDescription: String? = null
    var primaryCtaText: String? = null
    var primaryCtaUrl: String? = null
    var secondaryCtaText: String? = null
    var secondaryCtaUrl: String? = null
    var isBasedOnAvailability: Boolean? = null
    var checkin: Date? = null
    var checkout: Date? = null
    var isUnavailable: Boolean? = null
    /**
     * This is an Int, so a fractional discount cannot be held.
     */
    var percentDiscount: Int? = null
}

fun IdeaDetailBookableInfo.mergeWithNetwork(networkIdeaDetailBookableInfo: IdeaDetailBookableInfo){

    this.pricePreDescription = networkIdeaDetailBookableInfo.pricePreDescription
    this.price = networkIdeaDetailBookableInfo.price
    this.pricePostDescription = networkIdeaDetailBookableInfo.pricePostDescription
    this.primaryCtaText = networkIdeaDetailBookableInfo.primaryCtaText
    this.primaryCtaUrl = networkIdeaDetailBookableInfo.primaryCtaUrl
    this.secondaryCtaText = networkIdeaDetailBookableInfo.secondaryCtaText
    this.secondaryCtaUrl = networkIdeaDetailBookableInfo.secondaryCtaUrl
    this.isBasedOnAvailability = networkIdeaDetailBookableInfo.isBasedOnAvailability
    this.checkin = networkIdeaDetailBookableInfo.checkin
    this.checkout = networkIdeaDetailBookableInfo.checkout
    this.isUnavailable = networkIdeaDetailBookableInfo.isUnavailable
    this.percentDiscount = networkIdeaDetailBookableInfo.percentDiscount

}


fun IdeaDetailBookableInfo.delete() {

    this.deleteFromRealm()

}
