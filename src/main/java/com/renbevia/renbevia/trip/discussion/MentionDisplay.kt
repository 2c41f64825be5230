/*
 * Copies a mention's text and indices for display, turning missing indices into an empty list.
 */
package com.renbevia.renbevia.trip.discussion

import com.renbevia.repositoriesimpl.models.Mention
import com.renbevia.repositoriesimpl.models.toList

class MentionDisplay(mention: Mention,
                     val indices : List<Int> = mention.indices?.toList() ?: emptyList(),
                     val text : String? = mention.text)
