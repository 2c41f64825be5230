/*
 * Thin service that hands log upload to the log repository and returns its Observable of File
 * unchanged, with no threading or error handling added.
 */
package com.renbevia.servicesimpl.services.implementations

import com.renbevia.repositoriesimpl.RepositoryLocator
import com.renbevia.repositoriesimpl.repositories.LogRepository
import com.renbevia.servicesimpl.services.LogService
import java.io.File
import rx.Observable

class LogServiceImpl : BaseServiceImpl(), LogService {

    private val logRepo = RepositoryLocator.logRepository

    override fun uploadLogs(): Observable<File> {
        return logRepo.uploadLogs()
    }
}
