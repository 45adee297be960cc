/*
 * Reads HTTP error bodies into ErrorResponse objects with Gson. getError takes a Retrofit
 * HttpException and keeps only error.message. getOkHttpErrorResponse parses a raw body string that
 * NetworkClient's interceptor reads from the buffer.
 */
package com.belrovia.network

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.belrovia.network.response.error.ErrorResponse
import retrofit2.HttpException

class ErrorParser {

    companion object {

        /**
         * Returns null for non-HTTP errors, a missing, empty or non-JSON error body, or a body without
         * error.message.
         */
        fun getError(error: Throwable?): String? {
            var errorMsg: String? = null
            if (error is HttpException) {
                val body = error.response()?.errorBody()
                if (body != null) {
                    val gson = Gson()
                    val type = object : TypeToken<ErrorResponse>() {}.type
                    val errorResponse: ErrorResponse? = try {
                        // string() consumes the body stream, so this error body cannot be read a
                        // second time.
                        gson.fromJson(body.string(), type)
                    } catch (e: JsonParseException) {
                        null
                    }
                    errorResponse?.error?.message?.let {
                        errorMsg = errorResponse.error.message
                    }
                }
            }
            return errorMsg
        }

        fun getOkHttpErrorResponse(error: String): ErrorResponse {
            val gson = Gson()
            val type = object : TypeToken<ErrorResponse>() {}.type
            // Unlike getError, this parse does not catch a malformed body, so the
            // JsonParseException reaches the caller.
            return gson.fromJson(error, type)
        }
    }
}
