package com.caltelin.driverapp.bookings.models.maps;

// A place handed to PlaceListener.onPlace; nothing reads its contents
public class Place {
}
