/*
 * A workout stage list entry with a nullable id and name.
 */
package com.belrovia.network.response.workout

class WorkoutStagesResponse(val id: String?, val name: String?)
