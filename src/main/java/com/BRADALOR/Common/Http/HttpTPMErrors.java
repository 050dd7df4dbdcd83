/*
 * Maps numeric response codes to text from string resources and decides which codes mean the
 * server refused a message's content. Codes 0 to 30 are resp= values read from the first reply
 * line. The codes -1 and -2 are produced on the device when no usable reply or an unreadable reply
 * arrived, as set by HttpTPMResults.parseResponse. errorMessage needs the application Context to
 * return resource text and falls back to a bare code without it. isErrorRejectable needs no
 * context.
 */
package com.BRADALOR.Common.Http;

import android.content.Context;

import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

/**
 * Meaning of the server response codes (the resp= value of a reply): the text shown to the
 * user, and whether the server refused a message for good.
 */
public class HttpTPMErrors {

    /**
     * Produced on the device, not by the server: it is the initial code of HttpTPMResults and is
     * also what a reply without a resp= value leaves behind.
     */
    public static final int ERR_NO_RESPONSE = -1;
    /**
     * The only value that HttpTPMResults.isServerSuccess treats as success.
     */
    public static final int ERR_SUCCESS = 0;
    /**
     * Codes 1 to 30 are compared directly with the integer parsed from resp=, so their values must
     * stay equal to the server's numbering; renumbering them would map replies to the wrong
     * meaning.
     */
    public static final int ERR_GENERAL = 1;
    public static final int ERR_SERVERSIDE = 2;
    public static final int ERR_DEVICE_NOREG = 3;
    public static final int ERR_DEVICE_BLOCK = 4;
    public static final int ERR_KEY_BAD = 5;
    public static final int ERR_MESSAGE_BAD = 6;
    public static final int ERR_VERSION_BAD = 7;
    public static final int ERR_SYNTAX_BAD = 8;
    public static final int ERR_PARAM_MISSING = 9;
    public static final int ERR_SERVICE_BAD = 10;
    public static final int ERR_DATA_REJECTED = 11;
    public static final int ERR_SERVER_RESPONSE_OUT_OF_RANGE = 12;
    public static final int ERR_RESPONSE_PARSING_EXCEPTION = 13;
    public static final int ERR_NULL_RESPONSE_RESULT = 14;
    public static final int ERR_INVALID_NUM_OF_RESULT_TABLES = 15;
    public static final int ERR_INVALID_NUM_OF_RESULT_ROWS = 16;
    public static final int ERR_PARAMETER_OUT_OF_RANGE = 17;
    public static final int ERR_SYSTEM_BUSY = 18;
    public static final int ERR_DB_TIMEOUT = 19;
    public static final int ERR_EMPTY_MSG_RECEIVED = 20;
    public static final int ERR_EMPTY_RESPONSE = 21;
    public static final int ERR_CRC_MISMATCH = 22;
    public static final int ERR_MAINTENANCE_TRY_LATER = 23;
    public static final int ERR_USER_NOT_FOUND = 24;
    public static final int ERR_USER_NOT_LOGGED = 25;
    public static final int ERR_USER_ALREADY_LOGGED = 26;
    public static final int ERR_USER_CANNOT_LOGIN = 27;
    public static final int ERR_REQUEST_BAD = 28;
    public static final int ERR_EVENTS_NOT_AVAIL = 29;
    public static final int ERR_DRIVER_VEHICLE_ASSOC = 30;
    /** Internal code: a reply came but could not be read as a protocol line. */
    public static final int ERR_BAD_RESPONSE = -2;

