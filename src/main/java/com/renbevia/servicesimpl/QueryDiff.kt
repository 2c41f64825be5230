package com.renbevia.servicesimpl

import difflib.Delta

/**
 * Datatype for items returned from a query
 */
data class QueryDiff<T>(
        /**
        The new list of values
         */
        val items: List<T>,
        /**
        A List of deltas representing the differences between this Query and the last
         */
        val deltas: List<Delta<Long>>?
)
