/*
 * Shows and edits the stored user's account: first name, subscription end date and type, and a
 * single-choice list of workout stages whose rows depend on the build flavor. On create, the views
 * are filled from the user object in the app prefs. The presenter is also asked for the profile
 * and calls updateUI to refill the views. Tapping a row goes through onTypeClick; for the prenatal
 * flavor it may open a date picker, whose result passes through formatDate and modifyDate into
 * accountTypes. Save sends the checked row's stage and date to the presenter, and on success
 * hideProgress chains a username update, then updateUIProfile shows a confirmation dialog.
 * accountTypes is the one piece of state shared by the adapter, the click path and the save path.
 */
package com.belrovia.ui.myaccount

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.belrovia.BuildConfig
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.network.response.user.User
import com.belrovia.network.response.user.WorkoutStages
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.cancelsubscription.CancelSubscriptionActivity
import com.belrovia.ui.myaccount.presenter.MyAccountPresenterImpl
import com.belrovia.utils.DateUtil
import kotlinx.android.synthetic.main.activity_my_account.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlin.text.capitalize

/**
 * Passed as the row click listener to AccountTypeDateAdapter and serves as the view the presenter
 * reports back to.
 */
class MyAccountActivity : BaseActivity(), PregnancystateIListener, MyAccountView {

    /**
     * Built in onCreate before any click can reach it. Used by save and by the chained name update
     * in hideProgress.
     */
    private lateinit var prsenter: MyAccountPresenterImpl
    /**
     * Set from the stored prefs in getUserDetails. The three add*AccountTypes methods read
     * userWorkoutStage[0] from this field, so it must be assigned before they run, which
     * getUserDetails guarantees by calling them itself.
     */
    private lateinit var user: User
    /**
     * The same list instance is handed to the adapter, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced. After any onTypeClick, at most one row has
     * isChecked set.
     */
    val accountTypes = ArrayList<AccountTypeDate>()
    /**
     * When true, confirming the success dialog copies the typed name into the stored user and
     * closes this screen.
     */
    var isfromdashboard = false
    /**
     * Reused by formatDate for every picked date. It is assigned in onCreate, so no date can be
     * formatted before onCreate has finished.
     */
    private lateinit var calendar: Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        isfromdashboard = intent.getBooleanExtra("from_dashboard_full_body_workout",false)

