/*
 * Turns the joined-string array objects back into Kotlin lists; a null stored string gives an
 * empty list.
 */
package com.renbevia.repositoriesimpl.models

fun RealmIntArray.toList(): List<Int> {
    val joinedIntsValue = getJoinedInts()
    return if (joinedIntsValue != null) {
        // Blank pieces are dropped, so "1,,2" gives [1, 2]; a piece that is not a whole number
        // throws NumberFormatException.
        joinedIntsValue.split(",").filter { it.isNotBlank() }.map { it.toInt() }
    } else {
        listOf()
    }
}

fun RealmLongArray.toList(): List<Long> {
    val joinedLongsValue = getJoinedLongs()
    return if (joinedLongsValue != null) {
        joinedLongsValue.split(",").filter { it.isNotBlank() }.map { it.toLong() }
    } else {
        listOf()
    }
}

fun RealmStringArray.toList(): List<String> {
    val joinedStringsValue = getJoinedStrings()
    return if (joinedStringsValue != null) {
        // Splits on four commas with no blank filtering, so "a,,,,b" gives [a, b].
        joinedStringsValue.split(",,,,")
    } else {
        listOf()
    }
}
