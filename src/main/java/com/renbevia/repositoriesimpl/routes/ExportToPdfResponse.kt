package com.renbevia.repositoriesimpl.routes

/**
 * Answer of TripRoutes.exportToPdf; pdfPath is the URL of the generated PDF.
 */
@Suppress("PropertyName")
class ExportToPdfResponse {
    var pdfPath: String? = null
}
