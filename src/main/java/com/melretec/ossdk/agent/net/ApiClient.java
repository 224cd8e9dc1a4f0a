/*
 * Sends HTTP requests through one shared NoHttp queue and builds the statistics report sent for
 * game events. sendRequest is the common path: it checks connectivity, attaches an encoded
 * Sdk-Param header, and when HTTP DNS is enabled adds a Host header before queueing.
 * reportStatistic gathers current user, role and device fields into a sorted map, encodes them
 * into one transdata value and sends it as a low-priority GET through that path.
 */
package com.melretec.ossdk.agent.net;

import android.util.Log;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OSApplication;
import com.melretec.ossdk.agent.util.AppConfig;
import com.melretec.ossdk.agent.util.AppUtils;
import com.melretec.ossdk.agent.util.DeviceInfo;
import com.melretec.ossdk.agent.util.KeyedBase64Encoder;
import com.melretec.ossdk.agent.util.Logger;
import com.melretec.ossdk.agent.util.MapEncoder;
import com.melretec.ossdk.agent.util.NetworkUtil;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.melretec.ossdk.agent.util.UserInfoStore;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.TreeMap;

public class ApiClient {

    /**
     * Lazily created by getInstance with double-checked locking; volatile makes the fully
     * constructed instance visible to threads that skip the lock.
     */
    private static volatile ApiClient instance;
    /**
     * The one queue shared by every request from this client, created with a size of 5.
     */
    private RequestQueue requestQueue = NoHttp.newRequestQueue(5);

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the encoded device and platform identifiers for the Sdk-Param header, or an empty
     * string if encoding throws.
     */
    private String buildSdkParam() {
        String sdkParam = "";
        try {
            //Generating sdk_param parameter
            TreeMap<String, String> sdkParmMap = new TreeMap<String, String>();
            sdkParmMap.put("puid", DeviceInfo.getDeviceId());
            sdkParmMap.put("sdk_ver", "2.0");
            sdkParmMap.put("gid", AppConfig.platformId);

            sdkParam = MapEncoder.encode(sdkParmMap);
            sdkParam = KeyedBase64Encoder.encodeWithKey(sdkParam, "YOUR_SDK_PARAM_KEY");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sdkParam = "";
        }
        return sdkParam;
    }

    private <T> void sendRequest(int what, Request<T> request, OnResponseListener<T> sl) {
        if (!NetworkUtil.isNetworkAvailable(OSApplication.sContext)) {
            showNetworkError();
            // With no network the request is never queued: a toast is shown and the listener gets
            // what 0 and a null response, so onFailed handlers must accept null.
            if (sl != null)
                sl.onFailed(0, null);
            return;
        }
        request.addHeader("Sdk-Param", buildSdkParam());
        request.setTag(what);
        // The Host header is taken from the SDK base URL; paths containing tj/sdk/v3, which every
        // TrackUrls address has, are left without it, so statistics requests keep their own host.
        if (ConfigManager.getInstance().isHttpDnsEnabled()) {
            String url = ApiUrls.SdkUrls.getBaseUrl();
            String path = request.url();
            Logger.logDebug("add Host baseURk : " + url);
            if (!path.contains("tj/sdk/v3"))
                request.addHeader("Host", AppUtils.getHost(url));
        }
        requestQueue.add(what, request, sl);
    }


    /**
     * A missing user or role leaves the matching fields as empty strings instead of dropping them,
     * so every report carries the same key set; online is sent as its decimal text.
     */
    public void reportStatistic(String evt, FyosRoleInfo roleInfo, int online) {
        Log.i("OSSDK", "evt = " + evt);
        String userid = "";
        String puid = "";
        String gid = "";
        String sid = "";
        String sname = "";
        String roleid = "";
        String rolename = "";
        String role_create_time = "";
        String level = "";
        String vipLevel = "";
        UserInfo user = UserInfoStore.getCurrentUser();
        if (user != null) {
            userid = user.getUserId();
        }
        if (roleInfo != null) {
            roleid = roleInfo.roleId;
            rolename = roleInfo.roleName;
            role_create_time = roleInfo.roleCreateTime;
            sid = roleInfo.serverId;
            sname = roleInfo.serverName;
            level = roleInfo.roleLevel;
            vipLevel = roleInfo.roleVipLevel;
        }

        puid = DeviceInfo.getDeviceId();
        gid = AppConfig.platformId;
        // Whole seconds since the epoch, e.g. 1234567890123 ms becomes "1234567890".
        String tm = "" + System.currentTimeMillis() / 1000;

        // Keys sort by String order, so the underscore-prefixed device keys come before the
        // lowercase ones in the encoded text.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("userid", userid);
        params.put("evt", evt);
        params.put("puid", puid);//(String)
        params.put("gid", gid);//(String)
        params.put("sid", sid);//(String)
        params.put("sname", sname);//(String)
        params.put("roleid", roleid);//(String)
        params.put("rolename", rolename);//(String)
        params.put("role_create_time", role_create_time);//(String)
        params.put("level", level);//(String)
        params.put("vip", vipLevel);//(String)
        params.put("ver", "2.0");//(String)
        params.put("online", online + "");//(String)
        params.put("_sv", DeviceInfo.getOsVersion());// system version
        params.put("_pm", DeviceInfo.getDeviceModel());// phone model
        params.put("_sr", DeviceInfo.getScreenResolution());
        params.put("_nt", DeviceInfo.getNetworkType2());
        params.put("_isp", DeviceInfo.getSimOperatorName2());
        params.put("tm", tm);

        String transData = "";
        try {
            transData = MapEncoder.encode(params);
            // If encoding throws, the request still goes out with an empty transdata value.
            transData = KeyedBase64Encoder.encodeWithKey(transData, "YOUR_TRANSDATA_KEY");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            transData = "";
        }

        Request<String> request = new StringRequest(ApiUrls.TrackUrls.getClientUrl(), RequestMethod.GET);
        request.add("transdata", transData);
        request.setPriority(Priority.LOW);
        // What id 85 marks statistics requests; only onSucceed acts, logging the body on HTTP 200
        // and an error on any other code.
        sendRequest(85, request, new OnResponseListener<String>() {
            @Override
            public void onFinish(int i) {
            }

            @Override
            public void onFailed(int i, Response<String> response) {
            }

            @Override
            public void onStart(int i) {
            }

            @Override
            public void onSucceed(int i, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    Logger.logDebug("requestStatistic onSucceed result: " + response.get());
                } else {
                    Log.e("OSSDK", "reset requestStatistic fail!");
                }
            }
        });
    }

    private void showNetworkError() {
        // sendRequest can run on any thread, so the toast is posted to the main thread with no
        // delay.
        FoyoOSSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showCustomToast(OSApplication.sContext.getString(ResourceLib.getStringId("fyos_net_error")));
            }
        }, 0);
    }
}
