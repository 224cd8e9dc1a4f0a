/*
 * Turns raw server response strings into SDK side effects: stored user records, statistics
 * reports, listener callbacks, toasts and activity changes. Each public handler wraps the string
 * in an ApiResponse and branches on isSuccess(). On success, the login and registration handlers
 * copy the returned fields into a UserInfo and save it through UserInfoStore before starting
 * ReportTimer and notifying callers. On failure, the numeric code goes through getErrorMessage to
 * become a localized string, and notifyLoginFailure sends login failures to the login or
 * switch-account listener depending on OS3LoginDynaActivity.loginMode. The class keeps no state of
 * its own; it reads listeners from the FoyoOSSDK singleton and resources from the static
 * OSApplication.sContext, which must be set before any handler runs.
 */
package com.melretec.ossdk.agent.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSCheckLoginListener;
import com.melretec.ossdk.agent.listener.OSFoyoInitListener;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.listener.OSResultListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.manager.AreaCode;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.manager.GlobalBean;
import com.melretec.ossdk.agent.model.LoginRequest;
import com.melretec.ossdk.agent.model.ThirdLoginInfo;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OS3LoginDynaActivity;
import com.melretec.ossdk.agent.ui.OSApplication;
import com.melretec.ossdk.agent.ui.OSEmailLoginActivity;
import com.melretec.ossdk.agent.ui.OSInitErrorActivity;
import com.melretec.ossdk.agent.ui.OSPhoneLoginActivity;
import com.melretec.ossdk.agent.util.AppConfig;
import com.melretec.ossdk.agent.util.AppUtils;
import com.melretec.ossdk.agent.util.DialogHelper;
import com.melretec.ossdk.agent.util.LoginCallbacks;
import com.melretec.ossdk.agent.util.Logger;
import com.melretec.ossdk.agent.util.ReportTimer;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.melretec.ossdk.agent.util.UserInfoStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.melretec.ossdk.agent.util.ResourceLib.getStringId;

/**
 * 处理respone
 */
public class ResponseHandler {

    /**
     * Picks the listener from the static OS3LoginDynaActivity.loginMode: mode 0 goes to the login
     * listener and any other value goes to the switch-account listener. Either listener gets the
     * localized text from getErrorMessage(code), so code -2213 arrives as the fyos_pwd_incorrect
     * string. When the selected listener is not registered, the failure is only written to the
     * log.
     */
    private static void notifyLoginFailure(int code, String errorMsg) {
        if (OS3LoginDynaActivity.loginMode == 0) {
            OSLoginListener listener = FoyoOSSDK.getInstance().getLoginListener();
            if (listener != null) {
                listener.osLoginFail(getErrorMessage(code));
            } else {
                Log.e("OSSDK", "getLoinListener == null");
            }
        } else {
            OSSwitchAccountListener loginListener = FoyoOSSDK.getInstance().getSwitchAccountListener();
            if (loginListener != null) {
                loginListener.osLoginFail(getErrorMessage(code));
            } else {
                Log.e("OSSDK", "getSwitchAccountListener == null");
            }
        }
    }

