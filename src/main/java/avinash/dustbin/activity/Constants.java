/*
 * Holds shared result codes, a request code and extra-key strings. Each key is the package name
 * plus a suffix: RECEIVER, for example, becomes "avinash.dustbin.activity.RECEIVER", so these keys
 * can't clash with extras that use bare names.
 */
package avinash.dustbin.activity;

public final class Constants {

    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    public static final int REQUEST_LOCATION_STATUS=201;
    public static final String PACKAGE_NAME = "avinash.dustbin.activity";

    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    public static final String RESULT_MESSAGE_STRING = PACKAGE_NAME + ".RESULT_MESSAGE_STRING";

    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";

    public static final String RESULT_ADDRESS_PARCEL = PACKAGE_NAME + ".RESULT_ADDRESS_PARCEL";

}
