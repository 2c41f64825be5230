/*
 * Request body for a trip invite, holding the email invite, a copy flag and custom message text.
 */
package com.renbevia.repositoriesimpl.routes

data class InviteParams(
      val invite: EmailInvite
    , val ccOnInvite: Boolean
    , val customMessage: String
)
