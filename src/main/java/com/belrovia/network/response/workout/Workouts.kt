/*
 * Serializable workout entry: id, status and stage id, plus an optional name and sequence number.
 */
package com.belrovia.network.response.workout

import java.io.Serializable

class Workouts(
    val id: String,
    val name: String?,
    val status: String,
    val workout_stage_id: String,
    val sequence_no: String?
) : Serializable
