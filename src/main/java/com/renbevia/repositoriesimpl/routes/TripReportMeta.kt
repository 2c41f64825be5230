/*
 * Paging metadata for trip reports. total is null until it is set.
 */
package com.renbevia.repositoriesimpl.routes

@Suppress("PropertyName")
class TripReportMeta {
    var total: Int? = null
}
