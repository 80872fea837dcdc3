/*
 * Mutable holder for one route point; all five values are set through setters, and the text fields
 * are stored as given with no parsing.
 */
package com.caltelin.driverapp.bookings.models.maps;

// One point of a drawn route with its turn instruction
public class RouteData {

    /**
     * Plain doubles, so an unset coordinate reads as 0.0 rather than null.
     */
    private double latitude;
    private double longitude;
    private String instruction;
    private String distance;
    private String duration;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
