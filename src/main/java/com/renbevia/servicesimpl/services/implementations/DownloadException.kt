/*
 * Unchecked exception whose message reads "code - message"; a null message prints as null.
 */
package com.renbevia.servicesimpl.services.implementations

class DownloadException(code: Int, message: String?) : RuntimeException("$code - $message")
