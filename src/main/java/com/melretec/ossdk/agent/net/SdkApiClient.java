/*
 * Sends the SDK's server calls through one shared NoHttp queue: init, floating-menu config, email,
 * phone, third-party and quick logins, login checks, registration, password resets, SMS codes,
 * orders, purchase verification, push-token reports, tracking uploads and image loads. The signed
 * API methods follow the same pattern. They fill a TreeMap of parameters that includes a "tm"
 * timestamp in seconds and "ver" set to v3, add a "sign" computed by MapEncoder.sign with an
 * endpoint-specific salt, and pass the request to sendRequest. sendRequest checks connectivity,
 * attaches the encoded Sdk-Param header and, when HttpDns is on, a Host header. Before a request
 * is built, its URL usually goes through transformUrl, which may replace the host with an IP from
 * the HttpDns service set up in the constructor. On HTTP 200 the body goes to ResponseHandler;
 * other outcomes go to the caller's callback, notifyLoginFail, a network-error toast or the
 * init-failure handler.
 */
package com.melretec.ossdk.agent.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;
import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSCheckLoginListener;
import com.melretec.ossdk.agent.listener.OSImgCallback;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.listener.OSResultListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.OSOrderParam;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OS3LoginDynaActivity;
import com.melretec.ossdk.agent.ui.OSApplication;
import com.melretec.ossdk.agent.ui.OSInitErrorActivity;
import com.melretec.ossdk.agent.util.AppConfig;
import com.melretec.ossdk.agent.util.AppUtils;
import com.melretec.ossdk.agent.util.DeviceInfo;
import com.melretec.ossdk.agent.util.DialogHelper;
import com.melretec.ossdk.agent.util.KeyedBase64Encoder;
import com.melretec.ossdk.agent.util.LocaleUtil;
import com.melretec.ossdk.agent.util.LoginCallbacks;
import com.melretec.ossdk.agent.util.Logger;
import com.melretec.ossdk.agent.util.MapEncoder;
import com.melretec.ossdk.agent.util.NetworkUtil;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.melretec.ossdk.agent.util.UserInfoStore;
import com.google.pay.OrderParam;
import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. All request methods share the one HttpDns service and the one request
 * queue, so it must be reached only through getInstance.
 */
public class SdkApiClient {

    /**
     * Marked volatile so the double-checked locking in getInstance cannot hand another thread a
     * reference to a half-built client.
     */
    private static volatile SdkApiClient instance;
    private int retryCount = 0;

    /**
     * Created once in the constructor and then only read. transformUrl and preResolveBaseHost
     * still guard against null and fall back to plain DNS in that case.
     */
    private HttpDnsService httpDnsService;

    /**
     * A single NoHttp queue running up to five requests at once. Each request is queued with its
     * "what" code, which the listener callbacks receive back as their first argument.
     */
    private final RequestQueue requestQueue = NoHttp.newRequestQueue(5);

    /**
     * Sets up HttpDns eagerly, so OSApplication.sContext must already be set when getInstance is
     * first called.
     */
    private SdkApiClient(){
        initHttpDns();
    }


    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building a client.
     */
    public static SdkApiClient getInstance() {
        if (instance == null)
        {
            synchronized (SdkApiClient.class)
            {
                if (instance == null)
                {
                    instance = new SdkApiClient();
                }
            }
        }

        return instance;
    }

    /**
     * Order results: onSuccess carries the order id and goods id. onFailed uses 63233, 63234
     * or 63235 from createOrder.
     */
    public interface OrderCallback {
        void onSuccess(String orderId, String goodsId);
        void onFailed(int errorCode, String error);
    }

    /**
     * Configures the HttpDns service around the single host taken from the base SDK URL. This is
     * the only host that is probed, pre-resolved and later swapped for an IP.
     */
    private void initHttpDns()
    {
        httpDnsService = HttpDns.getService(OSApplication.sContext, "YOUR_HTTPDNS_ACCOUNT_ID");
        // With expired IPs enabled, a lookup can return a stale cached IP instead of null while a
        // fresh resolve runs in the background. This lets transformUrl rewrite URLs more often.
        httpDnsService.setExpiredIPEnabled(true);
        httpDnsService.setLogEnabled(true);
        httpDnsService.setHTTPSRequestEnabled(true);
        // Re-resolves the pre-resolve hosts whenever the network changes, so switching between
        // Wi-Fi and mobile data does not leave a cached IP from the old network.
        httpDnsService.setPreResolveAfterNetworkChanged(true);
        // Probes the base host's resolved IPs on port 443, the HTTPS port, so the service can
        // order them by reachability.
        List<IPProbeItem> ipProbeItems = new ArrayList<>();
        ipProbeItems.add(new IPProbeItem(AppUtils.getHost(ApiUrls.SdkUrls.baseUrl), 443));
        httpDnsService.setIPProbeList(ipProbeItems);

        // A one-element list holding the same base host, so its IP is ideally cached before the
        // first API call asks for it.
        List<String> hostList = new ArrayList<String>(Arrays.asList(new String[]{AppUtils.getHost(ApiUrls.SdkUrls.baseUrl)}));
        httpDnsService.setPreResolveHosts(hostList);

        // Keeps resolved IPs in the service's local cache, so a restart can reuse them before a
        // new lookup finishes.
        httpDnsService.setCachedIPEnabled(true);
    }

    public HttpDnsService getHttpDnsService() {
        return httpDnsService;
    }

