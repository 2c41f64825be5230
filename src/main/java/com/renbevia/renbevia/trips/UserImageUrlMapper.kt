package com.renbevia.renbevia.trips

import com.renbevia.repositoriesimpl.models.User
import com.renbevia.repositoriesimpl.repositories.implementations.SourcedData

import rx.b.e

internal object UserImageUrlMapper : e<SourcedData<User>, String?> {
  /**
   * Null when the sourced user has no data or no image URL.
   */
  override fun call(sourcedUser: SourcedData<User>) = sourcedUser.data?.imageUrl
}
