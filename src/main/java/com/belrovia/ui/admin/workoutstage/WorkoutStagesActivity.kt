/*
 * Shows the admin list of workout stages and connects it to the presenter. The activity acts as
 * the presenter's WorkoutStageView and as the adapter's row click listener. onCreate sets the
 * layout, creates the presenter with the application context, attaches the adapter to the
 * workoutStages list and requests the stages. updateList appends to that same list and notifies
 * the adapter. Tapping a stage opens AdminWorkoutListActivity with the stage's id and name, and
 * tapping logout opens a confirm dialog whose Yes button calls the presenter's logout.
 */
package com.belrovia.ui.admin.workoutstage

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.network.response.workout.WorkoutStagesResponse
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.admin.workoutlist.AdminWorkoutListActivity

import kotlinx.android.synthetic.main.activity_workout_stages.*
import kotlinx.android.synthetic.main.custom_alert.view.*

class WorkoutStagesActivity : BaseActivity(),WorkoutStageView,WorkoutStageIListener{

    // The adapter holds this same list instance, so the list must be changed in place rather than
    // reassigned.
    private var workoutStages:MutableList<WorkoutStagesResponse> = mutableListOf()
    lateinit var presenter: WorkoutStagePresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_workout_stages)

        presenter = WorkoutStagePresenterImpl(this,applicationContext)

        rvWorkoutList.layoutManager = LinearLayoutManager(this)
        rvWorkoutList.adapter = WorkoutStageAdapter(this,workoutStages,this)
        presenter.getWorkoutstageList()

        tvLogout.setOnClickListener { showLogoutAlert() }
    }

    override fun showProgress() {
        // Progress and content are swapped, so only one of them is visible at a time.
        progress.visibility = View.VISIBLE
        container.visibility = View.GONE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
        container.visibility = View.VISIBLE
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    override fun updateList(workoutStagesResponse: List<WorkoutStagesResponse>) {
        // Existing entries are kept and the response is appended to the list the adapter reads.
        workoutStages.addAll(workoutStagesResponse)
        rvWorkoutList.adapter!!.notifyDataSetChanged()
    }

    override fun onStageClick(position: Int) {
        val intent = Intent(this, AdminWorkoutListActivity::class.java)
        // position indexes the same list the adapter bound, so it maps to the stage in the tapped
        // row.
        intent.putExtra(IntentConstants.WORKOUT_STAGE_ID,workoutStages[position].id)
        intent.putExtra(IntentConstants.WORKOUT_STAGE_NAME,workoutStages[position].name)
        startActivity(intent)
    }

    private fun showLogoutAlert() {

        val builder: androidx.appcompat.app.AlertDialog.Builder = androidx.appcompat.app.AlertDialog.Builder(this)
        val view: View = LayoutInflater.from(this).inflate(R.layout.custom_alert, null)
        builder.setView(view)
        view.tv_alert_message.setText(resources.getString(R.string.logout_message))
        val dialog: androidx.appcompat.app.AlertDialog = builder.create()
        // Back and outside taps cannot close the dialog; only the No button dismisses it.
        dialog.setCancelable(false)
        view.tv_alert_negative.visibility = View.VISIBLE
        view.tv_alert_title.visibility = View.GONE
        view.tv_alert_positive.text = "Yes"
        view.tv_alert_negative.text = "No"

        view.tv_alert_positive.setOnClickListener {
            showProgress()
            presenter.logoutCall()
        }

        view.tv_alert_negative.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
        // The size is set after show() so it applies to the displayed window, giving a full-width
        // dialog whose height fits its content.
        val window: Window? = dialog.getWindow()
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes pending requests so their handlers no longer call back into this
        // destroyed screen.
        presenter.clear()
    }
}
