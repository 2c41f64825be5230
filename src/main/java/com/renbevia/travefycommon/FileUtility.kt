package com.renbevia.travefycommon

import java.io.File

/**
 * Miscellaneous utility methods for common file-related actions.
 */
object FileUtility {

    /**
     * Returns a list of files in a specified directory.
     */
    fun getFilesInDir(parentDir: File): List<File> {
        // This throws if parentDir is not a readable directory, because listFiles then returns
        // null.
        return parentDir.listFiles().asList()
    }

}
