/*
 * Turns each profile, password, vehicle and card operation into a Retrofit call on
 * ProfileAPIInterface, queued asynchronously with an APICallback, and reports the outcome to the
 * one ViewInteract given at construction. Every call prefixes the access token with "Bearer ", and
 * request bodies are built with jsonBody from alternating key and value arguments. Success
 * callbacks carry either the parsed body or a fixed English message. Failures go to one method per
 * area, so a view must implement all of ViewInteract even if it starts only one request.
 */
package com.caltelin.driverapp.profile.presenter;

import android.content.Context;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.common.network.APICallback;
import com.caltelin.driverapp.profile.api.ProfileAPIInterface;
import com.caltelin.driverapp.profile.contract.ProfileAPIContract;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.caltelin.driverapp.profile.models.DriverVehicle;
import com.caltelin.driverapp.profile.models.PaymentCardsResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import static com.caltelin.driverapp.common.network.RetrofitClient.jsonBody;

/*
 * ProfileAPIPresenter implements ProfileAPIContract: the driver's profile and password, vehicles
 * and payment cards.
 */

public class ProfileAPIPresenter implements ProfileAPIContract {
    Context mContext;
    ApplicationClass applicationClass;
    ProfileAPIInterface profileAPIInterface;
    ViewInteract viewInteract;

    /**
     * The Retrofit service is taken from the application once per presenter. The fragments make
     * one presenter per view, with themselves as the listener.
     */
    public ProfileAPIPresenter(Context context, ViewInteract viewInteract, ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
        profileAPIInterface = applicationClass.getRetrofitInstance(ProfileAPIInterface.class);
        this.viewInteract = viewInteract;
        mContext = context;
    }

    /**
     * Failures are grouped by area: the password and profile calls share onFailureDriverProfile,
     * both vehicle calls share onFailureDriverVehicles, and all four card calls share
     * onFailurePaymentCard.
     */
    public interface ViewInteract {
        void onSuccessGetPaymentCard(List<PaymentCardsResponse> paymentCards);
        void onFailurePaymentCard(String message);
        void onSuccessPaymentCardAdd(PaymentCardsResponse paymentCardsResponse);
        void onSuccessCardAction(String message);
        void onSuccessDriverProfile(DriverProfile driverProfile);
        void onFailureDriverProfile(String message);
        void onSuccessUpdateVehicles(String message);
        void onFailureDriverVehicles(String message);
        void onSuccessGetVehicles(List<DriverVehicle> driverVehicles);
        void onUpdateDriverData(String message);
    }

    /** The profile is also kept in the application, where the home screen reads it. */
    @Override
    public void getDriverProfile(String accessToken) {
        profileAPIInterface.getDriverProfile("Bearer " + accessToken).enqueue(new APICallback<DriverProfile>(mContext) {
            @Override
            public void onSuccess(Response<DriverProfile> response) {
                // Stored before the view is told, so the view's callback already sees the new copy
                // in the application. A null body is stored and passed on as it is.
                applicationClass.setDriverProfile(response.body());
                viewInteract.onSuccessDriverProfile(response.body());
            }

            @Override
            public void onError(String message) {
                viewInteract.onFailureDriverProfile(message);
            }
        });
    }

