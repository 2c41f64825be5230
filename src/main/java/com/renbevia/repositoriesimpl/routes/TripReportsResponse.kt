/*
 * Page of trip reports together with its metadata.
 */
package com.renbevia.repositoriesimpl.routes

import com.renbevia.repositoriesimpl.models.TripReport

@Suppress("PropertyName")
class TripReportsResponse {
    var tripReports: List<TripReport>? = null
    var meta: TripReportMeta? = null
        /**
         * Code outside the class can read meta but cannot assign it.
         */
        private set
}
