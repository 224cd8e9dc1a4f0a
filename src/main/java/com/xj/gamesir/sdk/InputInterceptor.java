/*
 * Turns Android key and motion events from accepted controllers into the SDK's ButtonEvent,
 * AxisEvent and CompositeButtonEvent callbacks on an IGameSirEventListener. Events pass through a
 * support mode and a per-device check. They then go either straight to the listener or through
 * CodeReceiverHelper when custom key mapping is on. The mode is read from SharedPreferences and
 * refreshed on a background thread by an HTTP request at most about hourly. onResume registers the
 * broadcast receivers and binds FloatWindowService; OnDestory undoes both and drops BLE and SPP
 * links. As OnBluetoothListener it pairs found devices, starts HID or SPP connects, and mirrors
 * link state into MyWindowManager, static flags and StateEvent callbacks.
 */
package com.xj.gamesir.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.DeviceInfo;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;
import com.xj.gamesir.sdk.bluetooth.InputInfoUtils;
import com.xj.gamesir.sdk.bluetooth.LogUtil;
import com.xj.gamesir.sdk.bluetooth.OnBluetoothListener;
import com.xj.gamesir.sdk.floatwindow.CustomKeyMapView;
import com.xj.gamesir.sdk.floatwindow.FloatWindowConfig;
import com.xj.gamesir.sdk.floatwindow.FloatWindowService;
import com.xj.gamesir.sdk.floatwindow.HttpUtil;
import com.xj.gamesir.sdk.floatwindow.IconLocation;
import com.xj.gamesir.sdk.floatwindow.MyWindowManager;
import com.xj.gamesir.sdk.model.GamePadIndex;
import com.xj.gamesir.sdk.model.GamesirButton;
import com.xj.gamesir.sdk.receiver.BluetoothBroadcastReceiver;
import com.xj.gamesir.sdk.receiver.CodeReceiverHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将Android事件转换成输入事件的拦截器
 */
@SuppressLint("NewApi")
public class InputInterceptor implements OnBluetoothListener {
    /**
     * Connect-type tags passed as connect_model to report_usage: the HID tag from onHidConnected
     * and the SPP tag from onSPPConnected.
     */
    public static final String HID_CONNECT_MODEL="hid_model";
    public static final String SPP_CONNECT_MODEL="spp_model1";
    public static final String BLE_CONNECT_MODEL="ble_model";
    /**
     * 最大支持的多人手柄数量
     */
    public static int maxSupportGamepadNumber = 4;

    /**
     * Bitmask of held buttons per pad slot. It is static, so every instance shares it. onKeyDown
     * ORs button values in and onKeyUp clears them. The four entries match the (gamepadNumber - 1)
     * % 4 slot arithmetic used there.
     */
    private static int[] buttonStates = new int[]{0, 0, 0, 0};
    /**
     * Set by loadSupportMode. Each dispatch method checks it and loads the mode if it is still
     * false. Being static, it stays true for later instances, although the constructor loads the
     * mode anyway.
     */
    private static boolean configLoaded = false;
    /**
     * Routing mode read by every dispatch method. 0 translates every event. 1 translates nothing:
     * back, menu and volume keys return false and everything else returns true. 2 translates only
     * events from devices CheckIsGamesir accepts. Any other value returns true.
     * requestSupportMode's worker thread may overwrite it after a successful response.
     */
    protected static int packageNameSupprotMode = 2;
    /**
     * Static link flags set and cleared by the HID and SPP callbacks below; the BLE flag is only
     * cleared here, by OnDestory.
     */
    public static boolean gamesirHidConnected = false;
    public static boolean gamesirSppConnected = false;
    public static boolean gamesirBLEConnected = false;
    /**
     * Filled by the constructor and joined into the serial field of report_usage. Because they are
     * static, the most recently constructed instance's values are the ones reported.
     */
    public static String packageName = "";
    public static String versionName = "";
    public static String appName = "";
    //这是SDK内部日志DEBUG开关
    public static boolean isDebug = false;
    protected Context mContext;
    /**
     * keymap开启开关
     */
    public static boolean enableKeyCustMap = false;
    public static int scanTime = 10000;
    private IGameSirEventListener eventListener;
    private FloatWindowService floatWindowService;
    /**
     * Decides what dispatchAxisEvent returns when the left stick moves while the hat is centred.
     * That branch returns !axis_key_event, so it returns false by default and true after
     * disableRockerWithDpad.
     */
    public boolean axis_key_event = true;

    /**
     * Switches this class's flag and LogUtil's together, so both the isDebug checks here and
     * LogUtil output change at once.
     */
    public static void SetDebug(boolean debug) {
        isDebug = debug;
        LogUtil.isDebug = debug;
    }

    public void disableRockerWithDpad() {
        axis_key_event = false;
    }

    /**
     * Device data a caller can pass to the two-argument dispatch overloads. CheckIsGamesir reads
     * name, productId and vendorId from it only when the event's getDevice() returns null.
     */
    public class InputDeviceInfo {
        public String name;
        public int productId;
        public int vendorId;
    }

    /**
     * 方向键模式位掩码，默认全部开启
     */
    private int hatModeX = 1;
    /**
     * Hat handling mode as bit flags: X is 1 and Y is 2. hatMode starts at the mask value 3, so
     * isHatBothMode is true and hat events take the first hat branch of dispatchAxisEvent while it
     * keeps that value.
     */
    private int hatModeY = 2;
    private int hatModeMask = hatModeX | hatModeY;
    private int hatMode = hatModeMask;
    

    /**
     * Per device id cache of CheckIsGamesir's verdict: 1 means accepted and -1 rejected. 0 is
     * SparseIntArray's default for an id that is absent, and it means not yet checked.
     */
    private SparseIntArray deviceCheckResults = new SparseIntArray();
    /**
     * 组合业务
     */
    private SparseArray<SparseArray<String>> compositeButtons = new SparseArray<SparseArray<String>>();

    /**
     * Created in the constructor but registered only in onResume, with the two filters below.
     * OnDestory unregisters them and sets them to null.
     */
    private BluetoothBroadcastReceiver bluetoothReceiver;
    private CodeReceiverHelper codeReceiverHelper;
    private IntentFilter bluetoothFilter, serviceFilter;
    private HidConncetUtil hidConnectUtil;

    /**
     * Order matters here. packageName, versionName and appName are filled before report_usage can
     * use them. loadSupportMode runs before CodeReceiverHelper is built, because the helper is
     * given the mode's int value at that moment. If the package lookup fails, versionName keeps
     * whatever value the static field already had.
     */
    public InputInterceptor(Context mContext, IGameSirEventListener eventListener) {

        this.mContext = mContext;
        packageName = mContext.getPackageName();
        try {
            versionName = mContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appName = getApplicationName();
        this.eventListener = eventListener;
        loadSupportMode();

        // Loads saved key maps and the enabled flag up front, so dispatchButtonEvent and
        // dispatchAxisEvent choose the right route from the first event.
        CustomKeyMapView.getKeyMaps(mContext);
        enableKeyCustMap = CustomKeyMapView.getCustMapEnabled(mContext);

        BluetoothInstance.getInstance();

        hidConnectUtil = new HidConncetUtil(mContext.getApplicationContext());

        bluetoothReceiver = new BluetoothBroadcastReceiver(this);

        // The helper receives the same listener as this class. It is also the registration target
        // for serviceFilter in registerReceivers.
        codeReceiverHelper = new CodeReceiverHelper(packageNameSupprotMode,eventListener);

        // Actions for BluetoothBroadcastReceiver, which was created with this instance as its
        // listener. They cover USB attach and detach, ACL links, discovery, bonding and adapter
        // state, plus two custom SPP actions and one extra action string.
        bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        bluetoothFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_FOUND);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        bluetoothFilter.addAction("ACTION_SPP_CONNECTED");
        bluetoothFilter.addAction("ACTION_SPP_DISCONNECTED");
        bluetoothFilter.addAction("miui.intent.action.APP_PERM_EDITOR");


        // Custom action strings delivered to CodeReceiverHelper. They cover key codes sent from a
        // service and BLE connect, disconnect and scan start and stop.
        serviceFilter = new IntentFilter();
        serviceFilter.addAction("KEY_CODE_FROM_SERVICE_SDK");
        serviceFilter.addAction("ACTION_BLE_CONNECTED");
        serviceFilter.addAction("ACTION_BLE_DISCONNECTED");
        serviceFilter.addAction("ACTION_BLE_SCAN_START");
        serviceFilter.addAction("ACTION_BLE_SCAN_STOP");
        GamesirUtil.checkIntegrationSDK(mContext);
        // Arms the one-shot debug output in the dispatch methods. When isDebug is on, the first
        // key event and the first motion event each print the mode and a call stack, then clear
        // their flag.
        keyDebugLogged = true;
        motionDebugLogged = true;
        if (isDebug)
            GamesirUtil.printCallStack();
    }

