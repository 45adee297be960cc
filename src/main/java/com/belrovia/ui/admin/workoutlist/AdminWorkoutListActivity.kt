/*
 * Shows an admin the workouts of one workout stage, loaded page by page through the presenter and
 * filtered by a search box that waits for typing to pause. Each fresh load (on resume, on refresh,
 * on a search or through refresh()) resets the paging state in clearAdapter and requests page one.
 * Scrolling near the end requests the next page with the current search text. Responses arrive in
 * updateList, which appends rows, counts the workouts it leaves out and advances pagecount; the
 * pagination callbacks read these same fields to decide when to stop. Row taps either send a
 * status update or open a preview.
 */
package com.belrovia.ui.admin.workoutlist

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.paginate.Paginate
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.network.request.workout.WorkoutUpdate
import com.belrovia.network.request.workout.WorkoutstageRequest
import com.belrovia.network.response.workout.Workouts
import com.belrovia.network.response.workout.WorkoutsListResponse
import com.belrovia.prenatal.free.AdminWorkoutListAdapter
import com.belrovia.prenatal.free.WorkoutUpdateIListener
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.workoutloading.DownloadWorkout
import com.belrovia.utils.AppConstants
import com.belrovia.utils.ViewUtil

import kotlinx.android.synthetic.main.activity_admin_workout_list.*

import java.util.Timer
import java.util.TimerTask

class AdminWorkoutListActivity : BaseActivity(), AdminWorkoutListView, WorkoutUpdateIListener {

    /**
     * The list object handed to the adapter in onCreate; this class only clears and appends to it,
     * then notifies the adapter.
     */
    var workoutsList: MutableList<Workouts> = mutableListOf()
    private var mAdapter: AdminWorkoutListAdapter? = null
    lateinit var presenter: AdminWorkoutListPresenterImpl

