/*
 * Writes and reads text files in a per-day folder under filesDir, asking DateUtil for the folder
 * name on every call. Writing creates the folder and overwrites a file of the same name; a missing
 * file reads as empty.
 */
package com.belrovia.utils

import android.content.Context
import java.io.File

/**
 * The JSON files live in today's folder, filesDir/Power20Prenatal/<yyyyMMdd>, which DownloadWorkout
 * later renames to Power20Prenatal/Main.
 */
object FileAccess {
    fun writeFileOnInternalStorage(context: Context, fileName: String, content: String) {
        val dir = File(context.filesDir, "Power20Prenatal/" + DateUtil.getCurrentDateFileDirectory())
        dir.mkdirs()
        File(dir, fileName).writeText(content)
    }

    fun ReadTodayFileOnInternalStorage(context: Context, fileName: String): String {
        // The folder name is fetched again here, so a read after the day changes looks in a
        // different folder than the write.
        val file = File(context.filesDir, "Power20Prenatal/" + DateUtil.getCurrentDateFileDirectory() + "/" + fileName)
        return if (file.exists()) file.readText() else ""
    }
}
