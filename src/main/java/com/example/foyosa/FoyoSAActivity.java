/*
 * Bridges a Unity game to the FoyoOSSDK account, payment and role-tracking calls. On creation the
 * activity stores itself in a static field, builds a main-thread handler, registers one listener
 * per SDK event kind and then starts SDK initialization. Each listener turns an SDK callback into
 * a UnitySendMessage to the receiver object, using a fixed method name and a string or JSON
 * payload. The static methods are the entry points the game calls. They rely on the stored
 * activity and handler, so they must only run after onCreate. Lifecycle, permission and
 * activity-result events are forwarded to the SDK.
 */
package com.example.foyosa;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSBindingListener;
import com.melretec.ossdk.agent.listener.OSInitStatusListener;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSLogoutListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.LoginRequest;
import com.melretec.ossdk.agent.model.OSOrderParam;
import com.melretec.ossdk.agent.model.PayResult;
import com.unity3d.player.CustomUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting the Unity player; each callback constant below is a method name called on the
 * Unity receiver object.
 */
public class FoyoSAActivity extends CustomUnityPlayerActivity {
    public static final String TAG = "foyoActivity";
    /**
     * Set in onCreate and read by Login, SwitchAccount, UserCenter, mountObb and doRestart; it
     * stays null until onCreate runs, so calling those earlier throws NullPointerException.
     */
    public static Activity mActivity;
    /**
     * GameObject name passed to every UnitySendMessage call here; a message reaches an object only
     * if it carries this exact name and a method named by the callback constant.
     */
    public static final String receiverName = "foyoPlugin";

    // 初始化完成
    private static final String CALLBACK_INITSUCCESS = "initSuccess";
    // 初始化失败
    private static final String CALLBACK_INITFAIL = "initFail";

    // 登录成功
    private static final String CALLBACK_LOGIN_SUCCESS = "loginSuccess";
    // 登录失败
    private static final String CALLBACK_LOGIN_FAIL = "loginFail";
    // 取消登录
    private static final String CALLBACK_LOGIN_CANCEL = "loginCancel";

    // 切换账号成功
    private static final String CALLBACK_SWITCH_LOGIN_SUCCESS = "switchAccountSuccess";
    // 切换账号失败
    private static final String CALLBACK_SWITCH_LOGIN_FAILED = "switchAccountFailed";
    // 切换账号取消
    private static final String CALLBACK_SWITCH_LOGIN_CANCEL = "switchAccountCancel";

    // 退出成功
    private static final String CALLBACK_LOGOUT_SUCCESS = "logoutSuccess";
    // 退出失败
    private static final String CALLBACK_LOGOUT_FAIL = "logoutFail";

    // 支付成功
    private static final String CALLBACK_PAYSUCCESS = "paySuccess";
    // 支付状态
    private static final String CALLBACK_PAYGPSTATUS = "payGpStatus";
    // 支付取消
    private static final String CALLBACK_PAYCANCEL = "payCancel";
    // 绑定账号成功
    private static final String CALLBACK_BINDSUCCESS = "accountBindSuccess";
    // 绑定账号失败
    private static final String CALLBACK_BINDFAILED = "accountBindFailed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Stored first, so the static entry points below can reach this activity.
        mActivity = this;

        // Created on onCreate's thread, which is the main thread, so the no-argument Handler binds
        // to the main Looper; enterGame relies on this to submit role data on that thread.
        mHandler = new IncomingHandler();

        // All listeners are set before init is called at the end of onCreate, so the SDK already
        // holds each one when initialization starts.
        FoyoOSSDK.getInstance().setInitStatusListener(new OSInitStatusListener() {
            @Override
            public void callbackStatus(int status, String info) {
                Log.i("test", "test code = " + status + " " + info);
                // Success is decided only by an exact match of the info text; any other text goes
                // to initFail, and so does null. A null info becomes the string "null" through ""
                // + info.
                if ("init complete".equals(info)) {
                    UnityPlayer.UnitySendMessage(receiverName, CALLBACK_INITSUCCESS, "" + info);
                } else {
                    UnityPlayer.UnitySendMessage(receiverName, CALLBACK_INITFAIL, "" + info);
                }
            }
        });

