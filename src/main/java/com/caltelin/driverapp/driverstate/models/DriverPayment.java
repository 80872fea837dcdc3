package com.caltelin.driverapp.driverstate.models;

/** A payment to the driver; its callers read none of its fields. */
public class DriverPayment {
}
