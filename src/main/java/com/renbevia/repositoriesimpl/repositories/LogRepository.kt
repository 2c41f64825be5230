package com.renbevia.repositoriesimpl.repositories

import rx.Observable
import java.io.File

interface LogRepository {

	/**
	 * Uploads logs
	 * When it is done, it will return the file, do what you wish with it afterwards
	 */
	fun uploadLogs(): Observable<File>
}
