/*
 * Holds comment-creation input; createdOn defaults to construction time, isActive to true.
 */
package com.renbevia.repositoriesimpl.models.apiparams

import java.util.Date

data class CreateCommentParams(
	val createdByTripUserId: Long,
	val parentItemId: Long,
	val parentItemType: String,
	val text: String,
	val createdOn: Date = Date(),
	val isActive: Boolean = true
)
