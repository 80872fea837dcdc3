/*
 * One expense recorded on a booking as read by Gson: id, type label, amount and notes, with a
 * missing amount left as null.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.SerializedName;

public class BookingExpenses {

    @SerializedName("Id") private String id;
    @SerializedName("ExpenseType") private String expenseType;
    @SerializedName("Amount") private Double amount;
    @SerializedName("Notes") private String notes;

    public String getId() {
        return id;
    }

    public String getExpenseType() {
        return expenseType;
    }

    public Double getAmount() {
        return amount;
    }

    public String getNotes() {
        return notes;
    }
}
