/*
 * The actions a screen asks of the authentication layer: log in, and request a password reset.
 */
package com.caltelin.driverapp.auth.contract;

public interface AuthContract {
    void loginUser(String userName, String password);

    void forgotPwd(String emailId);
}
