/*
 * One of a user's workout stages: the onboarding stage, the due date and the stage id, readable
 * only through getters.
 */
package com.belrovia.network.response.user;

public class WorkoutStages {
    private String onboard_stage;
    private String stage_due_date;
    private String workout_stage_id;

    public String getOnboard_stage() {
        return onboard_stage;
    }

    public String getStage_due_date() {
        return stage_due_date;
    }

    public String getWorkout_stage_id() {
        return workout_stage_id;
    }
}