        FoyoOSSDK.getInstance().setLoginListener(new OSLoginListener() {
            @Override
            public void osLoginSuccess(LoginRequest loginRequest) {
                try {
                    // The login result is packed as JSON with keys userID, token, nickName and
                    // extra, e.g. {"userID":"42","token":"t"}; JSONObject.put drops a key whose
                    // value is null.
                    JSONObject obj = new JSONObject();
                    obj.put("userID", loginRequest.uid);
                    obj.put("token", loginRequest.token);
                    obj.put("nickName", loginRequest.nickName);
                    obj.put("extra", loginRequest.extra);
                    Log.i("osLoginSuccess >>>>", "json obj :" + obj.toString());
                    UnityPlayer.UnitySendMessage(receiverName, CALLBACK_LOGIN_SUCCESS, obj.toString());
                } catch (JSONException e) {
                    // On a JSON error nothing is sent to Unity, so the game gets neither
                    // loginSuccess nor loginFail for this login.
                    e.printStackTrace();
                    Log.i("osLoginException >>>>", "json obj :" + e.toString());
                }
            }

            @Override
            public void osLoginFail(String msg) {
                Log.i("osLoginFail >>>>", msg);
                UnityPlayer.UnitySendMessage(receiverName, CALLBACK_LOGIN_FAIL, msg);
            }

            @Override
            public void osLoginCancel() {
                Log.i("OSSDK", "osLoginCancel");
                UnityPlayer.UnitySendMessage(receiverName, CALLBACK_LOGIN_CANCEL, "Login Canceled");
            }
        });

