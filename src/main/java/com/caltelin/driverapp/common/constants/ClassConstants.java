package com.caltelin.driverapp.common.constants;

public class ClassConstants {
    // Shared by the scheduler (ApplicationService) and the canceller (HomeFragment) of the alarm.
    public static final int ALARM_INTENT_REQUEST_CODE = 1001;
}
