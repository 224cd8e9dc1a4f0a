/*
 * A single, process-wide entry point the host game calls for setup, login, payment, reporting and
 * activity lifecycle events. init stores the host activity, reads the game and zone ids from
 * manifest metadata, reports event 101 and asks the server to initialize twice. It also installs
 * the init listener whose onSuccess creates the pay handler. login, pay, subPay and upgrade post
 * their work through that stored activity, so init must run first. The float view and the report
 * timers are started in onResume and stopped or hidden in onPause, logout and onDestory.
 */
package com.melretec.ossdk.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.melretec.ossdk.agent.googlepay.GooglePayHandler;
import com.melretec.ossdk.agent.googlepay.PayHandler;
import com.melretec.ossdk.agent.listener.OSBindingListener;
import com.melretec.ossdk.agent.listener.OSCrashInfoListener;
import com.melretec.ossdk.agent.listener.OSFoyoInitListener;
import com.melretec.ossdk.agent.listener.OSInitStatusListener;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSLogoutListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.listener.OSResultListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.login.FacebookLogin;
import com.melretec.ossdk.agent.login.GooglePlugin;
import com.melretec.ossdk.agent.login.LoginChecker;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.permission.PermissionManager;
import com.melretec.ossdk.agent.net.ApiClient;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.OSOrderParam;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.BaseActivity;
import com.melretec.ossdk.agent.ui.OS3LoginDynaActivity;
import com.melretec.ossdk.agent.ui.OSQuickLoginActivity;
import com.melretec.ossdk.agent.ui.OSWebActivity;
import com.melretec.ossdk.agent.util.AppConfig;
import com.melretec.ossdk.agent.util.AppUtils;
import com.melretec.ossdk.agent.util.DeviceInfo;
import com.melretec.ossdk.agent.util.LocaleUtil;
import com.melretec.ossdk.agent.util.Logger;
import com.melretec.ossdk.agent.util.PrefsUtil;
import com.melretec.ossdk.agent.util.ReportTimer;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.melretec.ossdk.agent.util.UserInfoStore;
import com.melretec.ossdk.agent.widget.FyosFloatView;

public class FoyoOSSDK {

    /**
     * Stays null until the foyo init listener's onSuccess runs; startPay, onActivityResult and
     * submitData check it before every use.
     */
    private PayHandler payManager;
    private OSLoginListener loginListener;
    private OSLogoutListener logoutListener;
    private OSPayListener payListener; // Payment result callback
    private OSInitStatusListener initStatusListener;
    private OSSwitchAccountListener switchAccountListener;
    private OSBindingListener bindingListener;
    private OSCrashInfoListener crashInfoListener;
    private OSFoyoInitListener foyoInitListener;
    /**
     * Created lazily in onResume and destroyed and nulled in onDestory, so a later onResume builds
     * a new one on the activity it is given.
     */
    private FyosFloatView floatView;
    /**
     * Set only by init; login, pay, subPay and upgrade use this activity rather than any activity
     * passed to them to reach the UI thread.
     */
    private Activity activity;
    /**
     * Bound to the main looper, so tasks posted through runOnMainThread run on the UI thread
     * whichever thread posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean bindingReady = false;
    private long lastCallTime = 0;
    private boolean permissionRequested = false;

    private FoyoOSSDK() {
    }

    // Singleton
    public static FoyoOSSDK getInstance() {
        // The holder class is initialized on the first call, so the instance is built lazily and
        // exactly once.
        return InstanceHolder.instance;
    }

    public OSCrashInfoListener getCrashInfoListener() {
        return crashInfoListener;
    }

    public void setCrashInfoListener(OSCrashInfoListener crashInfoListener) {
        this.crashInfoListener = crashInfoListener;
    }

    /**
     * Hands out the listener only once per successful upgrade: the flag is cleared here, so a
     * second call returns null until upgrade sets it again.
     */
    public OSBindingListener getBindingListener() {
        if (bindingReady) {
            bindingReady = false;
            return bindingListener;
        }
        return null;
    }

    public void setBindingListener(OSBindingListener bindingListener) {
        this.bindingListener = bindingListener;
    }