        // Same JSON shape and keys as the login listener, but sent to the switchAccount methods so
        // the game can tell a switch from a first login.
        FoyoOSSDK.getInstance().setSwitchAccountListener(new OSSwitchAccountListener() {
            @Override
            public void osLoginSuccess(LoginRequest loginRequest) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("userID", loginRequest.uid);
                    obj.put("token", loginRequest.token);
                    obj.put("nickName", loginRequest.nickName);
                    obj.put("extra", loginRequest.extra);
                    Log.i("SwitchSuccess >>>>", "json obj :" + obj.toString());
                    UnityPlayer.UnitySendMessage(receiverName, CALLBACK_SWITCH_LOGIN_SUCCESS, obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("Switch Exception >>>>", "json obj :" + e.toString());
                }
            }

            @Override
            public void osLoginFail(String msg) {
                Log.i("SwitchFailed >>>>", msg);
                UnityPlayer.UnitySendMessage(receiverName, CALLBACK_SWITCH_LOGIN_FAILED, msg);
            }

            @Override
            public void osLoginCancel() {
                Log.i("SwitchCancel >>>>", "onSwitchCancel");
                UnityPlayer.UnitySendMessage(receiverName, CALLBACK_SWITCH_LOGIN_CANCEL, "Switch Canceled");
            }
        });

        // The logout outcome carries no payload; both methods send an empty string.
        FoyoOSSDK.getInstance().setLogoutListener(new OSLogoutListener() {
            @Override
            public void LogoutSuccess() {
                Log.i("LogoutSuccess >>>>", "");
                UnityPlayer.UnitySendMessage(receiverName, CALLBACK_LOGOUT_SUCCESS, "");
            }

            @Override
            public void LogoutFailed() {
                Log.i("LogoutFailed >>>>", "");
                UnityPlayer.UnitySendMessage(receiverName, CALLBACK_LOGOUT_FAIL, "");
            }
        });


        FoyoOSSDK.getInstance().setPayListener(new OSPayListener()  {
            @Override
            public void onSuccess(PayResult info) {
                try {
                    JSONObject obj = new JSONObject();
                    // Only the goods id from PayResult is passed on, as {"goodsID":...}.
                    obj.put("goodsID", info.goodsId);
                    UnityPlayer.UnitySendMessage(receiverName, CALLBACK_PAYSUCCESS, obj.toString());
                } catch (JSONException e) {
                    Log.i("foyoActivity", "payError");
                    e.printStackTrace();
                }
            }

            // The status text is forwarded unchanged.
            @Override
            public void onGpStatus(String info) {
                UnityPlayer.UnitySendMessage(receiverName, CALLBACK_PAYGPSTATUS, info);
            }

            @Override
            public void onCancel() {
                UnityPlayer.UnitySendMessage(receiverName, CALLBACK_PAYCANCEL, "");
            }
        });

        // Bind success sends an empty string; bind failure sends the SDK's message.
        FoyoOSSDK.getInstance().setBindingListener(new OSBindingListener() {

            @Override
            public void bindSuccess() {
                Log.i("bindSuccess >>>>", "");
                UnityPlayer.UnitySendMessage(receiverName, CALLBACK_BINDSUCCESS, "");
            }

            @Override
            public void bindFailed(String msg) {
                Log.i("bindFailed >>>>", "");
                UnityPlayer.UnitySendMessage(receiverName, CALLBACK_BINDFAILED, msg);
            }
        });

        // Initialization starts only after all the listeners above are in place.
        FoyoOSSDK.getInstance().init(this);
    }

    @Override
    protected void onResume() {

        // The SDK is told before the Unity activity resumes; likewise, in onPause it is told
        // before the activity pauses.
        FoyoOSSDK.getInstance().onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        FoyoOSSDK.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // SDK teardown runs before the activity's own destroy.
        FoyoOSSDK.getInstance().onDestory();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The SDK sees the permission results first; super still receives them afterwards.
        FoyoOSSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int rqc, int resc, Intent data) {

        // The SDK gets the first look at every activity result. Super runs only when the SDK
        // reports it did not handle the result, so a result is never processed by both.
        boolean handled = FoyoOSSDK.getInstance().onActivityResult(rqc, resc, data);

        if (!handled) {
            super.onActivityResult(rqc, resc, data);
        }

        // This logging runs whether or not the SDK handled the result.
        Log.i("onActivityResult >>>>", "");
        Log.i("rqc >>>>", rqc + "");
        Log.i("resc >>>>", resc + "");
    }


    /**
     * Static entry point for the game; it uses the activity stored in onCreate.
     */
    public static void Login() {
        FoyoOSSDK.getInstance().login(mActivity);
    }

    public static void Logout() {
        FoyoOSSDK.getInstance().logout();
    }

    /**
     * Builds the order from the game's strings and hands it to the SDK; the results come back
     * through the pay listener registered in onCreate.
     */
    public static void TryPay(String goodsID, String cpOrderId, String role_Id, String role_Name, String goods_price, String serverId, String ext) {
        OSOrderParam orderParams = new OSOrderParam();
        orderParams.setGoodsId(goodsID);
        orderParams.setRoleId(role_Id);
        orderParams.setRoleName(role_Name);
        orderParams.setsId(serverId);
        orderParams.setCpOrderId(cpOrderId);
        orderParams.setExt(ext);

        FoyoOSSDK.getInstance().pay(orderParams);
    }

    public static void TrySubPay(String goodsID, String cpOrderId, String role_Id, String role_Name, String goods_price, String serverId, String ext) {
        OSOrderParam orderParams = new OSOrderParam();
        orderParams.setGoodsId(goodsID);
        orderParams.setRoleId(role_Id);
        orderParams.setRoleName(role_Name);
        orderParams.setsId(serverId);
        orderParams.setCpOrderId(cpOrderId);
        // Unlike TryPay, the price is set here before the order goes to subPay.
        orderParams.setGoodsPrice(goods_price);
        orderParams.setExt(ext);

        FoyoOSSDK.getInstance().subPay(orderParams);
    }

    public static void Upgrade() {
        FoyoOSSDK.getInstance().upgrade();
    }

    public static void SwitchAccount() {
        FoyoOSSDK.getInstance().switchAccount(mActivity);
    }

    public static void UserCenter() {
        FoyoOSSDK.getInstance().userCenter(mActivity);
    }

    public static void SubmitData() {

    }

    /**
     * Fills the role info with type 10 and submits it at once on the calling thread.
     */
    public static void createRole(String roleLevel, String roleVipLevel, String roleID, String roleName, String serverId, String serverName, String CreateTime, String gameName) {
        FyosRoleInfo roleInfo = new FyosRoleInfo();
        roleInfo.type = 10;
        roleInfo.roleId = roleID;
        roleInfo.roleName = roleName;
        roleInfo.roleLevel = roleLevel;
        roleInfo.serverId = serverId;
        roleInfo.serverName = serverName;
        roleInfo.roleVipLevel = roleVipLevel;
        roleInfo.roleCreateTime = CreateTime;
        roleInfo.gameName = gameName;
        FoyoOSSDK.getInstance().submitData(roleInfo);
    }

    public static void enterGame(String roleLevel, String roleVipLevel, String roleID, String roleName, String serverId, String serverName, String CreateTime, String gameName) {
        FyosRoleInfo roleInfo = new FyosRoleInfo();
        // Type 11 marks this as the enter-game submission; unlike createRole and roleLevelUp, it
        // goes through the handler.
        roleInfo.type = 11;
        roleInfo.roleId = roleID;
        roleInfo.roleName = roleName;
        roleInfo.roleLevel = roleLevel;
        roleInfo.serverId = serverId;
        roleInfo.serverName = serverName;
        roleInfo.roleVipLevel = roleVipLevel;
        roleInfo.roleCreateTime = CreateTime;
        roleInfo.gameName = gameName;

        // 通过主线程的 Handler 提交角色数据
        Message msg = mHandler.obtainMessage();
        // A what of 0 is the only case IncomingHandler acts on.
        msg.what = 0;
        msg.obj = roleInfo;
        // Queued to the main Looper, so submitData runs later on the main thread, not inside this
        // call.
        mHandler.sendMessage(msg);

    }

    /**
     * Type 12, submitted directly on the calling thread as in createRole.
     */
    public static void roleLevelUp(String roleLevel, String roleVipLevel, String roleID, String roleName, String serverId, String serverName, String CreateTime, String gameName) {
        FyosRoleInfo roleInfo = new FyosRoleInfo();
        roleInfo.type = 12;
        roleInfo.roleId = roleID;
        roleInfo.roleName = roleName;
        roleInfo.roleLevel = roleLevel;
        roleInfo.serverId = serverId;
        roleInfo.serverName = serverName;
        roleInfo.roleVipLevel = roleVipLevel;
        roleInfo.roleCreateTime = CreateTime;
        roleInfo.gameName = gameName;
        FoyoOSSDK.getInstance().submitData(roleInfo);
    }

    /**
     * Passes the event id to the SDK unchanged.
     */
    public static void customEvent(String eventId) {
        FoyoOSSDK.getInstance().customEvent(eventId);
    }

    /**
     * Asks the system storage service to mount the OBB at obbPath with no key; the outcome is only
     * logged.
     */
    public static void mountObb(String obbPath) {
        StorageManager sm = (StorageManager) mActivity.getSystemService(Context.STORAGE_SERVICE);

        OnObbStateChangeListener listener = new OnObbStateChangeListener() {
            @Override
            public void onObbStateChange(String path, int state) {

                // MOUNTED is logged as success; any other state code is logged with its number.
                if (state == OnObbStateChangeListener.MOUNTED) {
                    Log.i("MainActivity", "Mount Obb Success");
                } else {
                    Log.i("MainActivity", "Mount Obb State " + state);
                }
            }
        };

        sm.mountObb(obbPath, null, listener);
    }

    /**
     * Schedules a relaunch of this app's launch activity, then ends the current process.
     */
    public static void doRestart(final int restartDelay) {
        int delay;
        // Clamps the delay to at least 200 ms: 50 gives 200, while 1500 stays 1500.
        if (restartDelay < 200) {
            delay = 200;
        } else {
            delay = restartDelay;
        }
        Log.d("Unity", "========restart " + delay);
        PackageManager pm = mActivity.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(mActivity.getPackageName());
        PendingIntent pi;
        // Uses request code 0 and FLAG_IMMUTABLE; the intent is the package's own launch intent.
        pi = PendingIntent.getActivity(mActivity, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        // RTC alarm set on wall-clock time now plus delay, e.g. a delay of 200 fires 200 ms from
        // now; RTC does not wake a sleeping device.
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pi);
        // finish comes before killProcess so the activity is closed before the process ends;
        // nothing after killProcess runs.
        mActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Set in onCreate; enterGame throws NullPointerException if called before that.
     */
    public static IncomingHandler mHandler;

    /**
     * A static nested class, so it holds no reference to the activity instance.
     */
    static class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.i("foyoActivity", "handler msg.what:" + msg.what);
            super.handleMessage(msg);
            // Any what other than 0 is only logged.
            switch (msg.what) {
                case 0: {

                    // msg.obj is cast back to the role info that enterGame put there.
                    FyosRoleInfo roleinfo = (FyosRoleInfo) msg.obj;
                    FoyoOSSDK.getInstance().submitData(roleinfo);
                }
                default: {
                }
            }
        }
    }

}
