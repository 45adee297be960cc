/*
 * Presenter for the workout-loading screen. It fetches the sound library and starts downloads of
 * three cue sounds, then lists the text library, then downloads three JSON files one after another
 * into internal storage. For today's workout or an admin preview, it reads the stored master
 * exercise JSON and checks every exercise against it. If all checks pass, it asks the view to
 * download the workout's image and audio zip archives. The text-library ids found in one step
 * drive the next requests, and master-exercises.json must already be on disk before a workout
 * response arrives. Every request is held in one CompositeDisposable, and results are delivered on
 * the main thread.
 */
package com.belrovia.ui.workoutloading.presenter

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.core.util.NetworkUtil
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.TodayWorkoutRequest
import com.belrovia.network.response.SoundLibraryResponse.AudioTypeObject
import com.belrovia.network.response.SoundLibraryResponse.SoundLibraryListResponse
import com.belrovia.network.response.TextLibraryListResponse.TextLibraryJson
import com.belrovia.network.response.TextLibraryListResponse.TextLibraryListResponse
import com.belrovia.network.response.TextLibraryListResponse.TextLibrarySpecificContentResponse
import com.belrovia.network.response.TodayWorkoutResponse.ExerciseResponse
import com.belrovia.network.response.TodayWorkoutResponse.TodayWorkoutResponse
import com.belrovia.network.response.TodayWorkoutResponse.WorkoutListResponse
import com.belrovia.ui.workoutloading.DownloadWorkoutView
import com.belrovia.ui.workoutloading.audioDownloader.AudioDownloader
import com.belrovia.utils.FileAccess

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor's view argument is not kept; downloadWorkoutView is set only in SoundLibaryList.
 * Until that runs, view calls made through ?. or a null check are skipped, while the calls that
 * use !! throw.
 */
class DownloadWorkoutPresenterImpl(downloadworkoutview: DownloadWorkoutView, applicationContext: Context) : DownloadWorkoutPresenter {

    companion object {
        /**
         * Used as a log tag and as a prefix in some tags built in handleTextLibaraySuccess.
         */
        private val TAG = DownloadWorkoutPresenterImpl::class.java.simpleName
    }

    var downloadWorkoutView: DownloadWorkoutView? = null
    /**
     * Holds every request subscription, so clear() can cancel all pending network calls at once.
     */
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()
    val applicationContext: Context = applicationContext
    /**
     * This and the next two fields hold the text-library ids matched by file name in
     * handleTextLibaraySuccess. An empty string means no entry with that name was seen.
     */
    var masterExerciseId: String = ""
    var exerciseTitle: String = ""
    var exerciseInstruction: String = ""
    /**
     * Filled from the s3Url of the master-exercises.json response. Nothing else in this class
     * reads it.
     */
    var baseS3Url: String = ""
    /**
     * Image URLs gathered from the master JSON for the current workout, in exercise order. It is
     * recreated on each workout response.
     */
    var mImageUrlList: ArrayList<String>? = null
    /**
     * Exercise keys in the workout that have no entry in master-exercises.json. Any entry blocks
     * the zip download.
     */
    var missingExercisesInMasterList: ArrayList<String>? = null
    /**
     * Names of required text-library files whose id stayed empty. It is rebuilt on every
     * text-library response.
     */
    private var missingMasterFileList: ArrayList<String>? = null
    /**
     * Set by getWorkoutPreviewId before the request is sent, so the success handler can build the
     * zip names from it.
     */
    private var previewWorkoutId: String? = null
    /**
     * Id of the first workout in the today response, used as the zip file name.
     */
    var workoutId: String = ""


