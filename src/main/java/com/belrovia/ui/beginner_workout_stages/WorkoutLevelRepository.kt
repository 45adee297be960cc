/*
 * Sends the user's chosen beginner workout stage to the server and reports the result through
 * three callbacks. submitAnswer gets a RequestInterface from NetworkClient on each call, stores it
 * in the singleton's field, and enqueues createBeginnerWorkoutStage, so the callbacks run later.
 * HTTP responses are split by status: successful ones go to onSuccess and the rest to onError,
 * while transport failures with no HTTP response go to onFailure.
 */
package com.belrovia.ui.beginner_workout_stages

import android.content.Context

import com.galvator.app.network.RequestInterface
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.CreateBeginnerWorkoutStageRequest
import com.belrovia.network.response.BeginnerWorkoutStages

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object WorkoutLevelRepository {
    private lateinit var requestInterface: RequestInterface

    fun submitAnswer(context: Context,
                     id : String,
                     createBeginnerWorkoutStageRequest: CreateBeginnerWorkoutStageRequest,
                     onSuccess: (Call<BeginnerWorkoutStages?>, Response<BeginnerWorkoutStages?>) -> Unit, onError: (Call<BeginnerWorkoutStages?>, Response<BeginnerWorkoutStages?>) -> Unit, onFailure: (Call<BeginnerWorkoutStages?>, Throwable) -> Unit) {
        // Reassigned on every call, so the lateinit field is always set before it is used below.
        requestInterface = NetworkClient.getNetworkClient(context)

        requestInterface.createBeginnerWorkoutStage(id,createBeginnerWorkoutStageRequest)
            .enqueue(object : Callback<BeginnerWorkoutStages> {
                override fun onResponse(call: Call<BeginnerWorkoutStages?>, response: Response<BeginnerWorkoutStages?>) {
                    // isSuccessful is true only for status codes 200 to 299; a 404 or 500, for
                    // example, goes to onError.
                    if (response.isSuccessful) {
                        onSuccess.invoke(call, response)
                    } else {
                        onError.invoke(call, response)
                    }
                }

                override fun onFailure(call: Call<BeginnerWorkoutStages?>, t: Throwable) {
                    onFailure.invoke(call, t)
                }
            })

    }
}
