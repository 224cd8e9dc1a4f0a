/*
 * Holds the server addresses the SDK calls as mutable static strings: TrackUrls for the statistics
 * host and SdkUrls for the account, payment and client-setup API. Each getter joins the current
 * base URL with a fixed relative path at call time, so calling setBaseUrl changes every later
 * address built from that class. Both setBaseUrl methods ignore an empty string and add a trailing
 * slash when missing, which the paths need since none starts with one.
 */
package com.melretec.ossdk.agent.net;

public class ApiUrls {


    public static class TrackUrls {

        /**
         * Public, so assigning it directly skips the trailing-slash handling in setBaseUrl.
         */
        public static String baseUrl = "https://stats.gameplatform.example/";

        public static void setBaseUrl(String url) {
            if (!"".equals(url)) {
                baseUrl = url;
                if (!baseUrl.substring(baseUrl.length() - 1).equals("/")) {
                    baseUrl = baseUrl + "/";
                }
            }
        }

        private static String getRootUrl() {
            return baseUrl;
        }

        public static String getClientUrl() {
            return getRootUrl() + "tj/sdk/v3/client";
        }

        /**
         * Builds the same address as getClientUrl.
         */
        public static String getTrackUrl() {
            return getRootUrl() + "tj/sdk/v3/client";
        }
    }

    public static class SdkUrls {
        public static String baseUrl = "https://api.gameplatform.example/";
        private static String quickLoginPath = "user/sdk/v3/quick_login";
        private static String bindPath = "user/sdk/v3/bind";
        private static String regPath = "user/sdk/v3/reg";
        private static String loginPath = "user/sdk/v3/login";
        private static String checkLoginPath = "user/sdk/v3/cklogin";
        private static String pwdModifyPath = "user/sdk/v3/pwd_modify";
        private static String pwdResetPath = "user/sdk/v3/pwd_reset";
        private static String emailAuthPath = "user/sdk/v3/email_auth";
        private static String authLoginPath = "user/sdk/v3/auth_login";
        private static String agreementUrl = "https://www.gamestudio.example/agreement.html";
        private static String floatingPath = "floating/";
        private static String orderPath = "pay/sdk/v3/order";
        private static String notifyPath = "pay/sdk/v3/notify";
        private static String queryPath = "pay/sdk/v3/query";
        private static String initPath = "client/sdk/v3/init";
        private static String clientFloatingPath = "client/sdk/v3/floating";
        private static String smsCodeSendPath = "user/sdk/v3/sms_code_send";
        private static String smsCodeVerifyPath = "user/sdk/v3/sms_code_verify";
        private static String mobilePath = "user/sdk/v3/mobile";
        private static String smsLoginPath = "user/sdk/v3/sms_login";
        private static String bindMobilePath = "user/sdk/v3/bindmobile";
        private static String pwdResetMobilePath = "user/sdk/v3/pwd_reset_mobile";

        private static String fcmTokenPath = "client/sdk/v3/fcmtoken";
        private static String fcmReceivedPath = "client/sdk/v3/fcmreceived";

        /**
         * Same rules as TrackUrls.setBaseUrl: empty input leaves the address unchanged, url must
         * be non-null, and a missing trailing slash is added.
         */
        public static void setBaseUrl(String url) {
            if (!"".equals(url)) {
                baseUrl = "";
                baseUrl = url;
                if (!baseUrl.substring(baseUrl.length() - 1).equals("/"))
                    baseUrl = baseUrl + "/";
            }
        }

        /**
         * ApiClient also derives the Host header from this value when HTTP DNS is enabled.
         */
        public static String getBaseUrl() {
            return baseUrl;
        }

        public static String getQuickLoginUrl() {
            return getBaseUrl() + quickLoginPath;
        }

        public static String getRegUrl() {
            return getBaseUrl() + regPath;
        }

        public static String getLoginUrl() {
            return getBaseUrl() + loginPath;
        }

        public static String getCkLoginUrl() {
            return getBaseUrl() + checkLoginPath;
        }

        public static String getPwdResetUrl() {
            return getBaseUrl() + pwdResetPath;
        }

        public static String getAuthLoginUrl() {
            return getBaseUrl() + authLoginPath;
        }

        /**
         * Unlike the other getters, the result ends in "/" because the path does.
         */
        public static String getFloatingUrl() {
            return getBaseUrl() + floatingPath;
        }

        public static String getOrderUrl() {
            return getBaseUrl() + orderPath;
        }

        public static String getNotifyUrl() {
            return getBaseUrl() + notifyPath;
        }

        public static String getInitUrl() {
            return getBaseUrl() + initPath;
        }

        public static String getSmsCodeSendUrl() {
            return getBaseUrl() + smsCodeSendPath;
        }

        public static String getSmsCodeVerifyUrl() {
            return getBaseUrl() + smsCodeVerifyPath;
        }

        public static String getMobileUrl() {
            return getBaseUrl() + mobilePath;
        }

        public static String getPwdResetMobileUrl() {
            return getBaseUrl() + pwdResetMobilePath;
        }

        public static String getFcmTokenUrl() {
            return getBaseUrl() + fcmTokenPath;
        }

        /**
         * Built on the TrackUrls root, not this class's base URL, so it follows
         * TrackUrls.setBaseUrl; the private getRootUrl is reachable here because both classes are
         * nested in ApiUrls.
         */
        public static String getFcmReceivedUrl() {
            return TrackUrls.getRootUrl() + fcmReceivedPath;
        }

        public static String getClientFloatingUrl() {
            return getBaseUrl() + clientFloatingPath;
        }
    }
}
