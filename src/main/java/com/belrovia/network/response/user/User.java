/*
 * User account data carried by UserResponse and SocialLoginResponse: identity, name, type and
 * role, linked mobile applications, workout stages and subscription end date and type. Every field
 * has a getter, and first_name is the only field with a setter, so it is the only one code can
 * change after the object exists.
 */
package com.belrovia.network.response.user;

import java.util.List;

public class User {
    private String id;
    private String email;
    private String first_name;
    private String user_type;
    private Role user_role;
    private List<MobileApplication> userMobileApplications;
    private List<WorkoutStages> userWorkoutStage;
    private String subscription_end_date;
    private String subscription_type;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getUser_type() {
        return user_type;
    }

    public Role getUser_role() {
        return user_role;
    }

    public List<MobileApplication> getUserMobileApplications() {
        return userMobileApplications;
    }

    /**
     * Returns the held list itself, so any change a caller makes to it shows in this User.
     */
    public List<WorkoutStages> getUserWorkoutStage() {
        return userWorkoutStage;
    }

    public String getSubscription_end_date() {
        return subscription_end_date;
    }

    public String getSubscription_type() {
        return subscription_type;
    }
}