    /**
     * Maps a server error code to a localized string by resolving a resource name through
     * getStringId against OSApplication.sContext. The codes fall into families: -10xx request and
     * signing, -21xx game, -22xx user, token and password, -23xx email, -24xx account, -25xx auth,
     * -26xx pay type, -27xx order, -28xx charge, -29xx SMS and -30xx phone. Every branch assigns a
     * resource string. Any code not listed, such as -2902, 0 or a positive value, gets
     * fyos_unknown_error.
     */
    public static String getErrorMessage(int code) {
        String msg = null;
        switch (code) {
            case -1001:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_sign_error"));
                break;
            case -1002:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_time_expired"));
                break;
            case -1003:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_system_error"));
                break;
            case -1004:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_ip_illegil"));
                break;
            case -1005:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_request_too_frequent"));
                break;
            case -1006:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_request_too_much"));
                break;
            case -1011:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_base_param_empty"));
                break;
            case -1012:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_version_not_compare"));
                break;
            case -1013:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_base_param_error"));
                break;
            case -1021:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_curl_error"));
                break;
            case -1022:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_response_empty"));
                break;
            case -1023:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_response_illegil"));
                break;
            case -1024:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_api_url_empty"));
                break;
            case -2101:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_gameid_empty"));
                break;
            case -2102:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_game_not_exist"));
                break;
            case -2103:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_game_closed"));
                break;
            case -2201:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_username_exist"));
                break;
            case -2202:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_user_not_exist"));
                break;
            case -2205:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_user_test_param_error"));
                break;
            case -2206:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_token_create_error"));
                break;
            case -2207:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_token_not_exist"));
                break;
            case -2208:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_token_illegil"));
                break;
            case -2209:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_token_invalid"));
                break;
            case -2210:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_pwd_set_timeout"));
                break;
            case -2211:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_pwd_not_set"));
                break;
            case -2212:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_pwd_already_set"));
                break;
            case -2213:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_pwd_incorrect"));
                break;
            case -2214:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_user_locked"));
                break;
            case -2215:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_user_disabled_contact_customer"));
                break;
            case -2301:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_email_illegil"));
                break;
            case -2302:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_email_exist"));
                break;
            case -2303:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_email_not_exist"));
                break;
            case -2304:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_email_unbound"));
                break;
            case -2305:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_email_bound"));
                break;
            case -2306:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_email_verified"));
                break;
            case -2307:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_email_unverified"));
                break;
            case -2308:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_email_send_fail"));
                break;
            case -2401:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_account_reached_max"));
                break;
            case -2402:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_account_not_exist"));
                break;
            case -2403:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_account_not_member"));
                break;
            case -2501:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_auth_code_error"));
                break;
            case -2502:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_auth_file_not_found"));
                break;
            case -2503:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_auth_base_params_empty"));
                break;

            case -2601:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_paytype_not_exist"));
                break;
            case -2602:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_payapi_not_exist"));
                break;
            case -2603:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_paycid_illegil"));
                break;
            case -2604:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_paytype_gid_deny"));
                break;
            case -2605:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_paytype_user_deny"));
                break;
            case -2606:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_payurl_create_failure"));
                break;

            case -2701:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_order_exist"));
                break;
            case -2702:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_order_not_exist"));
                break;
            case -2703:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_order_oid_empty"));
                break;
            case -2704:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_order_create_failure"));
                break;
            case -2705:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_order_pay_duplicate"));
                break;
            case -2706:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_order_status_failure"));
                break;
            case -2707:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_order_status_app_failure"));
                break;
            case -2708:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_order_app_unmatch"));
                break;
            case -2709:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_order_nopaid"));
                break;
            case -2710:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_order_illegil"));
                break;
            case -2711:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_order_plt_status_error"));
                break;
            case -2712:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_order_charged"));
                break;
            case -2713:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_goodsid_nomatch"));
                break;
            case -2714:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_tm_unmatch"));
                break;
            case -2715:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_product_id_exist"));
                break;
            case -2801:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_charge_process_running"));
                break;
            case -2802:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_charge_app_failure"));
                break;
            case -2901:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_no_got_sms_code"));
                break;
            case -2903:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_sms_code_invalied"));
                break;
            case -2904:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_sms_code_past_due"));
                break;
            case -2905:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_sms_code_used"));
                break;
            case -2906:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_sms_code_double_checked_timeout"));
                break;
            case -2907:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_sms_code_limit"));
                break;

            case -3001:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_area_code_invalied"));
                break;
            case -3002:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_phone_num_registered"));
                break;
            case -3003:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_phone_num_unregistered"));
                break;
            case -3005:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_phone_num_binded"));
                break;
            case -3006:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_user_bind_phone_num"));
                break;
            case -3010:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_phone_num_error"));
                break;

            // This catch-all covers gaps inside the families too, such as -2204, -2902 and -3004,
            // as well as codes outside them.
            default:
                msg = OSApplication.sContext.getResources().getString(getStringId("fyos_unknown_error"));
                break;
        }
        return msg;
    }

