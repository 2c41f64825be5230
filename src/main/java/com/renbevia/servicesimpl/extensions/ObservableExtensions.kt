/*
 * Pairs each emitted list with id deltas from the previous list; the first emission gets null
 * deltas.
 */
package com.renbevia.servicesimpl.extensions

import com.renbevia.repositoriesimpl.models.BaseModel
import com.renbevia.servicesimpl.QueryDiff
import difflib.DiffUtils
import rx.Observable

fun <T : BaseModel> Observable<List<T>>.monitorDiff(): Observable<QueryDiff<T>> {
    var currentIds: List<Long>? = null
    return map {
        if (currentIds != null) {
            val newIds = it.map { it._realmId!!.toLong() }
            // Compares ids only: [1,2,3] then [1,3] gives one delete delta; edits under unchanged
            // ids give none.
            val patch = DiffUtils.diff(currentIds!!, newIds)
            currentIds = newIds
            QueryDiff(it, patch.deltas)
        } else {
            currentIds = it.map { it._realmId!!.toLong() }
            QueryDiff(it, null)
        }
    }
}
