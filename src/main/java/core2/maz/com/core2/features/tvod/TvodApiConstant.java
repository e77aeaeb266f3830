package core2.maz.com.core2.features.tvod;

import core2.maz.com.core2.constants.AppConstants;

/**
 * Endpoint paths are appended to MAZ_TVOD_API_BASE_URL, and the HTTP codes are the ones the TVOD
 * callback branches on.
 */
public interface TvodApiConstant {

    /**
     * api base url
     */



    String MAZ_TVOD_API_BASE_URL = AppConstants.getBaseUrlTvOd();
    //********************************TVOD API********************************************
    // Signup api
    String NEW_SIGN_UP_CALL_API_TVOD = "/app_users";
    String POLICY_API_CALL = "/policy";
    /**
     * SignIn api
     */
    String SIGN_IN_CALL_API_TVOD = "/app_users/sign_in";
    /**
     * SignOut api
     */
    String SIGN_OUT_API_TVOD = "/app_users/logout";

    /**
     * Forget Password Email api
     */
    String FORGOT_PASSWORD_EMAIL_API_TVOD = "/app_users/password";
    /**
     * 200         : Success Code
     * 204         : Success code Signout
     * 400        : When app id mis-match
     */
    int HTTP_SUCCESS_CODE = 200;
    /**
     * The callback treats 201 the same as 200 and 204.
     */
    int HTTP_SUCCESS_CODE_POST = 201;
    int HTTP_SUCCESS_CODE_SIGNOUT_TVOD = 204;
    int HTTP_APP_ID_MISMATCH_CODE_TVOD = 400;
    int HTTP_ERROR_CODE = 404;

    /**
     * website login
     */
    String WEBSITE_LOGIN_TOKEN = "/device_codes";


    /**
     * app usages
     */
    String APP_USAGES = "/v1/app_usages";

    /**
     * purchase api call
     * save api
     * entitlement check api
     * Delete save item api
     */
    String GET_SAVED_ITEM_LIST_API_CALL = "/v1/saved_items";
    String ENTITLEMENTS_API_CALL = "/v1/entitlements";
    /**
     * The callback also matches this path to read a 403 stream POST body as SaveStreamResponse.
     * Changing it changes that branch.
     */
    String STREAM_API_CALL = "/v1/streams";
    String ANONYMOUS_STREAM_API_CALL = "/v1/streams/anonymous";
    String SAVE_ITEM_API_CALL = "/v1/saved_items";
    /**
     * {id} is a Retrofit path placeholder filled in on each call.
     */
    String DELETE_ITEM_API_CALL = "/v1/saved_items/{id}";
}