    /**
     * Warms the HttpDns cache for the base host without building any request. The returned IP is
     * only logged, and a null result only produces an error log.
     */
    public void preResolveBaseHost()
    {
        if (httpDnsService == null )
        {
            return;
        }

        try {
            URL url = new URL(ApiUrls.SdkUrls.baseUrl);
            Logger.logDebug("originUrl host : " + url.getHost());
            // The async lookup returns at once, giving the cached IP or null. On a cold cache it
            // starts a background resolve, so a later transformUrl call can succeed where this one
            // got null.
            String ip = httpDnsService.getIpByHostAsync(url.getHost());
            if (ip != null) {
                Logger.logDebug("firstTransformBaseHost Get IP: " + ip + " for host: " + url.getHost() + " from HTTPDNS successfully!");
            } else {
                Log.e("OSSDK", "firstTransformBaseHost ip is null !");
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the URL with its host replaced by an HttpDns IP when HttpDns is enabled and an IP is
     * known. Otherwise it returns the URL unchanged. Only the first occurrence of the host text is
     * replaced, so the scheme, path and query stay as they were. sendRequest then restores the
     * real host name through a Host header for API paths.
     */
    private String transformUrl(String originUrl)
    {
        // No service means no rewrite. The URL goes out for normal system DNS resolution.
        if (httpDnsService == null )
        {
            return originUrl;
        }
        String primeUrl = originUrl;
        String ip = null;
        // The flag is read on every call, so turning HttpDns on or off in ConfigManager affects
        // the next request without rebuilding the client.
        if (ConfigManager.getInstance().isHttpDnsEnabled())
        {
            Log.d("OSSDK", "http dns is open,start get ip");
            try {
                URL url = new URL(originUrl);
                Logger.logDebug("originUrl host : " + url.getHost());
                ip = httpDnsService.getIpByHostAsync(url.getHost());
                if (ip != null) {
                    Log.d("OSSDK", "Get IP:" + ip + "  from HTTPDNS successfully!");
                    // A null IP, for example on a cold cache, leaves primeUrl as the original URL.
                    primeUrl = originUrl.replaceFirst(url.getHost(), ip);
                }
                else {
                    Log.e("OSSDK", "Get IP: is null .transformOriginUrl ip is null !");
                }
            }
            catch (MalformedURLException e)
            {
                // A malformed URL is logged and returned as it came, so the failure shows up later
                // in the request itself.
                e.printStackTrace();
            }
        }
        else
        {
            Log.d("OSSDK", "http dns is close!");
        }
        Logger.logDebug("transform url : " + primeUrl);
        return primeUrl;
    }

    /**
     * 公共参数
     */
    private String buildCommonParams() {
        // The TreeMap keeps keys sorted (gid, lang, puid, sdk_ver), so MapEncoder.encode sees them
        // in the same order on every call no matter what order they were put in.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("puid", DeviceInfo.getDeviceId());
        params.put("sdk_ver", "2.0");
        params.put("gid", AppConfig.platformId);
        params.put("lang", LocaleUtil.getServerLanguageCode());
        String result = "";
        try {
            // If encoding throws, the stack trace is printed and the method returns the empty
            // string it started with. The request still goes out with an empty Sdk-Param header.
            result = KeyedBase64Encoder.encodeWithKey(MapEncoder.encode(params), "YOUR_PARAM_KEY");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds the common header (and the Host header when HttpDns is on) and queues the request.
     */
    private <T> void sendRequest(int what, Request<T> request, OnResponseListener listener) {
        // When offline, the request is never queued. The listener gets onFailed(0, null) straight
        // away on the calling thread, and onStart and onFinish are never called, so no loading
        // dialog is shown and none needs dismissing. Listeners must cope with a null response
        // here, which responseToString turns into "response is null".
        if(!NetworkUtil.isNetworkAvailable(OSApplication.sContext)){
            showNetError();
            if(listener!=null){
                listener.onFailed(0,null);
            }
            return;
        }
        // Rebuilt for every request, so a change of language or device id shows up in the header
        // right away.
        request.addHeader("Sdk-Param", buildCommonParams());

        // The tag mirrors the what code and lets queued requests be identified later by that
        // number.
        request.setTag(what);
        if(ConfigManager.getInstance().isHttpDnsEnabled())
        {
            // The base URL, not the request's own URL, which may already hold an IP after
            // transformUrl.
            String baseHost = ApiUrls.SdkUrls.getBaseUrl();
            String baseURL = request.url();
            Logger.logDebug("add Host baseURk : " + baseHost);
            // API requests (under sdk/v3, but not the tracking ones under tj/sdk/v3) get the base
            // host name as Host, because transformUrl may have swapped that host for a bare IP, and
            // the server still needs the original name. Other URLs, such as loadImage's, keep
            // their own Host.
            if (baseURL.contains("/sdk/v3/") && !baseURL.contains("tj/sdk/v3"))
                request.addHeader("Host",AppUtils.getHost(baseHost));
        }
        // Queuing is asynchronous. The listener's onStart, then onSucceed or onFailed, then
        // onFinish follow once a queue thread runs the request.
        requestQueue.add(what, request, listener);
    }


    /**
     * Mail register api
     *
     * @param email    email
     * @param password password
     */

    public void requestEmailRegister(Activity activity, String email, String password,boolean autoLogin) {

        // Unix time in whole seconds, sent as "tm" and covered by the sign, so each signature is
        // tied to the moment the request was built.
        String timestamp = (System.currentTimeMillis() / 1000) + "";

        // transformUrl runs before the request is created, so the queued URL may already hold an
        // IP instead of the host name.
        final Request<String> request = new StringRequest(transformUrl(ApiUrls.SdkUrls.getRegUrl()), RequestMethod.POST);
        TreeMap<String, String> params = new TreeMap<>();

        params.put("email", email);
        // The password is encoded before signing, so the sign covers the encoded value that is
        // actually sent, not the plain text.
        params.put("password", MapEncoder.encodePassword(password));
        params.put("tm", timestamp);
        params.put("ver", "v3");

        // The sign is computed from the sorted map (email, password, tm, ver) before the
        // parameters are attached. The "sign" field itself is therefore not part of what it signs.
        request.add("sign", MapEncoder.sign(params, "YOUR_REGISTER_SALT"));
        request.add(params);


        // Created here, shown in onStart and dismissed in onFinish. If sendRequest finds no
        // network, neither callback runs and the dialog is never shown.
        final Dialog loadingDialog = DialogHelper.createLoadingDialog(activity,activity.getString(ResourceLib.getStringId("fyos_dialog_registering")));
        int whatCode = 18;
        sendRequest(whatCode,request, new OnResponseListener() {
            @Override
            public void onStart(int i) {
                DialogHelper.showDialog(loadingDialog);
            }

            @Override
            public void onSucceed(int i, Response response) {
                Logger.logDebug("requestEmailRegister onSucceed result: " + response.get());
                // The handler receives the plain password and the autoLogin flag, not the encoded
                // password that was sent, so it can use them after a successful registration.
                ResponseHandler.handleEmailRegister(activity, response.get().toString(), password,autoLogin);
            }

            @Override
            public void onFailed(int i, Response response) {
                // A transport failure is reported to whichever listener notifyLoginFail picks, and
                // a network-error toast is posted as well.
                notifyLoginFail("net err" + responseToString(response));
                showNetError();
                Log.i("OSSDK", "onFailed = " + responseToString(response));
            }

            @Override
            public void onFinish(int i) {
                DialogHelper.dismissDialog(loadingDialog);
            }
        });
    }


    /**
     * Mail login api
     *
     * @param email    email
     * @param password password
     */

    public void requestEmailLogin(final Activity activity, String email, final String password,final boolean savePass) {

        // Email login and phone login build differently keyed maps signed with the same login
        // salt, then share sendLoginRequest. Email passes type 0 and phone passes type 1.
        String timestamp = System.currentTimeMillis() / 1000 + "";

        final Request<String> request = new StringRequest(transformUrl(ApiUrls.SdkUrls.getLoginUrl()), RequestMethod.POST);
        TreeMap<String, String> params = new TreeMap<>();

        params.put("email", email);
        params.put("password", MapEncoder.encodePassword(password));
        params.put("tm", timestamp);
        params.put("ver", "v3");
        request.add("sign", MapEncoder.sign(params, "YOUR_LOGIN_SALT"));
        request.add(params);

        sendLoginRequest(activity, request, password, savePass,0);
    }

    public void requestPhoneLogin(final Activity activity, final String countryCode, String phone, final String password,final boolean savePass) {

        String timestamp = (System.currentTimeMillis() / 1000) + "";

        final Request<String> request = new StringRequest(transformUrl(ApiUrls.SdkUrls.getLoginUrl()), RequestMethod.POST);
        // Highest priority lets this request run ahead of lower-priority requests still waiting in
        // the queue. The email login leaves the default priority.
        request.setPriority(Priority.HIGHEST);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("phone_code", countryCode);
        params.put("mobile", phone);
        params.put("password", MapEncoder.encodePassword(password));

        params.put("tm", timestamp);
        params.put("ver", "v3");
        request.add("sign", MapEncoder.sign(params, "YOUR_LOGIN_SALT"));
        request.add(params);

        sendLoginRequest(activity, request, password,savePass ,1);
    }

    /**
     * Shared by email and phone login under what code 19. The type value (0 for email, 1 for
     * phone) and the savePass flag go straight to ResponseHandler.handleLoginResponse, which also
     * receives the loading dialog. onFinish dismisses that dialog whatever the handler does.
     */
    private void sendLoginRequest(final Activity oActivity, final Request<String> request, final String password,final boolean savePass ,final int type) {
        final Dialog loadingDialog = DialogHelper.createLoadingDialog(oActivity,oActivity.getString(ResourceLib.getStringId("fyos_login")));
        Log.d("OSSDK", "request login start...");
        int whatCode = 19;
        sendRequest(whatCode,request, new OnResponseListener() {
            @Override
            public void onStart(int i) {
                DialogHelper.showDialog(loadingDialog);
            }

            @Override
            public void onSucceed(int i, Response response) {
                // No HTTP status check is made here. Any response the queue treats as successful
                // goes straight to the handler.
                ResponseHandler.handleLoginResponse(response.get().toString(), password, loadingDialog,savePass,type);
            }

            @Override
            public void onFailed(int i, Response response) {
                Log.i("OSSDK", "onFailed = " + responseToString(response));
                notifyLoginFail("onFailed" + responseToString(response));
                showNetError();
            }

            @Override
            public void onFinish(int i) {
                DialogHelper.dismissDialog(loadingDialog);
            }
        });
    }

    /**
     * Signs auth_id and auth with their own salt and reuses what code 19. On success it hands the
     * body to ResponseHandler.handleAutoLogin and then runs LoginCallbacks.handlePostLogin.
     */
    public void requestThirdPartyLogin(final Activity activity, String authId, String auth) {
        String timestamp = (System.currentTimeMillis() / 1000) + "";

        final Request<String> request = new StringRequest(transformUrl(ApiUrls.SdkUrls.getAuthLoginUrl()), RequestMethod.POST);
        TreeMap<String,String> params = new TreeMap<String, String>();
        params.put("auth_id", authId);
        params.put("auth", auth);
        params.put("tm", timestamp);
        params.put("ver", "v3");

        String sign = MapEncoder.sign(params, "YOUR_AUTH_LOGIN_SALT");
        request.add("sign", sign);
        request.add(params);

        final Dialog loadingDialog = DialogHelper.createLoadingDialog(activity,activity.getString(ResourceLib.getStringId("fyos_login")));
        int whatCode = 19;
        sendRequest(whatCode,request, new OnResponseListener() {
            @Override
            public void onStart(int i) {
                DialogHelper.showDialog(loadingDialog);
            }

            @Override
            public void onSucceed(int i, Response response) {
                String json = response.get().toString();
                Logger.logDebug("requestLogin onSucceed result: " + json);
                ResponseHandler.handleAutoLogin(activity, json);
                // Runs right after handleAutoLogin returns. The shown code does not check the
                // handler's result before running it.
                LoginCallbacks.handlePostLogin(activity);
            }

            @Override
            public void onFailed(int i, Response response) {
                Log.i("OSSDK", "onFailed = " + responseToString(response));
                notifyLoginFail("onFailed" + responseToString(response));
                showNetError();
            }

            @Override
            public void onFinish(int i) {
                DialogHelper.dismissDialog(loadingDialog);
            }
        });

    }


    /**
     * Puid login api
     */

    public void requestUidLogin(final Activity activity, String puid) {
        // Quick login by device puid under what code 16, at highest priority. Only a 200 status
        // leads on to the account handler and the post-login step.
        String timestamp = (System.currentTimeMillis() / 1000) + "";

        final Request<String> request = new StringRequest(transformUrl(ApiUrls.SdkUrls.getQuickLoginUrl()), RequestMethod.POST);
        request.setPriority(Priority.HIGHEST);
        TreeMap<String,String> params = new TreeMap<String, String>();
        params.put("puid", puid);
        params.put("tm", timestamp);
        params.put("ver", "v3");

        String sign = MapEncoder.sign(params, "YOUR_QUICK_LOGIN_SALT");
        request.add("sign", sign);
        request.add(params);

        final Dialog loadingDialog = DialogHelper.createLoadingDialog(activity,activity.getString(ResourceLib.getStringId("fyos_login")));
        int whatCode = 16;
        sendRequest(whatCode,request, new OnResponseListener() {
            @Override
            public void onStart(int i) {
                DialogHelper.showDialog(loadingDialog);
            }

            @Override
            public void onSucceed(int i, Response response) {
                // A non-200 status is reported through notifyLoginFail with the code, for example
                // "netWork error code = 500". No network-error toast is shown in this case.
                if (response.getHeaders().getResponseCode() == 200) {
                    String json = response.get().toString();

                    ResponseHandler.handleAccountResponse(json);
                    LoginCallbacks.handlePostLogin(activity);
                } else {
                    notifyLoginFail("netWork error code = " + response.getHeaders().getResponseCode());
                }
            }

            @Override
            public void onFailed(int i, Response response) {
                Log.i("OSSDK", "onFailed = " + responseToString(response));
                notifyLoginFail("onFailed" + responseToString(response));
                showNetError();
            }

            @Override
            public void onFinish(int i) {
                DialogHelper.dismissDialog(loadingDialog);
            }
        });

    }


    /**
     * certification login api
     *
     * @param context  contextId
     * @param puid     userId
     * @param token    token
     * @param listener listener
     */

 public void checkLogin(Context context, String puid, String token, final String extra, final int type,final OSCheckLoginListener listener) {

        // Verifies a puid and token pair. The userid sent is the puid argument. The extra and type
        // arguments are passed through to ResponseHandler.handleCheckLogin.
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        final Request<String> request = new StringRequest(transformUrl(ApiUrls.SdkUrls.getCkLoginUrl()), RequestMethod.POST);
        request.setPriority(Priority.HIGHEST);

        TreeMap<String, String> params = new TreeMap<>();

        params.put("userid", puid);
        params.put("token", token);
        params.put("tm", timestamp);
        params.put("ver", "v3");
        String sign = MapEncoder.sign(params, "YOUR_CHECK_LOGIN_SALT");
        request.add("sign", sign);
        request.add(params);


        final Dialog loadingDialog = DialogHelper.createLoadingDialog(context, context.getString(ResourceLib.getStringId("fyos_login")));
        int whatCode = 20;
        // What code 20. Both failure paths call listener.checkFailed when a listener is present,
        // and also call notifyLoginFail, so the login or switch-account listener hears about it
        // too.
        sendRequest(whatCode,request, new OnResponseListener() {
            @Override
            public void onStart(int i) {
                DialogHelper.showDialog(loadingDialog);
            }

            @Override
            public void onSucceed(int i, Response response) {
                // A non-200 status is told like a transport failure.
                if (response.getHeaders().getResponseCode() == 200) {
                    String json = response.get().toString();

                    ResponseHandler.handleCheckLogin(listener,json,extra,type);
                } else {
                    // The listener is optional. A null listener only skips checkFailed, while
                    // notifyLoginFail still runs.
                    if (null != listener) {
                        listener.checkFailed();
                    }
                    notifyLoginFail("netWork error code = " + response.getHeaders().getResponseCode());
                }
            }

            @Override
            public void onFailed(int i, Response response) {
                if (null != listener) {
                    listener.checkFailed();
                }
                notifyLoginFail("onFailed  = " + responseToString(response));
                showNetError();
                Log.i("OSSDK", "onFailed = " + responseToString(response));
            }

            @Override
            public void onFinish(int i) {
                DialogHelper.dismissDialog(loadingDialog);
            }
        });
    }


    /**
     * ResetPassword api
     *
     * @param email mail
     */
    public void requestResetPassword(final Activity activity, String email){

        // Email password reset under what code 22, signed with the reset salt that the phone reset
        // also uses.
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        final Request<String> request = new StringRequest(transformUrl(ApiUrls.SdkUrls.getPwdResetUrl()), RequestMethod.POST);

        TreeMap<String, String> params = new TreeMap<>();
        params.put("email", email);
        params.put("tm", timestamp);
        params.put("ver", "v3");

        String sign = MapEncoder.sign(params, "YOUR_RESET_PASSWORD_SALT");
        request.add("sign", sign);
        request.add(params);

        final Dialog loadingDialog = DialogHelper.createLoadingDialog(activity,activity.getString(ResourceLib.getStringId("fyos_dialog_sending")));
        int whatCode = 22;
        sendRequest(whatCode,request, new OnResponseListener() {
            @Override
            public void onStart(int i) {
                DialogHelper.showDialog(loadingDialog);
            }

            @Override
            public void onSucceed(int i, Response response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    Logger.logDebug("requestForgetPwd onSucceed result: " + response.get());
                    // Mode 0 marks the email reset. resetPhonePassword passes 1 to the same
                    // handler.
                    ResponseHandler.handlePasswordReset(activity, 0, response.get().toString());
                } else {
                    Log.e("OSSDK", "reset password fail!");
                    // A non-200 status shows the reset-failed toast from resources and does not
                    // call notifyLoginFail.
                    ToastUtil.showToast(OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_reset_pwd_fail")));
                }
            }

            @Override
            public void onFailed(int i, Response response) {
                Log.i("OSSDK", "onFailed = " + responseToString(response));
                // A transport failure here goes to the login-failure listener and the toast, as
                // the login calls do.
                notifyLoginFail("net err=" + responseToString(response));
                showNetError();
            }

            @Override
            public void onFinish(int i) {
                DialogHelper.dismissDialog(loadingDialog);
            }
        });
    }


    /**
     * CreateOrder api
     *
     * @param context       contextId
     * @param param         OSOrderParam
     * @param orderCallback listener
     */

    public void createOrder(Context context, OSOrderParam param, final OrderCallback orderCallback)  {

        // Orders need a stored user. Without one, nothing is sent and the callback gets 63233
        // immediately.
        UserInfo info = UserInfoStore.getUserInfo();
        if (info != null) {

            String userId = info.getUserId();
            String timestamp = (System.currentTimeMillis() / 1000) + "";

            final Request<String> request = new StringRequest(transformUrl(ApiUrls.SdkUrls.getOrderUrl()), RequestMethod.POST);

            // The map holds every order field plus bundle_id from the context's package name and
            // gid from AppConfig. They are all signed together with the order salt.
            TreeMap params = new TreeMap<>();
            params.put("userid", userId);
            params.put("goods_id", param.getGoodsId());
            params.put("goods_name", param.getGoodsName());
            params.put("goods_price", param.getGoodsPrice());
            params.put("bundle_id", context.getPackageName());
            params.put("tpp_id", "102");
            params.put("cp_oid", param.getCpOrderId());
            params.put("tpp_unit", param.getTppUnit());
            params.put("gid", AppConfig.platformId);
            params.put("sid", param.getsId());
            params.put("roleid", param.getRoleId());
            params.put("rolename", param.getRoleName());
            params.put("ext", param.getExt());
            params.put("tm", timestamp);
            params.put("ver", "v3");
            String sign = MapEncoder.sign(params, "YOUR_ORDER_SALT");
            request.add("sign", sign);
            request.add(params);
            // What code 32. No loading dialog is used, which is why onStart and onFinish are
            // empty.
            int whatCode = 32;
            sendRequest(whatCode,request, new OnResponseListener() {
                @Override
                public void onSucceed(int i, Response response) {
                    if (response.getHeaders().getResponseCode() == 200) {
                        String json = response.get().toString();
                        Logger.logDebug("requestForgetPwd onSucceed result: " + json);
                        // Only a 200 response reaches the handler. Any outcome reported from there
                        // on is the handler's responsibility.
                        ResponseHandler.handleOrderResponse(json, orderCallback);
                    } else {
                        Log.e("OSSDK", "A network exception occurred while the order was being created！");
                        if (null != orderCallback) {
                            // Error 63234 means the server answered with a non-200 status, and the
                            // message includes that status.
                            orderCallback.onFailed(63234, "net err code:" + response.getHeaders().getResponseCode() + ",please a later again");
                        }
                    }
                }

                @Override
                public void onFailed(int i, Response response) {
                    Log.i("OSSDK", "onFailed = " + responseToString(response));
                    if (null != orderCallback) {
                        // Error 63235 means a transport failure, or sendRequest found no network.
                        // In the offline case the message reads "service   err:response is null".
                        orderCallback.onFailed(63235,"service   err:" + responseToString(response));
                    }
                    showNetError();
                }

                @Override
                public void onStart(int i) {

                }

                @Override
                public void onFinish(int i) {

                }
            });
        } else if (null != orderCallback) {
            orderCallback.onFailed(63233,"login status err");
        }
    }

    /**
     * Shows the network-error toast through FoyoOSSDK.runOnMainThread with no delay, so it can be
     * called from queue callbacks or any other thread.
     */
    private void showNetError() {
        FoyoOSSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_net_error")));
            }
        }, 0L);
    }

    /**
     * Returns the developerPayload field of the purchase JSON. A missing field gives "" from
     * optString, and unparsable JSON also gives "", which verifyPurchase then sends as "oid".
     */
    private String parseDeveloperPayload(String purchaseData){
        try {
            JSONObject json = new JSONObject(purchaseData);
            return  json.optString("developerPayload");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Packs the five purchase fields into one JSON string, sent as a single "receipt_data"
     * parameter. If a put throws, the fields added before it are still returned.
     */
    private String buildReceiptJson(OrderParam param){
        JSONObject json = new JSONObject();
        try {
            json.put("purchaseData", param.purchaseData);
            json.put("dataSignature", param.dataSignature);
            json.put("responseCode", param.responseCode);
            json.put("resultCode", param.resultCode);
            json.put("currBuyType", param.currBuyType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Sends a purchase receipt for server-side checking under what code 33. The "oid" comes from
     * the payload stored in the purchase data. A 200 response goes to handleCallbackResponse,
     * which alone receives the callback. A non-200 status or a transport failure is reported
     * through the pay listener's onGpStatus instead, so the callback is not invoked on those
     * paths.
     */
    public void verifyPurchase(Activity activity, OrderParam param, final CompleteCallback callback) {
        String oid = parseDeveloperPayload(param.purchaseData);
        String receipt_data = buildReceiptJson(param);
        String timestamp = (System.currentTimeMillis() / 1000) + "";

        String URL = ApiUrls.SdkUrls.getNotifyUrl();
        final Request<String> request = new StringRequest(transformUrl(URL), RequestMethod.POST);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("receipt_data", receipt_data);
        params.put("oid", oid);
        params.put("tm", timestamp);
        params.put("ver", "v3");

        String sign = MapEncoder.sign(params,"YOUR_NOTIFY_SALT");
        request.add("sign", sign);
        request.add(params);
        final Dialog loadingDialog = DialogHelper.createLoadingDialog(activity,activity.getString(ResourceLib.getStringId("fyos_order_sureing")));
        int whatCode = 33 ;
        sendRequest(whatCode,request, new OnResponseListener() {
            @Override
            public void onStart(int i) {
                DialogHelper.showDialog(loadingDialog);
            }

            @Override
            public void onSucceed(int i, Response response) {
                int code = response.getHeaders().getResponseCode();
                if (code == 200) {
                    Logger.logDebug("request onSucceed result: " + response.get());
                    ResponseHandler.handleCallbackResponse(callback, response.get().toString());
                } else {
                    OSPayListener listener = FoyoOSSDK.getInstance().getPayListener();
                    if (listener != null) {
                        // The status code goes into the text, for example "inner err responseCode
                        // : 502", and the callback is not called.
                        listener.onGpStatus("inner err responseCode : " + code);
                    }
                }
            }
            @Override
            public void onFailed(int i, Response response) {
                OSPayListener listener = FoyoOSSDK.getInstance().getPayListener();
                if (listener != null) {
                    listener.onGpStatus("inner err:" + responseToString(response));
                }

                Log.i("OSSDK", "onFailed = " + responseToString(response));
                showNetError();
            }

            @Override
            public void onFinish(int i) {
                DialogHelper.dismissDialog(loadingDialog);
            }
        });
    }

    /**
     * Never returns null. A null response gives "response is null", a response with a null body
     * gives "o is null ", and anything else gives the body's toString.
     */
    private String responseToString(Response response)
    {
        if (response == null)
        {
            return "response is null";
        }
        Object o = response.get();
        if (o != null) {
            return o.toString();
        } else {
            return "o is null ";
        }
    }

    /**
     * Completion hook passed through verifyPurchase to ResponseHandler.handleCallbackResponse.
     */
    public interface CompleteCallback {
        void onComplete();
    }


    /**
     * SDK start-up request under what code 35. It sends channel, language, app version and
     * platform id with developer_platform fixed to "google". Every failure path ends in
     * initFailHandler, which opens OSInitErrorActivity. That includes having no network:
     * sendRequest calls onFailed(0, null), which reaches the same handler.
     */
    public void requestInit(final Activity activity) {

        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String URL = ApiUrls.SdkUrls.getInitUrl();
        final Request<String> request = new StringRequest(transformUrl(URL), RequestMethod.POST);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("tm", timestamp);
        params.put("zoneid", AppConfig.channelId);
        params.put("language", LocaleUtil.getLanguageCode());
        params.put("developer_platform", "google");
        params.put("ver", "v3");
        params.put("sdk_ver", "2.0");
        params.put("gid_ver", AppUtils.getVersionName());
        params.put("gid", AppConfig.platformId);
        String sign = MapEncoder.sign(params,"YOUR_INIT_SALT");
        request.add("sign", sign);
        request.add(params);
        int whatCode = 35;
        sendRequest(whatCode,request, new OnResponseListener() {
            @Override
            public void onSucceed(int i, Response response) {
                int code = response.getHeaders().getResponseCode();
                if (code == 200) {
                    Logger.logDebug("init result : " + response.get().toString());
                    // The handler also gets initFailHandler, so it can open the error screen when
                    // the body reports a failure even though the status was 200.
                    ResponseHandler.handleInitResponse(activity, initFailHandler, response.get().toString());

                } else {
                    if (initFailHandler != null) {
                        initFailHandler.onInitFailed(activity);
                    }
                }
                Log.i("OSSDK", "onSucceed responseCode = " + code);
            }

            @Override
            public void onFailed(int i, Response response) {
                if (initFailHandler != null) {
                    initFailHandler.onInitFailed(activity);
                }
                Log.i("OSSDK", "onFailed = " + responseToString(response));
            }

            @Override
            public void onStart(int i) {

            }

            @Override
            public void onFinish(int i) {

            }
        });
    }

    /**
     * Fetches the floating-menu configuration under what code 51, with the same salt and much the
     * same fields as requestInit. Both failure paths report -1 to the listener: "server error" for
     * a non-200 status, or the response text for a transport failure.
     */
    public void requestFloatConfig(final Activity activity, final OSResultListener listener) {

        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String URL = ApiUrls.SdkUrls.getClientFloatingUrl();
        final Request<String> request = new StringRequest(transformUrl(URL), RequestMethod.POST);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("tm", timestamp);
        params.put("zoneid", AppConfig.channelId);
        params.put("language", LocaleUtil.getLanguageCode());
        params.put("ver", "v3");
        params.put("sdk_ver", "2.0");
        params.put("gid_ver", AppUtils.getVersionName());
        params.put("gid", AppConfig.platformId);
        String sign = MapEncoder.sign(params,"YOUR_INIT_SALT");
        request.add("sign", sign);
        request.add(params);
        int whatCode = 51;
        sendRequest(whatCode,request, new OnResponseListener() {
            @Override
            public void onSucceed(int i, Response response) {
                int code = response.getHeaders().getResponseCode();
                if (code == 200) {
                    Logger.logDebug("float result : " + response.get().toString());
                    // The body and listener go to ResponseHandler.handleFaqResponse, which decides
                    // what the listener hears on a 200 response.
                    ResponseHandler.handleFaqResponse(activity, response.get().toString(), listener);
                } else {
                    listener.onFailed(-1, "server error");
                }
                Log.i("OSSDK", "onSucceed responseCode = " + code);
            }

            @Override
            public void onFailed(int i, Response response) {
                Log.i("OSSDK", "onFailed = " + responseToString(response));
                listener.onFailed(-1, responseToString(response));
            }

            @Override
            public void onStart(int i) {

            }

            @Override
            public void onFinish(int i) {

            }
        });
    }

    /**
     * Asks the server to send an SMS code, with type sent as "apitype" under what code 36. On a
     * non-200 status the callback gets the HTTP status as its code. On a transport failure it gets
     * the what value instead: 36 from the queue, or 0 when sendRequest found no network.
     */
    public void requestSmsCode(Context context, String type, String country, String mobile, final ResponseCallback responseCallback) {

        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String url = ApiUrls.SdkUrls.getSmsCodeSendUrl();
        final Request<String> request = new StringRequest(transformUrl(url), RequestMethod.POST);

        TreeMap<String, String> params = new TreeMap<>();
        params.put("apitype", type);
        params.put("phone_code", country);
        params.put("mobile", mobile);
        params.put("tm", timestamp);
        params.put("ver", "v3");
        String sign = MapEncoder.sign(params,"YOUR_SMS_SEND_SALT");
        request.add("sign", sign);
        request.add(params);
        final Dialog loadingDialog = DialogHelper.createLoadingDialog(context,context.getString(ResourceLib.getStringId("fyos_dialog_sending")));
        int whatCode = 36;
        sendRequest(whatCode,request, new OnResponseListener() {
            @Override
            public void onStart(int i) {
                DialogHelper.showDialog(loadingDialog);
            }

            @Override
            public void onSucceed(int what, Response response) {
                int code = response.getHeaders().getResponseCode();
                if (code == 200) {
                    Logger.logDebug("request onSucceed result: " + response.get());
                    // On a 200 response the handler parses the body and calls onSuccess or
                    // onFailed on the callback.
                    ResponseHandler.handleSmsResponse(response.get().toString(), responseCallback);
                } else {
                    if (responseCallback != null) {
                        responseCallback.onFailed(code, "netWork");
                    }
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                if (responseCallback != null) {
                    responseCallback.onFailed(what, responseToString(response));
                }
                showNetError();
                Log.i("OSSDK", "onFailed = " + responseToString(response));
            }

            @Override
            public void onFinish(int i) {
                DialogHelper.dismissDialog(loadingDialog);
            }
        });
    }

    /**
     * 获取短信验证码
     */
    public interface ResponseCallback {
        /**
         * The serial and countdown delivered here come from the handler parsing the send-code
         * response.
         */
        void onSuccess(String serial, String countDown);
        void onFailed(int code, String msg);
    }

    /**
     * Checks an SMS code against its serial under what code 37. Unlike the other methods, it
     * parses the body here with ApiResponse and does not go through a ResponseHandler entry point.
     */
    public void verifySmsCode(Context context, final String phoneCode, final String phone, String serial, String smscode, final VerifyCallback responseCallback) {

        String timestamp = (System.currentTimeMillis() / 1000) + "";
        String url = ApiUrls.SdkUrls.getSmsCodeVerifyUrl();
        final Request<String> request = new StringRequest(transformUrl(url), RequestMethod.POST);
        TreeMap<String, String> params = new TreeMap<>();

        params.put("phone_code", phoneCode);
        params.put("mobile", phone);
        params.put("serial", serial);
        params.put("smscode", smscode);
        params.put("tm", timestamp);
        params.put("ver", "v3");
        String sign = MapEncoder.sign(params,"YOUR_SMS_VERIFY_SALT");
        request.add("sign", sign);
        request.add(params);
        final Dialog loadingDialog = DialogHelper.createLoadingDialog(context,context.getString(ResourceLib.getStringId("fyos_dialog_sending")));
        int whatCode = 37;
        sendRequest(whatCode,request, new OnResponseListener() {
            @Override
            public void onStart(int i) {
                DialogHelper.showDialog(loadingDialog);
            }

            @Override
            public void onSucceed(int what, Response response) {
                if (response.getHeaders().getResponseCode() == 200) {

                    // Built from the raw body. isSuccess and getCode then decide which callback
                    // branch runs.
                    ApiResponse bean = new ApiResponse(response.get().toString());
                    if (bean.isSuccess())
                    {
                        if (null != responseCallback) {
                            responseCallback.onSuccess();
                        }
                    }
                    else
                    {
                        if (responseCallback != null)
                        {
                            // The server's error code is turned into display text by
                            // ResponseHandler.getErrorMessage before it is passed to onFailure.
                            String msg = ResponseHandler.getErrorMessage(bean.getCode());
                            responseCallback.onFailure(msg);
                        }
                    }
                } else {
                    if (responseCallback != null) {
                        responseCallback.onFailure("network error！");
                    }
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                if (responseCallback != null) {
                    // A transport failure passes the response text, for example "response is null"
                    // when offline, and also shows the toast.
                    responseCallback.onFailure(responseToString(response));
                }
                showNetError();
                Log.i("OSSDK", "onFailed = " + responseToString(response));
            }

            @Override
            public void onFinish(int i) {
                DialogHelper.dismissDialog(loadingDialog);
            }
        });
    }


    /**
     * 验证短信验证码
     */
    public interface VerifyCallback {
        void onSuccess();
        void onFailure(String message);
    }


    /**
     * Registers by phone under what code 38, sending the same serial and smscode fields as
     * verifySmsCode together with the encoded password. On a 200 response the plain password goes
     * to handlePhoneRegister. A non-200 status or a transport failure goes to notifyLoginFail.
     */
    public void requestPhoneRegister(Context context, String country, String phone, String serial, String smscode, final String password ){

        String timestamp = (System.currentTimeMillis() / 1000) + "";
        String url = ApiUrls.SdkUrls.getMobileUrl();
        final Request<String> request = new StringRequest(transformUrl(url), RequestMethod.POST);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("phone_code", country);
        params.put("mobile", phone);
        params.put("serial", serial);
        params.put("password", MapEncoder.encodePassword(password));
        params.put("smscode", smscode);
        params.put("tm", timestamp);
        params.put("ver", "v3");
        String sign = MapEncoder.sign(params,"YOUR_REGISTER_SALT");
        request.add("sign", sign);
        request.add(params);
        final Dialog loadingDialog = DialogHelper.createLoadingDialog(context,context.getString(ResourceLib.getStringId("fyos_dialog_sending")));
        int whatCode = 38;
        sendRequest(whatCode,request, new OnResponseListener() {
            @Override
            public void onStart(int i) {
                DialogHelper.showDialog(loadingDialog);
            }

            @Override
            public void onSucceed(int what, Response response) {
                int code = response.getHeaders().getResponseCode();
                if (code == 200) {
                    ResponseHandler.handlePhoneRegister(context, response.get().toString(), password);
                } else {
                    notifyLoginFail("netWork error code = " + code);
                }
            }
            @Override
            public void onFailed(int what, Response response) {
                notifyLoginFail(responseToString(response));
                showNetError();
                Log.i("OSSDK", "onFailed = " + responseToString(response));
            }

            @Override
            public void onFinish(int i) {
                DialogHelper.dismissDialog(loadingDialog);
            }
        });
    }

    /**
     * Resets a phone account's password under what code 41, signed with the same salt as the email
     * reset. No callback is taken, so the outcome reaches the user only through the handler, a
     * toast or the log.
     */
    public void resetPhonePassword( Context context, String country, String phone, String serial,
                                   String smscode, String password) {
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        String URL = ApiUrls.SdkUrls.getPwdResetMobileUrl();
        final Request<String> request = new StringRequest(transformUrl(URL), RequestMethod.POST);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("phone_code", country);
        params.put("mobile", phone);
        params.put("serial", serial);
        params.put("smscode", smscode);
        params.put("password", MapEncoder.encodePassword(password));
        params.put("tm", timestamp);
        params.put("ver", "v3");
        String sign = MapEncoder.sign(params, "YOUR_RESET_PASSWORD_SALT");
        request.add("sign", sign);
        request.add(params);
        final Dialog loadingDialog = DialogHelper.createLoadingDialog(context,context.getString(ResourceLib.getStringId("fyos_dialog_sending")));
        int whatCode = 41;
        sendRequest(whatCode,request, new OnResponseListener() {
            @Override
            public void onStart(int i) {
                DialogHelper.showDialog(loadingDialog);
            }

            @Override
            public void onSucceed(int what, Response response) {
                // A non-200 status shows the reset-failed toast, as the email reset does.
                if (response.getHeaders().getResponseCode() == 200) {
                    String json = response.get().toString();

                    ResponseHandler.handlePasswordReset(context,1,json);
                } else {
                    ToastUtil.showToast(OSApplication.sContext.getResources().getString(ResourceLib.getStringId("fyos_reset_pwd_fail")));
                }
            }

            @Override
            public void onFailed(int i, Response response) {
                // A transport failure only toasts and logs. No listener is notified here.
                showNetError();
                Log.i("OSSDK", "onFailed = " + responseToString(response));
            }

            @Override
            public void onFinish(int i) {
                DialogHelper.dismissDialog(loadingDialog);
            }
        });
    }

    /**
     * Uploads tracking content to the track URL without passing it through transformUrl. The
     * caller picks the what code. The file is deleted only after a 200 response. Any other status,
     * a transport failure, or no network leaves it on disk.
     */
    public void uploadFileAndDelete(final File file, String content, int what) {

        final Request<String> request = NoHttp.createStringRequest(ApiUrls.TrackUrls.getTrackUrl(), RequestMethod.POST);
        request.add("content", content);
        sendRequest(what,request, new OnResponseListener() {
            @Override
            public void onSucceed(int likn, Response response) {
                int code = response.getHeaders().getResponseCode();
                if (code == 200) {
                    file.delete();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                Log.i("OSSDK", " s   =  " + responseToString(response));
                showNetError();
            }

            @Override
            public void onStart(int what) {

            }

            @Override
            public void onFinish(int what) {

            }
        });
    }


    /**
     * Registers a push token with the device puid, advertising id and package name under what code
     * 49. A 200 response only gets its body logged through ResponseHandler.logFcmResult, and other
     * outcomes are logged or toasted.
     */
    public void requestToken(String token) {

        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String URL = ApiUrls.SdkUrls.getFcmTokenUrl();
        final Request<String> request = new StringRequest(transformUrl(URL), RequestMethod.POST);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("zoneid", AppConfig.channelId);
        params.put("language", LocaleUtil.getLanguageCode());
        params.put("gid", AppConfig.platformId);
        params.put("puid", DeviceInfo.getDeviceId());
        params.put("ad_id", DeviceInfo.getAdId());
        params.put("token", token);
        params.put("package_name", OSApplication.sContext.getPackageName());
        params.put("tm", timestamp);
        params.put("ver", "v3");
        String sign = MapEncoder.sign(params,"YOUR_INIT_SALT");
        request.add("sign", sign);
        request.add(params);
        int whatCode = 49;
        sendRequest(whatCode,request, new OnResponseListener() {
            @Override
            public void onSucceed(int i, Response response) {
                int code = response.getHeaders().getResponseCode();

                if (code == 200) {
                    // responseToString never returns null, so logFcmResult always receives text.
                    ResponseHandler.logFcmResult(responseToString(response));
                } else {
                    Log.e("OSSDK", "request token onFailed = " + response.getHeaders().getResponseCode());
                }
            }

            @Override
            public void onFailed(int i, Response response) {
                Log.i("OSSDK", "request token onFailed = " + responseToString(response));
                showNetError();
            }

            @Override
            public void onStart(int i) {

            }

            @Override
            public void onFinish(int i) {

            }
        });
    }


    /**
     * Reports that a push message arrived, sending both the SDK's message id and the push
     * service's message id under what code 50. It is handled like requestToken: log on 200, error
     * log otherwise.
     */
    public void reportFcmReceived(String msgId, String fcmMsgId) {

        String timestamp = System.currentTimeMillis() / 1000 + "";
        String url = ApiUrls.SdkUrls.getFcmReceivedUrl();
        final Request<String> request = new StringRequest(transformUrl(url), RequestMethod.POST);
        Logger.logDebug("fcmReceivedUrl = " + ApiUrls.SdkUrls.getFcmReceivedUrl());
        TreeMap<String, String> params = new TreeMap<>();
        params.put("gid", AppConfig.platformId);
        params.put("message_id", msgId);
        params.put("fcm_message_id", fcmMsgId);
        params.put("puid", DeviceInfo.getDeviceId());
        params.put("ad_id", DeviceInfo.getAdId());
        params.put("tm", timestamp);
        params.put("ver", "v3");
        String sign = MapEncoder.sign(params,"YOUR_INIT_SALT");

        request.add("sign", sign);
        request.add(params);
        int whatCode = 50;
        sendRequest(whatCode,request, new OnResponseListener() {
            @Override
            public void onSucceed(int i, Response response) {
                Log.i("OSSDK", "request code = " + response.getHeaders().getResponseCode());
                int code = response.getHeaders().getResponseCode();

                if (code == 200) {
                    ResponseHandler.logFcmResult(responseToString(response));
                } else {
                    Log.e("OSSDK", "request FCMReceived onFailed = " + response.getHeaders().getResponseCode());
                }
            }

            @Override
            public void onFailed(int i, Response response) {
                Log.i("OSSDK", "request FCMReceived onFailed = " + responseToString(response));
                showNetError();
            }

            @Override
            public void onStart(int i) {

            }

            @Override
            public void onFinish(int i) {

            }
        });
    }

    /**
     * Sends a login failure to one of two listeners, chosen by the static
     * OS3LoginDynaActivity.loginMode. A value of 0 selects the login listener, and any other value
     * selects the switch-account listener. If the chosen listener is unset, the message is
     * dropped.
     */
    private  void notifyLoginFail( String msg )
    {
        if (OS3LoginDynaActivity.loginMode == 0) {
            OSLoginListener listener = FoyoOSSDK.getInstance().getLoginListener();
            if (listener != null) {
                listener.osLoginFail(msg);
            }
        } else {
            OSSwitchAccountListener listener = FoyoOSSDK.getInstance().getSwitchAccountListener();
            if (listener != null) {
                listener.osLoginFail(msg);
            }
        }
    }

    /**
     * Loads a bitmap from any URL under what code 17, going through sendRequest without
     * transformUrl. It still gets the Sdk-Param header, and the Host header is added only when the
     * URL has an /sdk/v3/ path. When offline, onFailed(0, null) still reaches the callback as
     * onFail("fail").
     */
    public  void loadImage(String url,final OSImgCallback callback )
    {
        int whatCode = 17;

        sendRequest(whatCode,NoHttp.createImageRequest(url),new SimpleResponseListener<Bitmap>()
        {

            @Override
            public void onSucceed(int what, Response<Bitmap> response) {
                Bitmap bitmap = response.get();
                callback.onSuccess(bitmap);
            }

            @Override
            public void onFailed(int what, Response<Bitmap> response) {
                super.onFailed(what, response);
                callback.onFail("fail");
            }
        });
    }

    public void doNothing(String ss,int i)
    {

    }

    /**
     * Hook for reacting to a failed init. The one used here is the static default below.
     */
    public interface InitFailHandler{
        void onInitFailed(Context context);
    }
    /**
     * Shared by all requestInit calls. It opens OSInitErrorActivity from the context it is given.
     * requestInit passes the calling Activity, and Android would require FLAG_ACTIVITY_NEW_TASK to
     * start an activity from a non-Activity context.
     */
    private static InitFailHandler initFailHandler = new InitFailHandler() {
        @Override
        public void onInitFailed(Context context) {
            context.startActivity(new Intent(context, OSInitErrorActivity.class));
            Log.i("OSSDK", "initFailed !");
        }
    };

}
