/*
 * Shows the screen after a workout: it reports the finished workout, marks workout days on a
 * calendar, and offers sharing, rating and a way back to the dashboard. onCreate builds
 * WorkoutCompletionPresenterImpl with this activity as its WorkoutCompletionView and posts the
 * stored workout id. The view overrides updateUI, showMessage, showProgress and hideProgress are
 * the points where results can reach the screen. updateUI fills the calendar from (month, dates)
 * pairs and limits it to the span of those months. The camera path runs through permission check,
 * image file creation and capture, and ends in onActivityResult. That path depends on
 * mCurrentPhotoPath being set before the capture intent starts.
 */
package com.belrovia.ui.workoutcompletion

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.belrovia.BuildConfig
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.helper.DateHelper
import com.belrovia.helper.DisableDaysDecorator
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.apprater.AppRater
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.workoutcompletion.presenter.WorkoutCompletionPresenter
import com.belrovia.ui.workoutcompletion.presenter.WorkoutCompletionPresenterImpl
import com.belrovia.utils.CalendarUtil
import com.prolificinteractive.materialcalendarview.CalendarDay

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_workout_completion.*
import kotlinx.android.synthetic.main.custom_alert.view.*

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

/**
 * Implements WorkoutCompletionView so the presenter can drive the progress bar, messages and
 * calendar of this screen.
 */
class WorkoutCompletionActivity : BaseActivity(), WorkoutCompletionView {
    private lateinit var presenter: WorkoutCompletionPresenter

    /**
     * Request code that onActivityResult matches to tell the camera capture result apart from
     * other results.
     */
    val CAMERA_REQUEST_CODE = 100

    /**
     * Chooses the share target in onActivityResult: true opens a Facebook photo share dialog,
     * false sends the photo to a fixed package.
     */
    private var isFacebook = false

    /**
     * Absolute path of the last file made by createImageFile; onActivityResult rebuilds the photo
     * URI from it, so it must be set before the capture starts.
     */
    private var mCurrentPhotoPath = ""

