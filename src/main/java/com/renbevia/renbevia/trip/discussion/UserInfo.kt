package com.renbevia.renbevia.trip.discussion

import com.renbevia.repositoriesimpl.models.User

/**
 * The name and picture shown next to another trip user's comments.
 */
class UserInfo(user: User,
               val imageUrl: String? = user.imageUrl,
               val fullName: String? = user.fullName)
