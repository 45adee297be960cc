/*
 * Downloads and prepares one day's workout media, then opens the workout player.
 * onFilesDownloadComplete asks the presenter for the workout: a preview for admins, otherwise
 * today's workout for the user's first stage. When onStartDownloadImage receives the two zip URLs,
 * it downloads both zips into a folder named for the current date and unzips images and audio. For
 * non-admins it then checks the images against the presenter's image list. On success the dated
 * folder replaces the "Power20Prenatal/Main" folder, prefs record the workout, and WorkoutActivity
 * starts; any failure deletes the dated folder and ends in HandleErrorCase.
 */
package com.belrovia.ui.workoutloading

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

import com.google.firebase.analytics.FirebaseAnalytics
import com.belrovia.Power20Application.Companion.prefs
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.core.ui.activity.WorkoutActivity
import com.belrovia.network.request.TodayWorkoutRequest
import com.belrovia.network.response.workout.Workouts
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.admin.dialog.DialogList
import com.belrovia.ui.admin.workoutstage.WorkoutStagesActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.workoutloading.presenter.DownloadWorkoutPresenterImpl
import com.belrovia.ui.workoutloading.zipdownloader.Decompress
import com.belrovia.ui.workoutloading.zipdownloader.DownloadZipAsync
import com.belrovia.utils.DateUtil

import java.io.File

import org.apache.commons.io.FileUtils

class DownloadWorkout : BaseActivity(), DownloadWorkoutView, DialogList.DialogListener {
    
