/*
 * Builds every server and maps URL the app calls. It reads the host values from system properties
 * once, at class initialization, so a property must be set before Links is first used. After that
 * each endpoint string is fixed for the life of the process.
 */
package com.ixvevo.driver.utils;

public class Links {

    /**
     * Separate from Constants.isFloatingIconServiceAlive; setting one leaves the other unchanged.
     */
    public static boolean isFloatingIconServiceAlive = false;
    // Server addresses are settings (system properties), with today's values as defaults.
    static final String SERVER = System.getProperty("ixvevo.server", "203.0.113.10");
    static final String MAPS = System.getProperty("ixvevo.maps", "https://maps.googleapis.com");
    /**
     * Nothing is added to the property value, so it must include the port as well as the host.
     */
    public static final String SOCKET_URL = "ws://" + System.getProperty("ixvevo.socket", "203.0.113.10:9400");
    public static final String BASE_URL = "https://" + SERVER + "/ats/driverapi/";
    public static final String REGISTRATION = BASE_URL + "registration";
    public static final String LOGIN = BASE_URL + "login";
    public static final String VERIFY_OTP = BASE_URL + "typeotp";
    public static final String RESEND_OTP = BASE_URL + "resend_otp";
    public  static final String UPDATE_PROFILE = BASE_URL + "update_profile";
    public static final String HISTORY = BASE_URL + "driver_History";
    public static final String DASHBOARD_DETAILS = BASE_URL + "get_dashboard_details";
    public static final String ABOUT_US = BASE_URL + "driver_about_us";
    public  static final String CANCEL_REQUEST_REASON = BASE_URL + "cancel_reasons";
    public  static final String UPDATE_PASSWORD = BASE_URL + "update_password";
    public  static final String UPDATE_PHONE = BASE_URL + "update_phoneno";
    public  static final String FORGOT_PASSWORD = BASE_URL + "forgot_password";
   /**
    * Page-content base; each page URL below appends its number directly.
    */
   public  static final String BASE_URL_ABOUT = "https://" + SERVER + "/ats/api/getPageContent/";
    /**
     * Same string as BASE_URL, so a host change applies to both.
     */
    public static final String AMAZON_SERVER_URL = BASE_URL;
    public  static final String ABOUT_US_URL = BASE_URL_ABOUT + "1";
    public  static final String CONTACT_US_URL =  BASE_URL_ABOUT+"2";
    public  static final String FAQ_URL =  BASE_URL_ABOUT+"3";
    public  static final String HELP_URL =  BASE_URL_ABOUT+"6";
    /**
     * Ends with "latlng=", so callers append the coordinate pair and any further query parameters.
     */
    public  static final String REVERSE_GEOCODING_URL =  MAPS + "/maps/api/geocode/json?latlng=";
    /**
     * Ends with "?", so callers supply the whole query string.
     */
    public static final String DIRECTIONS_URL = MAPS + "/maps/api/directions/json?";


    /**
     * The address appended after "address=" must be URL-encoded; otherwise a space or "&" breaks
     * the query.
     */
    public  static final String GEOCODING_URL =  MAPS + "/maps/api/geocode/json?address=";
}