    // 邮箱注册
    public static void handleEmailRegister(Context mContext, String response, String password, boolean isPassEncrypted) {
        // The success branch reads every field from the response's data object with optString and
        // optInt. A missing key therefore yields an empty string or 0 rather than an exception.
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.isSuccess()) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(apiResponse.getData().optString("userid"));
            // The password is kept only when the caller says it is already encrypted; otherwise an
            // empty string is stored in its place.
            userInfo.setPassword(isPassEncrypted ? password : "");
            userInfo.setToken(apiResponse.getData().optString("token"));
            userInfo.setEmail(apiResponse.getData().optString("email"));
            userInfo.setEmailState(apiResponse.getData().optString("email_status"));
            userInfo.setNickName(apiResponse.getData().optString("nickname"));
            userInfo.setUserType(apiResponse.getData().optString("utype"));
            userInfo.setAutoLogin(apiResponse.getData().optString("auto_login"));
            userInfo.setUnionid(apiResponse.getData().optInt("unionid"));
            // Email registration writes to the email store, while phone registration writes to the
            // phone store. Both then save the same user, session and game records.
            UserInfoStore.saveEmailInfo(userInfo);
            UserInfoStore.saveUserInfo(userInfo);
            UserInfoStore.saveSessionInfo(userInfo);
            UserInfoStore.saveGameInfo(userInfo);
            // Registration paths report statistic "103", while the login, auto-login and account
            // handlers report "105".
            ApiClient.getInstance().reportStatistic("103", null, 0);
            ReportTimer.startTimers();
            // Email registration does not call LoginCallbacks or close activities here; it shows a
            // success dialog built with the returned email. mContext therefore has to be a context
            // that can show a dialog.
            Dialog dialog = DialogHelper.createRegisterSuccessDialog(mContext, userInfo.getEmail());
            dialog.show();
        } else {
            // Codes -2301 and -2302 get specific email toasts and every other code gets the
            // generic register-fail text. The login-failure listener is notified in all failure
            // cases, after the toast.
            if (apiResponse.getCode() == -2301) {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(getStringId("fyos_email_illegil")));
            } else if (apiResponse.getCode() == -2302) {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(getStringId("fyos_email_exist")));
            } else {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(getStringId("fyos_register_fail")));
            }
            notifyLoginFailure(apiResponse.getCode(), apiResponse.getMessage());
            Log.i("OSSDK", response);
        }
    }

    // 手机注册
    public static void handlePhoneRegister(Context mContext, String response, String password) {
        // Follows the same flow as email registration but records a phone account and completes
        // the login immediately rather than showing a dialog.
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.isSuccess()) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(apiResponse.getData().optString("userid"));
            // The password is stored exactly as passed, with no encryption flag to check.
            userInfo.setPassword(password);
            userInfo.setToken(apiResponse.getData().optString("token"));
            userInfo.setEmail(apiResponse.getData().optString("email"));
            userInfo.setEmailState(apiResponse.getData().optString("email_status"));
            userInfo.setNickName(apiResponse.getData().optString("nickname"));
            userInfo.setUserType(apiResponse.getData().optString("utype"));
            userInfo.setAutoLogin(apiResponse.getData().optString("auto_login"));
            userInfo.setUnionid(apiResponse.getData().optInt("unionid"));
            userInfo.setAreaCode(apiResponse.getData().optString("phone_code"));
            userInfo.setPhoneNum(apiResponse.getData().optString("mobile"));
            // Tag 1 marks a phone account; handleLoginResponse and handleCheckLogin use the same
            // value to choose the phone store.
            userInfo.setTag(1);
            UserInfoStore.savePhoneInfo(userInfo);
            UserInfoStore.saveUserInfo(userInfo);
            UserInfoStore.saveSessionInfo(userInfo);
            UserInfoStore.saveGameInfo(userInfo);
            ApiClient.getInstance().reportStatistic("103", null, 0);
            ReportTimer.startTimers();
            // Listeners hear of the successful login first; then every activity held by
            // ActivityStack is finished so the SDK screens close.
            LoginCallbacks.notifyLoginSuccess();
            ToastUtil.showCustomToast(OSApplication.sContext.getString(getStringId("fyos_phone_register_success")));
            ActivityStack.getInstance().finishAll();
        } else {
            // Unlisted codes fall through to getErrorMessage here, whereas email registration
            // shows a fixed register-fail text instead.
            if (apiResponse.getCode() == -2301) {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(getStringId("fyos_email_illegil")));
            } else if (apiResponse.getCode() == -2302) {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(getStringId("fyos_email_exist")));
            } else {
                ToastUtil.showCustomToast(getErrorMessage(apiResponse.getCode()));
            }
            notifyLoginFailure(apiResponse.getCode(), apiResponse.getMessage());
            Log.i("OSSDK", response);
        }
    }

    /**
     * 处理登录请求
     *
     * @param response 原地址登录返回的字符串
     * @param password 登录凭据 邮箱登录是该邮箱的登录密码
     * @param dialog   Dialog
     */
    public static void handleLoginResponse(String response, String password, Dialog dialog, boolean isPassEncrypted, int tag) {

        // tag selects which account store receives the login: 0 for email and 1 for phone. dialog
        // may be null.
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.isSuccess()) {
            //登录成功
            JSONObject data = apiResponse.getData();
            // A success code with no data object is handled as a login failure, and the listener
            // receives the mapped text for that code.
            if (data == null) {
                notifyLoginFailure(apiResponse.getCode(), getErrorMessage(apiResponse.getCode()));
                return;
            }
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(data.optString("userid"));
            // As in email registration, a plain password is replaced by an empty string before it
            // is saved.
            userInfo.setPassword(isPassEncrypted ? password : "");
            userInfo.setToken(data.optString("token"));
            userInfo.setEmail(data.optString("email"));
            userInfo.setEmailState(data.optString("email_status"));
            userInfo.setNickName(data.optString("nickname"));
            userInfo.setUserType(data.optString("utype"));
            userInfo.setAutoLogin(data.optString("auto_login"));
            userInfo.setUnionid(data.optInt("unionid"));
            userInfo.setTag(tag);

            // Any tag other than 0 or 1 skips both account-specific stores but still saves the
            // user, session and game records below.
            if (tag == 0) {
                UserInfoStore.saveEmailInfo(userInfo);
            } else if (tag == 1) {
                // Only phone logins read mobile and phone_code, so email logins leave those fields
                // unset on the UserInfo.
                userInfo.setPhoneNum(data.optString("mobile"));
                userInfo.setAreaCode(data.optString("phone_code"));
                UserInfoStore.savePhoneInfo(userInfo);
            }

            UserInfoStore.saveUserInfo(userInfo);
            UserInfoStore.saveSessionInfo(userInfo);
            UserInfoStore.saveGameInfo(userInfo);
            ApiClient.getInstance().reportStatistic("105", null, 0);
            ReportTimer.startTimers();
            LoginCallbacks.notifyLoginSuccess();
            // The progress dialog is dismissed only when it exists and is still showing, and this
            // happens before the activities are finished.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            ActivityStack.getInstance().finishAll();
        } else {
            //登录失败
            if (apiResponse.getCode() == -2303) {
                // Codes -2303 and -2301 get specific email toasts; any other code gets a generic
                // retry message.
                ToastUtil.showCustomToast(OSApplication.sContext.getString(getStringId("fyos_email_not_exist")));
            } else if (apiResponse.getCode() == -2301) {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(getStringId("fyos_email_illegil")));
            } else {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(getStringId("fyos_login_fail_retry")));
            }
            // A second toast then shows the mapped text for the code, so on failure the user sees
            // the specific or generic message followed by this one.
            ToastUtil.showActivityToast(getErrorMessage(apiResponse.getCode()));
            Log.i("OSSDK", response);
        }
    }

    // 自动登录
    public static void handleAutoLogin(Context context, String response) {
        // Reads fields through ApiResponse.getString and getInt and records is_new, which the
        // manual login handlers do not set.
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.isSuccess()) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(apiResponse.getString("userid"));
            userInfo.setToken(apiResponse.getString("token"));
            userInfo.setEmail(apiResponse.getString("email"));
            userInfo.setEmailState(apiResponse.getString("email_status"));
            userInfo.setNickName(apiResponse.getString("nickname"));
            userInfo.setUserType(apiResponse.getString("utype"));
            userInfo.setAutoLogin(apiResponse.getString("auto_login"));
            userInfo.setIsnew(apiResponse.getString("is_new"));
            userInfo.setUnionid(apiResponse.getInt("unionid"));
            // Only when userInfo.isVip() is true are account records saved. The email branch wins
            // whenever email is non-empty; the phone branch needs both mobile and phone_code to be
            // non-empty. If neither holds, no account or user record is written.
            if (userInfo.isVip()) {
                String email = apiResponse.getString("email");
                String phone = apiResponse.getData().optString("mobile");
                String areaCode = apiResponse.getData().optString("phone_code");
                if (!TextUtils.isEmpty(email)) {//邮箱登录
                    UserInfoStore.saveEmailInfo(userInfo);
                    UserInfoStore.saveUserInfo(userInfo);
                } else if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(areaCode)) {//手机登录
                    userInfo.setPhoneNum(phone);
                    userInfo.setAreaCode(areaCode);
                    UserInfoStore.savePhoneInfo(userInfo);
                    UserInfoStore.saveUserInfo(userInfo);
                }
            }

            // Session and game records are saved after every successful auto login, whether or not
            // the isVip branch stored anything.
            UserInfoStore.saveSessionInfo(userInfo);
            UserInfoStore.saveGameInfo(userInfo);
            ApiClient.getInstance().reportStatistic("105", null, 0);
            ReportTimer.startTimers();
        } else {
            // On failure the raw response is logged and the mapped message is shown as a toast; no
            // listener is called.
            Log.i("OSSDK", response);
            ToastUtil.showCustomToast(getErrorMessage(apiResponse.getCode()));
        }
    }

    /**
     * callback may be null. On failure the server's own message, not the mapped text, is passed to
     * the pay listener's onGpStatus.
     */
    public static void handleCallbackResponse(SdkApiClient.CompleteCallback callback, String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.isSuccess()) {
            if (callback != null) {
                callback.onComplete();
            }
        } else {
            Log.i("OSSDK", response);
            notifyGpStatus(apiResponse.getMessage());
        }
    }

    /**
     * Does nothing when no pay listener is registered.
     */
    private static void notifyGpStatus(String errmsg) {
        OSPayListener payListener = FoyoOSSDK.getInstance().getPayListener();
        if (payListener != null) {
            payListener.onGpStatus(errmsg);
        }
    }

    // 用户登录信息
    public static void handleAccountResponse(String response) {
        // Refreshes only the session and game records from the response; the email, phone and user
        // stores are left untouched. Failure is only logged.
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.isSuccess()) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(apiResponse.getString("userid"));
            userInfo.setToken(apiResponse.getString("token"));
            userInfo.setNickName(apiResponse.getString("nickname"));
            userInfo.setUnionid(apiResponse.getInt("unionid"));
            userInfo.setEmail(apiResponse.getString("email"));
            UserInfoStore.saveSessionInfo(userInfo);
            UserInfoStore.saveGameInfo(userInfo);
            ApiClient.getInstance().reportStatistic("105", null, 0);
            ReportTimer.startTimers();
        } else {
            Log.i("OSSDK", response);
        }
    }

    // 检查游戏登录
    public static void handleCheckLogin(OSCheckLoginListener callback, String response, String password, int tag) {
        // The tag has the same meaning as in handleLoginResponse. The quick-login flag is set to
        // true on success and false on failure.
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.isSuccess()) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(apiResponse.getString("userid"));
            userInfo.setToken(apiResponse.getString("token"));
            userInfo.setEmail(apiResponse.getString("email"));
            userInfo.setEmailState(apiResponse.getString("email_status"));
            userInfo.setNickName(apiResponse.getString("nickname"));
            userInfo.setUserType(apiResponse.getString("utype"));
            userInfo.setAutoLogin(apiResponse.getString("auto_login"));
            userInfo.setIsnew(apiResponse.getString("is_new"));
            userInfo.setUnionid(apiResponse.getInt("unionid"));
            userInfo.setPassword(password);
            userInfo.setTag(tag);
            userInfo.setQuickLogin(true);
            // The account stores are written only when isVip() is true and the tag is 0 or 1. The
            // phone fields come from the data object, just as they do in handleLoginResponse.
            if (userInfo.isVip()) {
                if (tag == 0) {
                    UserInfoStore.saveEmailInfo(userInfo);
                    UserInfoStore.saveUserInfo(userInfo);
                } else if (tag == 1) {
                    userInfo.setPhoneNum(apiResponse.getData().optString("mobile"));
                    userInfo.setAreaCode(apiResponse.getData().optString("phone_code"));
                    UserInfoStore.savePhoneInfo(userInfo);
                    UserInfoStore.saveUserInfo(userInfo);
                }
            }

            UserInfoStore.saveSessionInfo(userInfo);
            UserInfoStore.saveGameInfo(userInfo);

            // The LoginRequest given to the callback is built from the UserInfo just saved. extra
            // is assembled by string concatenation, so a visitor produces {"isVisitor":true}.
            LoginRequest request = new LoginRequest();
            request.uid = userInfo.getUserId();
            request.nickName = userInfo.getNickName();
            request.token = userInfo.getToken();
            request.extra = "{\"isVisitor\":" + userInfo.isVisitor() + "}";

            // Timers start before the callback runs, so reporting is already active when the
            // caller receives the request.
            ReportTimer.startTimers();
            if (callback != null) {
                callback.checkSuccess(request);
            }
        } else {
            Log.i("OSSDK", response);
            // On failure the stored user info is reloaded and saved back to the session store with
            // quick login off, so the stored session reflects the failed check.
            UserInfo userInfo = UserInfoStore.getUserInfo();
            userInfo.setQuickLogin(false);
            UserInfoStore.saveSessionInfo(userInfo);
            if (callback != null) {
                callback.checkFailed();
            }

            // 账号是否被封停
            if (apiResponse.getCode() == -2215) {
                // Code -2215 additionally shows its mapped message as a toast, after the callback
                // has been told the check failed.
                ToastUtil.showCustomToast(getErrorMessage(apiResponse.getCode()));
            }

            // The login-failure listener is notified only for tag 4; for other tags the caller
            // learns of the failure through checkFailed alone.
            if (tag == 4) {
                notifyLoginFailure(apiResponse.getCode(), getErrorMessage(apiResponse.getCode()));
            }
        }
    }

    // 重置密码
    public static void handlePasswordReset(Context mContext, int requestTag, String response) {
        // requestTag 0 means an email reset and 1 means a phone reset. Any non-zero tag shows the
        // phone success text, but only 0 and 1 open a login screen.
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.isSuccess()) {
            ToastUtil.showCustomToast(requestTag == 0
                    ? OSApplication.sContext.getString(getStringId("fyos_send_email_success"))
                    : OSApplication.sContext.getString(getStringId("fyos_phone_reset_pwd_success")));
            // All SDK activities are finished first, and then the matching login screen is started
            // from mContext with fromType 0. The email screen also receives fromPage so it knows
            // it was opened after a password reset.
            ActivityStack.getInstance().finishAll();
            if (1 == requestTag) {
            	Intent intent = new Intent(mContext, OSPhoneLoginActivity.class);
            	intent.putExtra("fromType", 0);
            	mContext.startActivity(intent);
            } else if (requestTag == 0) {
                Intent intent = new Intent(mContext, OSEmailLoginActivity.class);
                intent.putExtra("fromType", 0);
                intent.putExtra("fromPage", "OSForgetPasswordActivity");
                mContext.startActivity(intent);
            }
        } else {
            // The failure toasts are chosen by code, regardless of requestTag. Code -2307 joins
            // two strings with a comma, -1001 and -2904 use the mapped text, and every other code
            // shows the email-send-fail string.
            if (apiResponse.getCode() == -2301) {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(getStringId("fyos_email_illegil")));
            } else if (apiResponse.getCode() == -2307) {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(getStringId("fyos_send_fail"))
                        + "," + OSApplication.sContext.getString(getStringId("fyos_email_unverified")));
            } else if (apiResponse.getCode() == -2202) {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(getStringId("fyos_email_not_exist")));
            } else if (apiResponse.getCode() == -2303) {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(getStringId("fyos_email_no_register")));
            } else if (apiResponse.getCode() == -1001) {
                ToastUtil.showCustomToast(getErrorMessage(apiResponse.getCode()));
            } else if (apiResponse.getCode() == -2904) {
                ToastUtil.showCustomToast(getErrorMessage(apiResponse.getCode()));
            } else {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(getStringId("fyos_email_send_fail")));
            }
        }
    }

    /**
     * 处理创建订单返回的数据
     *
     * @param response 原地址请求成功后返回的字符串
     * @param callback 创建订单回调
     */
    public static void handleOrderResponse(String response, SdkApiClient.OrderCallback callback) {
        // On success the callback receives oid and goods_id exactly as returned. On failure it
        // receives the numeric code together with its mapped message. callback may be null.
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.isSuccess()) {
            String oid = apiResponse.getString("oid");
            String goodsId = apiResponse.getString("goods_id");
            if (callback != null) {
                callback.onSuccess(oid, goodsId);
            }
        } else {
            if (callback != null) {
                callback.onFailed(apiResponse.getCode(), getErrorMessage(apiResponse.getCode()));
            }
            Log.i("OSSDK", response);
        }
    }

    // 处理初始化返回
    public static void handleInitResponse(Context context, SdkApiClient.InitFailHandler callback, String response) {
        // A success response without data still installs a config whose area code list is empty
        // and whose agreement object is newly created. It then returns before any init listener is
        // called.
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.isSuccess()) {
            GlobalBean globalBean = new GlobalBean();
            JSONObject data = apiResponse.getData();
            if (data == null) {
                globalBean.phonecode = new ArrayList<AreaCode>();
                globalBean.agreement = new GlobalBean.AgreementInfo();
                ConfigManager.getInstance().setConfig(globalBean);
                return;
            }
            // Domain and DNS values are copied as strings, so a missing key leaves an empty
            // string.
            globalBean.apiDomain = data.optString("api_domain");
            globalBean.tjDomain = data.optString("tj_domain");
            globalBean.httpDns = data.optString("http_dns");

            // The agreement is replaced only when the object is present; otherwise the field stays
            // as the GlobalBean constructor left it.
            JSONObject jsonAgreement = data.optJSONObject("agreement");
            if (jsonAgreement != null) {
                GlobalBean.AgreementInfo agreementInfo = new GlobalBean.AgreementInfo();
                agreementInfo.agreed = jsonAgreement.optString("state");
                agreementInfo.url = jsonAgreement.optString("url");
                globalBean.agreement = agreementInfo;
            }
            globalBean.floating = data.optString("floating");
            globalBean.bindtips = data.optString("bindtips");
            globalBean.mobile = data.optString("mobile");
            globalBean.password = data.optString("password");
            globalBean.autologin = data.optString("autologin");

            // The raw phonecode text is kept through setAreaCodeJson, and the list is also built
            // from it. An element that is not an object throws JSONException, which is printed;
            // that element is skipped and the loop continues.
            JSONArray phonecode = data.optJSONArray("phonecode");
            globalBean.setAreaCodeJson(data.optString("phonecode"));
            if (phonecode != null && phonecode.length() != 0) {
                globalBean.phonecode = new ArrayList<AreaCode>();
                for (int i = 0; i < phonecode.length(); i++) {
                    try {
                        JSONObject jsonObject = phonecode.getJSONObject(i);
                        if (jsonObject != null) {
                            AreaCode areaInfo = new AreaCode();
                            areaInfo.code = jsonObject.optString("code");
                            areaInfo.name = jsonObject.optString("name");
                            globalBean.phonecode.add(areaInfo);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            // 第三方登录列表，客户端目前支持 guest，Facebook，Google 三种登录方式
            JSONArray logon = data.optJSONArray("logon");

            // Integer codes 1, 101 and 102 each add an entry with a label and a drawable name,
            // code 2 only sets foyoVip, and other values are ignored. The list is cleared only
            // when the array is non-empty. For example, [1, 2, 102] yields two entries, using the
            // guest and facebook resources, and sets foyoVip to true.
            if (logon != null && logon.length() > 0) {
                globalBean.thirdLoginInfoList.clear();
                for (int i = 0; i < logon.length(); i++) {
                    try {
                        int logonName = logon.getInt(i);
                        if (logonName == 1 || logonName == 101 || logonName == 102) {
                            ThirdLoginInfo thirdLoginInfo = new ThirdLoginInfo();
                            if (logonName == 1) {
                                thirdLoginInfo.loginName = ResourceLib.getStringFormResouse("fyos_guest");
                                thirdLoginInfo.drawableTopName = "fyos_guest";
                            }
                            if (logonName == 101) {
                                thirdLoginInfo.loginName = ResourceLib.getStringFormResouse("fyos_google");
                                thirdLoginInfo.drawableTopName = "fyos_google";
                            }
                            if (logonName == 102) {
                                thirdLoginInfo.loginName = ResourceLib.getStringFormResouse("fyos_facebook");
                                thirdLoginInfo.drawableTopName = "fyos_facebook";
                            }
                            globalBean.thirdLoginInfoList.add(thirdLoginInfo);
                        }
                        if (logonName == 2)
                            globalBean.foyoVip = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            //设置fcm推送点接受等待时间
            globalBean.fcmreceivedWait = data.optInt("fcmreceived_wait");

            // 读取Google的登录信息
            JSONObject jsonDeveloperPlatform = data.optJSONObject("developer_platform");
            // The client_id and public_key under developer_platform.google are written into the
            // static fields AppConfig.gameId and AppConfig.zoneId. When either object is missing,
            // both fields keep their previous values.
            if (jsonDeveloperPlatform != null) {
                JSONObject jsonGoogle = jsonDeveloperPlatform.optJSONObject("google");
                if (jsonGoogle != null) {
                    AppConfig.gameId = jsonGoogle.optString("client_id");
                    AppConfig.zoneId = jsonGoogle.optString("public_key");
                }
            }

            // The config is installed before the listeners fire, so code running in callbackStatus
            // or onSuccess can already read it.
            ConfigManager.getInstance().setConfig(globalBean);
            if (FoyoOSSDK.getInstance().getInitStatusListener() != null) {
                // The status listener receives code 8 with the text "init complete", and then the
                // init listener's onSuccess is called.
                FoyoOSSDK.getInstance().getInitStatusListener().callbackStatus(8, "init complete");
            }
            // 初始化监听回调
            OSFoyoInitListener initListener = FoyoOSSDK.getInstance().getOsFoyoInitListener();
            if (initListener != null) {
                initListener.onSuccess();
            }

            // When initialization succeeds from a retry on the init error screen, that activity is
            // closed.
            if (context instanceof OSInitErrorActivity) {
                ActivityStack.getInstance().finishActivity(OSInitErrorActivity.class);
            }

        } else {
            // On failure no config is set; the handler only receives the context so it can react.
            if (callback != null) {
                callback.onInitFailed(context);
            }
            Log.i("OSSDK", response);
        }
    }

    /**
     * 处理获取短信验证码返回的数据
     *
     * @param response 短信验证码返回的字符串(验证码,服务器端用于验证)
     * @param callback 回调
     */
    public static void handleSmsResponse(String response, SdkApiClient.ResponseCallback callback) {
        // The serial and smscode values from the data object are passed to the callback unchanged.
        // Failures send the code and its mapped message instead.
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.isSuccess()) {
            String serial = apiResponse.getData().optString("serial");
            String smscode = apiResponse.getData().optString("smscode");
            if (callback != null) {
                callback.onSuccess(serial, smscode);
            }
        } else {
            if (callback != null) {
                callback.onFailed(apiResponse.getCode(), getErrorMessage(apiResponse.getCode()));
            }
            Log.i("OSSDK", response);
        }
    }

    /**
     * Only logs the outcome; no callback or stored state depends on it.
     */
    public static void logFcmResult(String response) {
        Logger.logError("fcm request result = " + response);
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.isSuccess()) {
            Log.e("OSSDK", "request success");
        }
    }

    //handle faqResponse
    public static void handleFaqResponse(Activity activity, String response, OSResultListener listener) {
        // Success with a faq object opens its url through AppUtils.openFaq and then reports
        // success. When the faq object is missing, the listener gets onFailed(-1, ...). A server
        // failure passes the raw code and message without mapping. The listener is called on every
        // path, so it must not be null.
        ApiResponse apiResponse = new ApiResponse(response);
        if (apiResponse.isSuccess()) {
            JSONObject faqJson = apiResponse.getData().optJSONObject("faq");
            if (faqJson != null) {
                String url = faqJson.optString("url");
                AppUtils.openFaq(activity, url);
                listener.onSuccess();
            } else {
                listener.onFailed(-1, "faq url is null");
            }
        } else {
            listener.onFailed(apiResponse.getCode(), apiResponse.getMessage());
        }


    }
}
