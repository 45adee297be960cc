/*
 * Request to create a workout stage. The stage is fixed at construction, and the due date stays
 * null in stage_due_date until it is set.
 */
package com.belrovia.network.request;

public class CreateWorkoutStageRequest {
    private String onboard_stage;
    private String stage_due_date;

    public CreateWorkoutStageRequest(String onboard_stage) {
        this.onboard_stage = onboard_stage;
    }

    public String getDueDate() {
        return stage_due_date;
    }

    public void setDueDate(String dueDate) {
        this.stage_due_date = dueDate;
    }
}
