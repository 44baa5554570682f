/*
 * Holds the values shared across the driver app: ride status labels and ride type codes, keys for
 * intent extras and fragment arguments, fragment and dialog tags, and the keys and result codes of
 * a result-receiver exchange. Most members are final compile-time constants, but the int fields
 * and isFloatingIconServiceAlive are plain static fields, so any class can change them and every
 * reader in the same process sees the change until the process ends.
 */
package com.ixvevo.driver.utils;

public class Constants {

    /**
     * Mutable shared flag that starts at 0; it is not saved anywhere, so its value resets whenever
     * the process is recreated.
     */
    public static int CANCEL_FLAG = 0 ;
    /**
     * The two registration types are 1 and 2. These fields are not final, so they cannot be used
     * as case labels in a switch and must be compared with ==.
     */
    public static int REGISTRATION_TYPE_DRIVER_WITH_CAB = 1;
    public static int REGISTRATION_TYPE_INDIVIDUAL = 2;
    /**
     * Request code for the call permission. It must differ from the other request codes used by
     * the same activity so the permission result can be matched to this request.
     */
    public static int PERMISSION_REQ_CODE_CALL = 1006;

    /**
     * Status labels are plain strings compared by exact text, so any change in spelling, spacing
     * or case makes an equality check against them fail.
     */
    public static final String RIDE_STATUS_START_RIDE  = "Start Ride";
    public static final String RIDE_STATUS_ARRIVED     = "Reached Location";
    public static final String RIDE_STATUS_UPCOMING_RIDE  = "Upcoming Ride";
    public static final String RIDE_STATUS_RIDE_CANCELLED_BY_DRIVER = "Driver Cancelled";
    public static final String RIDE_STATUS_RIDE_CANCELLED_BY_CUSTOMER = "Customer Cancelled";
    /**
     * All-zero placeholder in "yyyy-MM-dd HH:mm:ss" form. Match it with equals before parsing,
     * because a date parser cannot turn month 00 or day 00 into a real date.
     */
    public static final String DEFAULT_PICK_UP_DATE_TIME_IN_RIDE_HISTORY = "0000-00-00 00:00:00";

    /**
     * Ride type codes: "NOW" for an immediate ride, "OUT" for an outstation ride.
     */
    public static final String RIDE_TYPE_NOW = "NOW";
    public static final String RIDE_TYPE_OUTSTATION = "OUT";

    /**
     * Tag strings for fragments; a lookup by tag only finds a fragment added with exactly the same
     * string.
     */
    public static final String PASS_FRAGMENT_NAME = "PASS FRAGMENT";
    public static final String OUTSTATION_POOLING_FRAGMENT_NAME = "outstation_pooling_fragment_name";
    public static final String LOCATION_SEARCH_FRAGMENT_NAME = "location_search_fragment_name";

    public static final String ARG_OUT_RIDE_ESTIMATED_DISTANCE = "arg_ride_estimated_distance";
    public static final String ARG_OUT_RIDE_ESIMATED_PRICE     = "arg_ride_estimated_price";

    /**
     * The key names the extra and the matching value constant is the marker stored under it, so a
     * receiver checks for that exact pair.
     */
    public static final String INTENT_EXTRA_OTP_VERICATION_FROM_LOGIN_KEY = "intent_extra_otp_verification_from_login";
    public static final String INTENT_EXTRA_OTP_VERIFICATION_FROM_LOGIN_VALUE = "intent_extra_otp_verification_from_login_value";

    public static final String INTENT_EXTRA_KEY_FROM_LOC = "intent_extra_key_from_loc";
    public static final String INTENT_EXTRA_KEY_FROM_LAT = "intent_extra_key_from_lat";
    public static final String INTENT_EXTRA_KEY_FROM_LNG = "intent_extra_key_from_lng";

    public static final String INTENT_EXTRA_KEY_TO_LOC = "intent_extra_key_to_loc";
    public static final String INTENT_EXTRA_KEY_TO_LAT = "intent_extra_key_to_lat";
    public static final String INTENT_EXTRA_KEY_TO_LNG = "intent_extra_key_to_lng";

    public static final String INTENT_EXTRA_KEY_TIME = "intent_extra_time";
    public static final String INTENT_EXTRA_KEY_DATE = "intent_extra_date";
    public static final String INTENT_EXTRA_KEY_NO_OF_PASSENGERS = "intent_extra_no_of_passengers";
    public static final String INTENT_EXTRA_KEY_LOCATION_LIST = "intent_extra_location_list";

    public static final String ARG_OUT_MESSAGE = "arg_msg";

    public static final String ARG_BUNDLE_LIST = "arg_bundle_list";

    public static final String ARG_OUT_PASS_NAME = "arg_out_pass_name";
    public static final String ARG_OUT_PASS_MOB = "arg_out_pass_mob";
    public static final String ARG_OUT_PASS_MESSAGE = "arg_out_pass_msg";

    public static final String ARG_OUT_PICK_UP_LOC = "arg_out_pick_up_loc";
    public static final String ARG_OUT_DROP_LOC = "arg_out_drop_loc";
    public static final String ARG_OUT_CUSTOMER_NAME = "arg_out_customer_name";
    public static final String ARG_OUT_DROP_AREA = "arg_out_drop_area";
    public static final String ARG_OUT_NAME = "arg_out_name";
    public static final String ARG_OUT_MOB  = "arg_out_mob";
    public static final String ARG_RIDE_START_TIME = "arg_out_ride_start_time";

    public static final String DATE_TIME_DIALOG_NAME = "date_time_dialog_name";

    /**
     * Package-private prefix. Each key below is a constant expression built from it, so RECEIVER
     * becomes the prefix followed by ".RECEIVER".
     */
    static final String PACKAGE_NAME                       = "com.pacecabs.com.ats.com.ats.driver";
    public static final String RECEIVER                    = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_DATA_KEY             = PACKAGE_NAME + ".RESULT_DATA_KEY";
    public static final String RESULT_ADDRESS              = PACKAGE_NAME + ".RESULT_ADDRESS";
    public static final String END_LAT                     = PACKAGE_NAME + ".end_lat";
    public static final String END_LNG                     = PACKAGE_NAME + ".end_lng";
    /**
     * Result codes that go with RESULT_DATA_KEY and RESULT_ADDRESS: 0 for success, 1 for failure.
     */
    public static final int SUCCESS_RESULT                 = 0;
    public static final int FAILURE_RESULT                 = 1;

    /**
     * Process-wide flag that starts false. It is independent of the field with the same name in
     * Links.
     */
    public static boolean isFloatingIconServiceAlive = false;
}
