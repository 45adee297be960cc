/*
 * Request to update a user's first name, id, onboarded flag and onboarding stage, all fixed at
 * construction. Only stage_due_date is set later, and it stays null until then.
 */
package com.belrovia.network.request;

public class UserUpdateRequest {
    private String first_name;
    private String id;
    private boolean is_onboarded;
    private String onboard_stage;
    private String stage_due_date;

    public UserUpdateRequest(String first_name, String id, boolean is_onboarded, String onboard_stage) {
        this.first_name = first_name;
        this.id = id;
        this.is_onboarded = is_onboarded;
        this.onboard_stage = onboard_stage;
    }

    public void setStage_due_date(String stage_due_date) {
        this.stage_due_date = stage_due_date;
    }
}
