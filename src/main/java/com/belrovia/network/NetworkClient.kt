/*
 * Builds Retrofit RequestInterface clients on OkHttp with lenient Gson and RxJava2 adapters, one
 * for the Instagram API and one for the app API, each base URL read from a system property with a
 * default. On every request, the app client's interceptor reads login state from
 * Power20Application.prefs to pick either session headers or the application name. On a 401 it
 * reads the JSON body through ErrorParser. For the two known session messages, it broadcasts
 * NOT_AUTHORIZED_INTENT_CODE to in-process receivers.
 */
package com.belrovia.network

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galvator.app.network.RequestInterface
import com.google.gson.GsonBuilder
import com.belrovia.Power20Application
import com.belrovia.core.WhiteLabelHelper
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

const val APPLICATION_ID = "x-application-id"
const val USER_ID = "x-user-id"
const val AUTHORIZATION = "Authorization"
const val APPLICATION = "application"
/**
 * Both the HTTP status and error.statusCode in the JSON body must equal this value before the
 * broadcast fires.
 */
const val AUTHORIZATION_CODE = 401
const val AUTHORIZATION_MESSAGE = "Authorization Required"
const val INVALID_ACCESS_TOKEN = "Invalid Access Token"
/**
 * This is compared with request.url().encodedPath(), so only this exact path matches; a query
 * string is not part of it.
 */
const val NOTIFICATION_URL = "/api/Users/notificationSettings"
const val APP_VERSION_URL = "/api/AppVersions/findOne"
/**
 * WhiteLabel starts from here whenever need to enable/disable
 * also need to change in the network Client class
 */
const val APPLICATION_NAME = "Prenatal"
const val BEGINNER_WORKOUT_APPLICATION_NAME = "Beginner"


class NetworkClient {

    companion object {
        const val NOT_AUTHORIZED_INTENT_CODE = "not_authorized"

        /**
         * Requests pass through unchanged and logging is off, so no session headers reach this
         * host.
         */
        fun getInstagramClient(): RequestInterface {

            val gson = GsonBuilder()
                .setLenient()
                .create()

            val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): Response {
                        return chain.proceed(chain.request())
                    }
                })

            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.NONE

            val client = okHttpClient.addInterceptor(logging).build()

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(System.getProperty("belrovia.instagram_url", "https://api.instagram.com/"))
                .client(client)
                .build()

            return retrofit.create(RequestInterface::class.java)
        }

        /**
         * Each call builds a new client, but prefs are read at request time, so a later login
         * still changes the headers.
         */
        fun getNetworkClient(context: Context): RequestInterface {

            val gson = GsonBuilder()
                .setLenient()
                .create()

            val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): Response? {

                        val request = chain.request()
                        val builder = request.newBuilder()
                        val prefs = Power20Application.prefs

                        // When prefs is null, no headers are added and the request goes out as
                        // built.
                        prefs?.let {

                            if (it.isLoggedIn) {
                                // When logged in, the app-version lookup gets only the application
                                // name, while every other path carries the token, application id
                                // and user id.
                                if (request.url().encodedPath() == APP_VERSION_URL ) {
                                    builder.addHeader(APPLICATION, WhiteLabelHelper.getApplicationName())
                                } else {
                                    builder.addHeader(AUTHORIZATION, it.accessToken)
                                    builder.addHeader(APPLICATION_ID, it.applicationId)
                                    builder.addHeader(USER_ID, it.userId)
                                }
                            } else {
                                // When logged out, the notification-settings path still sends
                                // whatever token and ids prefs hold; every other path sends the
                                // application name.
                                if(request.url().encodedPath() == NOTIFICATION_URL) {
                                    builder.addHeader(AUTHORIZATION, it.accessToken)
                                    builder.addHeader(APPLICATION_ID, it.applicationId)
                                    builder.addHeader(USER_ID, it.userId)
                                }else {
                                    builder.addHeader(APPLICATION, WhiteLabelHelper.getApplicationName())
                                }
                            }
                        }

                        var response: Response? = chain.proceed(builder.build())
                        if (!response!!.isSuccessful) {
                            if (response.code() == AUTHORIZATION_CODE) {
                                // Requesting Long.MAX_VALUE buffers the whole body, and reading a
                                // clone leaves the buffer unconsumed, so the 401 body stays
                                // readable downstream.
                                val source = response.body()!!.source()
                                source.request(Long.MAX_VALUE)
                                val buffer = source.buffer()

                                val errorBody = buffer.clone().readString(Charset.forName("UTF-8"))
                                // A body that is not ErrorResponse JSON makes this parse throw
                                // inside the interceptor.
                                val errorResponse = ErrorParser.getOkHttpErrorResponse(errorBody)
                                // Any other 401 message skips the broadcast, and the response is
                                // returned as received.
                                if (errorResponse.error.statusCode == AUTHORIZATION_CODE &&
                                    (errorResponse.error.message == AUTHORIZATION_MESSAGE || errorResponse.error.message == INVALID_ACCESS_TOKEN)
                                ) {

                                    //notify that the session is no longer authorized
                                    val intent = Intent(NOT_AUTHORIZED_INTENT_CODE)
                                    // LocalBroadcastManager delivers only to receivers registered
                                    // in this process for the not_authorized action.
                                    val broadcastManager = LocalBroadcastManager.getInstance(context)
                                    broadcastManager.sendBroadcast(intent)
                                    response = null
                                }
                            }
                        }

                        return response
                    }
                })

            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.NONE

            // Only the connect timeout is set, to 15 seconds; read and write timeouts keep
            // OkHttp's defaults.
            val client = okHttpClient.addInterceptor(logging).connectTimeout(15, TimeUnit.SECONDS).build()

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(System.getProperty("belrovia.api_url", "https://admin.fitnessapp.example/api/"))
                .client(client)
                .build()

            return retrofit.create(RequestInterface::class.java)
        }
    }
}
