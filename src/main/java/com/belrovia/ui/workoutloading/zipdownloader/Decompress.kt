package com.belrovia.ui.workoutloading.zipdownloader

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * Extracts every file of the zip straight into location, dropping folder names from the entries, so
 * "images/a.png" becomes location/a.png. Returns false for a missing, unreadable or empty zip.
 */
class Decompress(context: Context, private val zipFile: File?, private val location: String) {

    fun unzip(): Boolean {
        if (zipFile == null) return false
        var count = 0
        try {
            ZipInputStream(FileInputStream(zipFile)).use { zin ->
                var entry = zin.nextEntry
                while (entry != null) {
                    if (!entry.isDirectory) {
                        File(location, File(entry.name).name).outputStream().use { zin.copyTo(it) }
                        count++
                    }
                    entry = zin.nextEntry
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return count > 0
    }
}
