/*
 * Holds the driver profile that Gson builds from a response. Each field is read from the
 * capitalised JSON key in its SerializedName, and an absent key leaves that field null. There are
 * getters only, so the values stay as parsed.
 */
package com.caltelin.driverapp.profile.models;

import com.google.gson.annotations.SerializedName;

public class DriverProfile {

    @SerializedName("Firstname") private String firstname;
    @SerializedName("Surname") private String surname;
    @SerializedName("Callsign") private String callsign;
    @SerializedName("ImageUrl") private String imageUrl;
    @SerializedName("Email") private String email;
    @SerializedName("Mobile") private String mobile;

    public String getFirstname() {
        return firstname;
    }

    public String getSurname() {
        return surname;
    }

    public String getCallsign() {
        return callsign;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }
}
