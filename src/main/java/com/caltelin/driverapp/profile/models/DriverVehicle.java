/*
 * A vehicle from the vehicles list as Gson parses it, keyed by the SerializedName names. IsActive
 * is a boxed Boolean, so a missing key reads as null rather than false. It is also the only field
 * with a setter.
 */
package com.caltelin.driverapp.profile.models;

import com.google.gson.annotations.SerializedName;

public class DriverVehicle {

    @SerializedName("Id") private String id;
    @SerializedName("Registration") private String registration;
    @SerializedName("Make") private String make;
    @SerializedName("Model") private String model;
    @SerializedName("IsActive") private Boolean isActive;

    public String getId() {
        return id;
    }

    public String getRegistration() {
        return registration;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }
}
