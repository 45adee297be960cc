/*
 * Runs the reminder setup screen, where the user answers yes or no to a reminder and, for yes,
 * picks a time and days in a dialog. Intent extras set the edit mode and the message and date that
 * are passed on to the next screen. Every decision goes to the presenter, which calls back through
 * the view methods here to store the alarm, toggle the yes or no views, refresh the day grid,
 * schedule or cancel the receiver alarm, and either finish or move on. The dialog and its time
 * picker share selectedTime, so a picked time comes back the next time the picker opens.
 */
package com.belrovia.ui.reminders

import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.choosepreganency.instruction.InstructionMessageActivity
import com.belrovia.ui.reminders.adapter.DayAdapter
import com.belrovia.ui.reminders.model.Alarm
import com.belrovia.ui.reminders.presenter.ReminderPresenterImpl
import com.belrovia.ui.reminders.receiver.AlarmReceiver
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class ReminderActivity : BaseActivity(), RemindersView, DayAdapter.DayListener {

    private lateinit var presenter: ReminderPresenterImpl
    /**
     * Assigned only when showReminderDialog runs with a non-null alarm. updateReminderUI depends on
     * that having happened first.
     */
    private lateinit var adapter: DayAdapter
    /**
     * True after the accept tap or showReminderYesView, false after the deny tap or
     * showReminderNoView; both Next and the dialog's Update button send it to the presenter.
     */
    private var isReminder: Boolean = false
    private var isEdit: Boolean = false
    /**
     * Copied into the InstructionMessageActivity intent by launchNextScreen; userDate is set only
     * when the launching intent carried a DATE extra.
     */
    private var message: String? = null
    private var userDate: String? = null
    /**
     * A 24-hour "HH:mm" string, filled from the alarm when the dialog opens and again on each
     * picker choice; getTime uses it as the picker's starting time. It stays set between dialogs.
     */
    var selectedTime: String? = null
    /**
     * Set only by initDaysAdapter. While null, the dialog opens with no time shown and no adapter
     * on its day grid.
     */
    private var alarms: Alarm? = null
    /**
     * Twelve-hour display format; callers uppercase its output, so 19:05 shows as "07:05 PM".
     */
    val uiTimeFormat = SimpleDateFormat("hh:mm a")

    val serverTimeFormat = SimpleDateFormat("HH:mm")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reminder)
        // Seven columns, so the day cells fill a row seven at a time.
        findViewById<RecyclerView>(R.id.rv_days).layoutManager =
            GridLayoutManager(this, 7, RecyclerView.VERTICAL, false)
        // Defaults to false when the launching intent has no such extra.
        isEdit = intent.getBooleanExtra(IntentConstants.IS_REMINDER_EDIT,false)
        message = intent.getStringExtra("MESSAGE")
        if(intent != null && intent.hasExtra("DATE")){
            userDate = intent.getStringExtra("DATE")
        }
        // Created only after the extras are read, since it is given isEdit.
        presenter = ReminderPresenterImpl(this, applicationContext, isEdit)
        // In edit mode the yes/no section is hidden, the button reads as update, and saved
        // reminders are loaded; the results come back through the view callbacks.
        if (isEdit) {
            findViewById<LinearLayout>(R.id.ll_reminder).visibility = View.GONE
            findViewById<Button>(R.id.tvNext).text = resources.getString(R.string.update)
            presenter.getReminders()
        }
        findViewById<View>(R.id.back).setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.tvNext).setOnClickListener {
            presenter.onButtonClick(isReminder)
        }
        findViewById<LinearLayout>(R.id.ll_accept).setOnClickListener {
            this.isReminder = true
            findViewById<ImageView>(R.id.ivDenyReminder).setImageResource(R.drawable.ic_unselected_preganency)
            findViewById<ImageView>(R.id.ivAcceptReminder).setImageResource(R.drawable.ic_checked)
            // Opens the dialog with whatever alarm the presenter has stored so far, which may
            // still be null.
            showReminderDialog(this, alarms)
        }

        findViewById<LinearLayout>(R.id.ll_deny).setOnClickListener {
            this.isReminder = false
            findViewById<ImageView>(R.id.ivDenyReminder).setImageResource(R.drawable.ic_checked)
            findViewById<ImageView>(R.id.ivAcceptReminder).setImageResource(R.drawable.ic_unselected_preganency)
            findViewById<LinearLayout>(R.id.ll_reminder).visibility = View.GONE
        }
    }

    /**
     * The presenter turns the grid position into a change on the alarm and may reply with
     * updateReminderUI.
     */
    override fun onDayClick(position: Int) {
        presenter.onDayClicked(position)
    }

    override fun updateReminderUI(alarm: Alarm) {
        adapter.updateDays(alarm)
    }

    override fun showProgress() {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<View>(R.id.progress).visibility = View.GONE
    }

    override fun showError(message: String) {
        alert(message)
    }

    /**
     * Only stores the alarm; the day grid adapter is built from it when showReminderDialog next
     * runs.
     */
    override fun initDaysAdapter(alarm: Alarm) {
        alarms = alarm
    }

    override fun initAlarm(alarm: Alarm) {
        AlarmReceiver.setReminderAlarm(this, alarm)
    }

    override fun finishScreen() {
        onBackPressed()
    }

    override fun launchNextScreen() {
        val intent = Intent(this, InstructionMessageActivity::class.java)
        intent.putExtra("MESSAGE", message)
        if(userDate != null) {
            intent.putExtra("DATE",userDate)
        }
        launchActivity(intent)
    }

    override fun showReminderNoView() {
        this.isReminder = false
        findViewById<ImageView>(R.id.ivDenyReminder).setImageResource(R.drawable.ic_checked)
        findViewById<ImageView>(R.id.ivAcceptReminder).setImageResource(R.drawable.ic_unselected_preganency)
        findViewById<LinearLayout>(R.id.ll_reminder).visibility = View.GONE
    }

    /**
     * Opens the dialog from the stored alarms field and schedules the receiver alarm with the
     * alarm passed in.
     */
    override fun showReminderYesView(alarm: Alarm) {
        this.isReminder = true
        findViewById<ImageView>(R.id.ivDenyReminder).setImageResource(R.drawable.ic_unselected_preganency)
        findViewById<ImageView>(R.id.ivAcceptReminder).setImageResource(R.drawable.ic_checked)
        showReminderDialog(this, alarms)
        initAlarm(alarm)
    }

    override fun cancelAlarm() {
        AlarmReceiver.cancelReminderAlarm(this)
    }

    override fun showFinishingError(message: String) {
        finishingAlert(message, this)
    }

    /**
     * Builds a non-cancelable dialog, so it closes only through its close button or Update. Update
     * sends the current isReminder to the presenter before it closes, the same call the Next
     * button makes.
     */
    fun showReminderDialog(context: Context, alarm: Alarm?) {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater: LayoutInflater = LayoutInflater.from(this)
        val dialogView: View = inflater.inflate(R.layout.reminder_update, null)
        dialogBuilder.setView(dialogView)
        val alertDialog = dialogBuilder.create()
        alertDialog.setCancelable(false)
        // Leaves a transparent margin of 60 px on the left and right and 20 px on the top and
        // bottom around the dialog layout.
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60, 20, 60, 20)
        alertDialog.window?.setBackgroundDrawable(inset)
        // For a reminder at 19:05 local time, selectedTime becomes "19:05" and the label shows
        // "07:05 PM".
        alarm?.reminderTimeInMillis?.let {
            val calendar: Calendar = Calendar.getInstance(TimeZone.getDefault())
            calendar.timeInMillis = it
            selectedTime = serverTimeFormat.format(calendar.time)
            dialogView.findViewById<TextView>(R.id.tv_time).text =
                uiTimeFormat.format(calendar.time).uppercase(Locale.getDefault())
        }
        dialogView.findViewById<RecyclerView>(R.id.rv_days).layoutManager =
            GridLayoutManager(this, 7, RecyclerView.VERTICAL, false)
        if (alarm != null) {
            adapter = DayAdapter(alarm, this)
            dialogView.findViewById<RecyclerView>(R.id.rv_days).adapter = adapter
        }
        dialogView.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            alertDialog.cancel()
        }

        dialogView.findViewById<Button>(R.id.tvUpdate).setOnClickListener {
            presenter.onButtonClick(isReminder)
            alertDialog.cancel()
        }
        dialogView.findViewById<LinearLayout>(R.id.ll_time).setOnClickListener(
            getTime(dialogView.findViewById<TextView>(R.id.tv_time))
        )
        alertDialog.show()
        // Set after show(), stretching the dialog to full width while its height wraps the
        // content.
        alertDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    /**
     * Each click opens a twelve-hour TimePickerDialog, since the last argument is false. It starts
     * at selectedTime if one is set, or else at the current time.
     */
    private fun getTime(tvTime: TextView): View.OnClickListener {
        return View.OnClickListener {
            val mcurrentTime: Calendar = Calendar.getInstance()
            val hour: Int
            val minute: Int
            if (selectedTime != null) {
                // Parsing "HH:mm" yields a date on the epoch day; only the hour and minute are
                // read back, so "19:05" starts the picker at 19 and 5.
                val date = serverTimeFormat.parse(selectedTime)
                mcurrentTime.timeInMillis = date.time
                hour = mcurrentTime.get(Calendar.HOUR_OF_DAY)
                minute = mcurrentTime.get(Calendar.MINUTE)
            } else {
                hour = mcurrentTime.get(Calendar.HOUR_OF_DAY)
                minute = mcurrentTime.get(Calendar.MINUTE)
            }
            val mTimePicker = TimePickerDialog(
                this@ReminderActivity,
                object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(timePicker: TimePicker, selectedHour: Int, selectedMinute: Int) {
                        // The calendar starts at the current moment, so it keeps today's date and
                        // the current seconds and milliseconds; only the hour and minute are
                        // replaced. The presenter gets those milliseconds, and selectedTime and
                        // the label are kept in step.
                        val calendar: Calendar = Calendar.getInstance(TimeZone.getDefault())
                        calendar.set(Calendar.HOUR_OF_DAY, selectedHour)
                        calendar.set(Calendar.MINUTE, selectedMinute)
                        selectedTime = serverTimeFormat.format(calendar.time)
                        presenter.setTime(calendar.timeInMillis)
                        tvTime.text = uiTimeFormat.format(calendar.time).uppercase(Locale.getDefault())
                    }
                },
                hour,
                minute,
                false
            )
            // Each click shows a new picker; the label and selectedTime change only when a time is
            // confirmed.
            mTimePicker.show()
        }
    }
}
