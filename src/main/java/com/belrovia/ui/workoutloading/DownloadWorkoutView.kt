/*
 * Callbacks for the workout download screen: completion, progress, the start of the image and
 * audio zip downloads, and separate error cases.
 */
package com.belrovia.ui.workoutloading

interface DownloadWorkoutView {
    fun onFilesDownloadComplete()
    fun onStartDownloadImage(zipUrl: String, audioZipUrl: String)
    fun onProgressUpdate()
    fun onAPIError()
    fun onshowNetworkError()
    fun onMasterMismatch()
    fun showAlertDialogueWithList(list: ArrayList<String>, heading: String)
    fun onShowInternetError(message: String)
}
