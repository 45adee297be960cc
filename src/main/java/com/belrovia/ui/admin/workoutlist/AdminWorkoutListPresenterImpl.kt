/*
 * Connects the admin workout list screen to the network client for paged list fetches and workout
 * updates. Each call first checks connectivity, shows progress, runs the request on the io
 * scheduler and handles the result on the main thread. Every success or error handler hides
 * progress before passing the list to the view, asking it to refresh, or showing the parsed error.
 * All subscriptions share one CompositeDisposable, and since clear() keeps it usable, later calls
 * still work.
 */
package com.belrovia.ui.admin.workoutlist

import android.content.Context

import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.workout.WorkoutUpdate
import com.belrovia.network.request.workout.WorkoutstageRequest
import com.belrovia.network.response.workout.WorkoutsListResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AdminWorkoutListPresenterImpl (private val adminWorkoutListView: AdminWorkoutListView, private val context: Context):
    AdminWorkoutListPresenter {
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    override fun callWorkoutList(workoutRequest: WorkoutstageRequest, pagecount: Int,searchValue: String) {
        if(NetworkUtils.isNetworkAvailable()){
            // This changes the caller's request object itself, so reusing it for page 3 after page
            // 2 simply overwrites pageNo.
            workoutRequest.pageNo=pagecount

            // An empty search string leaves whatever searchValue the request already held from an
            // earlier call.
            if(searchValue.isNotEmpty()){
                workoutRequest.searchValue=searchValue
            }
            adminWorkoutListView.showProgress()
            // The request runs on the io scheduler and results come back on the main thread, so
            // the handlers can touch views directly.
            compositeDisposable?.add(NetworkClient.getNetworkClient(context).getWorkoutsbySatge(workoutRequest).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                Schedulers.io()).subscribe(this::handleWorkoutSuccess,this::handleUserWorkoutError))
        }else{
            // When offline, no progress is shown and the alert appears at once.
            val error = context.resources.getString(R.string.network_error)
            adminWorkoutListView.showAlert(error)
        }

    }

    override fun callWorkoutUpdate(workoutUpdate: WorkoutUpdate) {
        if(NetworkUtils.isNetworkAvailable()){

            adminWorkoutListView.showProgress()
            compositeDisposable?.add(NetworkClient.getNetworkClient(context).updateWorkouts(workoutUpdate).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                Schedulers.io()).subscribe(this::handleUpdateWorkoutSuccess,this::handleUpdateWorkoutError))
        }else{
            val error = context.resources.getString(R.string.network_error)
            adminWorkoutListView.showAlert(error)
        }

    }

    /**
     * The response body is not used; the view's refresh() is left to reload the list.
     */
    private fun handleUpdateWorkoutSuccess(workoutResponse: WorkoutUpdate) {
        adminWorkoutListView.hideProgress()
        adminWorkoutListView.refresh()
    }

    private fun handleUpdateWorkoutError(error: Throwable) {

        adminWorkoutListView.hideProgress()
        val err= ErrorParser.getError(error)
        // If ErrorParser yields null, only the progress indicator is hidden and no alert is shown.
        err?.let { adminWorkoutListView.showAlert(it) }

    }


    private fun handleWorkoutSuccess(workoutResponse: WorkoutsListResponse) {
        adminWorkoutListView.hideProgress()
        adminWorkoutListView.updateList(workoutResponse)
    }

    private fun handleUserWorkoutError(error: Throwable) {
        adminWorkoutListView.hideProgress()
        val err= ErrorParser.getError(error)
        err?.let { adminWorkoutListView.showAlert(it) }

    }

    /**
     * This disposes pending requests so their handlers no longer reach the view.
     */
    fun clear() {
        compositeDisposable?.clear()
    }
}
