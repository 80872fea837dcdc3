/*
 * Starts the shared network requests through Retrofit interfaces obtained from ApplicationClass,
 * each enqueued asynchronously with an APICallback that treats only status 200 as success.
 * Mobile-state and device-token replies update ApplicationClass, while the Places results go
 * straight to the viewInteract listener. A listener must be set, through the three-argument
 * constructor or setOnGetInitialStateListener, before any reply that uses it arrives.
 */
package com.caltelin.driverapp.common.presenter;

import android.content.Context;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.common.api.CommonAPIInterface;
import com.caltelin.driverapp.common.api.GooglePlacesAPIInterface;
import com.caltelin.driverapp.common.contract.CommonAPIContract;
import com.caltelin.driverapp.common.models.DeviceTokenParams;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.network.APICallback;

import java.util.Map;

import retrofit2.Response;
import timber.log.Timber;

/*
 * CommonPresenter implements CommonAPIContract: the mobile state, the device token, and the Google
 * places predictions and geocoding.
 */

public class CommonPresenter implements CommonAPIContract {
    Context mContext;
    ApplicationClass applicationClass;
    CommonAPIInterface commonAPIInterface;
    GooglePlacesAPIInterface googlePlacesAPIInterface;
    /**
     * One listener for every callback; the callbacks read this field when they run, so replacing
     * it also redirects replies still in flight.
     */
    viewInteract viewInteract;

    /**
     * Leaves viewInteract unset, which suits updateDeviceToken, the only request whose callbacks
     * never use the listener.
     */
    public CommonPresenter(Context context, ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
        commonAPIInterface = applicationClass.getRetrofitInstance(CommonAPIInterface.class);
        googlePlacesAPIInterface = applicationClass.getGoogleInstance(GooglePlacesAPIInterface.class);
        mContext = context;
    }

    public CommonPresenter(Context context, viewInteract viewInteract, ApplicationClass applicationClass) {
        this(context, applicationClass);
        this.viewInteract = viewInteract;
    }

    public interface viewInteract {
        void onSuccessInitialState(Response<MobileState> response);
        void onFailureInitialState();
        void onSuccessGooglePredictions(GoogleAddressPredictions googleAddressPredictions);
        void onGooglePredictionsFailure(String message);
        void onSuccessGoogleGeoCoding(GooglePlacesGeocoding googlePlacesGeocoding);
    }

    @Override
    public void getInitialState(String accessToken) {
        // The token travels as a Bearer Authorization header: accessToken abc becomes Bearer abc.
        commonAPIInterface.getMobileState("Bearer " + accessToken).enqueue(new APICallback<MobileState>(mContext) {
            @Override
            public void onSuccess(Response<MobileState> response) {
                // Every screen reads the mobile state from the application, so it is stored first.
                applicationClass.setMobileState(response.body());
                viewInteract.onSuccessInitialState(response);
            }

            @Override
            public void onError(String message) {
                // The error message is dropped; the listener learns only that loading failed.
                viewInteract.onFailureInitialState();
            }
        });
    }

    /** Same request; the caller sets its listener afterwards with setOnGetInitialStateListener. */
    public void getInitialStateInBackground(String accessToken) {
        // Adds no threading of its own; the request is asynchronous only because getInitialState
        // enqueues it.
        getInitialState(accessToken);
    }

    /**
     * Despite its name, it sets the one listener used by every callback, not only the
     * initial-state ones.
     */
    public void setOnGetInitialStateListener(viewInteract onGetInitialStateListener) {
        this.viewInteract = onGetInitialStateListener;
    }

    @Override
    public void updateDeviceToken(DeviceTokenParams deviceTokenParams, String accessToken) {
        commonAPIInterface.registerDevice("Bearer " + accessToken, deviceTokenParams).enqueue(new APICallback<String>(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                // On a 200 the reply body becomes the active device id and the token is marked
                // updated; on failure the flag keeps its old value and only a log line is written.
                applicationClass.setActiveDeviceId(response.body());
                applicationClass.setIsFCMTokenUpdated(true);
            }

            @Override
            public void onError(String message) {
                Timber.e("Device token update failed: %s", message);
            }
        });
    }

    @Override
    public void getGoogleAddressPredictions(Map<String, String> params, String googleApiKey) {
        googlePlacesAPIInterface.getPredictions(params, googleApiKey).enqueue(new APICallback<GoogleAddressPredictions>(mContext) {
            @Override
            public void onSuccess(Response<GoogleAddressPredictions> response) {
                // Google can answer 200 while its status field reports a problem, and no check is
                // made here, so the listener must read status itself.
                viewInteract.onSuccessGooglePredictions(response.body());
            }

            @Override
            public void onError(String message) {
                viewInteract.onGooglePredictionsFailure(message);
            }
        });
    }

    @Override
    public void getLatLongFormPlaceId(String placeId, String googleApiKey) {
        googlePlacesAPIInterface.getGeocoding(placeId, googleApiKey).enqueue(new APICallback<GooglePlacesGeocoding>(mContext) {
            @Override
            public void onSuccess(Response<GooglePlacesGeocoding> response) {
                // The same holds here: results may be empty, so status should be checked before
                // reading results.get(0).
                viewInteract.onSuccessGoogleGeoCoding(response.body());
            }

            @Override
            public void onError(String message) {
                // Geocoding failures reuse the predictions failure callback, so its handler must
                // suit both lookups.
                viewInteract.onGooglePredictionsFailure(message);
            }
        });
    }
}
