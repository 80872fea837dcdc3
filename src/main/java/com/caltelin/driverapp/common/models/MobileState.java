/*
 * Gson model of the mobile-state reply, which CommonPresenter stores on the application after a
 * 200; driver status and current booking have setters so they can be changed after parsing.
 */
package com.caltelin.driverapp.common.models;

import com.google.gson.annotations.SerializedName;

public class MobileState {

    @SerializedName("DriverStatus") private String driverStatus;
    /**
     * Null when the reply omits the key or sends JSON null, as with currentBooking.
     */
    @SerializedName("CurrentShift") private CurrentShift currentShift;
    @SerializedName("CurrentBooking") private CurrentBooking currentBooking;
    /**
     * The flags are boxed, so a missing key gives null rather than false; unboxing one in a
     * condition throws NullPointerException, while Boolean.TRUE.equals(flag) treats null as false.
     */
    @SerializedName("TenantFlagDownConfig") private Boolean tenantFlagDownConfig;
    @SerializedName("CanDriverHandback") private Boolean canDriverHandback;
    @SerializedName("CanDriverCOA") private Boolean canDriverCOA;
    @SerializedName("CanDriverStartWaiting") private Boolean canDriverStartWaiting;
    @SerializedName("DriverConnect") private Boolean driverConnect;

    public String getDriverStatus() {
        return driverStatus;
    }

    public void setDriverStatus(String driverStatus) {
        this.driverStatus = driverStatus;
    }

    public CurrentShift getCurrentShift() {
        return currentShift;
    }

    public CurrentBooking getCurrentBooking() {
        return currentBooking;
    }

    public void setCurrentBooking(CurrentBooking currentBooking) {
        this.currentBooking = currentBooking;
    }

    public Boolean getTenantFlagDownConfig() {
        return tenantFlagDownConfig;
    }

    public Boolean getCanDriverHandback() {
        return canDriverHandback;
    }

    public Boolean getCanDriverCOA() {
        return canDriverCOA;
    }

    public Boolean getCanDriverStartWaiting() {
        return canDriverStartWaiting;
    }

    public Boolean getDriverConnect() {
        return driverConnect;
    }

    /**
     * Shift details nested under CurrentShift; getStats returns its Stats object, or null when it
     * is absent.
     */
    public static class CurrentShift {

        // ISO date-time, e.g. "2024-05-01T07:30:00.0000000Z"
        @SerializedName("ShiftStart") private String shiftStart;
        @SerializedName("Stats") private Stats stats;

        public String getShiftStart() {
            return shiftStart;
        }

        public Stats getStats() {
            return stats;
        }
    }

    public static class Stats {

        /**
         * Boxed too: earnings and booking count are null when missing, not zero.
         */
        @SerializedName("Earnings") private Double earnings;
        @SerializedName("BookingCount") private Integer bookingCount;

        public Double getEarnings() {
            return earnings;
        }

        public Integer getBookingCount() {
            return bookingCount;
        }
    }
}
