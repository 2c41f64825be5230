/*
 * Turns a PhotoWithAttribution into a serializable image URL plus its first HTML attribution. A
 * photo without a URL makes the default throw at the !!.
 */
package com.renbevia.renbevia.trip.itinerary.idea

import com.renbevia.repositoriesimpl.models.PhotoWithAttribution
import com.renbevia.repositoriesimpl.models.toList
import java.io.Serializable

internal class Photo(photo: PhotoWithAttribution,
                   imageUrl: String = photo.getPhotoUrl()!!,
                   htmlAttribution: String? = photo.getHtmlAttributions()?.toList()?.firstOrNull()) : Serializable {

    val imageUrl = imageUrl
    val htmlAttribution = htmlAttribution

}