    /**
     * Text for a response code; unknown codes get the default text.
     *
     * @param code int
     * @return String
     */
    public static String errorMessage(int code) {
        // Every named code maps to its own string resource. Any other value, such as 31 or -3,
        // takes the default text, so a new server code shows a generic message until a case is
        // added here.
        int resId;
        switch (code) {
            case ERR_NO_RESPONSE:                  resId = R.string.http_tpm_error_no_response; break;
            case ERR_SUCCESS:                      resId = R.string.http_tpm_error_success; break;
            case ERR_GENERAL:                      resId = R.string.http_tpm_error_general; break;
            case ERR_SERVERSIDE:                   resId = R.string.http_tpm_error_serverside; break;
            case ERR_DEVICE_NOREG:                 resId = R.string.http_tpm_error_device_noreg; break;
            case ERR_DEVICE_BLOCK:                 resId = R.string.http_tpm_error_device_block; break;
            case ERR_KEY_BAD:                      resId = R.string.http_tpm_error_key_bad; break;
            case ERR_MESSAGE_BAD:                  resId = R.string.http_tpm_error_message_bad; break;
            case ERR_VERSION_BAD:                  resId = R.string.http_tpm_error_version_bad; break;
            case ERR_SYNTAX_BAD:                   resId = R.string.http_tpm_error_syntax_bad; break;
            case ERR_PARAM_MISSING:                resId = R.string.http_tpm_error_param_missing; break;
            case ERR_SERVICE_BAD:                  resId = R.string.http_tpm_error_service_bad; break;
            case ERR_DATA_REJECTED:                resId = R.string.http_tpm_error_data_rejected; break;
            case ERR_SERVER_RESPONSE_OUT_OF_RANGE: resId = R.string.http_tpm_error_server_response_out_of_range; break;
            case ERR_RESPONSE_PARSING_EXCEPTION:   resId = R.string.http_tpm_error_response_parsing_exception; break;
            case ERR_NULL_RESPONSE_RESULT:         resId = R.string.http_tpm_error_null_response_result; break;
            case ERR_INVALID_NUM_OF_RESULT_TABLES: resId = R.string.http_tpm_error_invalid_num_of_result_tables; break;
            case ERR_INVALID_NUM_OF_RESULT_ROWS:   resId = R.string.http_tpm_error_invalid_num_of_result_rows; break;
            case ERR_PARAMETER_OUT_OF_RANGE:       resId = R.string.http_tpm_error_parameter_out_of_range; break;
            case ERR_SYSTEM_BUSY:                  resId = R.string.http_tpm_error_system_busy; break;
            case ERR_DB_TIMEOUT:                   resId = R.string.http_tpm_error_db_timeout; break;
            case ERR_EMPTY_MSG_RECEIVED:           resId = R.string.http_tpm_error_empty_msg_received; break;
            case ERR_EMPTY_RESPONSE:               resId = R.string.http_tpm_error_empty_response; break;
            case ERR_CRC_MISMATCH:                 resId = R.string.http_tpm_error_crc_mismatch; break;
            case ERR_MAINTENANCE_TRY_LATER:        resId = R.string.http_tpm_error_maintenance_try_later; break;
            case ERR_USER_NOT_FOUND:               resId = R.string.http_tpm_error_user_not_found; break;
            case ERR_USER_NOT_LOGGED:              resId = R.string.http_tpm_error_user_not_logged; break;
            case ERR_USER_ALREADY_LOGGED:          resId = R.string.http_tpm_error_user_already_logged; break;
            case ERR_USER_CANNOT_LOGIN:            resId = R.string.http_tpm_error_user_cannot_login; break;
            case ERR_REQUEST_BAD:                  resId = R.string.http_tpm_error_request_bad; break;
            case ERR_EVENTS_NOT_AVAIL:             resId = R.string.http_tpm_error_events_not_avail; break;
            case ERR_DRIVER_VEHICLE_ASSOC:         resId = R.string.http_tpm_error_driver_vehicle_assoc; break;
            case ERR_BAD_RESPONSE:                 resId = R.string.http_tpm_error_bad_response; break;
            default:                               resId = R.string.http_tpm_error_default; break;
        }

        // Without an application context (e.g. in a plain unit test) only the code can be shown.
        Context context = TPMobileApp.getContext();
        // The resource ID is chosen before the context check, so only the lookup depends on the
        // context. Without a context, code 6 is shown as "Error 6", whatever its resource text
        // says.
        if (context == null)
            return "Error " + code;
        // getString returns the text from the resources matching the device's current
        // configuration, so the wording can follow the phone's language.
        return context.getString(resId);
    }

    /**
     * A rejectable code means the server refused the content of the message itself: sending the
     * same message again, or to another URL, would get the same answer.
     *
     * @param code int
     * @return boolean
     */
    public static boolean isErrorRejectable(int code) {
        // Only format and content codes return true. Transport and availability codes return
        // false, such as 18 (system busy), 19 (database timeout) and 23 (maintenance), as do
        // device, key and user codes like 3, 4, 5 and 24 to 27, and the device-side codes -1 and
        // -2. Adding a code to this list makes it count as refused for good.
        switch (code) {
            case ERR_MESSAGE_BAD:
            case ERR_VERSION_BAD:
            case ERR_SYNTAX_BAD:
            case ERR_PARAM_MISSING:
            case ERR_SERVICE_BAD:
            case ERR_DATA_REJECTED:
            case ERR_PARAMETER_OUT_OF_RANGE:
            case ERR_REQUEST_BAD:
                return true;
            default:
                return false;
        }
    }
}
