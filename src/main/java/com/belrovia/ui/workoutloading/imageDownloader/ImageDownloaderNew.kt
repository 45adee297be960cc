/*
 * Downloads every URL of a list on a background thread into unzip/ under the app's external
 * documents folder, with each file keeping its URL's file name. Before execute, callers supply a
 * Context, and a listener if progress is wanted, through ImageDownloaderNew(...) or bindContext.
 * doInBackground passes each entry of params[0] to downloadUrl in turn. A separate bitmap path
 * goes through DownloadImage, DownloadFailureImage and SaveImage: it writes PNGs under the
 * internal files directory and raises count, and onProgressUpdate forwards count to the listener
 * on the main thread.
 */
package com.belrovia.ui.workoutloading.imageDownloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import com.belrovia.ui.workoutloading.DownloadWorkout
import com.belrovia.utils.DateUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class ImageDownloaderNew : AsyncTask<List<String>, Int, Boolean>() {
    var imageDownloadListener: ImageDownloadListener? = null
    private var baseS3Url: String? = null
    /**
     * Number of bitmaps SaveImage has written; onProgressUpdate sends this field, not values[0],
     * to the listener.
     */
    private var count = 0
    internal  val BUFFER: Int = 2048
    private lateinit var context: Context
    /**
     * Names whose DownloadImage attempt threw IOException; both lists are lateinit, so they must
     * be assigned before either download method runs.
     */
    private lateinit var failureList: ArrayList<String>
    private lateinit var retryfailureList: ArrayList<String>
    
    /**
     * context is lateinit and is read for every save or download directory, so this or
     * ImageDownloaderNew must run before execute.
     */
    fun bindContext(context: Context) {
        this.context = context
    }

    /**
     * An ordinary method, not a constructor.
     */
    fun ImageDownloaderNew(imageDownloadListener: ImageDownloadListener, baseS3Url: String, downloadWorkout: DownloadWorkout) {
        this.imageDownloadListener = imageDownloadListener
        this.baseS3Url = baseS3Url
        this.context = downloadWorkout
    }


    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
        Log.d("====>update",values[0].toString())
        if (imageDownloadListener != null)
            imageDownloadListener!!.onImageProgressUpdate(count)
    }

    
    /**
     * Cancellation is checked only once, before the loop, so a later cancel neither stops the loop
     * nor changes the true result; downloadUrl catches IOException, so one failed URL does not
     * stop the rest.
     */
    override fun doInBackground(vararg params: List<String>?): Boolean {
        if (!isCancelled) {
            for (string in params[0]!!) {
                downloadUrl(string)
            }
            return true
        }
        return false
    }

    // Downloads the file at the given url into <external documents>/unzip/<the url's file name>
    private fun downloadUrl(url:String){

        val url: URL? = stringToURL(url)
        var connection: HttpURLConnection? = null
        var output: OutputStream? = null
        var inputStream: InputStream? = null
        try {
            Log.d("===>image", url.toString())
            connection = url!!.openConnection() as HttpURLConnection
            connection.connect()
            inputStream = connection.inputStream
            val mydir: File? = context?.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            val unzipTempDirectory = mydir?.absolutePath.toString() + "/unzip/";
            val data = ByteArray(BUFFER)
            val outputDir = File(unzipTempDirectory)
            if (!outputDir.exists()) {
                outputDir.mkdir()
            }

            // Each URL keeps its own file name, so the downloads of a list do not replace each other.
            val outputFile = File(outputDir, File(url.path).name)
            // A previous file with the same name is replaced, not appended to.
            if (outputFile.exists()) {
                outputFile.delete()
                outputFile.createNewFile()
            }
            output = FileOutputStream(outputFile)
            var count: Int = 0
            // read returns up to BUFFER bytes, or -1 at the end, and only the bytes actually read
            // are written; a 5000-byte body might arrive as 2048, 2048 and 904.
            while (inputStream.read(data, 0, BUFFER).also { count = it } != -1) {
                output.write(data, 0, count)
            }
            inputStream.close()
            output.close()
            connection.disconnect()

        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // The null-safe calls cover an exception thrown before a stream or connection was
            // assigned.
            inputStream?.close();
            output?.close();
            connection?.disconnect();
        }

    }
    /**
     * Works like DownloadImage, but records a failed name in retryfailureList so that failures of
     * a second attempt stay apart from failureList.
     */
    private fun DownloadFailureImage(baseurl: String, imagename: String) {
        val url: URL? = stringToURL(baseurl)
        var connection: HttpURLConnection? = null
        try {
            Log.d("===>image", url.toString())
            connection = url!!.openConnection() as HttpURLConnection
            connection.connect()
            val inputStream: InputStream = connection.inputStream
            val bis = BufferedInputStream(inputStream)
            val bitmap = BitmapFactory.decodeStream(bis)
            SaveImage(bitmap, imagename)
        } catch (e: IOException) {
            retryfailureList.add(imagename)
            e.printStackTrace()
        } finally {
            connection!!.disconnect()
        }
    }
    private fun unzip() {

    }

    /**
     * baseurl is opened as given with nothing appended, and the decoded image is saved under
     * imagename.
     */
    private fun DownloadImage(baseurl: String, imagename: String) {
        val url: URL? = stringToURL(baseurl)
        var connection: HttpURLConnection? = null
        try {
            Log.d("===>image", url.toString())
            connection = url!!.openConnection() as HttpURLConnection
            connection.connect()
            val inputStream: InputStream = connection.inputStream
            val bis = BufferedInputStream(inputStream)
            val bitmap = BitmapFactory.decodeStream(bis)
            SaveImage(bitmap, imagename)
        } catch (e: IOException) {
            failureList.add(imagename)
            e.printStackTrace()
        } finally {
            connection!!.disconnect()
        }
    }

    override fun onPostExecute(status: Boolean) {
        if (!isCancelled) {
           Log.d("ZIP", "ZIP ==> Completed")
        }
    }

    /**
     * Writes filesDir/Power20Prenatal/<date directory>/images/<imageName>.png; mkdir creates only
     * the last level, and any exception is caught before count is raised, so a failed save
     * publishes no progress.
     */
    private fun SaveImage(finalBitmap: Bitmap, imageName: String) {
        val root: File = context.filesDir
        val myDir = File(root, "Power20Prenatal/" + DateUtil.getCurrentDateFileDirectory() + "/images")
        if (!myDir.exists()) {
            myDir.mkdir()
        }
        val fname: String = imageName + ".png"
        val file = File(myDir, fname)
        if (file.exists()) file.delete()
        try {
            val out = FileOutputStream(file)
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
            count += 1
            publishProgress(count)
        } catch (e: Exception) {
            e.printStackTrace()
        }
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
