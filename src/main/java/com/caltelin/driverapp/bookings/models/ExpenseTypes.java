/*
 * Gson model of one expense type, filled from its "Id" and "Name" JSON keys.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.SerializedName;

public class ExpenseTypes {

    @SerializedName("Id") private String id;
    @SerializedName("Name") private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