    /**
     * Does nothing if init has not stored an activity. A logged-in user with no float view gets
     * neither a menu nor a failure callback.
     */
    public void upgrade() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (UserInfoStore.isLoggedIn()) {
                        // The menu belongs to the float view, which exists only from onResume
                        // until onDestory.
                        if (getFloatView() != null) {
                            getFloatView().showMenu(false);
                            // This arms getBindingListener for exactly one later call.
                            bindingReady = true;
                        }
                    } else {
                        if (bindingListener != null) {
                            bindingListener.bindFailed("please  login");
                        }
                    }

                }
            });
        }
    }

    public String getDeviceUuid() {
        return DeviceInfo.getDeviceId();
    }

    public OSSwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    public void setSwitchAccountListener(OSSwitchAccountListener switchAccountListener) {
        this.switchAccountListener = switchAccountListener;
    }

    // Setters and Getters
    public OSInitStatusListener getInitStatusListener() {
        return initStatusListener;
    }

    public void setInitStatusListener(OSInitStatusListener initStatusListener) {
        this.initStatusListener = initStatusListener;
    }

    public void setLoginListener(OSLoginListener listener) {
        this.loginListener = listener;
    }

    public void setLogoutListener(OSLogoutListener listener) {
        this.logoutListener = listener;
    }

    public void setPayListener(OSPayListener listener) {
        this.payListener = listener;
    }

    public OSLoginListener getLoginListener() {
        return loginListener;
    }

    public OSLogoutListener getLogoutListener() {
        return logoutListener;
    }

    public OSPayListener getPayListener() {
        return payListener;
    }

    private void setOsFoyoInitListener(OSFoyoInitListener foyoInitListener) {
        this.foyoInitListener = foyoInitListener;
    }

    public OSFoyoInitListener getOsFoyoInitListener() {
        return foyoInitListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public void init(Activity activity) {
        Log.e("OSSDK", "init");
        // Every later call that needs the UI thread goes through this activity, so a second init
        // redirects them to the new one.
        this.activity = activity;
        // Test mode is forced off on every init call.
        AppConfig.testMode = false;

        // Get foyo config parameters from configuration
        int platformId = AppUtils.getMetaInt(activity, AppConfig.gameIdKey);
        int channelId = AppUtils.getMetaInt(activity, AppConfig.zoneIdKey);
        AppConfig.subChannel = AppUtils.getMetaData(activity, AppConfig.launcherActivityKey);
        // The launcher activity name is kept in preferences under this key as well as in
        // AppConfig.
        PrefsUtil.putString("cp_main_activity_name", AppConfig.subChannel);

        // Basic parameter settings
        AppConfig.platformId = String.valueOf(platformId);
        AppConfig.channelId = String.valueOf(channelId);

        // Configuration check
        if ("0".equals(AppConfig.platformId) || "0".equals(AppConfig.channelId)) {
            Log.i("OSSDK", "please config  melretec game id or zone id!");
            // Only a listener set before init hears this code 3. Init does not stop here; the
            // statistic and the init requests below still run.
            initStatusCallback(3, "foyo game id or zone id is empty!please check config");
        }

        // The startup event is reported with no role info.
        ApiClient.getInstance().reportStatistic("101", null, 0);

        // onSuccess keeps an existing pay handler, so repeated successes assign it only once.
        setOsFoyoInitListener(new OSFoyoInitListener() {
            @Override
            public void onSuccess() {
                if (payManager == null) {
                    payManager = GooglePayHandler.getInstance();
                }
            }
        });

        SdkApiClient.getInstance().preResolveBaseHost();

        // Request init now and once more after a short delay
        SdkApiClient.getInstance().requestInit(FoyoOSSDK.this.activity);
        runOnMainThread(()->{
            SdkApiClient.getInstance().requestInit(FoyoOSSDK.this.activity);

        }, 1000 );
    }

    /**
     * A positive delay posts with that delay. Zero or a negative delay posts at once, but the task
     * still runs on a later pass of the main loop, not inline.
     */
    public void runOnMainThread(Runnable task, long delayMillis) {
        if (mainHandler != null && delayMillis > 0) {
            mainHandler.postDelayed(task, delayMillis);
        } else if (mainHandler != null) {
            mainHandler.post(task);
        }
    }

    public FyosFloatView getFloatView() {
        return floatView;
    }

    /**
     * Code and message pass through unchanged; with no listener set, the status is dropped.
     */
    public void initStatusCallback(int code, String msg) {
        if (initStatusListener != null) {
            initStatusListener.callbackStatus(code, msg);
        }
    }

    public void login(Activity activity) {
        Log.i("OSSDK", "login");
        BaseActivity.loginMode = 0;
        // The stored activity is used only to reach the UI thread; the login screens are started
        // on the activity passed in.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Until the configuration reports initialized, the caller gets a failure and no
                // screen opens.
                if (!ConfigManager.getInstance().isInitialized()) {
                    if (getLoginListener() != null) {
                        getLoginListener().osLoginFail("Failed to initialize the interface，please  wait a later");
                    }
                    return;
                }
                // With no stored user, the full login screen opens. A VIP user opens quick login
                // only when remember-password, quick-login and a non-empty saved list all hold.
                // Any other user is checked against the server with the stored id, token and
                // nickname, and a failed check falls back to the login screen.
                UserInfo loginUser = UserInfoStore.getUserInfo();
                if (loginUser == null) {
                    goLogin(activity, 0, false);
                } else if (loginUser.isVip()) {//Determine if login status is vip
                    if (loginUser.isRememberPwd() && !UserInfoStore.getSavedUsers().isEmpty() && loginUser.isQuickLogin()) {//If remember password is true, saved accounts exist, and quick login is true
                        OSQuickLoginActivity.start(activity, 0, false);
                    } else {
                        goLogin(activity, 0, false);
                    }
                } else {
                    LoginChecker.getInstance().checkLogin(FoyoOSSDK.this.activity, loginUser.getUserId(), loginUser.getToken(), loginUser.getNickName(), new LoginChecker.LoginFailCallback() {
                        @Override
                        public void onCheckFailed() {
                            goLogin(activity, 0, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * loginMode is 0 from login and 1 from switchAccount; both pass isChangeUser as false.
     */
    public void goLogin(final Activity activity, final int loginMode, boolean isChangeUser) {
        Log.i("OSSDK", "goLogin");

        OS3LoginDynaActivity.start(activity, loginMode, isChangeUser);
    }

    public void logout() {
        Log.i("OSSDK", "ossdk logout");
        BaseActivity.loginMode = 0;

        UserInfo user = UserInfoStore.getLoginUser();
        if (user != null) {
        	
    		// A value of 50 signs out of the Google plugin and 51 logs out of Facebook; any other
    		// value skips third-party sign-out.
    		switch (AppConfig.sizeLimit) {
    		case 50:
    			GooglePlugin googlePlugin= GooglePlugin.getInstance();
    			if (googlePlugin!=null) googlePlugin.signOut(null);
    			break;
    		case 51:
    			FacebookLogin facebookLogin= FacebookLogin.getInstance();
    			if (facebookLogin!=null) facebookLogin.logout();
    			break;
    		default:
    			break;
    		}

            // This clears the user info that login reads via getUserInfo, so the next login opens
            // the full login screen.
            UserInfoStore.setUserInfo(null);
            if (floatView != null) {
                floatView.hide();
            }
            OSLogoutListener listener = getLogoutListener();
            if (listener != null) {
            	listener.LogoutSuccess();
            }
            ReportTimer.stopTimers();
        } else {
            OSLogoutListener listener = getLogoutListener();
            if (listener != null) {
            	listener.LogoutSuccess();
            }
        }
    }

    public void pay(final OSOrderParam param) {
        // Marks the caller's order object as a one-off payment (type 1). subPay marks it 2 and
        // otherwise follows the same path.
        param.setPayType(1);

        Log.i("OSSDK", "pay");
        // Without a prior init, the order is dropped and no pay callback fires.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startPay(param);
                }
            });
        }


    }

    /**
     * Sets the order's pay type to 2 and then runs the same UI-thread startPay path as pay.
     */
    public void subPay(final OSOrderParam param) {

        param.setPayType(2);

        Log.i("OSSDK", "subPay");
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startPay(param);
                }
            });
        }
    }

    /**
     * The pay handler stays null until the init success callback has run; until then the pay
     * listener hears a status.
     */
    private void startPay(OSOrderParam param) {
        if (payManager != null) {
            payManager.pay(param);
        } else if (getPayListener() != null) {
            // A caller that paid too early hears "init not finished" through onGpStatus, not a pay
            // failure.
            getPayListener().onGpStatus("init not finished");
        }
    }

    public void switchLanguage(int language) {
        Log.i("OSSDK", "switchLanguage = " + language);
        LocaleUtil.setLanguageSetting(language);
    }

    public void setDebug(boolean isDebug) {
        AppConfig.debugEnabled = isDebug;
    }

    /**
     * At most one branch runs, chosen by AppConfig.sizeLimit: 50 goes to the Google plugin, 51 to
     * Facebook, and 53 to the pay handler. Only the pay handler's answer is returned. For example,
     * with 53 and no pay handler yet, the result is false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("OSSDKrequestCode", "requestCode = "+requestCode+"       resultCode = "+resultCode);
        Log.i("OSSDK", "onActivityResult");

		if (GooglePlugin.getInstance()!=null && AppConfig.sizeLimit ==50) {
			GooglePlugin.getInstance().onActivityResult(requestCode, resultCode, data);
		} else if (FacebookLogin.getInstance()!=null && AppConfig.sizeLimit ==51) {
            FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        }else if (payManager != null && AppConfig.sizeLimit ==53) {
            return payManager.onActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    /**
     * Forwards the permission results to the PermissionManager singleton unchanged.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Triggers the permission requests.
     */
    public void requestPermission() {
        permissionRequested = true;
        // PermissionManager does the requesting; onRequestPermissionsResult must be forwarded from
        // the host activity for it to see the answers.
        PermissionManager.getInstance().start();
    }

    /**
     * Only logs each launch-intent extra key and value; no state changes.
     */
    public void onCreate(Activity activity) {
        Log.i("OSSDK", "onCreate");

        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // 取出对应Key的值
                Object value = bundle.get(key);
                Logger.logError("Key: "+key + " Value: "+value);
            }
        }
    }

    public void onResume(Activity activity) {
        Log.i("OSSDK", "onResume");
        // A return from the system settings screen triggers the permission request again before
        // anything else.
        if (PermissionManager.getInstance().hasReturnedFromSettings() ) {
            requestPermission();
        }

        // Without a logged-in user, neither the report timers nor the float view start.
        if (UserInfoStore.getLoginUser()==null) {
            return;
        }

        // 启动服务器上报
        ReportTimer.startTimers();

        // An already visible float view means this resume needs no further work.
        if (floatView!=null && floatView.isFloatShown()) {
            return;
        }
        if (floatView==null){
            floatView = new FyosFloatView(activity);
        }
        // The view is always created once a user is logged in, but it is shown only when the
        // server configuration enables floating.
        if (ConfigManager.getInstance().isFloatingEnabled()) {
            floatView.show();
        }
    }

    /**
     * Hiding the view and stopping the timers here pairs with onResume, so reporting runs only
     * while the activity is in the foreground.
     */
    public void onPause(Activity activity) {
        Log.i("OSSDK", "onPause");
        if (floatView!=null) floatView.hide();

        // 停止服务器上报
        ReportTimer.stopTimers();

    }

    /**
     * Synchronized on the singleton; it tears down the float view and stops the report timers.
     */
    public synchronized void onDestory() {
        Log.i("OSSDK", "onDestory");
        if (floatView!=null) {
            floatView.destroy();
            floatView = null;
        }
        if (payManager!=null && payManager.isEnabled()) {
        	payManager.onCreate(activity);
        }
        ReportTimer.stopTimers();
    }

    /**
     * A null role is logged and dropped without reporting.
     */
    public void submitData(FyosRoleInfo roleInfo) {
        if (roleInfo == null) {
            Log.e("OSSDK", "submitData : roleInfo is null");
            return;
        }
        String eventID = "";
        Log.e("OSSDK", "submitData = "+roleInfo.type);
        switch (roleInfo.type) {
            // Type 10 maps to event 108, 11 to 107 and 12 to 109; other types only log an error.
            case 10:
                eventID = "108";
                break;
            case 11:
                eventID = "107";
                // The saved role is what customEvent later reads through
                // UserInfoStore.getRoleInfo.
                UserInfoStore.saveRoleInfo(roleInfo);

                // The inventory query is posted to the main thread with no delay and is skipped if
                // the pay handler does not exist yet.
                runOnMainThread(()-> {
                    if (payManager != null) {
                        payManager.queryInventory();
                    }
                }, 0 );

                break;
            case 12:
                eventID = "109";
                break;
            default:
                Log.e("OSSDK", "submit data type incorrect");
                break;
        }
        ApiClient.getInstance().reportStatistic(eventID, roleInfo, 0); // 上报统计

    }

    /**
     * Opens the login screen with loginMode 1, the value that login's own path never uses.
     */
    public void switchAccount(Activity activity) {
        goLogin(activity,1,false);
    }

    /**
     * The URL from AppUtils.getServiceUrl travels to the web screen in the "key_web_url" extra; an
     * empty or null URL shows a please-login toast instead.
     */
    public void userCenter(final Activity activity) {
        String centerUrl = AppUtils.getServiceUrl();
        if (!TextUtils.isEmpty(centerUrl)) {
            Intent webintent = new Intent(activity, OSWebActivity.class);
            webintent.putExtra("key_web_url", centerUrl);
            activity.startActivity(webintent);
        } else {
            ToastUtil.showCustomToast(ResourceLib.getStringFormResouse("fyos_please_login_first"));
        }
    }

    /**
     * The FAQ result reaches the caller only through resultListener, via the float config request.
     */
    public void openFAQ(Activity activity, OSResultListener resultListener) {
        // 开始FAQ窗口页面
        SdkApiClient.getInstance().requestFloatConfig(activity, resultListener);
    }

    /**
     * Static, so it needs no instance. It attaches whatever role UserInfoStore currently holds,
     * which may be null before submitData type 11.
     */
    public static void customEvent(String eventId) {
        FyosRoleInfo roleInfo = UserInfoStore.getRoleInfo();
        ApiClient.getInstance().reportStatistic(eventId, roleInfo, 0); // 上报统计
    }

    private static class InstanceHolder {
        /**
         * JVM class initialization runs once, on the first reference, which gives a single lazily
         * built instance.
         */
        private static FoyoOSSDK instance = new FoyoOSSDK();
    }

    public void testMethod() {

    }
}
