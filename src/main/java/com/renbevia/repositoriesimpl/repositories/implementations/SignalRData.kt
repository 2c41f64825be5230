package com.renbevia.repositoriesimpl.repositories.implementations

import com.google.gson.JsonObject

/**
 * One hub message: type names the payload ("TripUser" or "Comment") and content holds it as JSON.
 */
data class SignalRData(val type: String?, val content: JsonObject)
