/*
 * Holds fixed base URLs for the API, socket, chat, dashboard and login services, plus the terms,
 * privacy and about web pages, as public compile-time string constants.
 */
package com.torveza.utils;

public class Constants {
    public static final String BASE_URL_API = "https://api.example/v1.1/";
    /**
     * Unlike the API base above, this is the bare host with no path or trailing slash.
     */
    public static final String BASE_URL_SOCKET = "https://api.example";
    public static final String BASE_URL_CHAT = "https://chat.example/driver/index.html";
    public static final String BASE_URL_DASHBOARD = "https://chat.example/driver-dashboard/index.html";
    public static final String BASE_URL_LOGIN = "https://gateway.example";
    public static final String TERMS_CONDITIONS_URL = "https://www.company.example/terms-conditions/";
    public static final String PRIVACY_POLICY_URL = "https://www.company.example/privacy-policy/";
    public static final String ABOUT_URL = "https://www.company.example/";
}
