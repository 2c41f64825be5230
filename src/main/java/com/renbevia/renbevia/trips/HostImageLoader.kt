/*
 * Loads a URL, which may be null, into the host image view of the held row.
 */
package com.renbevia.renbevia.trips

import com.renbevia.renbevia.core.extensions.loadUrl

internal class HostImageLoader(
  private val holder: ProTripReportViewHolder
) : (String?) -> Unit {
  override fun invoke(url: String?) = holder.imageViewHost.loadUrl(url)
}
