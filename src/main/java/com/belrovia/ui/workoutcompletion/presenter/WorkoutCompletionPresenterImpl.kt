/*
 * Posts a finished workout, then reads the workout count and the history in one RxJava chain, and
 * hands the view the count, a ring maximum of 16 and the month-grouped dates. A network check runs
 * first, and the spinner shown when the request starts is hidden by whichever handler ends the
 * chain.
 */
package com.belrovia.ui.workoutcompletion.presenter

import android.content.Context
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.helper.DateHelper
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.WorkoutCompleteRequest
import com.belrovia.network.response.workouthistory.WorkoutHistoryResponse
import com.belrovia.ui.workoutcompletion.WorkoutCompletionView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class WorkoutCompletionPresenterImpl(private val view: WorkoutCompletionView, private val context: Context) :
    WorkoutCompletionPresenter {
    /**
     * Replaced by a new container on every call, so it holds only the latest request's
     * subscription.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Posts the completion, then reads the count of the last 30 days and the workout history.
     */
    override fun postWorkoutCompletion(workoutId: String) {
        // Without a network the message shows at once, and neither the spinner nor any request
        // starts.
        if (!NetworkUtils.isNetworkAvailable()) {
            view.showMessage(context.resources.getString(R.string.network_error))
            return
        }
        view.showProgress()
        val client = NetworkClient.getNetworkClient(context)
        compositeDisposable = CompositeDisposable()
        // Each flatMap waits for the call before it: progress is read only after the post
        // succeeds, history only after progress, and wCount is paired with the history. Any error
        // skips the remaining steps and reaches handleFail. subscribeOn applies to the whole
        // upstream wherever it sits, so all three calls run on io and both handlers on the main
        // thread.
        compositeDisposable?.add(
            client.postWorkoutCompletion(WorkoutCompleteRequest(workoutId))
                .flatMap { client.getWorkoutProgress() }
                .flatMap { progress -> client.getWorkoutHistory().map { Pair(progress.wCount, it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleSuccess, this::handleFail)
        )
    }

    private fun handleSuccess(result: Pair<Int, WorkoutHistoryResponse>) {
        view.hideProgress()
        val history = result.second.workouts
        // DateHelper gives the months newest first; with no history only the current month.
        val workoutList = if (history.isNullOrEmpty()) DateHelper().getCurrentCalendar() else DateHelper().groupSelectedDates(history)
        // 16 workouts fill the ring, as on the dashboard.
        view.updateUI(result.first, 16, workoutList)
    }

    /**
     * getError gives null for empty or non-JSON error bodies, as AccountJobsTest checks, and the
     * generic network message is shown instead.
     */
    private fun handleFail(error: Throwable) {
        view.hideProgress()
        view.showMessage(ErrorParser.getError(error) ?: context.resources.getString(R.string.network_error))
    }
}