    public void OnDestory(){
        LogUtil.i(GamesirUtil.LOGTAG,"clear codeReceiverHelper and bluetoothBroadcastReceiver");
        Log.d("sdk","sdk InputInterceptor OnDestory()");
        // Both receivers are unregistered in one try. Android's unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered. In that case the second
        // call is skipped and neither field is nulled. The finally block logs on every path,
        // including success.
        try {
            if (null != bluetoothReceiver) {
                mContext.unregisterReceiver(bluetoothReceiver);
                bluetoothReceiver=null;
            }
            if (null!=codeReceiverHelper){
                mContext.unregisterReceiver(codeReceiverHelper);
                codeReceiverHelper=null;
            }
        } catch (Exception e) {
            Log.e("sdk","InputInterceptor OnDestory() unregisterReceiver exception");
        }finally {
            Log.e("sdk","InputInterceptor OnDestory() unregisterReceiver fail");
        }
        // This second stage runs even when unregistering threw. It unbinds the float window and,
        // if BLE is linked, disconnects it and resets the window's BLE label, log, device name and
        // icon. SPP is then disconnected unconditionally.
        try {
            stopFolatWindow(mContext);
            if(MyWindowManager.isBLEConnnected){
                LogUtil.e(GamesirUtil.LOGTAG,"InputInterceptor OnDestory and disconnect ble");
                BluetoothInstance.getInstance().disConnectBLE(mContext);
                MyWindowManager.isBLEConnnected = false;
                MyWindowManager.updateBleStatus("连接");
                MyWindowManager.updateConnLog(MyWindowManager.conn_dev_name + " GCM模式断开连接");
                MyWindowManager.conn_dev_name = "";
                MyWindowManager.updateConnIcon();
                gamesirBLEConnected = false;
            }
            BluetoothInstance.getInstance().disConnectSPP(mContext);
        } catch (Exception e) {
            Log.e("sdk","InputInterceptor OnDestory() exception other");

        }finally {
            Log.e("sdk","InputInterceptor OnDestory() exception other");

        }

    }

    /**
     * Each call registers both receivers and binds the service again, so it is meant to pair with
     * OnDestory. The listener is handed to BluetoothInstance on every resume, so its callbacks
     * reach the current listener.
     */
    public void onResume() {
        registerReceivers();
        startFloatWindow(mContext);
        // Binding again does not call onBind, so back from the dialog's Bluetooth settings the icon
        // is shown here.
        if (null != floatWindowService) {
            MyWindowManager.createSmallWindow(floatWindowService);
        }
        // Set last, after the receivers are registered and the bind is requested.
        BluetoothInstance.getInstance().setGamesirEventListener(this.eventListener);
    }

    public void setHiddenConnectIcon() {
        FloatWindowConfig.setDisplayConnectIcon(false);
    }

    public void setDisplayConnectIcon() {
        FloatWindowConfig.setDisplayConnectIcon(true);
    }

    /**
     * The enum overload stores IconLocation's int value. The int overload below stores any value
     * without checking it.
     */
    public void setIconLocation(IconLocation location) {
        FloatWindowConfig.ICON_LOCATION = location.value();
    }

    public void setIconLocation(int  location) {
        FloatWindowConfig.ICON_LOCATION = location;
    }

    /**
     * The dialog and key-map methods do nothing until onServiceConnected has set
     * floatWindowService. That happens asynchronously after the bind started by onResume.
     */
    public void openConnectDialog() {
        if (null != floatWindowService) {
            floatWindowService.openDialog();
        }
    }

    public void closeConnectDialog() {
        if (null != floatWindowService) {
            floatWindowService.closeDialog();
        }
    }

    public void openCustKeyMapView() {
        if (null != floatWindowService) {
            floatWindowService.openCustKeyMapView();
        }
    }

    public void closeCustKeyMapView() {
        if (null != floatWindowService) {
            floatWindowService.closeCustKeyMapView();
        }
    }

    /**
     * Updates the static flag that dispatchButtonEvent and dispatchAxisEvent read on every event,
     * then saves it through CustomKeyMapView.
     */
    public void enableCustKeyMap(boolean enable) {
        Log.e("keymap", "InputInterceptor enableCustKeyMap " + enable);
        enableKeyCustMap = enable;
        CustomKeyMapView.enableCustMap(mContext, enable);
    }

    /**
     * 恢复默认映射
     */
    public void resetCustKeyMap() {
        Log.e("keymap", "InputInterceptor resetCustKeyMap");
        CustomKeyMapView.ResetKeyMap(mContext);
    }

    /**
     * 自定义映射
     *
     * @param buttonId:要映射的按键
     * @param keyCode:映射后的键
     */
    public void setCustKeyMap(int buttonId, int keyCode) {
        Log.e("keymap", "InputInterceptor setCustKeyMap :" + buttonId + " -> " + keyCode);
        // The old mapping is cleared first, so a keyCode of 0 leaves buttonId with no mapped keys.
        CustomKeyMapView.getKeyMaps(buttonId).clear();
        int maxSkillNum = CustomKeyMapView.loadMaxSkillNum(mContext);
        int skillIndex = 0;
        // keyCode is a bitmask. Each set bit among the lowest 27 is added as its own key, in
        // ascending order, until maxSkillNum keys have been added. Example: keyCode 13 has bits 1,
        // 4 and 8; with maxSkillNum 2, the loop adds 1 and 4 and drops 8. A maxSkillNum of 0 adds
        // nothing.
        for (int i = 0; i < 27; i++) {
            int bit = (1 << i) & keyCode;
            if (bit > 0 && skillIndex < maxSkillNum) {
                CustomKeyMapView.addKey(mContext, buttonId, bit);
                skillIndex++;
            }
        }
    }

    /**
     * 自定义映射功能标签
     *
     * @param code:功能按键
     * @param tag:     功能标签
     */
    public void setCustKeyTag(int code, String tag) {
        CustomKeyMapView.setKeyTag(mContext, code, tag);
    }

    /**
     * 恢复默认映射标签
     */
    public void resetCustKeyTag() {
        CustomKeyMapView.resetKeyTag(mContext);
    }

    /**
     * 设置映射个数
     *
     * @param maxSkillNum：个数
     */
    public void setMaxSkillNum(int maxSkillNum) {
        // Only saves the value. It takes effect on the next setCustKeyMap call, which reads it
        // back through loadMaxSkillNum.
        Log.e("keymap", "maxSkillNum :" + maxSkillNum);
        CustomKeyMapView.saveMaxSkillNum(mContext, maxSkillNum);
    }

