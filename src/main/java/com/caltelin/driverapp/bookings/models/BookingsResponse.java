package com.caltelin.driverapp.bookings.models;

// One booking of the driver's bookings list; same JSON shape as the booking details
public class BookingsResponse extends BookingDetails {
}
