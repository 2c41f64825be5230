/*
 * An unchecked exception that carries a numeric status code.
 */
package com.renbevia.repositoriesimpl

/**
 * The message embeds the code, so 503 gives "StatusCode=503".
 */
class RenbeviaNetworkException(val statusCode: Int) : RuntimeException("StatusCode=$statusCode")
