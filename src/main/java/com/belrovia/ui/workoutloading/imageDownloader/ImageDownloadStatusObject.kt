/*
 * Result of one image download: url, success flag, and nullable bitmap and name.
 */
package com.belrovia.ui.workoutloading.imageDownloader

import android.graphics.Bitmap

data class ImageDownloadStatusObject(val url: String, val status: Boolean, val bitmap: Bitmap?, val name: String?)