    /**
     * Next page to request. It is reset to 1 by clearAdapter and goes up only after a response
     * that leaves rows to show.
     */
    var pagecount: Int = 1
    /**
     * Overwritten by every response, so the stop check always uses the latest total.
     */
    var totalCount: Int = 0
    /**
     * True between showProgress and hideProgress, and getMoreItems skips its request while it is
     * set.
     */
    var isLoading: Boolean = false
    var isLastPage: Boolean = false
    /**
     * Set by the refresh button so that the text-cleared search it triggers is skipped once.
     */
    var isRefreshClicked:Boolean=false
    // Workouts with status "2" that the loaded pages held but the list leaves out.
    var hiddenCount: Int = 0
    /**
     * The pending search timer, replaced on each text change and cancelled in onDestroy.
     */
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_admin_workout_list)

        presenter = AdminWorkoutListPresenterImpl(this, applicationContext)
        mAdapter = AdminWorkoutListAdapter(this, workoutsList, this)
        val mLayoutManager = LinearLayoutManager(this)

        rv_workout_list.layoutManager = mLayoutManager
        rv_workout_list.adapter = mAdapter

        // With no extras the header text is set to null.
        tvHeader.text = intent.extras?.getString(IntentConstants.WORKOUT_STAGE_NAME)

        setScrollListeners(mLayoutManager)

        tvRefresh.setOnClickListener {
            // Clearing the field fires the text watcher, which schedules a search 600 ms later;
            // the flag set just after is already true when that search runs, so only callWorkouts
            // loads.
            et_search.text.clear()
            ViewUtil.hideKeyboard(this@AdminWorkoutListActivity)
            isRefreshClicked=true
            callWorkouts()
        }
        et_search.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (timer != null)
                    // Cancelling the previous timer on every keystroke means only the last change
                    // within 600 ms leads to a search.
                    timer!!.cancel()
            }

            // Debounce: search 600 ms after the last change, unless the change came from refresh
            override fun afterTextChanged(arg0: Editable) {
                timer = Timer()
                timer!!.schedule(object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on a background thread, so the views and the request are
                        // handled on the UI thread.
                        runOnUiThread {
                            if(!isRefreshClicked)
                            {
                            callWorkoutsbySearch(et_search.text)
                        }
                            isRefreshClicked=false
                        }
                    }
                }, 600)
            }
        })
    }

    override fun onResume() {
        super.onResume()

        callWorkouts()
    }

    private fun setScrollListeners(mLayoutManager: LinearLayoutManager) {
        val listItemCreator = CustomLoadingListItemCreator()
        val callbacks = object : Paginate.Callbacks {
            override fun onLoadMore() {
                getMoreItems()
            }

            override fun isLoading(): Boolean {
                return false
            }

            override fun hasLoadedAllItems(): Boolean {
                // Paging stops once the list and the workouts left out of it reach the server's
                // total count, which comes from the latest response.
                return totalCount <= workoutsList!!.size + hiddenCount
            }
        }

        // The loading row is added to the list, and the library calls onLoadMore as the user
        // scrolls to the end until hasLoadedAllItems returns true.
        Paginate.with(rv_workout_list, callbacks)
            .setLoadingTriggerThreshold(1)
            .setLoadingListItemCreator(listItemCreator)
            .addLoadingListItem(true)
            .build()
    }

    private fun getMoreItems() {
        if (!isLoading) {
            // No request is sent if the stage id extra is missing or null.
            if (intent != null && intent.hasExtra(IntentConstants.WORKOUT_STAGE_ID)) {
                var workoutstage_id = intent.getStringExtra(IntentConstants.WORKOUT_STAGE_ID)
                val requeststage =
                    if (workoutstage_id != null) WorkoutstageRequest(workoutstage_id, "UnPublish") else null

                requeststage?.let {
                    // Passing the current search text keeps later pages within the same filtered
                    // result.
                    presenter!!.callWorkoutList(it, pagecount,et_search.text.toString())
                }
            }
        }
    }

    private fun callWorkouts() {

        // Must run before the request so the response is treated as page one.
        clearAdapter()

        if (intent != null && intent.hasExtra(IntentConstants.WORKOUT_STAGE_ID)) {
            var workoutstage_id = intent.getStringExtra(IntentConstants.WORKOUT_STAGE_ID)
            val requeststage =
                if (workoutstage_id != null) WorkoutstageRequest(workoutstage_id, "UnPublish") else null

            requeststage?.let {
                // An empty search string asks for the unfiltered list, whatever the search field
                // holds.
                presenter!!.callWorkoutList(it, pagecount,"")
            }
        }
    }

    fun callWorkoutsbySearch(text:Editable?) {

        clearAdapter()

        if (intent != null && intent.hasExtra(IntentConstants.WORKOUT_STAGE_ID)) {
            var workoutstage_id = intent.getStringExtra(IntentConstants.WORKOUT_STAGE_ID)
            val requeststage =
                if (workoutstage_id != null) WorkoutstageRequest(workoutstage_id, "UnPublish") else null

            requeststage?.let {
                presenter!!.callWorkoutList(it, pagecount,text.toString())
            }
        }
    }
    private fun clearAdapter() {
        pagecount = 1
        hiddenCount = 0
        if (workoutsList!!.size > 0) {
            workoutsList!!.clear()
        }
        // Notifying even when the list was already empty keeps the RecyclerView in step with the
        // reset.
        rv_workout_list.adapter!!.notifyDataSetChanged()
    }

    override fun updateList(workoutsListResponse: WorkoutsListResponse) {

        totalCount = workoutsListResponse.totalCount

        // Example: totalCount 25 and a first page of 10 with 3 left-out workouts adds 7 rows and
        // sets hiddenCount to 3; 7 + 3 < 25, so paging continues.
        for (workout in workoutsListResponse.workouts!!)
        {
            // Workouts with status "2" never enter the list, so a page can add fewer rows than the
            // server returned; they are counted in hiddenCount.
            if (!(workout.status.equals(AppConstants.PUBLISHED)))
            {
                workoutsList.add(workout)
            } else hiddenCount++
        }


        // The empty state is shown only for a first page that adds nothing; pagecount then stays
        // at 1.
        if (pagecount == 1 && workoutsList.size == 0) {
            rl_no_workouts.visibility = View.VISIBLE
            llworkoutList.visibility = View.GONE
        } else {
            rl_no_workouts.visibility = View.GONE
            llworkoutList.visibility = View.VISIBLE
            rv_workout_list.adapter!!.notifyDataSetChanged()
            pagecount++
        }
    }

    override fun showProgress() {
        isLoading = true
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        isLoading = false
        progress.visibility = View.GONE
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    override fun onUpdateClick(workouts: Workouts) {
        // Only workouts in the ready-to-publish status send an update, and the new status is the
        // published value as an integer.
        if (workouts.status.equals(AppConstants.READY_TO_PUBLISH)) {
            var workoutupdate: WorkoutUpdate =
                WorkoutUpdate(workouts.workout_stage_id, workouts.id, AppConstants.PUBLISHED.toInt())
            presenter.callWorkoutUpdate(workoutupdate)
        }
    }

    override fun refresh()
    {
        // Reloads from page one with no search text.
        callWorkouts()
    }
    override fun onPreviewClick(workouts: Workouts) {
        // The workout is passed along with a flag marking the admin source.
        startActivity(Intent(this, DownloadWorkout::class.java).putExtra(IntentConstants.WORKOUT_PREVIEW_OBJECT, workouts).putExtra(IntentConstants.ISFROMADMIN, true))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending search from running after the views are gone.
        timer?.cancel()
        presenter.clear()
    }
}
