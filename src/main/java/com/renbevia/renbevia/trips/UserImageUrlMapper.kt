/*
 * Maps a sourced user to its image URL, giving null when the sourced data holds no user.
 */
package com.renbevia.renbevia.trips

import com.renbevia.repositoriesimpl.models.User
import com.renbevia.repositoriesimpl.repositories.implementations.SourcedData

import rx.functions.Func1

internal object UserImageUrlMapper : Func1<SourcedData<User>, String?> {
  override fun call(sourcedUser: SourcedData<User>) = sourcedUser.data?.imageUrl
}
