/*
 * Response type with no fields; WorkoutLevelViewModel uses it as its submit result.
 */
package com.belrovia.network.response

class BeginnerWorkoutStages
