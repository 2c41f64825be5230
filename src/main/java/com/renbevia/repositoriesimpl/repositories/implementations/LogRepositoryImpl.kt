package com.renbevia.repositoriesimpl.repositories.implementations

import com.renbevia.repositoriesimpl.RestHttpClient
import com.renbevia.repositoriesimpl.repositories.LogRepository
import com.renbevia.travefycommon.RenbeviaLog
import java.io.File
import okhttp3.aa
import okhttp3.u
import rx.b.b_2
import rx.c_2

class LogRepositoryImpl(val httpClient: RestHttpClient) : LogRepository {

    /**
     * Builds one upload per file from getFilesToUpload and combines them in list order with fold.
     */
    override fun uploadLogs() = RenbeviaLog.getFilesToUpload().fold(c_2.c<File>()) { observable, file ->
        observable.c(uploadLogFile(file))
    }

    private fun uploadLogFile(file: File): c_2<File> {
        val fileRequest = aa.a(u.a("multipart/form-data"), file)
        return httpClient.logRoutes.uploadLogFile(fileRequest)
                .e { file }
                .b(b_2<File> { it.delete() })
    }

}
