/*
 * Sends driver login, password-reset and silent re-login requests through Retrofit and reports
 * each outcome to a ViewInteract listener. On a 200 reply, both login paths check the body for a
 * driver id. They then publish the returned Google Maps key on ApplicationClass and store the
 * whole response as JSON under "login_response" in shared preferences. Every request is
 * asynchronous and results arrive only through the listener, so viewInteract must be set before a
 * reply comes back, either by the three-argument constructor or by setOnGetNewTokenListener.
 * Interactive login and password reset parse non-200 error bodies with Gson and fall back to the
 * common error string.
 */
package com.caltelin.driverapp.auth.presenter;

import android.content.Context;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.api.AuthAPIInterface;
import com.caltelin.driverapp.auth.contract.AuthContract;
import com.caltelin.driverapp.auth.models.LoginErrorResponse;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.common.models.GenericErrorResponse;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * AuthPresenter class implements AuthContract and handles the login, forgot password and token renewal requests.
 */

public class AuthPresenter implements AuthContract {
    Context mContext;
    ApplicationClass applicationClass;
    AuthAPIInterface authAPIInterfaceLogin;
    AuthAPIInterface forgotPwdAPIInterface;
    ViewInteract viewInteract;
    SharedPreferencesRepository mPreferencesRepository;
    /**
     * Holds the last token received by loginUserForTokenExpiry. It starts empty and keeps its
     * previous value whenever a refresh fails.
     */
    String accessToken="";

    /**
     * Used for token renewal. It leaves viewInteract null, so setOnGetNewTokenListener must be
     * called before a reply to loginUserForTokenExpiry arrives.
     */
    public AuthPresenter(Context context, ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
        authAPIInterfaceLogin = applicationClass.getDriverRetrofitInstance(AuthAPIInterface.class);
        mPreferencesRepository  = this.applicationClass.getSharedPrefsInstance();
        mContext = context;
    }

    public AuthPresenter(Context context,ViewInteract viewInteract, ApplicationClass applicationClass) {
        this.applicationClass = applicationClass;
        authAPIInterfaceLogin = applicationClass.getDriverRetrofitInstance(AuthAPIInterface.class);
        forgotPwdAPIInterface = applicationClass.getRetrofitInstance(AuthAPIInterface.class);
        this.viewInteract = viewInteract;
        mPreferencesRepository  = this.applicationClass.getSharedPrefsInstance();
        mContext = context;
    }

    /**
     * Receives the outcome of each request; token renewal reports only through onFinishNewToken.
     */
    public interface ViewInteract {

        void onSuccessLogin(Response<LoginResponse> loginResponse);
        void onFailureLogin(String status, String error);
        void onSuccessForgotPwd(String response);
        void onFailureForgotPwd(String error);
        void onFinishNewToken(String token);
    }

    @Override
    public void loginUser(final String userName, final String password){

        try {
            // The literal "password" is a fixed third argument, not the user's password.
            authAPIInterfaceLogin.login(userName,password,"password").enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    try{
                        if(response.code()==200){
                            LoginResponse loginResponse = response.body();
                            // A 200 reply without a driver id is reported as "Invalid driver
                            // account" rather than as success.
                            if (loginResponse.getDriverId() != null) {
                                ApplicationClass.setGoogleMapsApiKey(response.body().getGoogleApiKey());

                                Gson gson = new Gson();
                                String loginResponseString = gson.toJson(loginResponse);
                                // The response is saved before the view is notified, so a listener
                                // that reads "login_response" sees the new data.
                                mPreferencesRepository.setStringValue("login_response",loginResponseString);

                                viewInteract.onSuccessLogin(response);
                            } else {
                                viewInteract.onFailureLogin("Error", "Invalid driver account");
                            }
                        }else {
                            try {
                                Gson gson = new Gson();
                                // The error body is read as a JSON stream. If it is absent or
                                // malformed, the catch below sends the common error message
                                // instead.
                                LoginErrorResponse errorResponse = gson.fromJson(response.errorBody().charStream(), LoginErrorResponse.class);
                                viewInteract.onFailureLogin("Error", errorResponse.getErrorDescription());
                            } catch (Exception e) {
                                e.printStackTrace();
                                viewInteract.onFailureLogin("Error", mContext.getString(R.string.common_error_message));
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    // Transport failures, such as no network, carry no server message, so the
                    // common one is used.
                    viewInteract.onFailureLogin("Error",mContext.getString(R.string.common_error_message));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void forgotPwd(String emailId) {
        try {
            authAPIInterfaceLogin.forgotPassword(emailId).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    try {
                        if (response.code() == 200) {
                            viewInteract.onSuccessForgotPwd(mContext.getString(R.string.forgot_pwd_success));
                        } else {
                            // The error body may be missing or unparsable, so fall back to the common message
                            try {
                                Gson gson = new Gson();
                                GenericErrorResponse errorResponse = gson.fromJson(response.errorBody().charStream(), GenericErrorResponse.class);
                                viewInteract.onFailureForgotPwd(errorResponse.getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                                viewInteract.onFailureForgotPwd(mContext.getString(R.string.common_error_message));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        viewInteract.onFailureForgotPwd(mContext.getString(R.string.common_error_message));
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    // Transport failures prefix "Error " to the common message, unlike the HTTP
                    // error path above.
                    viewInteract.onFailureForgotPwd("Error "+ mContext.getString(R.string.common_error_message));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Logs in again with the user name and secret password saved in preferences. The request is
     * only queued here, so the returned value is whatever accessToken held beforehand. The new
     * token reaches the listener through onFinishNewToken, and each failure path passes an empty
     * string there instead.
     */
    public String loginUserForTokenExpiry(){
        try {
            String userName =mPreferencesRepository.getStringValue("user_name");
            String password =mPreferencesRepository.getSecretValue("password");
            authAPIInterfaceLogin.login(userName,password,"password").enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    try{
                        if(response.code()==200){
                            LoginResponse loginResponse = response.body();
                            if (loginResponse.getDriverId() != null) {
                                // The token is kept in the field so that later calls return the
                                // latest one.
                                accessToken = response.body().getAccessToken();
                                ApplicationClass.setGoogleMapsApiKey(response.body().getGoogleApiKey());

                                Gson gson = new Gson();
                                String loginResponseString = gson.toJson(loginResponse);
                                mPreferencesRepository.setStringValue("login_response",loginResponseString);

                                viewInteract.onFinishNewToken(accessToken);
                            } else {

                                viewInteract.onFinishNewToken("");
                            }
                        }
                        else {
                            viewInteract.onFinishNewToken("");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        viewInteract.onFinishNewToken("");
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    viewInteract.onFinishNewToken("");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            viewInteract.onFinishNewToken("");
        }
        return accessToken;

    }

    /**
     * Replaces the listener; this is how instances built with the two-argument constructor get
     * one.
     */
    public void setOnGetNewTokenListener(ViewInteract onGetNewTokenListener) {
        this.viewInteract = onGetNewTokenListener;
    }
}
