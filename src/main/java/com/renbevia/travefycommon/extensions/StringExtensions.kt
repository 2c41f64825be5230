package com.renbevia.travefycommon.extensions

private val uuidRegex = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")

/**
 * Every UUID in the string (a link or a path), in order.
 */
fun String.extractUUIDs(): List<String> = uuidRegex.findAll(this).map { it.value }.toList()
