/*
 * Request body for device registration, filled through the setters and written by Gson under each
 * SerializedName key; a field never set stays null, and Gson leaves null fields out by default.
 */
package com.caltelin.driverapp.common.models;

import com.google.gson.annotations.SerializedName;

public class DeviceTokenParams {

    @SerializedName("DeviceModel") private String deviceModel;
    @SerializedName("DeviceName") private String deviceName;
    @SerializedName("DeviceType") private String deviceType;
    @SerializedName("FcmToken") private String fcmToken;

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }
}
