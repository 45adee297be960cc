/*
 * Stage id and status, plus a page number that defaults to 1 and a search value.
 */
package com.belrovia.network.request.workout

class WorkoutstageRequest(val workout_stage_id: String, val status: String) {
    var pageNo: Int = 1
    var searchValue: String = ""
}
