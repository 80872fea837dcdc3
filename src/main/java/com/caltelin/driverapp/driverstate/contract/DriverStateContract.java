/*
 * Status changes the driver screen can request; each takes the current access token.
 */
package com.caltelin.driverapp.driverstate.contract;

public interface DriverStateContract {
    void makeDriverStatusOnline(String accessToken);

    void makeDriverStatusOnBreak(String accessToken);

    void makeDriverStatusOffline(String accessToken);
}
