package com.belrovia.ui.workoutloading.audioDownloader

import android.content.Context
import android.os.AsyncTask
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Takes the URL first and the file name second, and saves the sound to
 * filesDir/Power20Prenatal/Sounds/<file name>, where the workout player reads it.
 */
class AudioDownloader : AsyncTask<String, Int, Boolean>() {

    private lateinit var context: Context

    /**
     * An ordinary method, not a constructor, as in ImageDownloader.
     */
    fun AudioDownloader(context: Context) {
        this.context = context
    }

    override fun doInBackground(vararg strings: String?): Boolean {
        val dir = File(context.filesDir, "Power20Prenatal/Sounds")
        dir.mkdirs()
        var connection: HttpURLConnection? = null
        try {
            connection = URL(strings[0]).openConnection() as HttpURLConnection
            connection.connect()
            connection.inputStream.use { input ->
                File(dir, strings[1]!!).outputStream().use { input.copyTo(it) }
            }
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            connection?.disconnect()
        }
    }
}
