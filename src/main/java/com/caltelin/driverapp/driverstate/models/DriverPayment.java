package com.caltelin.driverapp.driverstate.models;

import com.google.gson.annotations.SerializedName;

public class DriverPayment {

    @SerializedName("Id") private String id;
    @SerializedName("Date") private String date;
    @SerializedName("Amount") private Double amount;

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public Double getAmount() {
        return amount;
    }
}
