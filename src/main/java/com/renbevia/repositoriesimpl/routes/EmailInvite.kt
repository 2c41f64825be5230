/*
 * Invitee details that inviteToApp wraps inside InviteParams for the invite request.
 */
package com.renbevia.repositoriesimpl.routes

data class EmailInvite(
    val email: String,
    val firstName: String,
    val lastName: String
)