    override fun SoundLibaryList(downloadworkoutview: DownloadWorkoutView) {
        // The view is assigned first, so the offline branch below can report to it.
        downloadWorkoutView = downloadworkoutview
        // Offline, the chain stops here: neither the sound library nor the text library is
        // requested.
        if (NetworkUtil.isNetworkAvailable(applicationContext)) {
            // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread)
            // delivers both callbacks on the UI thread, so the handlers can touch the view
            // directly.
            compositeDisposable?.add(NetworkClient.getNetworkClient(applicationContext).getSoundLibarariesList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleSoundLibaraySuccess, this::handleSoundLibraryError))
        } else {
            downloadWorkoutView?.onShowInternetError(applicationContext.getString(R.string.network_error))
        }
    }

    /**
     * Starts downloads only for button.mp3, go.mp3 and getready.mp3, and ignores other audio
     * entries. Each URL is s3Url plus the file name, so s3Url "base/" and "go.mp3" give
     * "base/go.mp3".
     */
    private fun handleSoundLibaraySuccess(soundLibraryListResponse: SoundLibraryListResponse) {
        val soundLibraries = soundLibraryListResponse.sound_libraries
        if (soundLibraries != null) {
            val audioList: ArrayList<AudioTypeObject>? = soundLibraries.audio
            val s3Url = soundLibraries.s3Url
            if (audioList != null && audioList.size > 0) {
                //Downloading background music
                for (audioObject in audioList) {
                    // Each matched file gets its own AudioDownloader, given the application
                    // context and executed with URL and file name. Nothing waits on execute, so
                    // the text-library step starts straight after.
                    when (audioObject.file_name) {
                        "button.mp3" -> {
                            val url = s3Url + audioObject.file_name
                            val audioDownloader = AudioDownloader()
                            audioDownloader.AudioDownloader(applicationContext)
                            audioDownloader.execute(url, audioObject.file_name)
                        }
                        "go.mp3" -> {
                            val url = s3Url + audioObject.file_name
                            val audioDownloader = AudioDownloader()
                            audioDownloader.AudioDownloader(applicationContext)
                            audioDownloader.execute(url, audioObject.file_name)
                        }
                        "getready.mp3" -> {
                            val url = s3Url + audioObject.file_name
                            val audioDownloader = AudioDownloader()
                            audioDownloader.AudioDownloader(applicationContext)
                            audioDownloader.execute(url, audioObject.file_name)
                        }
                    }
                }
            }
            // Both branches, like the error handler, go on to the text library, so a missing or
            // failed sound library never stops the chain.
            getTextLibraryList()
        } else {
            getTextLibraryList()
        }
    }

    /**
     * The failure is not shown to the user; only the next step runs.
     */
    private fun handleSoundLibraryError(throwable: Throwable) {
        getTextLibraryList()
    }


    override fun getTextLibraryList() {
        if (NetworkUtil.isNetworkAvailable(applicationContext)) {
            compositeDisposable!!.add(NetworkClient.getNetworkClient(applicationContext).getTextLibrariesList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleTextLibaraySuccess, this::handleTextLibarayError))

        } else {
            downloadWorkoutView?.onShowInternetError(applicationContext.getString(R.string.network_error))
        }
    }

    /**
     * Finds the ids of the three required JSON files by exact file name. If a name appears twice,
     * the later entry wins. Any name still without an id is added to missingMasterFileList.
     */
    private fun handleTextLibaraySuccess(textLibraryListResponse: TextLibraryListResponse) {
        missingMasterFileList = ArrayList()
        val textLibraryJsonList: ArrayList<TextLibraryJson> = textLibraryListResponse.text_libraries.json
        for (textLibrary in textLibraryJsonList) {
            if (textLibrary.file_name == "master-exercises.json") {
                masterExerciseId = textLibrary.id
            }
            if (textLibrary.file_name == "exercise_titles.json") {
                exerciseTitle = textLibrary.id
            }
            if (textLibrary.file_name == "exercise_instructions.json") {
                exerciseInstruction = textLibrary.id
            }
        }
        if (masterExerciseId.isEmpty() || masterExerciseId.isNullOrEmpty() || masterExerciseId.length <= 0) {
            missingMasterFileList!!.add("master-exercises.json")
        }
        if (exerciseTitle.isEmpty() || exerciseTitle.isNullOrEmpty() || exerciseTitle.length <= 0) {
            missingMasterFileList!!.add("exercise_titles.json")
        }
        if (exerciseInstruction.isEmpty() || exerciseInstruction.isNullOrEmpty() || exerciseInstruction.length <= 0) {
            missingMasterFileList!!.add("exercise_instructions.json")
        }
        // Admins get a dialog listing the missing file names. Other users get the generic
        // onAPIError. In both cases a complete set starts the download chain with the master file.
        if (Power20Application.prefs!!.isAdminUser) {
            if (missingMasterFileList == null || missingMasterFileList!!.size <= 0) {
                if (masterExerciseId.isNotEmpty() && masterExerciseId.length > 0) {
                    // onProgressUpdate fires as soon as the first request is sent, not when it
                    // finishes. It is the first of three progress updates in a full chain.
                    getSpecificJsonContent(masterExerciseId)
                    //Update Progress bar
                    downloadWorkoutView?.onProgressUpdate()
                }
            } else {
                if (missingMasterFileList!!.size > 0) {
                    //Error show  missing text library which need to be upload
                    downloadWorkoutView?.showAlertDialogueWithList(missingMasterFileList!!, applicationContext.getString(R.string.file_missing_alert))
                }
            }
        } else {
            // For non-admins, a missing file stops the chain here. The view only gets onAPIError,
            // and the names are not shown.
            if (missingMasterFileList != null && missingMasterFileList!!.size > 0) {
                //User API error show that getting wrong content on server
                if (downloadWorkoutView != null && !Power20Application.prefs!!.isAdminUser) {
                    downloadWorkoutView!!.onAPIError()
                }
                Log.d("$TAG ====>Masterfiles", "missed")
            } else {
                if (masterExerciseId.isNotEmpty() && masterExerciseId.length > 0) {
                    getSpecificJsonContent(masterExerciseId)
                    //Update Progress bar
                    downloadWorkoutView?.onProgressUpdate()
                } else {
                    if (downloadWorkoutView != null && !Power20Application.prefs!!.isAdminUser) {
                        downloadWorkoutView!!.onAPIError()
                    }
                    Log.d("$TAG ====>Masterexcecise", "missed")
                }
            }
        }
    }

    private fun handleTextLibarayError(throwable: Throwable) {
        ErrorParser.getError(throwable)
        if (downloadWorkoutView != null) {
            if (!Power20Application.prefs!!.isAdminUser) {
                downloadWorkoutView!!.onAPIError()
            } else {
                downloadWorkoutView!!.onshowNetworkError()
            }
        }

    }

    /**
     * A link in the chain, called once per file. Which file arrives next is decided by
     * handleSpecificContentSuccess from the response's file_name, not by this method.
     */
    override fun getSpecificJsonContent(id: String) {
        if (NetworkUtil.isNetworkAvailable(applicationContext)) {
            compositeDisposable!!.add(NetworkClient.getNetworkClient(applicationContext).GetSpecificJsonContentFromTextLibraryList(id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleSpecificContentSuccess, this::handleSpecificContentError))
        } else {
            downloadWorkoutView?.onShowInternetError(applicationContext.getString(R.string.network_error))
        }
    }

    /**
     * Chains master → titles → instructions. Each step saves jsonData under the fixed name and
     * requests the next file using the id stored earlier. Only the first textLibrary entry decides
     * the step, and an empty list ends the chain with no callback.
     */
    private fun handleSpecificContentSuccess(specificContentResponse: TextLibrarySpecificContentResponse) {
        //Save json content in internal storage
        if (specificContentResponse.textLibrary.size > 0) {
            val textLibraryJson = specificContentResponse.textLibrary[0]
            when (textLibraryJson.file_name) {
                "master-exercises.json" -> {
                    // handleTodayWorkoutSuccess and handleAdminPreviewSuccess later read this file
                    // back, so it must be written before either of them runs.
                    FileAccess.writeFileOnInternalStorage(applicationContext, "master-exercises.json", specificContentResponse.jsonData)
                    baseS3Url = specificContentResponse.s3Url
                    Log.d("====>MasterExcerise", specificContentResponse.jsonData)
                    getSpecificJsonContent(exerciseTitle)
                    // Second progress update; the third comes after the instructions file is
                    // saved.
                    downloadWorkoutView?.onProgressUpdate()
                }
                "exercise_titles.json" -> {
                    FileAccess.writeFileOnInternalStorage(applicationContext, "exercise_titles.json", specificContentResponse.jsonData)
                    Log.d("====>Excerisetitle", specificContentResponse.jsonData)
                    getSpecificJsonContent(exerciseInstruction)
                }
                "exercise_instructions.json" -> {
                    FileAccess.writeFileOnInternalStorage(applicationContext, "exercise_instructions.json", specificContentResponse.jsonData)
                    Log.d("====>Exceriseinstru", specificContentResponse.jsonData)
                    if (downloadWorkoutView != null) {
                        // The instructions file is the last link; this callback signals that all
                        // three files are stored.
                        downloadWorkoutView!!.onFilesDownloadComplete()
                        downloadWorkoutView!!.onProgressUpdate()
                    }

                }
                else -> {
                    // An unknown file name ends the chain. Non-admins get onAPIError, and admins
                    // get no callback.
                    if (downloadWorkoutView != null && !Power20Application.prefs!!.isAdminUser) {
                        downloadWorkoutView!!.onAPIError()
                    }
                }
            }
        }
    }

    /**
     * Same error mapping as the text-library step: non-admins get onAPIError, admins get
     * onshowNetworkError.
     */
    private fun handleSpecificContentError(throwable: Throwable) {
        ErrorParser.getError(throwable)
        if (downloadWorkoutView != null) {
            if (!Power20Application.prefs!!.isAdminUser) {
                downloadWorkoutView!!.onAPIError()
            } else {
                downloadWorkoutView!!.onshowNetworkError()
            }
        }
    }

    /**
     * The free and regular variants differ only in the endpoint called. Both responses go to the
     * same success and error handlers.
     */
    override fun getTodaysFreeWorkout(todayWorkoutRequest: TodayWorkoutRequest) {
        if (NetworkUtil.isNetworkAvailable(applicationContext)) {
            compositeDisposable!!.add(NetworkClient.getNetworkClient(applicationContext).GetTodaysFreeWorkout(todayWorkoutRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleTodayWorkoutSuccess, this::handleTodayWorkoutError))
        } else {
            downloadWorkoutView?.onShowInternetError(applicationContext.getString(R.string.network_error))
        }
    }

    override fun getTodaysWorkout(todayWorkoutRequest: TodayWorkoutRequest) {
        if (NetworkUtil.isNetworkAvailable(applicationContext)) {

            compositeDisposable!!.add(NetworkClient.getNetworkClient(applicationContext).GetTodaysWorkout(todayWorkoutRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleTodayWorkoutSuccess, this::handleTodayWorkoutError))
        } else {
            downloadWorkoutView?.onShowInternetError(applicationContext.getString(R.string.network_error))
        }
    }

    /**
     * Uses only the first workout in the list, so the list must hold at least one. Its
     * json_content is written to today_workout.json as Gson JSON, and s3Url is saved in prefs
     * before any check is made.
     */
    private fun handleTodayWorkoutSuccess(workoutResponse: TodayWorkoutResponse) {
        mImageUrlList = ArrayList()
        missingExercisesInMasterList = ArrayList()
        val todayWorkoutList: List<WorkoutListResponse> = workoutResponse.todayWorkout
        workoutId = todayWorkoutList[0].id
        FileAccess.writeFileOnInternalStorage(applicationContext, "today_workout.json", Gson().toJson(workoutResponse.todayWorkout[0].json_content))
        var masterExerciseFileContent = FileAccess.ReadTodayFileOnInternalStorage(applicationContext, "master-exercises.json")
        // The keys of the master JSON are exercise names, matched exactly against each workout
        // exercise's exercise field.
        var masterExercisesJson = JSONObject(masterExerciseFileContent)

        //Update s3URL in preference
        Power20Application.prefs?.s3Url = workoutResponse.s3Url

        val exerciseObjectArrayList: java.util.ArrayList<ExerciseResponse> = workoutResponse.todayWorkout[0].json_content.exercises
        for (exerciseObject in exerciseObjectArrayList) {
            //Check if exercise available in master json file if not then return cant downLoad
            if (!masterExercisesJson.has(exerciseObject.exercise)) {
                missingExercisesInMasterList?.add(exerciseObject.exercise)
                continue
            }
            //Add all images url in list
            if (masterExercisesJson.getJSONObject(exerciseObject.exercise).has("preparationImages")) {
                val imagesJson: JSONArray = masterExercisesJson.getJSONObject(exerciseObject.exercise).getJSONArray("preparationImages")
                addtoImagesList(imagesJson)


            }
            if (masterExercisesJson.getJSONObject(exerciseObject.exercise).has("demonstrationImages")) {
                val imagesJson: JSONArray = masterExercisesJson.getJSONObject(exerciseObject.exercise).getJSONArray("demonstrationImages")
                addtoImagesList(imagesJson)
            }

            if (masterExercisesJson.getJSONObject(exerciseObject.exercise).has("completionImages")) {
                val imagesJson: JSONArray = masterExercisesJson.getJSONObject(exerciseObject.exercise).getJSONArray("completionImages")
                addtoImagesList(imagesJson)
            }
        }

        // A download starts only with at least one image URL, no missing exercises and a non-empty
        // s3Url. Any other case gives onAPIError.
        if (mImageUrlList != null && mImageUrlList!!.size > 0) {
            if (missingExercisesInMasterList == null || missingExercisesInMasterList!!.size <= 0) {
                //Now get s3Url and Audio Url
                if (downloadWorkoutView != null && workoutResponse.s3Url != null && workoutResponse.s3Url.length > 0) {
                    // The view gets only the two zip URLs, not mImageUrlList. With s3Url "base/"
                    // and workoutId "42", imageUrl is "base/42.zip", and the audio URL ends in
                    // "42_en.zip".
                    val imageUrl = workoutResponse.s3Url + workoutId + ".zip"
                    val s3AudioFileUrl = workoutResponse.s3AudioUrl + workoutId + "_en.zip"
                    downloadWorkoutView!!.onStartDownloadImage(imageUrl, s3AudioFileUrl)


                } else if (downloadWorkoutView != null) {
                    downloadWorkoutView!!.onAPIError()
                }
            } else {
                //Error Show Exercises not available in master json
                if (downloadWorkoutView != null) {
                    downloadWorkoutView!!.onAPIError()
                    Log.d("====>Masterexercise", "not matched")
                }
            }
        } else {
            if (downloadWorkoutView != null) {
                downloadWorkoutView!!.onAPIError()
                Log.d("====>Masterexercise", "not matched")
            }
        }

    }

    private fun addtoImagesList(imagesJson: JSONArray) {
        // The range 0..length-1 is empty when the array has no elements, so an empty array adds
        // nothing.
        for (index in 0..imagesJson.length() - 1) {
            val exerciseImage = imagesJson.getString(index)
            mImageUrlList?.add(exerciseImage)
            Log.d(TAG, exerciseImage)

        }
    }

    /**
     * Same admin and non-admin split as the other workout and text-library errors.
     */
    private fun handleTodayWorkoutError(throwable: Throwable) {
        ErrorParser.getError(throwable)
        if (downloadWorkoutView != null) {
            if (!Power20Application.prefs!!.isAdminUser) {
                downloadWorkoutView!!.onAPIError()
            } else {
                downloadWorkoutView!!.onshowNetworkError()
            }

        }

    }


    // Preview Worlout

    override fun getWorkoutPreviewId(id: String) {
        // previewWorkoutId is only updated when online. Offline, any earlier id stays in place.
        if (NetworkUtil.isNetworkAvailable(applicationContext)) {
            previewWorkoutId = id
            compositeDisposable!!.add(NetworkClient.getNetworkClient(applicationContext).getAdminPreviewWorkoutById(id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleAdminPreviewSuccess, this::handlePreviewLibraryError))
        } else {
            downloadWorkoutView?.onShowInternetError(applicationContext.getString(R.string.network_error))
        }
    }

    /**
     * Works like handleTodayWorkoutSuccess for a single workout, but builds the zip names from
     * previewWorkoutId. Failures show a dialog or a message instead of onAPIError.
     */
    private fun handleAdminPreviewSuccess(workoutResponse: WorkoutListResponse) {
        Log.d("===>workoutresponse", workoutResponse.toString())
        mImageUrlList = java.util.ArrayList()
        missingExercisesInMasterList = java.util.ArrayList()

        //Update s3URL in preference
        Power20Application.prefs?.s3Url = workoutResponse.s3Url

        //Write today workout
        FileAccess.writeFileOnInternalStorage(applicationContext, "today_workout.json", Gson().toJson(workoutResponse.json_content))

        // Needs master-exercises.json from the text-library chain to be on disk already.
        var masterExerciseFileContent = FileAccess.ReadTodayFileOnInternalStorage(applicationContext, "master-exercises.json")
        var masterExercisesJson = JSONObject(masterExerciseFileContent)

        val exerciseObjectArrayList: java.util.ArrayList<ExerciseResponse> = workoutResponse.json_content.exercises
        for (exerciseObject in exerciseObjectArrayList) {

            //Check if exercise available in master json file if not then return cant downLoad
            if (!masterExercisesJson.has(exerciseObject.exercise)) {
                missingExercisesInMasterList?.add(exerciseObject.exercise)
                continue
            }
            //Add all images url in list
            if (masterExercisesJson.getJSONObject(exerciseObject.exercise).has("preparationImages")) {
                val imagesJson: JSONArray = masterExercisesJson.getJSONObject(exerciseObject.exercise).getJSONArray("preparationImages")
                addtoImagesList(imagesJson)
            }
            if (masterExercisesJson.getJSONObject(exerciseObject.exercise).has("demonstrationImages")) {
                val imagesJson: JSONArray = masterExercisesJson.getJSONObject(exerciseObject.exercise).getJSONArray("demonstrationImages")
                addtoImagesList(imagesJson)
            }

            if (masterExercisesJson.getJSONObject(exerciseObject.exercise).has("completionImages")) {
                val imagesJson: JSONArray = masterExercisesJson.getJSONObject(exerciseObject.exercise).getJSONArray("completionImages")
                addtoImagesList(imagesJson)
            }
        }

        if (mImageUrlList != null && mImageUrlList!!.size > 0) {
            if (missingExercisesInMasterList == null || missingExercisesInMasterList!!.size <= 0) {
                //Now get s3Url and Audio Url
                if (workoutResponse.s3Url != null && workoutResponse.s3Url.length > 0) {
                    // With s3Url "base/" and preview id "7", the result is "base/7.zip", plus
                    // s3AudioUrl followed by "7_en.zip".
                    val imageUrl: String = workoutResponse.s3Url + previewWorkoutId + ".zip"
                    val s3AudioFileUrl: String = workoutResponse.s3AudioUrl + previewWorkoutId + "_en.zip"
                    // These two calls use !!, so they throw if the view was never set.
                    downloadWorkoutView!!.onStartDownloadImage(imageUrl, s3AudioFileUrl)
                } else {
                    downloadWorkoutView!!.onShowInternetError(applicationContext.getString(R.string.preview_workout_cannot_be_downloaded))
                }
            } else {
                //Error Show Exercises not available in master json
                downloadWorkoutView?.showAlertDialogueWithList(missingExercisesInMasterList!!, applicationContext.getString(R.string.exercise_missing_alert))
            }
        } else {
            // Also reached when no exercise is missing but none has images. In that case the
            // dialog gets an empty list.
            downloadWorkoutView?.showAlertDialogueWithList(missingExercisesInMasterList!!, applicationContext.getString(R.string.exercise_missing_alert))
        }
    }

    /**
     * Unlike the other error handlers, this one ignores the admin flag and always calls
     * onshowNetworkError.
     */
    private fun handlePreviewLibraryError(throwable: Throwable) {
        ErrorParser.getError(throwable)
        downloadWorkoutView?.onshowNetworkError()
    }

    fun clear() {
        // CompositeDisposable.clear() disposes the current subscriptions but keeps the container
        // usable, so later requests can still be added.
        compositeDisposable?.clear()
    }
}
