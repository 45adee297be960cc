/*
 * Drives the home dashboard. It greets the user by hour of day, shows a clickable stage line and a
 * progress ring, and sends button taps to the settings, account, download and workout screens.
 * Data goes through DashboardPresenterImpl, which is created in onCreate. The presenter runs the
 * subscription, pending-workout, reminder and workout-count checks, then answers through the
 * DashboardView overrides here. The isOncreateVersionCheckCalled flag decides whether checkStatus
 * reads subscription state from stored prefs or asks the presenter again. BuildConfig.FLAVOR
 * strings choose which views show and whether storage permissions are requested before an action.
 */
package com.belrovia.ui.dashboard

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import com.google.firebase.analytics.FirebaseAnalytics
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.belrovia.BuildConfig
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.core.ui.activity.WorkoutActivity
import com.belrovia.core.util.NetworkUtil
import com.belrovia.network.response.BeginnerDashboardProgress
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.dashboard.presenter.DashboardPresenterImpl
import com.belrovia.ui.myaccount.MyAccountActivity
import com.belrovia.ui.plan.PlanActivity
import com.belrovia.ui.reminders.model.Alarm
import com.belrovia.ui.reminders.receiver.AlarmReceiver
import com.belrovia.ui.settings.SettingsActivity
import com.belrovia.ui.workoutloading.DownloadWorkout

import kotlinx.android.synthetic.main.activity_dashboard.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

class DashboardActivity : BaseActivity(), DashboardView {

  /**
   * When true, checkStatus shows the free or paid view from stored prefs instead of calling
   * presenter.checkSubscription. It is set in onCreate when arriving from the completion page, or
   * by the presenter through MakeOncreateVersionCheckCalled.
   */
  private var isOncreateVersionCheckCalled = false

  /**
   * These are the phrases that changeLinkFormatText looks for at the end of a stage sentence to
   * decide which part becomes a link.
   */
  val pregnancyStatus = arrayOf("recently given birth","trying to conceive","first trimester","second trimester","third trimester", "new moms")

  companion object {
    private const val UPDATE_CODE = 100
    private val TAG = DashboardActivity::class.java.simpleName
  }


  /**
   * Assigned in onCreate before any listener or lifecycle callback uses it; reading it earlier
   * throws UninitializedPropertyAccessException. onDestroy hands it back through clear().
   */
  lateinit var presenter: DashboardPresenterImpl

  /**
   * Buckets the device-local hour (0 to 23) into a greeting. For example, 14 falls in 12..15 and
   * gives "Good Afternoon,", and 21 gives "Good Night,".
   */
  fun getGreetingMessage(): String {
    val c = Calendar.getInstance()
    val timeOfDay = c.get(Calendar.HOUR_OF_DAY)

    return when (timeOfDay) {

      in 0..11 -> "Good Morning,"

      in 12..15 -> "Good Afternoon,"

      in 16..20 -> "Good Evening,"

      in 21..23 -> "Good Night,"

      else -> "JORDAN"
    }
  }

  private fun beginnerSetup(){
    if (BuildConfig.FLAVOR == "beginnerWorkout") {

      view_beginner.visibility = View.VISIBLE
    }
  }

  /**
   * Power20Application.prefs is force-unwrapped here, so a null prefs throws NullPointerException
   * instead of choosing a view.
   */
  private fun userSubscriptionStateCheck (){

    if (Power20Application.prefs!!.isFreeUser) {

      showFreeUserView()
    }else{

      paidUserView()
    }

  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_dashboard)

    beginnerSetup()
    // The presenter must exist before the reminder and subscription calls below and before
    // onResume runs checkStatus.
    presenter = DashboardPresenterImpl(this, applicationContext)

    // The reminder is requested only while the stored flag says the dashboard alarm has not yet
    // been triggered.
    if (!Power20Application.prefs!!.isDashboardAlarmTriggered) {

      presenter.getNotificationReminder()
    }

    tvTimeStatus.text = getGreetingMessage()

    /**
     * To setup self listeners
     */


    ic_menu.setOnClickListener {

      val intent = Intent(this@DashboardActivity, SettingsActivity::class.java)
      intent.putExtra("from_dashboard_full_body_workout",true)
      launchActivity(intent)
    }

    start_workout.setOnClickListener {

      StartWorkoutFunctinality()

    }