    private lateinit var presenter: DownloadWorkoutPresenterImpl
    /**
     * Kept in a field so that onBackPressed and onDestroy can cancel a download that is still
     * running.
     */
    private var downloadZipAsync:DownloadZipAsync?=null
    /**
     * An offset added to every value reported through progressUpdate; for example, a reported "40"
     * shows as 49.
     */
    var currentProgress=9f
    var incrementProgress:Float=0f
    /**
     * Only read from the intent for admin users; it supplies the preview id and is forwarded to
     * WorkoutActivity.
     */
    private var previewWorkoutObject: Workouts? = null
    var titleArr: Array<String>? = null
    /**
     * Filled by checkTodayImageWithMaster with the de-duplicated image names from the presenter.
     */
    var distinctlist:List<String>?=null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_workout)
        presenter = DownloadWorkoutPresenterImpl(this,applicationContext)

        presenter.SoundLibaryList(this)
       // Non-admin launches ignore any preview object in the extras, so previewWorkoutObject stays
       // null for them.
       if(prefs!!.isAdminUser)
       {
           val bundle = intent.extras
            previewWorkoutObject = bundle?.getSerializable(IntentConstants.WORKOUT_PREVIEW_OBJECT) as Workouts?
       }
        var bundle = Bundle()
        // The email is added only when prefs and the stored email are both non-null; otherwise the
        // event is logged with an empty bundle.
        prefs?.getUserEmail()?.let {
            bundle.putString("user_email", it)
        }
        FirebaseAnalytics.getInstance(this).logEvent("Workout_session_started", bundle)

        findViewById<ImageView>(R.id.back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                onBackPressed()
            }

        })

        titleArr= arrayOf("Performing mild to moderate exercise for about 20-30 minutes helps improve cardiovascular endurance and strength throughout pregnancy.",
            "Exercising during pregnancy helps reduce one’s risk of gestational diabetes and hypertension and lowers the likelihood of having a Cesarean delivery.",
            "Women who exercise during their pregnancy tend to have shorter labors and easier deliveries.",
            "Stretching your calf muscles before going to sleep lessens your chances of experiencing leg cramps while sleeping.",
            "During exercise, our brains release feel-good chemicals known as endorphins. These chemicals put us in a state of natural euphoria, thereby improving our mood and decreasing our stress and anxiety levels.",
            "Staying physically active helps maintain a healthy weight gain all throughout the pregnancy.",
            "Proper stretching and strengthening exercises help relieve postural back and pelvic pain.",
            "Staying active helps one maintain healthy bowel movements.",
            "Postpartum recovery will be faster when you maintain an active lifestyle during your pregnancy.",
            "Gentle stretches help you release any tension in the body especially in the lower back and your lower limbs.",
            "Mild to moderate exercises can help prepare your mind and body for the physical demands of labor.",
            "Exercising helps boost one’s mood and energy levels.",
            "Starting a healthy habit of exercising during pregnancy helps a mother prepare for the physical demands of motherhood.",
            "Exercising during pregnancy helps stress and reduces one’s risk of  anxiety and depression.",
            "Moderate exercise helps strengthen your postural muscles and improve your balance and coordination, which can greatly assist you once your center of gravity shifts forward.",
            "Moderate exercise promotes better blood circulation and prevents varicose veins and swelling in the hands and feet.",
            "Exercising helps give your skin a healthy glow, making you look and feel better on the inside and out.",
            "Increasing your cardiopulmonary endurance enables you to have better control over your breath, which can help you manage labor pains.",
            "Women who exercise regularly have a lower risk of developing gestational diabetes.",
            "Exercising regularly during pregnancy reduces one’s likelihood of delivering by C-section.")

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Admins without a preview object get no request here, so nothing further happens for them.
     */
    override fun onFilesDownloadComplete() {
        if(prefs!!.isAdminUser)
        {
            if(previewWorkoutObject!= null)
                presenter.getWorkoutPreviewId(previewWorkoutObject!!.id)
        }
        else
        {
            // If no current date is available, no request is sent. Both request types use the
            // first entry of the user's workout stages, so at least one stage is expected.
            if(DateUtil.getCurrentDate()!= null)
            {
                Log.d("===>StageId",prefs!!.getUserObject().getUserWorkoutStage()[0].workout_stage_id)
                if(prefs!!.isFreeUser)
                    presenter.getTodaysFreeWorkout(TodayWorkoutRequest(DateUtil.getCurrentDate()!!,prefs!!.getUserObject().getUserWorkoutStage()[0].workout_stage_id))
                else
                    presenter.getTodaysWorkout(TodayWorkoutRequest(DateUtil.getCurrentDate()!!,prefs!!.getUserObject().getUserWorkoutStage()[0].workout_stage_id))
            }
        }
    }

    /**
     * All four paths sit under filesDir/Power20Prenatal/<current date folder>. The two zips are
     * saved beside the "images" and "audios" folders they are extracted into.
     */
    override fun onStartDownloadImage(
            zipUrl: String,
            audioZipUrl: String
    ) {
        var todayZipPath=filesDir.absolutePath+"/Power20Prenatal/"+ DateUtil.getCurrentDateFileDirectory()+"/today.zip"
        var imagesPath=filesDir.absolutePath+"/Power20Prenatal/"+ DateUtil.getCurrentDateFileDirectory()+"/images"

        var todayAudioZipPath=filesDir.absolutePath+"/Power20Prenatal/"+ DateUtil.getCurrentDateFileDirectory()+"/todayaudio.zip"
        var audiosPath=filesDir.absolutePath+"/Power20Prenatal/"+ DateUtil.getCurrentDateFileDirectory()+"/audios"

        var imagesDir: File = File(imagesPath)
        var audiosDir:File= File(audiosPath)
        // mkdirs also creates the dated parent folder that both zip paths point into.
        if (!imagesDir.exists()) {
            imagesDir.mkdirs()
        }
        if (!audiosDir.exists()) {
            audiosDir.mkdirs()
        }
       downloadZipAsync=DownloadZipAsync(todayZipPath,todayAudioZipPath,this,object :DownloadZipAsync.PostDownload{
            override fun downloadDone(file: File?,audioFile:File?) {
                // Only the image zip decides success. The audio unzip result is ignored, and
                // audioFile may be null.
                if(file!=null && file.exists())
                {
                    val unzip = Decompress(this@DownloadWorkout,file, imagesDir.absolutePath).unzip()
                    if(unzip)
                    {
                        findViewById<ProgressBar>(R.id.progress_download).progress=100
                        Decompress(this@DownloadWorkout,audioFile, audiosDir.absolutePath).unzip()
                        // Admin previews skip the check against the presenter's image list.
                        if(prefs!!.isAdminUser)
                        {
                            onImageDownloaded(unzip)
                        }
                        else
                        {
                            if(checkTodayImageWithMaster())
                                onImageDownloaded(unzip)
                            else
                            {
                                DeleteCurrentFile()
                                HandleErrorCase()
                            }
                        }
                    }
                    else
                    {
                        DeleteCurrentFile()
                        HandleErrorCase()
                    }
                }
                else
                {
                    DeleteCurrentFile()
                    HandleErrorCase()
                }
            }

            // The progress string must parse as an integer; a null or non-numeric value throws
            // here.
            override fun progressUpdate(progress: String?) {
                var i=currentProgress.toInt()
                i+= progress!!.toInt()
                    findViewById<ProgressBar>(R.id.progress_download).progress = i
            }

        })
        // URLs are passed image first and audio second, matching the order of the two zip paths
        // given to the constructor.
        downloadZipAsync!!.execute(zipUrl,audioZipUrl)

    }

    /**
     * Each call advances the bar by 3. ProgressBar clamps the value at its maximum, so repeated
     * calls cannot overflow it.
     */
    override fun onProgressUpdate()
    {
            findViewById<ProgressBar>(R.id.progress_download).progress = findViewById<ProgressBar>(R.id.progress_download).progress+3
    }

    /**
     * Compares the extracted image files with the presenter's image names after removing
     * duplicates. Each name must exist with a ".png" suffix, and extra files are allowed. For
     * example, names ["a","a","b"] pass if a.png and b.png exist. An empty name list passes.
     * imagesDir.list() is null when the folder is missing, and that case throws.
     */
    private fun checkTodayImageWithMaster(): Boolean
    {
        var imagesPath=filesDir.absolutePath+"/Power20Prenatal/"+ DateUtil.getCurrentDateFileDirectory()+"/images"
        var imagesDir: File= File(imagesPath)
        var listimages=imagesDir.list()
        distinctlist=presenter.mImageUrlList!!.distinct()
        for (images in distinctlist!!)
        {
            if(!listimages!!.contains("$images.png"))
                return false
        }
        return true
    }
    /**
     * The old Main is deleted before the rename so the dated folder can take its place. If
     * renameTo fails, Main is already gone and the dated folder is deleted too. HandleErrorCase
     * then finds no Main and shows the first-time error.
     */
    private fun onImageDownloaded(status: Boolean) {
        if(status)
        {
            DeleteMainFile()
            val from = File(filesDir,"Power20Prenatal/"+ DateUtil.getCurrentDateFileDirectory())
            val to = File(filesDir,"Power20Prenatal/Main")
            if(from.renameTo(to))
            {   prefs!!.workid=presenter.workoutId
                prefs!!.hasPendingWorkout=true
                val workoutIntent = Intent(this,WorkoutActivity::class.java)
                if(prefs!!.isAdminUser)
                {
                    workoutIntent.putExtra(IntentConstants.WORKOUT_PREVIEW_OBJECT, previewWorkoutObject)
                }
                // Handler() binds to the calling thread's looper, so the start runs 20 ms later on
                // that thread.
                Handler().postDelayed({
                    startActivity(workoutIntent)
                }, 20)
              }
            else
            {
                DeleteCurrentFile()
                HandleErrorCase()
            }

        }
        else{
            DeleteCurrentFile()
            HandleErrorCase()
        }
    }

    /**
     * A Main folder left by an earlier successful download lets paid users fall back to that
     * workout. Free users, or users with no Main folder, get the finishing alert with a "Go Home"
     * button.
     */
    private fun HandleErrorCase() {
        val mFile1 = File(filesDir, "Power20Prenatal/Main")

        if(mFile1.exists() && !prefs!!.isFreeUser){
            LastWorkoutAlert(getString(R.string.next_day_workout_download_error))
        }
        else{
            finishingAlert(getString(R.string.very_first_time_download_error),this,"Go Home")
        }
    }

    /**
     * Deletes the direct children first, then the whole tree with FileUtils.deleteDirectory, which
     * also removes nested folders such as images and audios. Does nothing if the dated folder is
     * not a directory.
     */
    private fun DeleteCurrentFile() {
        val mFile = File(filesDir, "Power20Prenatal/"+ DateUtil.getCurrentDateFileDirectory())
        if (mFile.isDirectory) {
            val children = mFile.list()
            for (i in children!!.indices) {
                File(mFile, children[i]).delete()
            }
            FileUtils.deleteDirectory(mFile)
        }
    }

    /**
     * Same deletion as DeleteCurrentFile, applied to the Main folder that holds the last installed
     * workout.
     */
    private fun DeleteMainFile() {
        val mFile = File(filesDir, "Power20Prenatal/Main")
        if (mFile.isDirectory) {
            val children = mFile.list()
            for (i in children!!.indices) {
                File(mFile, children[i]).delete()
            }
            FileUtils.deleteDirectory(mFile)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Cancelling with true lets the running download be interrupted after the activity starts
        // finishing.
        downloadZipAsync?.cancel(true)
    }

    override fun onAPIError() {
        HandleErrorCase()
    }

    override fun onshowNetworkError() {
        finishingAlert(getString(R.string.very_first_time_download_error),this);
    }
    /**
     * Offers either to replay the existing Main workout or to go home. The dialog is not
     * cancelable, so the user must pick one.
     */
    fun LastWorkoutAlert(message:String)
    {   val builder = AlertDialog.Builder(this)
        builder.run {
            setMessage(message)
            setPositiveButton("Continue",object :DialogInterface.OnClickListener{
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    // Opens the player without the preview extra, so the workout already in Main
                    // is played.
                    val intent = Intent(this@DownloadWorkout, WorkoutActivity::class.java)
                    startActivity(intent)
                }

            })
            setNegativeButton("Go to Home",object :DialogInterface.OnClickListener{
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    if(prefs!!.isAdminUser)
                    {
                        val intent = Intent(this@DownloadWorkout, WorkoutStagesActivity::class.java)
                        // These flags clear the current task, so the user cannot navigate back to
                        // this download screen.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                    else{
                        val intent = Intent(this@DownloadWorkout, DashboardActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                }
            })
        }

        val dialog: AlertDialog = builder.create()
        dialog.setCancelable(false)

        dialog.show()
        changeAlertSize(dialog)

    }
    /**
     * Reports a master-data mismatch signalled by the presenter through an alert; no files are
     * touched here.
     */
    override fun onMasterMismatch() {
        alert("Master data did not matched")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this activity from the presenter and stops its requests and the download, so
        // that results arriving after destruction are not delivered to it.
        presenter.downloadWorkoutView = null
        presenter.clear()
        downloadZipAsync?.cancel(true)
    }

    /**
     * Relies on dialogFragment having been set by showAlertDialogueWithList before the list dialog
     * reports a click.
     */
    override fun onPositiveClick() {
        dialogFragment!!.dismiss()
        finish()
    }

    override fun onNegativeClick() {
        
    }

    /**
     * Holds the list dialog currently shown, so onPositiveClick can dismiss it.
     */
    var dialogFragment: DialogList? = null
    override fun showAlertDialogueWithList(list: ArrayList<String>, heading: String) {
        dialogFragment = DialogList.newInstance(getString(R.string.go_back), list, heading)
        dialogFragment!!.show(supportFragmentManager, "dialog")
    }


    /**
     * Shows the presenter's message in the shared finishing alert from BaseActivity.
     */
    override fun onShowInternetError(message:String) {
        finishingAlert(message,this)
    }
}