    @Override
    public void changePassword(String accessToken, String currentPassword, String newPassword) {
        // The current and new passwords go in the jsonBody argument under the keys CurrentPassword
        // and NewPassword.
        profileAPIInterface.changePassword("Bearer " + accessToken, jsonBody("CurrentPassword", currentPassword, "NewPassword", newPassword))
                .enqueue(new APICallback<Void>(mContext) {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        // The Void reply carries nothing to read; only success matters, and the
                        // view gets this fixed text to show.
                        viewInteract.onUpdateDriverData("Password changed");
                    }

                    @Override
                    public void onError(String message) {
                        viewInteract.onFailureDriverProfile(message);
                    }
                });
    }

    @Override
    public void getDriverVehicles(String accessToken) {
        profileAPIInterface.getDriverVehicles("Bearer " + accessToken).enqueue(new APICallback<List<DriverVehicle>>(mContext) {
            @Override
            public void onSuccess(Response<List<DriverVehicle>> response) {
                // A missing body becomes an empty list, so views can iterate and check for
                // emptiness without a null check.
                viewInteract.onSuccessGetVehicles(response.body() != null ? response.body() : new ArrayList<DriverVehicle>());
            }

            @Override
            public void onError(String message) {
                viewInteract.onFailureDriverVehicles(message);
            }
        });
    }

    @Override
    public void updateDriverVehicle(String accessToken, String vehicleId) {
        // Only the chosen vehicle id is sent. The Void reply carries no vehicle list, so a view
        // has to call getDriverVehicles again to show the change.
        profileAPIInterface.updateDriverVehicle("Bearer " + accessToken, jsonBody("VehicleId", vehicleId)).enqueue(new APICallback<Void>(mContext) {
            @Override
            public void onSuccess(Response<Void> response) {
                viewInteract.onSuccessUpdateVehicles("Vehicle updated");
            }

            @Override
            public void onError(String message) {
                viewInteract.onFailureDriverVehicles(message);
            }
        });
    }

    @Override
    public void getPaymentCards(String accessToken) {
        profileAPIInterface.getPaymentCards("Bearer " + accessToken).enqueue(new APICallback<List<PaymentCardsResponse>>(mContext) {
            @Override
            public void onSuccess(Response<List<PaymentCardsResponse>> response) {
                // The same empty-list rule as for vehicles; PaymentCardsListFragment relies on it
                // for its no-cards text.
                viewInteract.onSuccessGetPaymentCard(response.body() != null ? response.body() : new ArrayList<PaymentCardsResponse>());
            }

            @Override
            public void onError(String message) {
                viewInteract.onFailurePaymentCard(message);
            }
        });
    }

    @Override
    public void addPaymentCard(String accessToken, String nameOnCard, String cardNumber, int expiryMonth, int expiryYear, String cvc) {
        // The expiry month and year are passed to jsonBody as ints, not strings, alongside the
        // name, the card number and the CVC.
        profileAPIInterface.addPaymentCard("Bearer " + accessToken, jsonBody("NameOnCard", nameOnCard, "CardNumber", cardNumber,
                "ExpiryMonth", expiryMonth, "ExpiryYear", expiryYear, "Cvc", cvc)).enqueue(new APICallback<PaymentCardsResponse>(mContext) {
            @Override
            public void onSuccess(Response<PaymentCardsResponse> response) {
                // Unlike the two list calls, a null body is passed on unchanged here.
                viewInteract.onSuccessPaymentCardAdd(response.body());
            }

            @Override
            public void onError(String message) {
                viewInteract.onFailurePaymentCard(message);
            }
        });
    }

    @Override
    public void setDefaultPaymentCard(String accessToken, String cardId) {
        // The card id is its own argument to the interface method, not a body field; the delete
        // call below takes it the same way.
        profileAPIInterface.setDefaultPaymentCard("Bearer " + accessToken, cardId).enqueue(new APICallback<Void>(mContext) {
            @Override
            public void onSuccess(Response<Void> response) {
                viewInteract.onSuccessCardAction("Default card updated");
            }

            @Override
            public void onError(String message) {
                viewInteract.onFailurePaymentCard(message);
            }
        });
    }

    @Override
    public void deletePaymentCard(String accessToken, String cardId) {
        profileAPIInterface.deletePaymentCard("Bearer " + accessToken, cardId).enqueue(new APICallback<Void>(mContext) {
            @Override
            public void onSuccess(Response<Void> response) {
                // Like the default-card call, this reports through onSuccessCardAction, so one
                // view method handles both actions.
                viewInteract.onSuccessCardAction("Card removed");
            }

            @Override
            public void onError(String message) {
                viewInteract.onFailurePaymentCard(message);
            }
        });
    }
}