    ivStartWorkout.setOnClickListener {

      StartWorkoutFunctinality()

    }

    start_free_workout.setOnClickListener{

      Dexter.withActivity(this)
          .withPermissions(
              Manifest.permission.READ_EXTERNAL_STORAGE,
              Manifest.permission.WRITE_EXTERNAL_STORAGE
          )
          .withListener(object : MultiplePermissionsListener {
            // Only a report with every permission granted continues to the download screen. Any
            // denial leaves the tap with no effect.
            override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
              if (report!=null && report.areAllPermissionsGranted()) {
                launchGetFreeWorkout()
              }
            }

            override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
              // Continuing the request lets the system permission dialog appear again instead of
              // showing a custom rationale.
              token!!.continuePermissionRequest()
            }
          }).check()

    }

    upgrade_plan_workout.setOnClickListener{
      UpgradePlanFunctinality()
    }

    llChangeStatus.setOnClickListener{

      val intent = Intent(this@DashboardActivity,
          MyAccountActivity::class.java)
      launchActivity(intent)
    }

    // Arriving from the completion page skips the network subscription check. It marks the flag so
    // later checkStatus calls use stored prefs.
    val isGoalToTopic1Availabile = intent.getBooleanExtra(IntentConstants.ISFROMCOMPELETIONPAGE,false)

    if ( NetworkUtil.isNetworkAvailable(this) && !isGoalToTopic1Availabile) {
      presenter.checkSubscription(true,true)
    } else {
      if (isGoalToTopic1Availabile) {
        isOncreateVersionCheckCalled = true
      }

      userSubscriptionStateCheck()

    }

    // The full-body flavor swaps the account-status row for its own variant and relabels the start
    // button; every other flavor keeps the default row.
    if (BuildConfig.FLAVOR == "FullbodyWorkout"){
      llChangeStatus.visibility = View.GONE
      llChangeStatus_full_body.visibility = View.VISIBLE
      start_workout?.text = getString(R.string.start)
    }else{
      llChangeStatus.visibility = View.VISIBLE
      llChangeStatus_full_body.visibility = View.GONE
    }

    ivProfilePic.setOnClickListener(View.OnClickListener {

      val intent = Intent(this, MyAccountActivity::class.java)
      startActivity(intent)
    })
    fl_progress.setOnClickListener(View.OnClickListener {

      val intent = Intent(this, MyAccountActivity::class.java)
      startActivity(intent)
    })

    circularProgressBar.setOnClickListener(View.OnClickListener {
      val intent = Intent(this, MyAccountActivity::class.java)
      startActivity(intent)
    })
    tvWeekCount.setOnClickListener(View.OnClickListener {
      val intent = Intent(this, MyAccountActivity::class.java)
      startActivity(intent)
    })
    tvWeekLabel.setOnClickListener(View.OnClickListener {
      val intent = Intent(this, MyAccountActivity::class.java)
      startActivity(intent)
    })


  }

  private fun StartWorkoutFunctinality(){

    // Only the prenatalfree flavor asks for storage permission before looking for a pending
    // workout; the other flavors go straight to the presenter.
    if (BuildConfig.FLAVOR == "beginnerWorkout") {
      presenter.checkPendingWorkout()
    } else if (BuildConfig.FLAVOR == "prenatalfree") {
      Dexter.withActivity(this)
              .withPermissions(
                      Manifest.permission.READ_EXTERNAL_STORAGE,
                      Manifest.permission.WRITE_EXTERNAL_STORAGE
              )
              .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                  if (report!=null && report.areAllPermissionsGranted()) {
                    presenter.checkPendingWorkout()
                  }
                }

                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                  token!!.continuePermissionRequest()
                }
              }).check()
    } else  {
      presenter.checkPendingWorkout()
    }

  }

  private fun UpgradePlanFunctinality(){

    // Both sides of each comparison are literals, so only the prenatalfree branch runs. It
    // requests storage permission and then checkSubscription(true,false).
    if ("prenatalfree" == "beginnerWorkout") {
      presenter.checkSubscription(true,false)
    } else if ("prenatalfree" == "prenatalfree") {

      Dexter.withActivity(this)
              .withPermissions(
                      Manifest.permission.READ_EXTERNAL_STORAGE,
                      Manifest.permission.WRITE_EXTERNAL_STORAGE
              )
              .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                  if (report!=null && report.areAllPermissionsGranted()) {
                    presenter.checkSubscription(true,false)
                  }
                }

                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                  token!!.continuePermissionRequest()
                }
              }).check()

    }
  }

  override fun onResume() {
    super.onResume()
    // prefs is null-checked here, but checkStatus, called right after, force-unwraps it.
    val prefs = Power20Application.prefs
    if(prefs!=null) {
      val user = prefs.getUserObject()
      tvProfileName.text = user.first_name
    }

    checkStatus()


  }

   /**
    * Uses only the first entry of userWorkoutStage and branches on its onboard_stage. Pregnant
    * users get the week ring from the due date; birth and conceive users get the profile picture.
    * The beginner and full-body stages get the workout-count ring. It then settles subscription
    * state, either from prefs or through the presenter.
    */
   private fun checkStatus(){

     val user = Power20Application.prefs!!.getUserObject()

     if (user.userWorkoutStage != null && user.userWorkoutStage.isNotEmpty())
     {
      if (user.userWorkoutStage[0].onboard_stage.equals("pregnant")) {
       fl_progress.visibility = View.VISIBLE
       ivProfilePic.visibility = View.GONE

       if (user.userWorkoutStage[0].stage_due_date!=null && user.userWorkoutStage[0].stage_due_date.isNotEmpty()) {

        // The due date must match this pattern exactly. Otherwise parse throws ParseException,
        // which nothing here catches.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
        val dateObj = dateFormat.parse(user.userWorkoutStage[0].stage_due_date)
        val cal: Calendar = Calendar.getInstance()
        cal.setTime(dateObj)


        showProgressValues(cal.timeInMillis)
       }

      } else if (user.userWorkoutStage[0].onboard_stage.equals("birth")) {

       // After birth, the "mom" sentence is used only when the stored date is more than 60 days in
       // the past (see checkDateOfBirth). An empty or recent date gives the plain post-pregnancy
       // sentence.
       if (user.userWorkoutStage[0].stage_due_date!=null &&
           user.userWorkoutStage[0].stage_due_date.isNotEmpty() && checkDateOfBirth(user.userWorkoutStage[0].stage_due_date)
           ) {

        changeLinkFormatText(resources.getString(R.string.post_pregnancy_mom))
       } else {

        changeLinkFormatText(resources.getString(R.string.post_pregnancy))
       }
       fl_progress.visibility = View.GONE
       ivProfilePic.visibility = View.VISIBLE

      } else if (user.userWorkoutStage[0].onboard_stage.equals("conceive")) {

       changeLinkFormatText(resources.getString(R.string.before_pregnancy))

       ivProfilePic.visibility = View.VISIBLE
       fl_progress.visibility = View.GONE

      }else if (user.userWorkoutStage[0].onboard_stage.equals(getResources().getString(R.string.beginner_first_level_first_option_api))) {

       changeLinkFormatText(resources.getString(R.string.beginner_first_level_first_option_dashboard))

       // The beginner and full-body stages show the workout ring. Its value arrives later, through
       // showWorkoutProgress after the presenter's request.
       beginnerBadge()
      } else if (user.userWorkoutStage[0].onboard_stage.equals(getResources().getString(R.string.beginner_first_level_second_option_api))) {

       changeLinkFormatText(resources.getString(R.string.beginner_first_level_second_option_dashboard))
       beginnerBadge()
      } else if (user.userWorkoutStage[0].onboard_stage.equals(getResources().getString(R.string.beginner_first_level_third_option_api))) {

       changeLinkFormatText(resources.getString(R.string.beginner_first_level_third_option_dashboard))
       beginnerBadge()
      } else if (user.userWorkoutStage[0].onboard_stage.equals(getResources().getString(R.string.beginner_first_level_fourth_option_api))) {

        changeLinkFormatText(resources.getString(R.string.beginner_first_level_fourth_option_dashboard))
       beginnerBadge()
      }
      else{ //Full Body Workout Stage
        changeLinkFormatText(resources.getString(R.string.dashboard_text_full_body_workout))
       // tv_stage_selected is accessed with ?., so a layout without that view skips setting the
       // stage label.
       if(user.userWorkoutStage[0].onboard_stage == getString(R.string.option_one_full_body_workout_api)){
         tv_stage_selected?.let {
           tv_stage_selected.text = resources.getString(R.string.option_one_full_body_workout)
         }
       }else if(user.userWorkoutStage[0].onboard_stage == getString(R.string.option_two_full_body_workout_api)) {
         tv_stage_selected?.let {
           tv_stage_selected.text = resources.getString(R.string.option_two_full_body_workout)
         }
       }else if(user.userWorkoutStage[0].onboard_stage == getString(R.string.option_three_full_body_workout_api)) {
         tv_stage_selected?.let {
           tv_stage_selected.text = resources.getString(R.string.option_three_full_body_workout)
         }
       }else if(user.userWorkoutStage[0].onboard_stage == getString(R.string.option_four_full_body_workout_api)) {
         tv_stage_selected?.let {
           tv_stage_selected.text = resources.getString(R.string.option_four_full_body_workout)
         }
       }
        beginnerBadge()
      }
     }
     // Once the flag is set, subscription state comes from prefs on every resume. Until then, each
     // resume asks the presenter with checkSubscription(true,true).
     if (isOncreateVersionCheckCalled) {

      userSubscriptionStateCheck()
     } else {

      presenter.checkSubscription(true,true)

     }
  
    }

  fun onWorkoutStateChangeFullBodyWorkout(view: View){
    val intent = Intent(this, MyAccountActivity::class.java)
    intent.putExtra("from_dashboard_full_body_workout",true)
    startActivity(intent)
  }

  /**
   * Makes the tail of a stage sentence a link that opens MyAccountActivity, tinted with
   * button_violet. If no phrase from pregnancyStatus occurs in data, tvProfileText is left
   * unchanged. If several occur, the last match in array order sets the text.
   */
  fun changeLinkFormatText(data: String) {

    var clickableSpan: ClickableSpan = object: ClickableSpan() {
      override fun onClick(textView: View) {
        val intent = Intent(this@DashboardActivity,
            MyAccountActivity::class.java)
        launchActivity(intent)
      }

      override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = resources.getColor(R.color.button_violet)
      }
    }

      for (word in pregnancyStatus) {
          if (data.contains(word)) {
              val ss = SpannableStringBuilder(data)
              // The span always covers the last word.length + 1 characters, which is the phrase
              // plus one trailing character. For a 30-character sentence ending in "new moms" plus
              // a full stop, it starts at 30 - 8 - 1 = 21.
              ss.setSpan(clickableSpan, data.length - word.length - 1, data.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
              tvProfileText.text = ss
              tvProfileText.movementMethod = LinkMovementMethod.getInstance()
          }
      }
  }

  /**
   * Switches the header from the profile picture to the ring labelled "Workouts". It then asks the
   * presenter for the count, which arrives in showWorkoutProgress.
   */
  private fun beginnerBadge() {
    ivProfilePic.visibility = View.GONE
    fl_progress.visibility = View.VISIBLE
    tvWeekLabel.text = "Workouts"
    getBeginnerProgress()
  }

  private fun getBeginnerProgress() {
    presenter.getWorkoutProgress()

  }

  override fun showWorkoutProgress(beginnerDashboardProgress: BeginnerDashboardProgress) {
    if (beginnerDashboardProgress.wCount>1) {
      tvWeekCount.text = beginnerDashboardProgress.wCount.toString()
    }else{
      tvWeekCount.text = beginnerDashboardProgress.wCount.toString()
    }
    // The ring is scaled to 16 workouts and truncated by toInt. For example, wCount 4 gives
    // 4/16*100 = 25, and wCount 3 gives 18.75, shown as 18.
    val progressFraction = (beginnerDashboardProgress.wCount.toDouble()/16)*100
    val progressInt = progressFraction.toInt()

    circularProgressBar.progress = progressInt

  }

  /**
   * Returns true only when more than 60 whole days have passed since the parsed date. A future
   * date gives a negative difference and returns false.
   */
  private fun checkDateOfBirth(stage_due_date: String): Boolean {
    val cal: Calendar = Calendar.getInstance()
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
    val cal2: Calendar = Calendar.getInstance()
    cal2.setTime(dateFormat.parse(stage_due_date))
    val diff = cal.getTimeInMillis() - cal2.getTimeInMillis()
    // TimeUnit.convert truncates toward zero, so 60 days and 23 hours still counts as 60 and
    // returns false.
    val days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
    if (days > 60)
      return true
    return false
  }

  /**
   * Turns the due date into a week of a 40-week pregnancy, sets the week count and the trimester
   * sentence, and sets the ring progress.
   */
  private fun showProgressValues(due_date: Long) {

    val cal: Calendar = Calendar.getInstance()
    val millis = cal.getTimeInMillis()
    val diff = due_date - millis
    val days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
    // The integer division truncates toward zero. For example, a due date 70 days ahead gives week
    // 10, so current week 30. A due date 10 days past gives week -1, so current week 41.
    val week = days / 7

    // current week of a 40-week pregnancy
    val current_fetal_week = 40 - week

    if (current_fetal_week.toDouble() >  1)
    {
      tvWeekCount.text = (Math.round(current_fetal_week.toDouble()) ).toString()
    } else{
      tvWeekCount.text = (Math.round(current_fetal_week.toDouble()))?.toString()
    }
    // Week 13 or below selects the first trimester, 14 to 26 the second, and anything higher the
    // third. Week 30 from the example above therefore selects the third trimester.
    if(current_fetal_week <= 13){
      changeLinkFormatText(resources.getString(R.string.first_trimester))
    } else if(current_fetal_week <= 26){
      changeLinkFormatText(resources.getString(R.string.second_trimester))

    } else{
      changeLinkFormatText(resources.getString(R.string.third_trimester))
    }

    // Integer arithmetic again. Week 30 gives 30*100/40 = 75, and week 41 gives 102.
    var progress = current_fetal_week.toInt() * 100 / 40

    circularProgressBar.progress = progress


  }


  override fun showAlert(message: String) {
    alert(message)
  }

  override fun showProgress() {
    progress.visibility = View.VISIBLE
  }

  override fun hideProgress() {
    progress.visibility = View.GONE
  }

  override fun launchPlan(isSubscribed: Boolean) {

    val intent = Intent(this, PlanActivity::class.java)
    intent.putExtra("IS_SUBSCRIBED", isSubscribed)
    launchActivity(intent)
  }

  override fun launchGetWorkout() {
    val intent = Intent(this, DownloadWorkout::class.java)
    launchActivity(intent)
  }

  fun launchGetFreeWorkout() {
    if(NetworkUtil.isNetworkAvailable(this)){
      val intent = Intent(this, DownloadWorkout::class.java)
      launchActivity(intent)
    } else {
      showAlert(resources.getString(R.string.network_error))
    }

  }

  /**
   * Starts the workout player first, then logs a "Workout_session_started" analytics event. The
   * event carries the user's email only when prefs and the stored email are both non-null.
   */
  private fun launchWorkoutActivity() {
    val launchPlayerIntent = Intent(this, WorkoutActivity::class.java)
    startActivity(launchPlayerIntent)

    val bundle = Bundle()
    Power20Application.prefs?.getUserEmail()?.let { bundle.putString("user_email", it) }
    FirebaseAnalytics.getInstance(this).logEvent("Workout_session_started",bundle)
  }

  /**
   * Positive resumes the pending workout directly. Negative falls back to the same
   * checkSubscription(true,false) call that the upgrade button makes.
   */
  override fun pendingWorkoutDialog() {

    alertWithCallbacks(resources.getString(R.string.pending_workout_message), object: BaseActivity.AlertResponse{
      override fun positiveClick() {
        launchWorkoutActivity()
      }

      override fun negativeClick() {
        presenter.checkSubscription(true,false)
      }

    })
  }

  override fun initAlarm(alarm: Alarm) {
    AlarmReceiver.setReminderAlarm(this, alarm)
  }

  override fun unSubscribedUser() {

    showFreeUserView()
  }

  override fun subscribedUser() {
    paidUserView()
  }

  /**
   * Called by the presenter. After this, checkStatus reads subscription state from prefs instead
   * of requesting it again.
   */
  override fun MakeOncreateVersionCheckCalled() {
    isOncreateVersionCheckCalled = true
  }

  fun showFreeUserView(){

    free_user_view_holder. visibility = View.GONE
    start_workout.visibility = View.VISIBLE
  }

  fun paidUserView(){

    free_user_view_holder. visibility = View.GONE
    start_workout.visibility = View.VISIBLE
  }

  private var isRunning = false
  override fun onStart() {
    super.onStart()
    isRunning = true
  }
  override fun onStop() {
    super.onStop()
    isRunning = false
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.clear()
  }
}
