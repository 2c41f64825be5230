/*
 * Uploads pending log files one at a time and deletes each file after its upload emits.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.repositories.LogRepository
import com.renbevia.travefycommon.RenbeviaLog
import java.io.File
import okhttp3.RequestBody
import okhttp3.MediaType
import rx.functions.Action1
import rx.Observable

class LogRepositoryImpl(val httpClient: RestHttpClient) : LogRepository {

    /**
     * Folding with concatWith chains the uploads in order, so each starts after the previous one
     * completes; with no files the result completes at once.
     */
    override fun uploadLogs() = RenbeviaLog.getFilesToUpload().fold(Observable.empty<File>()) { observable, file ->
        observable.concatWith(uploadLogFile(file))
    }

    private fun uploadLogFile(file: File): Observable<File> {
        val fileRequest = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        return httpClient.logRoutes.uploadLogFile(fileRequest)
                .map { file }
                .doOnNext(Action1<File> { it.delete() })
    }

}
