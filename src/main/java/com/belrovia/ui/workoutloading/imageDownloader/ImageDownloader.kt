/*
 * Downloads one PNG over HTTP on a background thread and passes either the decoded bitmap or a
 * failure record to a listener on the main thread. The caller sets the listener with
 * ImageDownloader(...) and then runs execute with the image name first and the base URL second.
 * doInBackground builds the result object, and onPostExecute delivers it.
 */
package com.belrovia.ui.workoutloading.imageDownloader

import android.graphics.BitmapFactory
import android.os.AsyncTask
import java.io.BufferedInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class ImageDownloader : AsyncTask<String, Int, ImageDownloadStatusObject>() {

    private var imageDownloadListener: ImageDownloadListener? = null
    private var imageDownloadStatusObject: ImageDownloadStatusObject? = null

    /**
     * An ordinary method, not a constructor; without calling it first, onPostExecute has no
     * listener to notify.
     */
    fun ImageDownloader(imageDownloadListener: ImageDownloadListener) {
        this.imageDownloadListener = imageDownloadListener
    }

    /**
     * The URL is strings[1] + strings[0] + ".png", so base "B/" and name "legs" give "B/legs.png";
     * a caught IOException yields a record with false and a null bitmap that still carries the
     * name.
     */
    override fun doInBackground(vararg strings: String?): ImageDownloadStatusObject {

        // Download the image (base url + image name) and decode it into a bitmap
        val url: URL? = stringToURL(strings[1] + strings[0] + ".png")
        var connection: HttpURLConnection? = null
        try {
            connection = url!!.openConnection() as HttpURLConnection
            connection.connect()
            val inputStream = connection.inputStream
            val bis = BufferedInputStream(inputStream)
            val bitmap = BitmapFactory.decodeStream(bis)
            imageDownloadStatusObject = ImageDownloadStatusObject(url.toString(), true, bitmap, strings[0])
        } catch (e: IOException) {
            e.printStackTrace()
            imageDownloadStatusObject = ImageDownloadStatusObject(url!!.toString(), false, null, strings[0])
        } finally {
            connection!!.disconnect()
        }

        return imageDownloadStatusObject!!
    }

    override fun onPostExecute(imageDownloadStatusObject: ImageDownloadStatusObject) {
        if (imageDownloadListener != null)
            imageDownloadListener!!.onImageDoenloadCompleteListener(imageDownloadStatusObject)
    }


    protected fun stringToURL(urlString: String): URL? {
        try {
            return URL(urlString)
        } catch (ex: MalformedURLException) {
            ex.printStackTrace()
        }
        return null
    }
}
