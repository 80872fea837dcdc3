/*
 * Gson model of a passenger's name from "Firstname" and "Surname"; Serializable so it can travel
 * inside RideFlowDetails.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Passenger implements Serializable {

    @SerializedName("Firstname") private String firstname;
    @SerializedName("Surname") private String surname;

    public String getFirstname() {
        return firstname;
    }

    public String getSurname() {
        return surname;
    }
}
