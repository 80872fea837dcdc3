/*
 * Profile, vehicle and payment card requests a screen can make. Each takes the raw access token,
 * and the card expiry month and year arrive already parsed to ints.
 */
package com.caltelin.driverapp.profile.contract;

public interface ProfileAPIContract {
    void getDriverProfile(String accessToken);

    void changePassword(String accessToken, String currentPassword, String newPassword);

    void getDriverVehicles(String accessToken);

    void updateDriverVehicle(String accessToken, String vehicleId);

    void getPaymentCards(String accessToken);

    void addPaymentCard(String accessToken, String nameOnCard, String cardNumber, int expiryMonth, int expiryYear, String cvc);

    void setDefaultPaymentCard(String accessToken, String cardId);

    void deletePaymentCard(String accessToken, String cardId);
}
