/*
 * Request body carrying a single workout id.
 */
package com.belrovia.network.request

class WorkoutCompleteRequest(val workout_id: String)
