/*
 * Turns each of the three status requests into one PUT to driver/status whose body sets Status to
 * Available, OnBreak or Offline. It reports the outcome through viewInteract. The Retrofit service
 * comes from the application object in the constructor. The response arrives asynchronously
 * through APICallback, via onSuccess or onError. This class calls only the two driver-state
 * methods of viewInteract; it never calls the payment or PDF ones.
 */
package com.caltelin.driverapp.driverstate.presenter;

import android.content.Context;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.common.network.APICallback;
import com.caltelin.driverapp.driverstate.api.DriverStateAPIInterface;
import com.caltelin.driverapp.driverstate.contract.DriverStateContract;
import com.caltelin.driverapp.driverstate.models.DriverPayment;

import java.util.List;

import retrofit2.Response;

import static com.caltelin.driverapp.common.network.RetrofitClient.jsonBody;

/*
 * DriverStatePresenter implements DriverStateContract: the driver's status (online, on break,
 * offline).
 */

public class DriverStatePresenter implements DriverStateContract {
    Context mContext;
    ApplicationClass applicationClass;
    DriverStateAPIInterface driverStateAPIInterface;
    viewInteract viewInteract;

    public DriverStatePresenter(Context context, viewInteract viewInteract, ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
        // Fetched once per presenter and shared by all three status methods.
        driverStateAPIInterface = applicationClass.getRetrofitInstance(DriverStateAPIInterface.class);
        this.viewInteract = viewInteract;
        mContext = context;
    }

    public interface viewInteract {
        void onSuccessDriverStateAPIResponse(String status);
        void onFailureDriverStateAPIResponse(String status);
        void onGetDriverPaymentSuccess(List<DriverPayment> driverPayments);
        void onDriverPaymentsFailure(String message);
        void onPDFLoaded(String url);
        void onPDFFailure(String message);
    }

    @Override
    public void makeDriverStatusOnline(String accessToken) {
        updateDriverStatus(accessToken, "Available");
    }

    @Override
    public void makeDriverStatusOnBreak(String accessToken) {
        updateDriverStatus(accessToken, "OnBreak");
    }

    @Override
    public void makeDriverStatusOffline(String accessToken) {
        updateDriverStatus(accessToken, "Offline");
    }

    /**
     * status is final so both callbacks can report which change was requested. On failure the view
     * gets that status, and the error message is dropped.
     */
    private void updateDriverStatus(String accessToken, final String status) {
        // The token is sent as "Bearer " followed by the token, and jsonBody builds the body from
        // the Status key and the chosen value.
        driverStateAPIInterface.updateDriverStatus("Bearer " + accessToken, jsonBody("Status", status))
                .enqueue(new APICallback<Void>(mContext) {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        viewInteract.onSuccessDriverStateAPIResponse(status);
                    }

                    @Override
                    public void onError(String message) {
                        viewInteract.onFailureDriverStateAPIResponse(status);
                    }
                });
    }
}