    /**
     * True between onStart and onStop, that is, while the activity is visible.
     */
    var isRunnig : Boolean = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_completion)

        // The !! throws if the application prefs are not set up; a null workid skips the
        // completion post but the screen is still built.
        val workoutId = Power20Application.prefs!!.workid
        presenter = WorkoutCompletionPresenterImpl(this, applicationContext)
        workoutId?.let { presenter.postWorkoutCompletion(it) }
        beginnerInit()
        initCalendarView()

        // Shares plain text made of the app name plus a link picked by build flavor, through the
        // system chooser.
        btnShare.setOnClickListener {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            var shareBody = getString(R.string.app_name)
            if (BuildConfig.FLAVOR.equals("beginnerWorkout")) {
                share.putExtra(
                    Intent.EXTRA_TEXT,
                    shareBody + " \n https://link-a.example/workout-a"
                );
            } else if (BuildConfig.FLAVOR.equals("prenatalfree")) {
                share.putExtra(
                    Intent.EXTRA_TEXT,
                    shareBody + " \n https://link-b.example/workout-b"
                );
            } else {
                share.putExtra(
                    Intent.EXTRA_TEXT,
                    shareBody + " \n https://link-c.example/workout-c"
                );
            }
            startActivity(Intent.createChooser(share, "Share App Via :"))
        }
        go_home.setOnClickListener {
            val intent = Intent(this, DashboardActivity::class.java)
            intent.putExtra(IntentConstants.ISFROMCOMPELETIONPAGE, true)
            launchActivityAsNewTask(intent)
        }

        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
    }

    /**
     * Hides the share button for the "beginnerWorkout" and "FullbodyWorkout" flavors; the medal is
     * shown in every flavor.
     */
    private fun beginnerInit() {
        if (BuildConfig.FLAVOR.equals("beginnerWorkout") || BuildConfig.FLAVOR.equals(
                "FullbodyWorkout"
            )
        ) {
            btnShare.visibility = View.GONE
            ivMedal.visibility = View.VISIBLE
        } else {
            btnShare.visibility = View.VISIBLE
            ivMedal.visibility = View.VISIBLE
        }
    }

    private fun initCalendarView() {
        calendarWidget.addDecorator(DisableDaysDecorator())
    }

    /**
     * Each resume registers a fresh layout listener, because the container height is known only
     * after layout.
     */
    override fun onResume() {
        super.onResume()

        val vto: ViewTreeObserver = container.viewTreeObserver

        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes it run once per registration instead of on
                // every layout pass.
                container.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val width = container.measuredWidth
                val height = container.measuredHeight
                // Sizes each calendar tile to a tenth of the container height, for example 1800 px
                // tall gives 180 px tiles.
                val size: Int = height / 10

                calendarWidget.tileHeight = size
            }
        })
    }

    /**
     * Does not call super, so back never just finishes this screen; it starts the dashboard and
     * clears the task.
     */
    override fun onBackPressed() {
        val intent = Intent(this, DashboardActivity::class.java)
        intent.putExtra(IntentConstants.ISFROMCOMPELETIONPAGE, true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun openCamera(){
        checkPermissionandOpenCamera()
    }

    private fun openFbTextShare() {
        val hashtag =
            ShareHashtag.Builder().setHashtag(getString(R.string.hashtag)).build()
        val content = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse("https://app-site.example/"))
            .setShareHashtag(hashtag)
            .build()
        ShareDialog.show(this, content)
    }

    /**
     * Dexter requests camera and external storage permission together; the capture starts only
     * when both are granted, and any denial does nothing.
     */
    private fun checkPermissionandOpenCamera() {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report != null && report.areAllPermissionsGranted()) {
                        dispatchTakePictureIntent()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // Continues straight to the system prompt without showing any rationale; the
                    // !! throws if Dexter passes a null token.
                    token!!.continuePermissionRequest()
                }
            }).check()
    }

    /**
     * Makes an empty temp file named JPEG_<timestamp>_<random>.jpg in the app's external pictures
     * folder and records its path for onActivityResult.
     */
    @Throws(IOException::class)
    private fun createImageFile():File {
            // Create an image file name
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())

            val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            return File.createTempFile(
                "JPEG_${timeStamp}_", /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
            ).apply {
                // Remember the file path
                mCurrentPhotoPath = absolutePath
            }
    }

    /**
     * Starts capture only when an activity can handle ACTION_IMAGE_CAPTURE and the file could be
     * created; otherwise it returns silently.
     */
    private fun dispatchTakePictureIntent() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile()
                } catch(ex: IOException) {
                    // Error occurred while creating the File
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    // The authority comes from a string resource and must match a FileProvider
                    // declared for this app, or getUriForFile throws.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        this,
                        resources.getString(R.string.file_provider),
                        it
                    )
                    // EXTRA_OUTPUT makes the camera write the full image into the prepared file,
                    // so the result intent's data is not read.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code, or a cancelled capture, is ignored.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            val file = File(mCurrentPhotoPath)
            val imageUri = Uri.fromFile(file)

            if (isFacebook) {
                val image = SharePhoto.Builder()
                    .setImageUrl(imageUri)
                    .build()
                val content = SharePhotoContent.Builder()
                    .addPhoto(image)
                    .build()
                ShareDialog.show(this, content)
            } else {

                val shareIntent = Intent(Intent.ACTION_SEND)
                // setPackage limits the chooser to that single package.
                shareIntent.setPackage("com.instagram.android")
                shareIntent.type = "image/*"
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                startActivity(Intent.createChooser(shareIntent, "Share to"))
            }
        }
    }

    /**
     * Builds a dialog from the custom_alert layout that offers to install the Facebook app; it
     * cannot be cancelled by back or by tapping outside.
     */
    private fun showFaceBookAlert() {
        val builder = AlertDialog.Builder(this)

        val layout = LayoutInflater.from(this).inflate(R.layout.custom_alert,null)

        builder.setView(layout)

        layout.tv_alert_message.text = "This feature needs facebook app installed on your device. would you like to install it now ?"

        val dialog = builder.create()
        dialog.setCancelable(false)
        layout.tv_alert_negative.visibility = View.VISIBLE
        layout.tv_alert_title.visibility = View.GONE
        layout.tv_alert_positive.text = getString(R.string.Continue)
        layout.tv_alert_negative.text = getString(R.string.cancel)

        //Performing action on button click
        layout.tv_alert_positive.setOnClickListener {
            dialog.dismiss()

            // Tries the store app through a market: URI first and falls back to the web store page
            // when no activity handles it.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.facebook.katana")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")
                    )
                )
            }

        }
        layout.tv_alert_negative.setOnClickListener {
            dialog.dismiss()

        }
        dialog.show()
        val window = dialog.window
        // Set after show() so the dialog spans the full screen width.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun createInstagramIntent(type: String, mediaPath: String) {
        // Create the new Intent using the 'Send' action.
        val share = Intent(Intent.ACTION_SEND)
        // Set the target package and MIME type
        share.setPackage("com.instagram.android")
        share.type = type
        // Create the URI from the media
        val media = File(mediaPath)
        val uri = Uri.fromFile(media)
        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, uri)
        // Show the chooser.
        startActivity(Intent.createChooser(share, "Share to"))
    }

    /**
     * Writes the bitmap into the shared image store and returns the URI string that insertImage
     * gives back; the PNG bytes compressed into the buffer are not passed on.
     */
    fun getImageUri(inContext: Context, inImage: Bitmap):Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, so the exception is
     * the "not installed" answer.
     */
    private fun facebookInstalledOrNot():Boolean {
        try {
            packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            return true
        } catch ( e :PackageManager.NameNotFoundException) {
            return false
        }
    }

    fun getRealPathFromURI(uri:Uri):String {
        // The !! throws on a null cursor; the file path is read from the DATA column of the first
        // row.
        val cursor: Cursor? = contentResolver.query(uri, null, null, null, null)
        cursor!!.moveToFirst()
        val idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
        return cursor.getString(idx).also { cursor.close() }
    }

    /**
     * Logs a session-completed analytics event with the user's email and clears the
     * pending-workout flag before it updates the screen.
     */
    override fun updateUI(
        workoutCount: Int,
        maxProgress: Int,
        workoutList: List<Pair<String, List<Date>>>
    ) {
        val params = Bundle()
        params.putString("user_email", Power20Application.prefs?.getUserEmail())
        Power20Application.sThis?.mFirebaseAnalytics?.logEvent("Workout_session_completed",params)
        Power20Application.prefs!!.hasPendingWorkout = false
        val workoutMessage = "You did $workoutCount workout(s) in the past 30 days."
        if(BuildConfig.FLAVOR.equals("beginnerWorkout")) {
            workout_text.text = "Daily exercise is great for you and your baby. Keep up the great work!"
        } else if(BuildConfig.FLAVOR.equals("prenatalfree")){
            workout_text.text = "Daily exercise is great for you and your baby. Keep up the great work!"
        } else {
            workout_text.text = "Daily exercise is great for you and your baby. Keep up the great work!"
        }

        // Today's date formatted as yyyy-MM-dd, so each workout date is compared by calendar day
        // and not by time.
        val today = Calendar.getInstance();

        val currentDateFormatter = SimpleDateFormat("yyyy-MM-dd")
        val currentFormatedDate = currentDateFormatter.format(today.time)

        if(!workoutList.isEmpty()){
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

            (workoutList.forEach { workout ->
                workout.second.forEach {

                    // Formats and reparses each Date to get a LocalDate in the device time zone,
                    // for example 5 March 2024 14:00 local becomes 2024-03-05T14:00:00.000Z and
                    // then 2024-03-05.
                    val formatterdDate = dateFormatter.format(it)
                    val selctedDate = currentDateFormatter.format(it)
                    val localDate =
                        LocalDate.parse(formatterdDate, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))

                    // A workout from today is shown as a selected date; every other workout date
                    // gets a CalendarUtil decorator.
                    if(currentFormatedDate == selctedDate){

                        calendarWidget.setDateSelected(CalendarDay.from(localDate), true)
                        calendarWidget.setSelectionColor(Color.parseColor("#9D80F6"))
                    }else
                        calendarWidget.addDecorator(CalendarUtil(this, CalendarDay.from(localDate)))

                }
            })


            // The presenter gives the months newest first, so the first pair is the newest month and
            // the last pair the oldest. An empty list skips all of this block.
            val newestMonth = workoutList[0].first
            val oldestMonth = workoutList[workoutList.size-1].first

            // Month keys split on "-" into month first and year second, for example "03-2024"
            // gives month index 2 and year 2024.
            val oldestMonthParts = oldestMonth.split("-")
            val newestMonthParts = newestMonth.split("-")

            val oldestCalendar = Calendar.getInstance()
            val newestCalendar = Calendar.getInstance()
            oldestCalendar.set(Calendar.MONTH,oldestMonthParts[0].toInt() - 1)
            oldestCalendar.set(Calendar.YEAR,oldestMonthParts[1].toInt())
            newestCalendar.set(Calendar.MONTH,newestMonthParts[0].toInt() - 1)
            newestCalendar.set(Calendar.YEAR,newestMonthParts[1].toInt())

            // Day count of the newest month, for example 31 for March 2024, so the maximum date
            // can be the month's last day.
            val newestMonthDays = newestCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            val oldestMonthDays = oldestCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            // The oldest month is parsed with day 1 and the newest with its last day, so the
            // calendar range covers both months in full.
            val minimumDate = LocalDate.parse(oldestMonth,DateHelper.getLocalDateMonthFormatter(1));
            val maximumDate = LocalDate.parse(newestMonth,DateHelper.getLocalDateMonthFormatter(newestMonthDays.toLong()));
            // Locks the calendar so it cannot page outside the months that have workout data.
            calendarWidget.state().edit().setMinimumDate(minimumDate).setMaximumDate(maximumDate).commit()
        }

        rateAndReviewDialog()
    }

    /**
     * Asks AppRater whether to offer a rating; INVISIBLE hides the button but keeps its space in
     * the layout.
     */
    private fun rateAndReviewDialog() {
        val apprater = AppRater();
        apprater.checkAppVersion(this)
        if(apprater.showRateButton())
            rate_app.visibility = View.VISIBLE
        else
            rate_app.visibility = View.INVISIBLE

        rate_app.setOnClickListener{
            apprater.launchPlayStore(this)
        }
    }

    override fun showMessage(message: String) {
        // When the alert is dismissed, it returns to the dashboard with the completion flag and a
        // cleared task, the same as back does.
        finishingAlertWithCallback(message,object : BaseActivity.FinishingAlert(){
            override fun onClick() {
                val intent = Intent(this@WorkoutCompletionActivity, DashboardActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.putExtra(IntentConstants.ISFROMCOMPELETIONPAGE, true)
                startActivity(intent)
            }
        })
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        isRunnig =  true;
    }

    override fun onStop() {
        super.onStop()
        isRunnig = false;
    }
}
