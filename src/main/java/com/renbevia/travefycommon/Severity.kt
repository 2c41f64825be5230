/*
 * Log levels in rising order; addLog writes INFO and higher to files.
 */
package com.renbevia.travefycommon

internal enum class Severity {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
