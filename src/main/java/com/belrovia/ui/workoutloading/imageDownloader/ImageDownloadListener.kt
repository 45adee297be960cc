/*
 * Image download callbacks: a running count and each image's status object.
 */
package com.belrovia.ui.workoutloading.imageDownloader

interface ImageDownloadListener {
    fun onImageProgressUpdate(count: Int)
    fun onImageDoenloadCompleteListener(status: ImageDownloadStatusObject)
}
