/*
 * Paging and date-range parameters for the archived bookings request, filled through setters and
 * written by Gson.
 */
package com.caltelin.driverapp.bookings.models;

import com.google.gson.annotations.SerializedName;

public class ArchivedBookingsReqParams {

    /**
     * The int fields default to 0 and are always written, while unset date strings stay null and
     * Gson leaves them out by default.
     */
    @SerializedName("PageNumber") private int pageNumber;
    @SerializedName("Records") private int records;
    @SerializedName("StartDate") private String startDate;
    @SerializedName("EndDate") private String endDate;

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setRecords(int records) {
        this.records = records;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
