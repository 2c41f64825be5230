package com.renbevia.repositoriesimpl.repositories

import rx.Observable
import java.io.File

interface LogRepository {

	/**
	 * Uploads logs
	 * Emits each file once it is uploaded, by which time the file has been deleted
	 */
	fun uploadLogs(): Observable<File>
}