        init()
        prsenter = MyAccountPresenterImpl(this, applicationContext)
        prsenter.getUserProfile()

        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        calendar = Calendar.getInstance()
        rvTypes.layoutManager = LinearLayoutManager(this)
        // The adapter must be set before getUserDetails runs, because the add*AccountTypes methods
        // call rvTypes.adapter!! and would throw on a null adapter.
        rvTypes.adapter = AccountTypeDateAdapter(accountTypes, this, this)
        ivEdit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Re-enables the name field that getUserDetails disables whenever a stored first
                // name exists, then puts the cursor after the last character.
                etUsername?.isEnabled = true
                etUsername?.isFocusable = true
                etUsername.requestFocus()
                etUsername.setSelection(etUsername.text.length)
                showKeyboard()
            }
        })
        tvCancelSubcription.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@MyAccountActivity, CancelSubscriptionActivity::class.java)
                launchActivity(intent)
            }
        })
        btnSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                saveSelectedStage()
            }
        })
        // Fills the views from locally stored data right away; the presenter's getUserProfile
        // result refills them later through updateUI.
        getUserDetails()

        tvPrivacy.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://policies.example/privacy-policy/")
            startActivity(intent)
        }
        tvTerms.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://legal.example/terms/")
            startActivity(intent)
        }
    }

    fun init() {}

    fun showKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Hides the keyboard only when some view holds focus, since it needs that view's window token.
     */
    fun closeKeyboard() {
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = currentFocus
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun getUserDetails() {
        // Requires the application's prefs to be initialised; the !! throws otherwise.
        user = Power20Application.prefs!!.getUserObject()
        // A stored name locks the field; only the edit icon unlocks it.
        if (user.first_name != null) {
            etUsername.setText(user.first_name)
            etUsername.isEnabled = false
        }
        if (user.subscription_end_date != null && user.subscription_end_date.length > 0) {
            // Converts the server timestamp pattern to the display form "MMMM dd, yyyy", which
            // uses a full month name and a two-digit day.
            tvValidity.text = DateUtil.convertDate(
                user.subscription_end_date,
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "MMMM dd, yyyy"
            )
        }

        if (user.subscription_type != null && user.subscription_type.length > 0) {
            // Only the first character is upper-cased, so "monthly" becomes "Monthly".
            tvSubscription.text = user.subscription_type.capitalize()
        }

        // Only the first stage entry is used. If the flavor matches none of the three names,
        // accountTypes keeps its previous contents.
        if (user.userWorkoutStage != null && user.userWorkoutStage.size > 0) {

            // the workout type of this build is "prenatalfree"
            if (BuildConfig.FLAVOR == "beginnerWorkout") {
                addBeginnerAccountTypes(user.userWorkoutStage.get(0))
            } else if (BuildConfig.FLAVOR == "prenatalfree") {
                addAccountTypes(user.userWorkoutStage.get(0))
            } else if (BuildConfig.FLAVOR == "FullbodyWorkout") {
                addFullBodyAccountTypes(user.userWorkoutStage.get(0))
            }
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

    }

    /**
     * Builds four rows in a fixed order, so index 0 to 3 corresponds to options one to four. It
     * then checks the row whose _api string equals the stored onboard_stage. A null or unmatched
     * stage leaves every row unchecked.
     */
    private fun addFullBodyAccountTypes(workoutStage: WorkoutStages) {
        // Clearing first keeps repeated calls, such as updateUI and the dialog's Okay button, from
        // appending duplicate rows.
        if (accountTypes.size > 0) {
            accountTypes.clear()
        }

        val optionoFullBodyWorkout = resources.getString(R.string.option_one_full_body_workout)
        var accountTypeDate: AccountTypeDate =
            AccountTypeDate(optionoFullBodyWorkout, false, "")
        accountTypes.add(accountTypeDate)

        val optiontwoFullBodyWorkout = resources.getString(R.string.option_two_full_body_workout)
        accountTypeDate = AccountTypeDate(optiontwoFullBodyWorkout, false, "")
        accountTypes.add(accountTypeDate)

        val optionthreeFullBodyWorkout = resources.getString(R.string.option_three_full_body_workout)
        accountTypeDate = AccountTypeDate(optionthreeFullBodyWorkout, false, "")
        accountTypes.add(accountTypeDate)

        val optionfourFullBodyWorkout = resources.getString(R.string.option_four_full_body_workout)
        accountTypeDate = AccountTypeDate(optionfourFullBodyWorkout, false, "")
        accountTypes.add(accountTypeDate)

        val stage: String? = this.user.userWorkoutStage.get(0).onboard_stage

        if (stage == resources.getString(R.string.option_one_full_body_workout_api)) {
            accountTypes.get(0).isChecked = true

        } else if (stage == resources.getString(R.string.option_two_full_body_workout_api)) {
            accountTypes.get(1).isChecked = true

        } else if (stage == resources.getString(R.string.option_three_full_body_workout_api)) {
            accountTypes.get(2).isChecked = true

        } else if (stage == resources.getString(R.string.option_four_full_body_workout_api)) {
            accountTypes.get(3).isChecked = true

        }

        rvTypes.adapter!!.notifyDataSetChanged()

    }

    /**
     * Stage and date both come from the checked row at the moment of the tap; the presenter's
     * outcome comes back through hideProgress.
     */
    private fun saveSelectedStage() {
        prsenter.createWorkoutStage(getStage(), getSelectedDate())
    }

    /**
     * Maps the checked row's display label back to the value sent to the server by comparing it
     * with string resources. Prenatal labels map to the literals conceive, pregnant and birth; the
     * other labels map to their matching _api resources. The loop never breaks, so if several rows
     * were checked the last one would win. With no checked row, or an unmatched label, the result
     * is the empty string.
     */
    fun getStage(): String {
        var stage = ""
        for (accountType: AccountTypeDate in accountTypes) {

            if (accountType.isChecked) {
                val type = accountType.type

                if (type == resources.getString(R.string.iam_preparing)) {
                    stage = "conceive"
                } else if (type == resources.getString(R.string.iam_pregnant)) {
                    stage = "pregnant"
                } else if (type == resources.getString(R.string.birth)) {
                    stage = "birth"
                } else if (type == resources.getString(R.string.beginner_first_level_first_option)) {
                    stage = resources.getString(R.string.beginner_first_level_first_option_api)
                } else if (type == resources.getString(R.string.beginner_first_level_second_option)) {
                    stage = resources.getString(R.string.beginner_first_level_second_option_api)
                } else if (type == resources.getString(R.string.beginner_first_level_third_option)) {
                    stage = resources.getString(R.string.beginner_first_level_third_option_api)
                } else if (type == resources.getString(R.string.beginner_first_level_fourth_option)) {
                    stage = resources.getString(R.string.beginner_first_level_fourth_option_api)
                } else if (type == resources.getString(R.string.option_one_full_body_workout)) {
                    stage = resources.getString(R.string.option_one_full_body_workout_api)
                } else if (type == resources.getString(R.string.option_two_full_body_workout)) {
                    stage = resources.getString(R.string.option_two_full_body_workout_api)
                } else if (type == resources.getString(R.string.option_three_full_body_workout)) {
                    stage = resources.getString(R.string.option_three_full_body_workout_api)
                } else if (type == resources.getString(R.string.option_four_full_body_workout)) {
                    stage = resources.getString(R.string.option_four_full_body_workout_api)
                }
            }
        }
        return stage

    }

    /**
     * Takes the checked row's date, which is in "MMMM dd, yyyy" form, and converts it to
     * "yyyy-MM-dd". An empty date stays empty.
     */
    private fun getSelectedDate(): String {
        var date = ""
        for (accountType: AccountTypeDate in accountTypes) {
            if (accountType.isChecked) {
                date = accountType.date
            }
        }

        if (!date.isNullOrEmpty() && date.length > 0) {
            date = DateUtil.convertDate(date, "MMMM dd, yyyy", "yyyy-MM-dd")
        }

        // For the beginner and full-body flavors, rows never receive a date, so today's date from
        // DateUtil replaces whatever the loop found.
        if (BuildConfig.FLAVOR == "beginnerWorkout") {
            date = DateUtil.getCurrentDate()!!
        } else  if (BuildConfig.FLAVOR == "FullbodyWorkout") {
            date = DateUtil.getCurrentDate()!!
        }

        return date!!
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    /**
     * Works like a radio group: every row loses its check and its date before the chosen row gets
     * both. This clears the date of a previously picked row.
     */
    private fun modifyDate(formatDate: String, position: Int) {
        for (type: AccountTypeDate in accountTypes) {
            type.isChecked = false
            type.date = ""
        }
        accountTypes.get(position).isChecked = true
        accountTypes.get(position).date = formatDate
        rvTypes.adapter?.notifyDataSetChanged()
    }

    /**
     * For prenatalfree, the stored hasPendingWorkout flag is reset first. The preparing row is
     * checked at once and carries no date. The pregnant row opens a picker limited to future dates
     * (isBorn false), and any other row opens one limited to the past year. A row that opens a
     * picker is only checked once a date is set, so cancelling the picker keeps the earlier
     * selection. The other two flavors just check the tapped row.
     */
    override fun onTypeClick(position: Int) {
        if (BuildConfig.FLAVOR == "prenatalfree") {
            Power20Application.prefs?.hasPendingWorkout = false
            if (accountTypes.get(position).type != resources.getString(R.string.iam_preparing)) {
                if (accountTypes.get(position).type != resources.getString(R.string.iam_pregnant)) {
                    showDatePicker(
                        true,
                        position,
                        accountTypes.get(position).date
                    )
                } else {
                    showDatePicker(
                        false,
                        position,
                        accountTypes.get(position).date
                    )
                }
            } else {
                for (type: AccountTypeDate in accountTypes) {
                    type.isChecked = false
                    type.date = ""
                }
                accountTypes.get(position).isChecked = true
                rvTypes.adapter?.notifyDataSetChanged()
            }
        } else if (BuildConfig.FLAVOR == "beginnerWorkout") {
            for (type: AccountTypeDate in accountTypes) {
                type.isChecked = false
                type.date = ""
            }
            accountTypes.get(position).isChecked = true
            rvTypes.adapter?.notifyDataSetChanged()
        }  else if (BuildConfig.FLAVOR == "FullbodyWorkout") {
            for (type: AccountTypeDate in accountTypes) {
                type.isChecked = false
                type.date = ""
            }
            accountTypes.get(position).isChecked = true
            rvTypes.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Builds the three prenatal rows in the order preparing, pregnant, birth. A stored stage of
     * conceive checks row 0 with no date, while pregnant and birth also load the due date through
     * setValues. A null stage argument leaves all rows unchecked.
     */
    private fun addAccountTypes(workoutStage: WorkoutStages?) {
        if (accountTypes.size > 0) {
            accountTypes.clear()
        }

        val iampreparing = resources.getString(R.string.iam_preparing)
        var accountTypeDate: AccountTypeDate = AccountTypeDate(iampreparing, false, "")
        accountTypes.add(accountTypeDate)
        val iampregnant = resources.getString(R.string.iam_pregnant)
        accountTypeDate = AccountTypeDate(iampregnant, false, "")
        accountTypes.add(accountTypeDate)
        val birth = resources.getString(R.string.birth)
        accountTypeDate = AccountTypeDate(birth, false, "")
        accountTypes.add(accountTypeDate)

        if (workoutStage != null) {
            val stages = this.user.userWorkoutStage.get(0)
            val stage: String? = stages.onboard_stage
            if (stage == "conceive") {
                accountTypes.get(0).isChecked = true
            } else if (stage == "pregnant") {
                setValues(1, stages)
            } else if (stage == "birth") {
                setValues(2, stages)
            }
        }
        rvTypes.adapter!!.notifyDataSetChanged()
    }

    /**
     * Same pattern as addFullBodyAccountTypes, using the four beginner labels and their _api
     * counterparts.
     */
    private fun addBeginnerAccountTypes(workoutStage: WorkoutStages) {
        if (accountTypes.size > 0) {
            accountTypes.clear()
        }

        val beginnerFirstlevelOption = resources.getString(R.string.beginner_first_level_first_option)
        var accountTypeDate: AccountTypeDate = AccountTypeDate(beginnerFirstlevelOption, false, "")
        accountTypes.add(accountTypeDate)

        val beginnerSeconddlevelOption = resources.getString(R.string.beginner_first_level_second_option)
        accountTypeDate = AccountTypeDate(beginnerSeconddlevelOption, false, "")
        accountTypes.add(accountTypeDate)

        val beginnerThirddlevelOption = resources.getString(R.string.beginner_first_level_third_option)
        accountTypeDate = AccountTypeDate(beginnerThirddlevelOption, false, "")
        accountTypes.add(accountTypeDate)

        val beginnerFourthdlevelOption = resources.getString(R.string.beginner_first_level_fourth_option)
        accountTypeDate = AccountTypeDate(beginnerFourthdlevelOption, false, "")
        accountTypes.add(accountTypeDate)

        val stage: String? = this.user.userWorkoutStage.get(0).onboard_stage

        if (stage == resources.getString(R.string.beginner_first_level_first_option_api)) {
            accountTypes.get(0).isChecked = true

        } else if (stage == resources.getString(R.string.beginner_first_level_second_option_api)) {
            accountTypes.get(1).isChecked = true

        } else if (stage == resources.getString(R.string.beginner_first_level_third_option_api)) {
            accountTypes.get(2).isChecked = true

        } else if (stage == resources.getString(R.string.beginner_first_level_fourth_option_api)) {
            accountTypes.get(3).isChecked = true

        }

        rvTypes.adapter!!.notifyDataSetChanged()

    }

    /**
     * Checks the row and stores the due date in the same "MMMM dd, yyyy" display form that
     * showDatePicker parses and getSelectedDate converts. The stage must be non-null because of
     * the !!.
     */
    private fun setValues(index: Int, workoutStage: WorkoutStages?) {
        accountTypes.get(index).isChecked = true
        accountTypes.get(index).date = DateUtil.convertDate(
            workoutStage!!.stage_due_date,
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "MMMM dd, yyyy"
        )
    }

    /**
     * The picker opens on the row's existing date when it has one; that date is parsed with the
     * default locale, matching formatDate. Otherwise it opens on today.
     */
    private fun showDatePicker(isBorn: Boolean, position: Int, initialDate: String?) {
        val calendar = Calendar.getInstance()
        if (initialDate != null && initialDate.length > 0) {
            val sdf = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
            val date = sdf.parse(initialDate)
            calendar.time = date
        }
        val currentYear = calendar.get(Calendar.YEAR)
        val currentMonth = calendar.get(Calendar.MONTH)
        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        val dateSetListener: DatePickerDialog.OnDateSetListener =
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    // position is captured by the listener, so the picked date always goes to the
                    // row that was tapped.
                    val dateValue: String = formatDate(year, monthOfYear, dayOfMonth)
                    modifyDate(dateValue, position)
                }
            }
        val datePickerDialog = DatePickerDialog(
            this, dateSetListener,
            currentYear, currentMonth, currentDay
        )
        if (isBorn) {
            // maxDate is read before the same Calendar is moved back a year. Swapping these steps
            // would make both bounds point one year back, leaving a single-day range.
            val maxPregnacyDate = Calendar.getInstance()
            datePickerDialog.datePicker.maxDate = maxPregnacyDate.getTimeInMillis()
            maxPregnacyDate.add(Calendar.YEAR, -1)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                datePickerDialog.datePicker.minDate = maxPregnacyDate.getTimeInMillis()
            } else {
                datePickerDialog.datePicker.minDate = maxPregnacyDate.getTimeInMillis() - 1000
            }
        } else {
            val currentDateValue = Calendar.getInstance()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                datePickerDialog.datePicker.minDate = currentDateValue.getTimeInMillis()
            } else {
                datePickerDialog.datePicker.minDate = currentDateValue.getTimeInMillis() - 1000
            }
            // The pregnant range runs from today to 280 days ahead; for example, a tap today
            // allows any day up to 280 days from now.
            currentDateValue.add(Calendar.DAY_OF_YEAR, 280)
            datePickerDialog.datePicker.maxDate = currentDateValue.getTimeInMillis()
        }
        datePickerDialog.show()
    }

    /**
     * month is zero-based, as DatePicker delivers it, so (year, 0, 5) formats as "January 05,
     * year". The time is zeroed, and the shared calendar field keeps the last picked value.
     */
    private fun formatDate(year: Int, month: Int, day: Int): String {
        calendar!!.set(year, month, day, 0, 0, 0)
        val dateFormat = SimpleDateFormat("MMMM dd, yyyy")
        return dateFormat.format(calendar!!.time)
    }

    /**
     * Rebuilds the views and rows from the stored user; the list is cleared first, so no rows are
     * duplicated.
     */
    override fun updateUI() {
        getUserDetails()
    }

    override fun showFinishingAlert(message: String) {
        finishingAlert(message, this)
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    /**
     * When true, the username update is chained with the same stage and date, and the progress
     * view stays visible for that call. When the name field is empty nothing further is sent and
     * progress is hidden.
     */
    override fun hideProgress(isupdatesuccess:Boolean) {
        // The chained call recomputes getStage and getSelectedDate from accountTypes, so it sends
        // the same values as the first call only if the selection has not changed in between.
        if(isupdatesuccess) {
            if (etUsername != null && etUsername.text != null && etUsername.text.length > 0) {
                prsenter.updateUserName(etUsername.text.toString(),getStage(),getSelectedDate())
            } else progress.visibility = View.GONE
        }
        else {
            progress.visibility = View.GONE
        }
    }

    /**
     * Shows the saved confirmation, whose Okay button refreshes the views and may close the
     * screen.
     */
    override fun updateUIProfile() {
        val message: String =  getString(R.string.profile_saved_successfully)
        showSuccessProfile(message)
    }

    /**
     * The dialog cannot be cancelled, and its negative and title views are hidden, so the Okay
     * button is the only way out.
     */
    fun showSuccessProfile(message:String) {
        val builder: AlertDialog.Builder =  AlertDialog.Builder(this)

        val inflater: LayoutInflater = LayoutInflater.from(this)
        val dialogView: View = inflater.inflate(R.layout.custom_alert, null)
        builder.setView(dialogView)

        val tvmessage: TextView = dialogView.findViewById(R.id.tv_alert_message)
        tvmessage.text = message;

        val alertDialog: AlertDialog = builder.create()
        alertDialog.setCancelable(false)
        dialogView.findViewById<TextView>(R.id.tv_alert_negative).visibility = View.GONE
        dialogView.findViewById<TextView>(R.id.tv_alert_title).visibility = View.GONE
        dialogView.findViewById<TextView>(R.id.tv_alert_positive).text = "Okay"

        dialogView.findViewById<TextView>(R.id.tv_alert_positive).setOnClickListener {

            // Refreshes the views from the stored user before dismissing the dialog.
            getUserDetails()
            alertDialog.dismiss()

            if(isfromdashboard) {

                if (Power20Application.prefs != null)  {
                    // This local user shadows the field, so only the stored copy gets the typed
                    // name; the field keeps its earlier value.
                    var user: User =  Power20Application.prefs!!.getUserObject()
                    user.first_name = etUsername.text.toString()
                    Power20Application.prefs!!.setUser(user)
                }

                finish()

            }
        }

        dialogView.findViewById<TextView>(R.id.tv_alert_negative).setOnClickListener {
            alertDialog.dismiss();
        }
        alertDialog.show()

        val window = alertDialog.getWindow()
        // The width is set after show(), once the dialog's window exists, so the dialog spans the
        // screen width.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onStop() {
        super.onStop()
        // Hides the keyboard when the screen stops, so it does not stay open over the next screen.
        closeKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        prsenter.clear()
    }
}
