/*
 * Hosts the invite screen through the trip-authenticated base and invite layout.
 */
package com.renbevia.renbevia.trip.invite

import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.uibases.TripAuthenticatedActivity

class InviteActivity : TripAuthenticatedActivity(R.layout.invite_activity)
