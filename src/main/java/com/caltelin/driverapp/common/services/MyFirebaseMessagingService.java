/*
 * Passes Firebase Cloud Messaging traffic into the app. Each incoming message's data map is copied
 * onto an Intent that starts FCMDataReceiverService. Each refreshed device token is stored on
 * ApplicationClass and, when an access token is held, sent to the server through CommonPresenter
 * with the device's model and name.
 */
package com.caltelin.driverapp.common.services;

import android.content.Intent;
import android.os.Build;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.common.models.DeviceTokenParams;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push messages. Their data is handled by FCMDataReceiverService.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map is read. A message without data gives an empty map, so all four extras
        // below are null.
        Map<String, String> data = remoteMessage.getData();
        Intent intent = new Intent(this, FCMDataReceiverService.class);
        intent.putExtra("type", data.get("type"));
        intent.putExtra("title", data.get("title"));
        intent.putExtra("body", data.get("body"));
        intent.putExtra("payload", data.get("payload"));
        startService(intent);
    }

    /**
     * A new token is registered for this device as MainActivity registers its token. Without a
     * stored login, MainActivity registers it after the next sign-in.
     */
    @Override
    public void onNewToken(String token) {
        // The token is stored before the access-token check, so it is kept even when the upload
        // below is skipped.
        ApplicationClass applicationClass = (ApplicationClass) getApplication();
        applicationClass.setFcmToken(token);
        String accessToken = applicationClass.getAccessToken();
        if (accessToken != null) {
            DeviceTokenParams deviceTokenParams = new DeviceTokenParams();
            deviceTokenParams.setDeviceModel(Build.MODEL);
            deviceTokenParams.setDeviceName(Build.DEVICE);
            deviceTokenParams.setDeviceType("Android");
            deviceTokenParams.setFcmToken(token);
            // The server call is only reached with a stored access token, which is passed along
            // with the token parameters.
            new CommonPresenter(getApplicationContext(), applicationClass).updateDeviceToken(deviceTokenParams, accessToken);
        }
    }
}
