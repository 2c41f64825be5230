/*
 * Declares uploading logs, with the Observable emitting a File.
 */
package com.renbevia.servicesimpl.services

import rx.Observable
import java.io.File

interface LogService {
    fun uploadLogs(): Observable<File>
}