    /**
     * Completes the bind started in startFloatWindow. On connect, the binder is cast to
     * FloatWindowService.MyBinder to get the service instance for the dialog and key-map calls.
     * serviceBound records whether a connection is currently up.
     */
    private ServiceConnection floatServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            LogUtil.e(GamesirUtil.LOGTAG, "FloatWindowService onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FloatWindowService.MyBinder binder = (FloatWindowService.MyBinder) service;
            floatWindowService = binder.getService();
            serviceBound = true;
            LogUtil.d(GamesirUtil.LOGTAG, "FloatWindowService onServiceConnected");
        }
    };

    /**
     * Read by stopFolatWindow, so unbindService is called only after onServiceConnected and before
     * onServiceDisconnected or a previous unbind.
     */
    private boolean serviceBound;

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. Android delivers the
     * ServiceConnection callbacks later on the main thread, not during this call.
     */
    private void startFloatWindow(Context context) {
        LogUtil.d(GamesirUtil.LOGTAG, "FloatWindowService startFolatWindow");
        Intent intent = new Intent(context, FloatWindowService.class);
        context.bindService(intent, floatServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Skips unbinding when no connection is recorded, then clears the flag so a repeated call does
     * nothing.
     */
    protected void stopFolatWindow(Context context) {
        if (serviceBound) {
            context.unbindService(floatServiceConnection);
            serviceBound = false;
        }
    }

    /**
     * Both receivers are registered on every call. Only OnDestory unregisters them.
     */
    private void registerReceivers() {
        mContext.registerReceiver(codeReceiverHelper, serviceFilter);
        mContext.registerReceiver(bluetoothReceiver, bluetoothFilter);
    }

    /**
     * Reads the cached mode synchronously and marks it loaded. A network refresh started by
     * fetchSupportMode changes packageNameSupprotMode later, from its own thread.
     */
    private void loadSupportMode() {
        packageNameSupprotMode = fetchSupportMode();
        configLoaded = true;
    }

    /**
     * 上报使用情况
     */

    public static void report_usage(final String driveName, final String driveModel, final String connect_model) {
        // Builds a form-encoded body. Names and the serial go through Uri.encode, while
        // connect_model is appended as given. serial joins package, version and app name with '|'.
        // The POST and JSON parse run on a new thread, and status is only logged. Any exception
        // there is caught and logged, including a result that is not JSON.
        try {
            final String postData = "model=appstore&action=collect_joystick_active_sdk&" +
                    "joystick_model=" + Uri.encode(driveName) +
                    "&device_model=" + Uri.encode(driveModel) +
                    "&connect_model=" + connect_model +
                    "&version=" + Build.VERSION.RELEASE +
                    "&serial=" + Uri.encode(packageName + "|" + versionName + "|" + appName);
            Log.d("sdk", "report usage，" + " postData:" + postData);
            // A new thread per report, so the callers, which are Bluetooth connection callbacks,
            // return without waiting for the network.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = HttpUtil.Post("https://client.vendor.example/clientapi/", postData, 10, 10);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        LogUtil.d(GamesirUtil.LOGTAG, "report usage = " + status);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.d(GamesirUtil.LOGTAG, e.toString());
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the host application's label. Any exception yields an empty string, including a
     * failed lookup (applicationInfo stays null) or a label that is a CharSequence but not a
     * String.
     */
    public String getApplicationName() {
        try {
            PackageManager packageManager = null;
            ApplicationInfo applicationInfo = null;
            try {
                packageManager = mContext.getApplicationContext().getPackageManager();
                applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                applicationInfo = null;
            }
            String applicationName =
                    (String) packageManager.getApplicationLabel(applicationInfo);
            return applicationName;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * 裁剪短设备名
     * @param deviceName
     * @return
     */
    private static String cutDeviceName(String deviceName) {
        //如果名字中包含gamesir
        if (deviceName.toLowerCase().contains("gamesir")) {
            //去除前后空格
            deviceName = deviceName.trim();
            //如果名字中包含"XiaoJi"
            if (deviceName.toLowerCase().contains("xiaoji")) {
                //取第一个空格之后的字串
                Pattern pattern = Pattern.compile("\\s+[^\\s]+");
                // Example with the prefix word: "P M X" matches " M" and returns "M". Without it,
                // the else branch's pattern on "M X" matches "M " and also returns "M". Names that
                // do not contain the lowercase marker checked above are returned unchanged.
                Matcher matcher = pattern.matcher(deviceName);
                if (matcher.find()) {
                    return matcher.group(0).trim();
                }
            } else {
                //取第一个空格之前的字串
                Pattern pattern = Pattern.compile("[^\\s]+\\s+");
                Matcher matcher = pattern.matcher(deviceName);
                if (matcher.find()) {
                    return matcher.group(0).trim();
                }
            }
            // Reached when no pattern matched, for example a one-word name in the prefix branch,
            // so the trimmed name is returned.
            return deviceName.trim();
        }
        return deviceName;
    }

    /**
     * Returns the stored mode at once, defaulting to 2. A refresh starts on first run, or when
     * more than 1000*60*60 = 3,600,000 ms have passed since the saved time; a missing time counts
     * as 0, so it is always old enough. The refresh never changes this return value; its result is
     * written straight to packageNameSupprotMode.
     */
    private int fetchSupportMode() {
        SharedPreferences preferences = mContext.getSharedPreferences("gamesir_config",
                android.os.Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        int mode = preferences.getInt("gamesir_forbidden", 2);
        boolean isFirst = preferences.getBoolean("gamesir_isFirst", true);
        long lastTime = preferences.getLong("gamesir_lastTime", 0L);
        // Only the cached branch reapplies the saved HID recommendation here. In the refresh
        // branches, requestSupportMode sets it once a response arrives.
        if (isFirst) {
            LogUtil.d(GamesirUtil.LOGTAG, "checkSupport > isFirst");
            requestSupportMode(preferences);
        } else if ((System.currentTimeMillis() - lastTime) > 1000 * 60 * 60) {
            LogUtil.d(GamesirUtil.LOGTAG, "checkSupport > (1000 * 60 * 60 )");
            requestSupportMode(preferences);
        } else {
            LogUtil.d(GamesirUtil.LOGTAG, "checkSupport > from local");
            if (preferences.getBoolean("gamesir_supportHID", false)) {
                FloatWindowConfig.setRecommendHID(true);
            }
        }
        return mode;

    }

    private void requestSupportMode(final SharedPreferences preferences) {
        // Once a response has stored a positive limit_reconnect, every later call returns here.
        // From then on the cached mode and list are used until that preference changes.
        int reLimit = preferences.getInt("GAMESIR_CHECK_LIMIT", 0);
        if (reLimit > 0) {
            LogUtil.d(GamesirUtil.LOGTAG, "reconnect_limit is  " + reLimit + " and not request");
            return;
        }
        // Brand and model pass through Uri.encode; the package name and the fixed sdkversion field
        // are appended as they are.
        final String postData = "model=appstore" +
                "" + "&action=connectmodel" +
                "" + "&brand=" + Uri.encode(android.os.Build.BRAND) +
                "" + "&device=" + Uri.encode(android.os.Build.MODEL) +
                "" + "&package=" + mContext.getPackageName() +
                "&sdkversion=5";

        Log.d("sdk", "report usage，" + " postData:" + postData);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.Post("https://client.vendor.example/clientapi/", postData, 10, 10);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // Only status 1 changes anything. It applies the HID recommendation if any
                    // connect entry is "hid". It then saves forbidden as the new mode, clears the
                    // first-run flag, and stores the time, the device list CheckIsGamesir matches
                    // against, and the reconnect limit. Each value is committed on its own. A
                    // missing key throws JSONException midway, leaving earlier writes in place.
                    if (1 == status) {
                        int forbidden = jsonObject.getInt("forbidden");
                        JSONArray connctModel = jsonObject.getJSONArray("connect");
                        for (int i = 0; i < connctModel.length(); i++) {
                            String connect = connctModel.getString(i);
                            if ("hid".equals(connect)) {
                                FloatWindowConfig.setRecommendHID(true);
                                preferences.edit().putBoolean("gamesir_supportHID", true).commit();
                                break;
                            }
                        }
                        preferences.edit().putInt("gamesir_forbidden", forbidden).commit();
                        // Written from this worker thread, so dispatch calls already running keep
                        // the old mode and later ones see the new value.
                        packageNameSupprotMode = forbidden;
                        preferences.edit().putBoolean("gamesir_isFirst", false).commit();
                        preferences.edit().putLong("gamesir_lastTime", System.currentTimeMillis()).commit();
                        preferences.edit().putString("gamesir_gamesirlist", jsonObject.getJSONArray("gamesirList").toString()).commit();
                        int limitReconnect = jsonObject.getInt("limit_reconnect");
                        preferences.edit().putInt("GAMESIR_CHECK_LIMIT", limitReconnect).commit();
                    }
                    LogUtil.d(GamesirUtil.LOGTAG, "response = " + result);

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d(GamesirUtil.LOGTAG, e.toString());
                }
            }
        }).start();
    }

    /**
     * Decides whether the event's device is an accepted controller and caches the verdict per
     * device id. The steps are: cached verdict; name filters; marker name; list name match; list
     * id match. A name containing "virtual" or either of the two excluded substrings returns false
     * without caching, so it is tested again on every event. Any exception also returns false
     * uncached.
     */
    @SuppressLint("NewApi")
    public boolean CheckIsGamesir(InputEvent ev, InputDeviceInfo deviceInfo) {
        try {
            LogUtil.d(GamesirUtil.LOGTAG, "dispatchKeyEvent CheckIsGamesir");
            int deviceChecked = deviceCheckResults.get(ev.getDeviceId());
            if (deviceChecked == 0) {
                LogUtil.d(GamesirUtil.LOGTAG, "deviceChecked  == 0");
                // The name comes from the event's InputDevice, or else from the caller's
                // InputDeviceInfo. With neither it stays empty, and only the list comparisons
                // below can accept the device.
                String deviceName = "";
                if (ev.getDevice() != null)
                    deviceName = ev.getDevice().getName();
                else if (deviceInfo != null)
                    deviceName = deviceInfo.name;

                if (!TextUtils.isEmpty(deviceName) && deviceName.toLowerCase().contains("virtual")) {
                    return false;
                }

                if (!TextUtils.isEmpty(deviceName) && (deviceName.toLowerCase().contains("feizhi") || deviceName.toLowerCase().contains("newgame"))) {
                    return false;
                }

                // A name containing the lowercase marker is accepted straight away and cached,
                // without reading the stored list.
                if (!TextUtils.isEmpty(deviceName) && deviceName.toLowerCase().contains("gamesir")) {
                    deviceCheckResults.put(ev.getDeviceId(), 1);
                    return true;
                }

                LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir  name = " + deviceName);

                String cutName = cutDeviceName(deviceName);//小鸡手柄的名字去掉前缀

                LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir  cutDeviceName = " + cutName);

                int pid = 0;
                int vid = 0;
                // Below API 19, InputDevice has no product or vendor id getters. The ids are taken
                // from InputInfoUtils' device list by exact trimmed name and stay 0 if no entry
                // matches.
                if (Build.VERSION.SDK_INT < 19) {
                    InputInfoUtils inputInfoUtils = new InputInfoUtils();
                    for (DeviceInfo deviceInfo2 : inputInfoUtils.getInputDeviceList()) {
                        if (deviceName.trim().equals(deviceInfo2.getName().trim())) {
                            pid = deviceInfo2.getProduct();
                            vid = deviceInfo2.getVendor();
                            LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir get pid = " + pid);
                            break;
                        }
                    }

                } else {
                    if (ev.getDevice() != null) {
                        pid = ev.getDevice().getProductId();
                        vid = ev.getDevice().getVendorId();
                    } else if (deviceInfo != null) {
                        pid = deviceInfo.productId;
                        vid = deviceInfo.vendorId;
                    }
                    LogUtil.d(GamesirUtil.LOGTAG, "pid:" + pid + " vid:" + vid);
                }
                // Same preference file and mode flags as fetchSupportMode, so the list saved by
                // requestSupportMode is read here.
                SharedPreferences preferences = mContext.getSharedPreferences("gamesir_config",
                        android.os.Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                // The list saved by requestSupportMode, or this built-in JSON array if none has
                // been saved. Every entry has string fields driveName, keyName, vid and pid; only
                // driveName, pid and vid are read.
                String gamesirList = preferences.getString("gamesir_gamesirlist", "[{\"driveName\":\"Usb Joystick Usb Joystick\",\"keyName\":\"小鸡手柄-AK47\",\"vid\":\"2358\",\"pid\":\"00d3\"},{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},{\"driveName\":\"Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"ffff\",\"pid\":\"046d\"},{\"driveName\":\"xiaoji Gamesir-G2\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"033c\"},{\"driveName\":\"Gamesir-G2s\",\"keyName\":\"小鸡手柄G2\",\"vid\":\"05ac\",\"pid\":\"022c\"},{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄蓝牙\",\"vid\":\"ffff\",\"pid\":\"046e\"},{\"driveName\":\"Gamesir-G2u\",\"keyName\":\"小鸡手柄(2.4G)\",\"vid\":\"05ac\",\"pid\":\"022d\"},{\"driveName\":\"Gamesir-G3f\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055a\"},{\"driveName\":\"Gamesir-G3w\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"055b\"},{\"driveName\":\"GameSir-G3\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"046f\"},{\"driveName\":\"GameSir-G3s\",\"keyName\":\"小鸡手柄G3\",\"vid\":\"05ac\",\"pid\":\"033d\"}]");
                LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir  gamesirList = " + gamesirList);
                try {
                    JSONArray jsonArray = new JSONArray(gamesirList);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // First pass: case-insensitive whole-string match of the full device name,
                        // not the cut one, against each driveName.
                        String driveName = jsonArray.getJSONObject(i).getString("driveName");
                        if (deviceName.equalsIgnoreCase(driveName)) {
                            LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir same driveName = " + deviceName);
                            deviceCheckResults.put(ev.getDeviceId(), 1);
                            return true;
                        }
                    }

                    LogUtil.d(GamesirUtil.LOGTAG, "pid:" + pid + " vid:" + vid);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Second pass: the ids are formatted as lowercase hex without padding and
                        // must occur as substrings of the entry's pid and vid. Example: pid 0x1a
                        // gives "1a", which is found in "001a". Both ids must match within the
                        // same entry.
                        String iPid = jsonArray.getJSONObject(i).getString("pid");
                        String iVid = jsonArray.getJSONObject(i).getString("vid");
                        if (iPid.indexOf(Integer.toHexString(pid)) != -1 && iVid.indexOf(Integer.toHexString(vid)) != -1) {
                            LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir same pid = " + jsonArray.getJSONObject(i).getString("pid"));
                            deviceCheckResults.put(ev.getDeviceId(), 1);
                            return true;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir  JSONException = " + e.toString());
                    // A stored list that fails to parse marks the device rejected, so that id is
                    // not parsed again.
                    deviceCheckResults.put(ev.getDeviceId(), -1);
                    return false;
                }
                deviceCheckResults.put(ev.getDeviceId(), -1);
                return false;

            } else if (1 == deviceChecked) {
                LogUtil.d(GamesirUtil.LOGTAG, "deviceChecked  == 1 ");
                return true;
            } else if (-1 == deviceChecked) {
                LogUtil.d(GamesirUtil.LOGTAG, "deviceChecked  == -1 ");
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtil.d(GamesirUtil.LOGTAG, "CheckIsGamesir:" + e.toString());
            return false;
        }

    }

    /**
     * One-shot guard shared by both dispatchKeyEvent overloads. motionDebugLogged does the same
     * for the two motion overloads.
     */
    private boolean keyDebugLogged = true;

    /**
     * 处理KeyEvent事件
     *
     * @param event KeyEvent事件
     * @param info  设备信息，事件本身没有设备时使用
     */
    public boolean dispatchKeyEvent(KeyEvent event, InputDeviceInfo info) {
        if (configLoaded == false) {
            loadSupportMode();
        }
        if (isDebug && keyDebugLogged) {
            LogUtil.d(GamesirUtil.LOGTAG, "dispatchKeyEvent packageNameSupprotMode = " + packageNameSupprotMode);
            GamesirUtil.printCallStack();
            keyDebugLogged = false;
        }

        // Returns false for back, menu and volume keys in modes 1 and 2. It returns
        // dispatchKeyToButton's result when the key is translated, and true otherwise. Here the
        // virtual-device test happens inside CheckIsGamesir, whose false leads to true. The
        // one-argument overload returns false for a virtual device before any other check.
        if (packageNameSupprotMode == 0) {
            return dispatchKeyToButton(event);
        } else if (1 == packageNameSupprotMode) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
                return false;
            return true;
        } else if (2 == packageNameSupprotMode) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
                return false;
            if (CheckIsGamesir(event, info)) {
                return dispatchKeyToButton(event);
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 处理KeyEvent事件
     *
     * @param event KeyEvent事件
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (configLoaded == false) {
            loadSupportMode();
        }
        if (isDebug && keyDebugLogged) {
            LogUtil.d(GamesirUtil.LOGTAG, "dispatchKeyEvent packageNameSupprotMode = " + packageNameSupprotMode);
            GamesirUtil.printCallStack();
            keyDebugLogged = false;
        }
        LogUtil.d(GamesirUtil.LOGTAG, "dispatchKeyEvent packageNameSupprotMode:" + packageNameSupprotMode);
        // Same routing as the overload above, except that CheckIsGamesir is given no
        // InputDeviceInfo. A device without an InputDevice can therefore match only through the
        // list or zero ids.
        if (packageNameSupprotMode == 0) {
            return dispatchKeyToButton(event);
        } else if (1 == packageNameSupprotMode) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
                return false;
            return true;
        } else if (2 == packageNameSupprotMode) {
            //虚拟设备的事件不处理
            if (event.getDevice() != null) {
                String deviceName = event.getDevice().getName();
                if (!TextUtils.isEmpty(deviceName) && deviceName.toLowerCase().contains("virtual")) {
                    LogUtil.d(GamesirUtil.LOGTAG, "Virtual device event");
                    return false;
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
                return false;
            if (CheckIsGamesir(event, null)) {
                LogUtil.d(GamesirUtil.LOGTAG, "dispatchKeyEvent is gamesir keycode");
                return dispatchKeyToButton(event);
            } else {
                LogUtil.d(GamesirUtil.LOGTAG, "dispatchKeyEvent is not gamesir keycode");
                return true;
            }
        }
        return true;
    }

    private boolean motionDebugLogged = true;

    /**
     * 处理MotionEvent事件
     *
     * @param event MotionEvent事件
     * @param info  设备信息，事件本身没有设备时使用
     */
    public boolean dispatchGenericMotionEvent(MotionEvent event, InputDeviceInfo info) {
        // Motion counterpart of dispatchKeyEvent. It has no back, menu or volume filter, so mode 1
        // returns true for every motion event.
        if (configLoaded == false) {
            loadSupportMode();
        }
        if (isDebug && motionDebugLogged) {
            LogUtil.d(GamesirUtil.LOGTAG, "dispatchGenericMotionEvent packageNameSupprotMode = " + packageNameSupprotMode);
            GamesirUtil.printCallStack();
            motionDebugLogged = false;
        }
        // Hover and scroll actions return false before the mode is checked, so pointer input is
        // never translated or sent to the listener.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER ||
                event.getAction() == MotionEvent.ACTION_HOVER_MOVE ||
                event.getAction() == MotionEvent.ACTION_HOVER_EXIT ||
                event.getAction() == MotionEvent.ACTION_SCROLL)
            return false;
        // Mode 0 skips the device check entirely and translates axes from any source that reaches
        // here.
        if (packageNameSupprotMode == 0) {
            return dispatchAxisEvent(event);
        } else if (1 == packageNameSupprotMode) {
            return true;
        } else if (2 == packageNameSupprotMode) {
            if (CheckIsGamesir(event, info)) {
                return dispatchAxisEvent(event);
            } else {
                LogUtil.d(GamesirUtil.LOGTAG, "dispatchKeyEvent is not gamesir keycode");
                return true;
            }
        }
        return true;
    }

    /**
     * 处理MotionEvent事件
     *
     * @param event MotionEvent事件
     */
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (configLoaded == false) {
            loadSupportMode();
        }
        if (isDebug && motionDebugLogged) {
            LogUtil.d(GamesirUtil.LOGTAG, "dispatchGenericMotionEvent packageNameSupprotMode = " + packageNameSupprotMode);
            GamesirUtil.printCallStack();
            motionDebugLogged = false;
        }
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER ||
                event.getAction() == MotionEvent.ACTION_HOVER_MOVE ||
                event.getAction() == MotionEvent.ACTION_HOVER_EXIT ||
                event.getAction() == MotionEvent.ACTION_SCROLL)
            return false;
        if (packageNameSupprotMode == 0) {
            return dispatchAxisEvent(event);
        } else if (1 == packageNameSupprotMode) {
            return true;
        } else if (2 == packageNameSupprotMode) {
            if (CheckIsGamesir(event, null)) {
                return dispatchAxisEvent(event);
            }
            return true;
        }
        return true;
    }

    private boolean isHatHorizontalMode() {
        // Only the two flag bits count. A value of 3 counts as both horizontal and vertical, 1 as
        // horizontal only, 2 as vertical only, and 0 as neither.
        int mode = hatMode & hatModeMask;
        if (mode == hatModeMask)
            return true;
        if (mode == hatModeX)
            return true;
        return false;
    }

    private boolean isHatVerticalMode() {
        int mode = hatMode & hatModeMask;
        if (mode == hatModeMask)
            return true;
        if (mode == hatModeY)
            return true;
        return false;
    }

    private boolean isHatBothMode() {
        int mode = hatMode & hatModeMask;
        if (mode == hatModeMask)
            return true;
        return false;
    }

    /**
     * 注册组合按键
     *
     * @param padIndex     手柄索引 从1号开始
     * @param compositeKey 组合键的key 回调时会返回给应用层
     * @param buttons      此组合键需要的按键
     * @return 是否注册成功
     */
    public boolean registerCompositeButtons(GamePadIndex padIndex, String compositeKey, GamesirButton... buttons) {
        // compositeButtons maps a pad index to a SparseArray. Its keys are the OR of a combo's
        // button values and its values are the combo names. The pad's array is created even if the
        // registration below is refused.
        if (compositeButtons.get(padIndex.value()) == null) {
            SparseArray<String> array = new SparseArray<String>();
            compositeButtons.put(padIndex.value(), array);
        }
        // A null name, or a name already registered on this pad, is refused with false.
        if (compositeKey != null && compositeButtons.get(padIndex.value()) != null && compositeButtons.get(padIndex.value()).indexOfValue(compositeKey) < 0) {
            int value = 0;
            for (GamesirButton button : buttons) {
                value |= button.value();
            }
            // Example: buttons with values a and b store the name under a|b. If another name
            // already holds that mask, put replaces it. An empty buttons list stores the name
            // under 0.
            compositeButtons.get(padIndex.value()).put(value, compositeKey);

            // The whole map is handed to CodeReceiverHelper after every change, so the helper
            // works from the current combos.
            codeReceiverHelper.setAllCompositeButton(compositeButtons);

            return true;
        }

        return false;
    }

    /**
     * 注册组合按键 （每个手柄都注册按键，与索引无关）
     *
     * @param compositeKey 组合键的key 回调时会返回给应用层
     * @param buttons      此组合键需要的按键
     * @return 是否注册成功
     */
    public boolean registerCompositeButtons(String compositeKey, GamesirButton... buttons) {
        // Registers the combo on pads 1 to maxSupportGamepadNumber. The result is true only when
        // the last pad's registration succeeds, whatever happened on earlier pads.
        boolean isAllSuccess = false;

        for (int padIndex = 1; padIndex <= maxSupportGamepadNumber; padIndex++) {
            if ((compositeButtons.get(padIndex) == null)) {
                SparseArray<String> array = new SparseArray<String>();
                compositeButtons.put(padIndex, array);
            }
            if (compositeKey != null && compositeButtons.get(padIndex) != null && compositeButtons.get(padIndex).indexOfValue(compositeKey) < 0) {
                int value = 0;
                for (GamesirButton button : buttons) {
                    value |= button.value();
                }
                compositeButtons.get(padIndex).put(value, compositeKey);
                codeReceiverHelper.setAllCompositeButton(compositeButtons);
                // Only the final pad sets the result, so a name already present on pad 4 gives
                // false even if pads 1 to 3 accepted it.
                if (padIndex == maxSupportGamepadNumber) {
                    isAllSuccess = true;
                }
            }
        }
        return isAllSuccess;
    }

    /**
     * 修改组合按键
     *
     * @param padIndex     手柄索引 从1号开始
     * @param compositeKey 组合键的key 回调时会返回给应用层
     * @param buttons      此组合键需要的按键
     * @return 是否修改成功
     */
    public boolean modifyCompositeButtons(GamePadIndex padIndex, String compositeKey, GamesirButton... buttons) {
        // Only a name that already exists on the pad can be modified. It returns false when the
        // pad has no map, the name is null or the name is absent.
        if (compositeKey != null && compositeButtons.get(padIndex.value()) != null && compositeButtons.get(padIndex.value()).indexOfValue(compositeKey) >= 0) {
            int value = 0;
            for (GamesirButton button : buttons) {
                value |= button.value();
            }
            // The old entry is removed by position before the new mask is put. If the new mask
            // already belongs to another name, that name is overwritten.
            compositeButtons.get(padIndex.value()).removeAt(compositeButtons.get(padIndex.value()).indexOfValue(compositeKey));
            compositeButtons.get(padIndex.value()).put(value, compositeKey);
            codeReceiverHelper.setAllCompositeButton(compositeButtons);
            return true;
        }
        return false;
    }

    /**
     * 取消注册组合按键
     *
     * @param padIndex     手柄索引 从1号开始
     * @param compositeKey 组合键的key 回调时会返回给应用层
     */
    public void unregisterCompositeButtons(GamePadIndex padIndex, String compositeKey) {
        // Does nothing for a null name, a pad without a map or an absent name. CodeReceiverHelper
        // is updated only when something was actually removed.
        if (compositeKey != null && compositeButtons.get(padIndex.value()) != null) {
            int index = compositeButtons.get(padIndex.value()).indexOfValue(compositeKey);
            if (index >= 0) {
                compositeButtons.get(padIndex.value()).removeAt(index);
                codeReceiverHelper.setAllCompositeButton(compositeButtons);
            }
        }
    }

    /**
     * 向SDK内部事件中写入按键事件
     *
     * @param gamesirButton 模拟的Button
     * @param event         系统事件
     * @return 总是返回true
     */
    private boolean dispatchButtonEvent(GamesirButton gamesirButton, KeyEvent event) {
        // The translated event carries the raw KeyEvent action and the button's SDK value as its
        // key code.
        ButtonEvent gamepadAdapterEvent = new ButtonEvent();
        gamepadAdapterEvent.setAction(event.getAction());
        gamepadAdapterEvent.setKeyCode(gamesirButton.value());
        // The pad index comes from GamesirIndex for the event's device id. onKeyDown and onKeyUp
        // use the same index to pick a buttonStates slot.
        gamepadAdapterEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(event.getDeviceId()));
        if(isDebug){
            LogUtil.d(GamesirUtil.LOGTAG,"handleKeyEventCallback "
                    + " code:" + gamepadAdapterEvent.getKeyCode() + ", action:" + gamepadAdapterEvent.getAction());
        }
        // Any action other than ACTION_DOWN, including ACTION_MULTIPLE, is treated as a release.
        // Combo detection runs first, so a combo's callback reaches the listener before the plain
        // button event that completed or ended it.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            String compositeKey = onKeyDown(GamesirIndex.getGamapadIndex(event.getDeviceId()), gamesirButton);
            if (compositeKey != null) {
                CompositeButtonEvent compositeButtonEvent = new CompositeButtonEvent();
                compositeButtonEvent.setCompositeName(compositeKey);
                compositeButtonEvent.setEventTime(event.getEventTime());
                compositeButtonEvent.setAction(KeyEvent.ACTION_DOWN);
                compositeButtonEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(event.getDeviceId()));
                this.eventListener.onGamesirCompositeButtonEvent(compositeButtonEvent);
            }
        } else {
            String compositeKey = onKeyUp(GamesirIndex.getGamapadIndex(event.getDeviceId()), gamesirButton);
            if (compositeKey != null) {
                CompositeButtonEvent compositeButtonEvent = new CompositeButtonEvent();
                compositeButtonEvent.setCompositeName(compositeKey);
                compositeButtonEvent.setEventTime(event.getEventTime());
                compositeButtonEvent.setAction(KeyEvent.ACTION_UP);
                compositeButtonEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(event.getDeviceId()));
                this.eventListener.onGamesirCompositeButtonEvent(compositeButtonEvent);
            }
        }

        // With custom key mapping on, the button goes through
        // CodeReceiverHelper.keyEventInterceptor instead of straight to onGamesirButtonEvent.
        // Either way the method returns true.
        if (!enableKeyCustMap)
            this.eventListener.onGamesirButtonEvent(gamepadAdapterEvent);
        else
            CodeReceiverHelper.keyEventInterceptor(gamepadAdapterEvent,true,this.eventListener);
        return true;
    }

    /**
     * 根据系统事件生成模拟按键
     *
     * @param event KeyEvent
     */
    private boolean dispatchKeyToButton(KeyEvent event) {
        // Only these gamepad and d-pad key codes are translated. Any other key returns false
        // without touching buttonStates or the listener.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BUTTON_A:
                return dispatchButtonEvent(GamesirButton.BUTTON_A, event);
            case KeyEvent.KEYCODE_BUTTON_B:
                return dispatchButtonEvent(GamesirButton.BUTTON_B, event);
            case KeyEvent.KEYCODE_BUTTON_C:
                return dispatchButtonEvent(GamesirButton.BUTTON_C, event);
            case KeyEvent.KEYCODE_BUTTON_X:
                return dispatchButtonEvent(GamesirButton.BUTTON_X, event);
            case KeyEvent.KEYCODE_BUTTON_Y:
                return dispatchButtonEvent(GamesirButton.BUTTON_Y, event);
            case KeyEvent.KEYCODE_BUTTON_Z:
                return dispatchButtonEvent(GamesirButton.BUTTON_Z, event);
            case KeyEvent.KEYCODE_BUTTON_L1:
                return dispatchButtonEvent(GamesirButton.BUTTON_L1, event);
            case KeyEvent.KEYCODE_BUTTON_R1:
                return dispatchButtonEvent(GamesirButton.BUTTON_R1, event);
            case KeyEvent.KEYCODE_BUTTON_L2:
                return dispatchButtonEvent(GamesirButton.BUTTON_L2, event);
            case KeyEvent.KEYCODE_BUTTON_R2:
                return dispatchButtonEvent(GamesirButton.BUTTON_R2, event);
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                return dispatchButtonEvent(GamesirButton.BUTTON_THUMBL, event);
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                return dispatchButtonEvent(GamesirButton.BUTTON_THUMBR, event);
            case KeyEvent.KEYCODE_BUTTON_START:
                return dispatchButtonEvent(GamesirButton.BUTTON_START, event);
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                return dispatchButtonEvent(GamesirButton.BUTTON_SELECT, event);
            case KeyEvent.KEYCODE_DPAD_UP:
                return dispatchButtonEvent(GamesirButton.BUTTON_UP, event);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return dispatchButtonEvent(GamesirButton.BUTTON_DOWN, event);
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return dispatchButtonEvent(GamesirButton.BUTTON_LEFT, event);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return dispatchButtonEvent(GamesirButton.BUTTON_RIGHT, event);
            default:
                return false;
        }
    }

    /**
     * 根据系统事件生成摇杆事件
     *
     * @param event MotionEvent
     */
    private boolean dispatchAxisEvent(MotionEvent event) {
        AxisEvent gamepadAdapterEvent = new AxisEvent();
        gamepadAdapterEvent.setEventTime(event.getEventTime());
        gamepadAdapterEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(event.getDeviceId()));
        // Stick values within ±0.004 are forced to 0 as a dead zone. Example: AXIS_X of 0.003 is
        // sent as 0, and 0.005 is sent unchanged. The trigger axes below get no dead zone.
        if (Math.abs(event.getAxisValue(MotionEvent.AXIS_X)) > 0.004f) {
            gamepadAdapterEvent.setLeft3DX(event.getAxisValue(MotionEvent.AXIS_X));
        } else {
            gamepadAdapterEvent.setLeft3DX(0);
        }
        if (Math.abs(event.getAxisValue(MotionEvent.AXIS_Y)) > 0.004f) {
            gamepadAdapterEvent.setLeft3DY(event.getAxisValue(MotionEvent.AXIS_Y));
        } else {
            gamepadAdapterEvent.setLeft3DY(0);
        }
        if (Math.abs(event.getAxisValue(MotionEvent.AXIS_Z)) > 0.004f) {
            gamepadAdapterEvent.setRight3DZ(event.getAxisValue(MotionEvent.AXIS_Z));
        } else {
            gamepadAdapterEvent.setRight3DZ(0);
        }
        if (Math.abs(event.getAxisValue(MotionEvent.AXIS_RZ)) > 0.004f) {
            gamepadAdapterEvent.setRight3DRZ(event.getAxisValue(MotionEvent.AXIS_RZ));
        } else {
            gamepadAdapterEvent.setRight3DRZ(0);
        }

        // L2 uses BRAKE, else LTRIGGER. R2 uses GAS, else THROTTLE, else RTRIGGER. Only a value of
        // exactly 0 moves on to the next axis.
        float left2 = event.getAxisValue(MotionEvent.AXIS_BRAKE);
        if (left2 == 0)
            left2 = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
        float right2 = event.getAxisValue(MotionEvent.AXIS_GAS);
        if (right2 == 0)
            right2 = event.getAxisValue(MotionEvent.AXIS_THROTTLE);
        if (right2 == 0)
            right2 = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);

        gamepadAdapterEvent.setL2(left2);
        gamepadAdapterEvent.setR2(right2);
        // The raw MotionEvent is attached, so receivers can read axes this method does not copy.
        gamepadAdapterEvent.setMontionEvent(event);

        // Hat centred: the return value is !axis_key_event if the left stick is outside the dead
        // zone, and false otherwise. Example: AXIS_X 0.5 with axis_key_event true returns false.
        // Right-stick or trigger movement alone takes the idle branch. Hat values stay unset in
        // both branches.
        if (event.getAxisValue(MotionEvent.AXIS_HAT_X) == 0 && event.getAxisValue(MotionEvent.AXIS_HAT_Y) == 0) {
            if (Math.abs(event.getAxisValue(MotionEvent.AXIS_X)) > 0.004f ||
                    Math.abs(event.getAxisValue(MotionEvent.AXIS_Y)) > 0.004f) {
                if (!enableKeyCustMap)
                    this.eventListener.onGamesirAxisEvent(gamepadAdapterEvent);
                else
                    CodeReceiverHelper.axisEventInterceptor(gamepadAdapterEvent,this.eventListener);
                return !axis_key_event;
            } else {
                if (!enableKeyCustMap)
                    this.eventListener.onGamesirAxisEvent(gamepadAdapterEvent);
                else
                    CodeReceiverHelper.axisEventInterceptor(gamepadAdapterEvent,this.eventListener);
                return false;
            }

        } else {
            // Taken whenever both hat flags are set, which holds while hatMode keeps its initial
            // value 3. The branches below apply only to the other hat modes.
            if (isHatBothMode()) {
                gamepadAdapterEvent.setHatX(event.getAxisValue(MotionEvent.AXIS_HAT_X));
                gamepadAdapterEvent.setHatY(event.getAxisValue(MotionEvent.AXIS_HAT_Y));
                if (!enableKeyCustMap)
                    this.eventListener.onGamesirAxisEvent(gamepadAdapterEvent);
                else
                    CodeReceiverHelper.axisEventInterceptor(gamepadAdapterEvent,this.eventListener);
                return false;
            }
            // Horizontal-only mode passes both hat values through and is the only hat branch that
            // returns true.
            if (isHatHorizontalMode() && !isHatBothMode()) {
                gamepadAdapterEvent.setHatX(event.getAxisValue(MotionEvent.AXIS_HAT_X));
                gamepadAdapterEvent.setHatY(event.getAxisValue(MotionEvent.AXIS_HAT_Y));
                if (!enableKeyCustMap)
                    this.eventListener.onGamesirAxisEvent(gamepadAdapterEvent);
                else
                    CodeReceiverHelper.axisEventInterceptor(gamepadAdapterEvent,this.eventListener);
                return true;
            }
            // Vertical-only mode zeroes both hat values before sending and returns false.
            if (isHatVerticalMode() && !isHatBothMode()) {
                gamepadAdapterEvent.setHatX(0);
                gamepadAdapterEvent.setHatY(0);
                if (!enableKeyCustMap)
                    this.eventListener.onGamesirAxisEvent(gamepadAdapterEvent);
                else
                    CodeReceiverHelper.axisEventInterceptor(gamepadAdapterEvent,this.eventListener);
                return false;
            }
            // Reached only when neither hat flag is set. Hat values pass through and the result is
            // false.
            gamepadAdapterEvent.setHatX(event.getAxisValue(MotionEvent.AXIS_HAT_X));
            gamepadAdapterEvent.setHatY(event.getAxisValue(MotionEvent.AXIS_HAT_Y));
            if (!enableKeyCustMap)
                this.eventListener.onGamesirAxisEvent(gamepadAdapterEvent);
            else
                CodeReceiverHelper.axisEventInterceptor(gamepadAdapterEvent,this.eventListener);
            return false;
        }
    }

    /**
     * 记录按下的按键，并返回与当前按键组合匹配的组合键
     *
     * @param gamepadNumber 手柄索引
     * @param gamesirButton 按下的按键
     * @return 匹配的组合键名称，没有则为null
     */
    public String onKeyDown(int gamepadNumber, GamesirButton gamesirButton) {
        // The pad's slot is (gamepadNumber - 1) % 4, so pads 1 to 4 use slots 0 to 3 and pad 5
        // shares slot 0 with pad 1. gamepadNumber must be at least 1, since 0 gives index -1.
        buttonStates[(gamepadNumber - 1) % 4] |= gamesirButton.value();
        if (compositeButtons.get(gamepadNumber) != null) {
            // The lookup uses the whole held mask, so a combo fires only when exactly its buttons
            // are held. Example: holding A then B fires the A|B combo on B's press; adding X makes
            // A|B|X, which matches nothing unless that mask is registered.
            return compositeButtons.get(gamepadNumber).get(buttonStates[(gamepadNumber - 1) % 4]);
        }
        return null;
    }

    /**
     * keyUp事件时，去除该按键，并返回抬起前按键组合匹配的组合键
     *
     * @param gamepadNumber 手柄索引
     * @param gamesirButton 抬起的按键
     * @return 匹配的组合键名称，没有则为null
     */
    public String onKeyUp(int gamepadNumber, GamesirButton gamesirButton) {
        if (compositeButtons.get(gamepadNumber) != null) {
            // The mask as it was before the release is saved first, so the lookup reports the
            // combo that was held until now. Example: with A and B held, releasing B looks up A|B
            // and returns its name, then the slot becomes A.
            int[] oldAllButtons = buttonStates.clone();
            buttonStates[(gamepadNumber - 1) % 4] &= ~gamesirButton.value();
            // The release is recorded before returning, whether or not a combo matched.
            return compositeButtons.get(gamepadNumber).get(oldAllButtons[(gamepadNumber - 1) % 4]);
        } else {
            buttonStates[(gamepadNumber - 1) % 4] &= ~gamesirButton.value();
            return null;
        }
    }

    @Override
    public void onSearchStart() {
        LogUtil.e(GamesirUtil.LOGTAG, "InputInterceptor-->onSearchStart");
        MyWindowManager.updateConnLog("搜索设备开始...");
        // Start and end of a search reach the listener as StateEvent states 1 and 2, with no
        // device, after a line is added to the float window log.
        StateEvent stateEvent = new StateEvent();
        stateEvent.setState(1);
        stateEvent.setFoundDevice(null);
        eventListener.onGamesirStateEvent(stateEvent);
    }

    @Override
    public void onSearchOver() {
        LogUtil.e(GamesirUtil.LOGTAG, "InputInterceptor-->onSearchOver ");
        MyWindowManager.updateConnLog("搜索设备结束...");
        StateEvent stateEvent = new StateEvent();
        stateEvent.setState(2);
        stateEvent.setFoundDevice(null);
        eventListener.onGamesirStateEvent(stateEvent);
    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothdevice) {
        LogUtil.d(GamesirUtil.LOGTAG, "InputInterceptor onDeviceFound " + bluetoothdevice.getName() + "  bondState = " + bluetoothdevice.getBondState());
        // Only names accepted by checkHidDeviceName are handled. An unbonded device is paired
        // through HidConncetUtil, and an already bonded one goes straight to onBondedSuccess. A
        // device still in BOND_BONDING is ignored here.
        if (GamesirUtil.checkHidDeviceName(bluetoothdevice.getName())) {
            MyWindowManager.updateConnLog("发现设备 " + bluetoothdevice.getName());
            if (BluetoothDevice.BOND_NONE == bluetoothdevice.getBondState()) {
                LogUtil.d(GamesirUtil.LOGTAG, "InputInterceptor onDeviceFound --> hidConncetUtil.pair");
                MyWindowManager.updateConnLog(bluetoothdevice.getName() + " 正在绑定...");
                hidConnectUtil.pair(bluetoothdevice);
            } else if (BluetoothDevice.BOND_BONDED == bluetoothdevice.getBondState()) {
                LogUtil.d(GamesirUtil.LOGTAG, "InputInterceptor onDeviceFound --> onBonded(bluetoothdevice)");
                MyWindowManager.updateConnLog(bluetoothdevice.getName() + " 绑定成功");
                onBondedSuccess(bluetoothdevice);
            }
        }
    }

    @Override
    public void onBondedSuccess(BluetoothDevice bluetoothdevice) {
        LogUtil.d(GamesirUtil.LOGTAG, "InputInterceptor-->onBondedSuccess  " + bluetoothdevice.getName());
        if (GamesirUtil.checkHidDeviceName(bluetoothdevice.getName())) {

            // This StateEvent with state 4 only carries the FoundDevice into the connect call. It
            // is not sent to the listener here.
            StateEvent stateEvent = new StateEvent();
            stateEvent.setState(4);
            stateEvent.setFoundDevice(new FoundDevice(bluetoothdevice.getName(), bluetoothdevice));
            // BluetoothInstance.isConnSPP chooses between starting the SPP service connect and
            // connecting HID directly.
            if (BluetoothInstance.getInstance().isConnSPP()) {
                //先连接spp
                BluetoothInstance.getInstance().startServiceConnectToSPP(mContext, stateEvent.getFoundDevice());
            } else {
                //直接连接hid
                BluetoothInstance.getInstance().connectToHid(mContext, stateEvent.getFoundDevice());
            }
        }
    }

    @Override
    public void onBondedFaild(BluetoothDevice bluetoothdevice) {
        LogUtil.e(GamesirUtil.LOGTAG, "InputInterceptor-->onBondedFaild  " + bluetoothdevice.getName());
        if (GamesirUtil.checkHidDeviceName(bluetoothdevice.getName())) {
            MyWindowManager.updateConnLog(bluetoothdevice.getName() + " 绑定失败");
        }
    }

    @Override
    public void onUnBonded(BluetoothDevice bluetoothdevice) {
        LogUtil.e(GamesirUtil.LOGTAG, "InputInterceptor-->onUnBonded   " + bluetoothdevice.getName());
        if (GamesirUtil.checkHidDeviceName(bluetoothdevice.getName())) {
            MyWindowManager.updateConnLog(bluetoothdevice.getName() + " 解绑成功");
        }
    }

    @Override
    public void onHidConnected(BluetoothDevice bluetoothdevice) {
        LogUtil.d(GamesirUtil.LOGTAG, "InputInterceptor-->onHidConnected STATE_HID_CONNECTED ");
        if (GamesirUtil.checkHidDeviceName(bluetoothdevice.getName())) {
            // On connect, the window's flag, device name, HID label, log and icon are updated and
            // the static flag is set. The listener then gets state 7 and a usage report is sent.
            MyWindowManager.isHIDConnnected = true;
            MyWindowManager.conn_dev_name = bluetoothdevice.getName();
            MyWindowManager.updateHidStatus("断开");
            MyWindowManager.updateConnLog(bluetoothdevice.getName() + " HID模式连接成功");
            MyWindowManager.updateConnIcon();
            gamesirHidConnected = true;

            StateEvent stateEvent = new StateEvent();
            stateEvent.setState(7);
            eventListener.onGamesirStateEvent(stateEvent);
            // Only connect callbacks send usage reports. The disconnect callbacks below notify the
            // listener without reporting.
            report_usage(bluetoothdevice.getName(), android.os.Build.MODEL, HID_CONNECT_MODEL);
        }
    }

    @Override
    public void onHidDisConnected(BluetoothDevice bluetoothdevice) {
        LogUtil.e(GamesirUtil.LOGTAG, "InputInterceptor-->onHidDisConnected STATE_HID_DISCONNECTED ");
        // On disconnect, the HID label switches back to the connect text and the listener gets
        // state 8. conn_dev_name is still set to this device's name, not cleared.
        if (GamesirUtil.checkHidDeviceName(bluetoothdevice.getName())) {
            MyWindowManager.updateConnLog(bluetoothdevice.getName() + " HID模式断开连接");
            MyWindowManager.isHIDConnnected = false;
            MyWindowManager.conn_dev_name = bluetoothdevice.getName();
            MyWindowManager.updateHidStatus("连接");
            MyWindowManager.updateConnIcon();
            gamesirHidConnected = false;

            StateEvent stateEvent = new StateEvent();
            stateEvent.setState(8);
            eventListener.onGamesirStateEvent(stateEvent);
        }
    }

    @Override
    public void onSPPConnected(BluetoothDevice bluetoothdevice) {
        LogUtil.d(GamesirUtil.LOGTAG, "6--> InputInterceptor-->onSPPConnected");
        // SPP mirror of onHidConnected: it updates the SPP flag, label, log and icon, sends state
        // 9 and reports usage with the SPP tag.
        if (GamesirUtil.checkHidDeviceName(bluetoothdevice.getName())) {
            MyWindowManager.updateConnLog(bluetoothdevice.getName() + " SPP模式连接成功");
            MyWindowManager.isSPPConnnected = true;
            MyWindowManager.conn_dev_name = bluetoothdevice.getName();
            MyWindowManager.updateSppStatus("断开");
            MyWindowManager.updateConnIcon();
            gamesirSppConnected = true;
            StateEvent stateEvent = new StateEvent();
            stateEvent.setState(9);
            eventListener.onGamesirStateEvent(stateEvent);
            report_usage(bluetoothdevice.getName(), android.os.Build.MODEL, SPP_CONNECT_MODEL);
        }
    }

    @Override
    public void onSPPDisConnected(BluetoothDevice bluetoothdevice) {
        LogUtil.e(GamesirUtil.LOGTAG, "dis--> 7--> InputInterceptor-->onSPPDisConnected");
        // SPP mirror of onHidDisConnected: it clears the SPP flags and sends state 10, and
        // conn_dev_name is again set to the device name.
        if (GamesirUtil.checkHidDeviceName(bluetoothdevice.getName())) {
            MyWindowManager.updateConnLog(bluetoothdevice.getName() + " SPP模式断开连接");
            MyWindowManager.isSPPConnnected = false;
            MyWindowManager.conn_dev_name = bluetoothdevice.getName();
            MyWindowManager.updateSppStatus("连接");
            MyWindowManager.updateConnIcon();
            gamesirSppConnected = false;
            StateEvent stateEvent = new StateEvent();
            stateEvent.setState(10);
            eventListener.onGamesirStateEvent(stateEvent);
        }
    }

    /**
     * Stores the value as given, with no range check. The field is static, so the value applies to
     * every instance.
     */
    public static void SetScanTime(int scanTime1) {
        scanTime = scanTime1;

    }
}
