/*
 * Wraps CreateCommentParams as the body sent by CommentRoutes.createComment.
 */
package com.renbevia.repositoriesimpl.routes

import com.renbevia.repositoriesimpl.models.apiparams.CreateCommentParams

data class CreateCommentParamsHolder(val comment: CreateCommentParams)
