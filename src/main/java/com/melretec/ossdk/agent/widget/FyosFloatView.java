/*
 * Shows a draggable floating button in a window added to the host activity, opens a web menu when
 * the button is tapped, and hides the button when it is dropped on a close target. The touch
 * listener moves the window, snaps it to the left or right edge on release and starts a 3-second
 * timer, after which HalfRunnable slides the image half out of view and dims it. While the button
 * is dragged, handleTouchAction shows a bottom dialog whose text view is the close target and
 * checks the last drag position against that view's bounds. The touch listener, the animation and
 * the public show, hide and destroy calls share the layout parameters, the screen size, the
 * docking flag and a handler on the main looper.
 */
package com.melretec.ossdk.agent.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.net.ApiUrls;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.ui.OSApplication;
import com.melretec.ossdk.agent.util.AppConfig;
import com.melretec.ossdk.agent.util.AppUtils;
import com.melretec.ossdk.agent.util.DeviceInfo;
import com.melretec.ossdk.agent.util.LocaleUtil;
import com.melretec.ossdk.agent.util.Logger;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.UserInfoStore;

/**
 * 浮标控件
 */
public class FyosFloatView {
    private Activity activity;
    private Handler handler; // 隐藏浮标的Handler
    private Runnable hideRunnable; // 隐藏浮标的任务

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatView;
    private ImageView floatImage;

    private int floatSize;
    /**
     * 35 dp in pixels; docking slides the image by half of this, so at a density of 2 the offset
     * is 70 and the slide is 35 px.
     */
    private int hideOffset; // 隐藏浮标偏移量

    private MenuDialog menuDialog;
    private Dialog closeDialog;
    private TextView closeText;
    /**
     * Set true when a docking animation finishes and set false by scheduleAutoDock(true). While it
     * is true, a tap on the button does not open the menu.
     */
    private boolean isDocked = false; // 是否收缩后停靠边缘
    /**
     * Window position from the last drag step, in pixels. A plain tap does not update it, so a tap
     * reuses the position of the previous drag.
     */
    private float touchX = 0, touchY = 0;
    /**
     * Centre of the close target. A value of 0 means it has not been measured yet, and
     * handleTouchAction then uses a default.
     */
    private int closeX = 0, closeY = 0;

    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;
    /**
     * Tracks whether the button should be visible: set by show(), cleared by hide() and by a drop
     * on the close target.
     */
    private boolean isShown = false; // 浮标是否已经展示

    /**
     * 悬浮窗构造器
     */
    public FyosFloatView(Activity activity) {
        this.activity = activity;
        AppUtils.dp2px(this.activity, 10);

        floatSize = AppUtils.dp2px(activity, 60);

        hideOffset = AppUtils.dp2px(activity, 35);

        handler = new Handler(Looper.getMainLooper());
        windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);

        // The layout parameters must exist before addView, and createLayoutParams reads
        // windowManager, so the window manager is fetched first.
        createLayoutParams();
        windowManager.addView(createFloatView(this.activity), layoutParams);
        setFullScreenFlag();

        // Screen size is read before initCloseDialog, which sizes the dialog's content to
        // screenWidth.
        screenWidth = DeviceInfo.getScreenWidth();
        screenHeight = DeviceInfo.getScreenHeight();
        statusBarHeight = DeviceInfo.getStatusBarHeight();

        initCloseDialog();
        initMenu();
    }

    private WindowManager.LayoutParams createLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION ties the window to the activity, and FLAG_NOT_FOCUSABLE keeps key input
        // going to the activity rather than to the button. With LEFT|TOP gravity, x and y are
        // offsets from the top-left corner.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.y = (int) 0;
        return layoutParams;
    }

    //设置全屏
    private void setFullScreenFlag() {
        // Puts the host activity's own window into fullscreen as well, on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private View createFloatView(Context context) {
        floatView = LayoutInflater.from(context).inflate(ResourceLib.getLayoutId("fyos_view_float"), null);
        // The configuration decides only the starting visibility; show() and hide() change it
        // later.
        if (ConfigManager.getInstance().isFloatingEnabled())
            floatView.setVisibility(View.VISIBLE);
        else
            floatView.setVisibility(View.GONE);
        floatImage = floatView.findViewById(ResourceLib.getViewID("iv_float"));
        floatImage.setImageResource(ResourceLib.getDrawableId("fyos_float"));
        floatImage.setScaleType(ImageView.ScaleType.FIT_XY);
        floatImage.setAdjustViewBounds(true);
        floatImage.setOnTouchListener(new View.OnTouchListener() {
            private boolean touchDown = false;
            private float downX, downY; // 手指按下时的位置
            private float rawX = 0, rawY = 0; // 手指当前的位置

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                rawX = event.getRawX();
                rawY = event.getRawY();
                switch (event.getAction()) {
                    // Returns true for every event below, so the image consumes the whole gesture
                    // and no separate click listener is needed.
                    case MotionEvent.ACTION_DOWN:
                        touchDown = true;
                        // 缓存手指按下时的位置
                        downX = event.getX();
                        downY = event.getY();

                        // 按下的时候取消停靠
                        resetAlpha();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float offX = Math.abs(event.getX() - downX);
                        float offY = Math.abs(event.getY() - downY);
                        // A drag starts when the finger has moved more than 20px on either axis,
                        // and then follows every move. Smaller moves keep touchDown true, so
                        // ACTION_UP treats the gesture as a tap.
                        if (!touchDown || offX > 20 || offY > 20) {
                            touchDown = false;
                        } else {
                            break;
                        }

                        // Example: with the finger at raw position (500, 800) after pressing the
                        // view at (30, 30), the window's top-left moves to (470, 770).
                        float x = rawX - downX;
                        float y = rawY - downY;
                        layoutParams.x = (int) x;
                        layoutParams.y = (int) y;
                        windowManager.updateViewLayout(floatView, layoutParams);

                        touchX = x;
                        touchY = y;
                        // Shows the close dialog on the first drag step and highlights the target
                        // while the button is over it.
                        handleTouchAction(event.getAction());
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap on an undocked button opens the menu. A drag, or a tap on a docked
                        // button, instead snaps the button to an edge and restarts the 3-second
                        // docking timer.
                        if (touchDown && !isDocked) {
                            showFloatMenu();
                        }else{
                            // Snaps to the left edge (x = 0) or the right edge (x = screenWidth)
                            // by comparing with half the screen width. The snap happens only while
                            // y is above 0 and more than 30 px above the bottom minus the status
                            // bar; outside that band x is left as it was.
                            if( touchX <= (screenWidth / 2) && touchY > 0 && touchY < screenHeight - statusBarHeight - 30) {
                                layoutParams.x = 0;
                            }
                            if( touchX > (screenWidth / 2) && touchY > 0 && touchY < screenHeight - statusBarHeight - 30) {
                                layoutParams.x = screenWidth;
                            }
                            windowManager.updateViewLayout(floatView, layoutParams);
                            scheduleAutoDock(true);
                        }
                        // 抬起手指时检测是否落在关闭区域
                        handleTouchAction(event.getAction());
                        break;
                }
                return true;
            }
        });
        return floatView;
    }

    /**
     * The dialog's content is sized to the full screen width and 158 dp high, and it sits at the
     * bottom of the screen. It can be cancelled by the back key or by a touch outside it.
     */
    private void initCloseDialog() {
        // 初始化关闭SDK平台的弹窗View
        int closeViewHeight = AppUtils.dp2px(OSApplication.sContext, 158);

        View closeDialogV = LayoutInflater.from(activity).inflate(ResourceLib.getLayoutId("fyos_pop_bottom"), null);
        closeText = closeDialogV.findViewById(ResourceLib.getViewID("tv_close_float"));

        closeDialog = new Dialog(activity, ResourceLib.getStyleId("FyosDialogStyle"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, closeViewHeight);

        closeDialog.setContentView(closeDialogV, params);
        closeDialog.setCancelable(true);
        closeDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = closeDialog.getWindow();
        WindowManager.LayoutParams wlParams = dialogWindow.getAttributes();
        wlParams.format = PixelFormat.RGBA_8888; //设置图片像素，否则背景是黑的。
        wlParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(wlParams);
    }

    /**
     * Runs after layout via post, so the close text has a real position by then; until it runs,
     * closeX and closeY keep their earlier or default values.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void updateCloseArea() {
        final int screenHeight = AppUtils.getScreenSize()[1];
        closeText.post(new Runnable() {

            @Override
            public void run() {
                int[] location = new int[2];
                closeText.getLocationInWindow(location); //获取在当前WINDOW内的绝对坐标

                closeX = location[0];
                // Example: with the text at y = 1900 in its window, 158 dp equal to 474 px and a
                // screen height of 2340, closeY is |1900 + 237 − 2340| = 203.
                closeY = Math.abs((location[1] + AppUtils.dp2px(OSApplication.sContext, 158) / 2) - screenHeight);
            }
        });

    }

    /**
     * Builds the hit rectangle from the close text's size, centred on (closeX, closeY), and
     * compares the last drag position against it. On ACTION_MOVE it shows the dialog and swaps the
     * target's icon and colour; on ACTION_UP it closes the dialog and hides the button if it was
     * dropped inside.
     */
    private void handleTouchAction(int action) {
        // Default target before measurement: the horizontal centre of the screen and 60 px
        // vertically.
        if (closeX == 0) {
            closeX = screenWidth / 2;
        }
        if (closeY == 0) {
            closeY = 60;
        }

        // Example: closeX 540 with a 200 px wide text gives an x range of 440 to 640, with both
        // ends excluded.
        int shareX0 = closeX - closeText.getWidth() / 2;
        int shareX1 = closeX + closeText.getWidth() / 2;
        int shareY0 = closeY - closeText.getHeight() / 2;
        int shareY1 = closeY + closeText.getHeight() / 2;

        if (action == MotionEvent.ACTION_MOVE) {
            if (closeDialog != null) {
                // The dialog is shown and measured only once per drag; later move events only
                // update the highlight.
                if (!closeDialog.isShowing()) {
                    closeDialog.show();
                    updateCloseArea();
                }
            }
            if (touchX > shareX0 && touchX < shareX1 && touchY > shareY0 && touchY < shareY1) {
                Drawable drawable = OSApplication.sContext.getResources().getDrawable(ResourceLib.getDrawableId("fyos_float_close_focus"));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                closeText.setCompoundDrawables(null, drawable, null, null);
                closeText.setCompoundDrawablePadding(AppUtils.dp2px(OSApplication.sContext, 10));
                closeText.setTextColor(Color.parseColor("#ff7635"));//touch状态
            } else {
                Drawable drawable = OSApplication.sContext.getResources().getDrawable(ResourceLib.getDrawableId("fyos_float_close_nomal"));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                closeText.setCompoundDrawables(null, drawable, null, null);
                closeText.setCompoundDrawablePadding(AppUtils.dp2px(OSApplication.sContext, 10));
                closeText.setTextColor(Color.parseColor("#ffffff"));
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (closeDialog != null) {
                if (closeDialog.isShowing()) {
                    closeDialog.dismiss();
                }
            }
            // This is also reached after a plain tap, using the stored touchX and touchY of the
            // last drag.
            if (touchX > shareX0 && touchX < shareX1 && touchY > shareY0 && touchY < shareY1) {
                handler.removeCallbacks(hideRunnable);
                hide();
                // Setting testMode makes later show() calls do nothing, so the button stays hidden
                // for as long as that flag stays set.
                AppConfig.testMode = true;
                isShown = false;
            }
        }
    }

    /**
     * 初始化浮标菜单
     */
    private void initMenu() {
        if (menuDialog == null) {
            menuDialog = new MenuDialog(activity, ResourceLib.getStyleId("@android:style/Theme.Translucent"));
        }
    }

    public void showMenu(boolean isShow) {
        showFloatMenu();
        menuDialog.setFloatMode(true);
    }

    /**
     * 展示浮标菜单
     */
    private void showFloatMenu() {
        // 菜单未初始化
        if (menuDialog == null) {
            Log.e("OSSDK", "showFloatMenu mFloatMenu is null !");
            return;
        }
        // 启动自动停靠
        scheduleAutoDock(true);

        // Without a stored user the dock timer is still restarted, but no menu is shown.
        UserInfo userInfo = UserInfoStore.getUserInfo();
        if (userInfo == null) return;
        // Query parameters are appended in a fixed order. The server and role values are
        // URL-encoded, and they are sent empty when no role is stored.
        StringBuilder param = new StringBuilder();
        param.append(ApiUrls.SdkUrls.getFloatingUrl());
        param.append("?").append("userid").append("=").append(userInfo.getUserId());
        param.append("&").append("token").append("=").append(userInfo.getToken());
        param.append("&").append("gid").append("=").append(AppConfig.platformId);
        param.append("&").append("puid").append("=").append(DeviceInfo.getDeviceId());
        param.append("&").append("area").append("=").append(ConfigManager.getInstance().getDefaultAreaCode(activity));
        param.append("&").append("lang").append("=").append(LocaleUtil.getLanguageCode());
        param.append("&").append("zoneid").append("=").append(AppConfig.channelId);
        param.append("&").append("mobileState").append("=").append(ConfigManager.getInstance().getMobile());
        param.append("&").append("isVertical").append("=").append(AppUtils.getOrientation(activity));
        param.append("&").append("sdk_ver").append("=").append("2.0");
        param.append("&").append("p_model").append("=").append(DeviceInfo.getDeviceModel());
        param.append("&").append("os_ver").append("=").append(DeviceInfo.getOsVersion());

        FyosRoleInfo roleInfo = UserInfoStore.getRoleInfo();
        if (roleInfo != null) {
            param.append("&").append("serverId").append("=").append(Uri.encode(roleInfo.serverId));
            param.append("&").append("serverName").append("=").append(Uri.encode(roleInfo.serverName));
            param.append("&").append("roleId").append("=").append(Uri.encode(roleInfo.roleId));
            param.append("&").append("roleName").append("=").append(Uri.encode(roleInfo.roleName));
        } else {
            param.append("&").append("serverId").append("=").append("");
            param.append("&").append("serverName").append("=").append("");
            param.append("&").append("roleId").append("=").append("");
            param.append("&").append("roleName").append("=").append("");
        }
        // 日志中不输出token
        Logger.logDebug("float menu url :" + param.toString().replace("token=" + userInfo.getToken(), "token=***"));
        menuDialog.setUrl(param.toString());
        menuDialog.show();
        // Calls the SDK's onResume for the activity right after the menu dialog is shown.
        FoyoOSSDK.getInstance().onResume(activity);
    }

    /**
     * 浮标是否已经展示
     */
    public boolean isFloatShown() {
        return isShown;
    }

    /**
     * 展示浮标
     */
    public void show() {
        // Returns early if the activity is finishing, and does nothing more while testMode is set.
        if (activity != null && activity.isFinishing()) return;
        if (!AppConfig.testMode) {
            isShown = true;
            // Starts the 3-second timer, after which the button docks.
            scheduleAutoDock(true);
            floatView.setVisibility(View.VISIBLE);
            windowManager.updateViewLayout(floatView, layoutParams); // 更新布局
        }
    }

    /**
     * 隐藏浮标
     */
    public void hide() {
        // Only changes visibility; the window stays attached until destroy().
        isShown = false;
        floatView.setVisibility(View.GONE);
    }

    /**
     * 销毁浮标
     */
    public void destroy() {
        // Cancels any pending docking step before the view is removed, so the animation does not
        // touch a detached view.
        handler.removeCallbacks(hideRunnable);
        // Removes the window synchronously rather than on a later frame.
        windowManager.removeViewImmediate(floatView);
        if (menuDialog != null) {
            menuDialog.release();
        }
    }

    /**
     * Animates docking in frames about 8 ms apart: each frame turns the elapsed time into an eased
     * offset and scrolls the image by it. When the button sits at x = 0 the content scrolls left;
     * at x = screenWidth it scrolls right. At any other x it applies at most a vertical shift,
     * marks the button docked and stops after its first timed frame.
     */
    @SuppressLint("NewApi")
    private class HalfRunnable implements Runnable {
        private long startTime;
        private long duration;
        private int startOffset;
        private int endOffset;
        private int distance;
        private int currentOffset;
        private Interpolator interpolator = new DecelerateInterpolator();

        /**
         * 构造器
         *
         * @param startOffset 起始偏移量
         * @param endOffset   结束偏移量
         * @param duration    动画时长
         */
        public HalfRunnable(int startOffset, int endOffset, long duration) {
            this.duration = duration;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            // -1 marks that no frame has run yet. The first run only records the start time, and
            // currentOffset of -1 makes it schedule the next frame.
            this.startTime = -1l;
            // From scheduleAutoDock this is 0 − hideOffset/2, which is negative, so currentOffset
            // = startOffset − value grows from 0 up to hideOffset/2.
            this.distance = startOffset - endOffset;
            this.currentOffset = -1;
        }

        @SuppressLint({"NewApi", "Range"})
        @Override
        public void run() {
            // A zero or negative duration skips the animation and jumps straight to the end
            // offset, and it does so on the vertical axis.
            if (duration <= 0) {
                floatImage.scrollTo(0, endOffset);
                return;
            }
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Progress in thousandths, clamped to 0–1000. For example, 75 ms into a 150 ms run
                // gives 500, which is a fraction of 0.5.
                long passed = Math.min((System.currentTimeMillis() - startTime) * 1000l / duration, 1000l);
                passed = Math.max(passed, 0);

                // At a fraction of 0.5 the decelerate curve gives 0.75. With a distance of −35
                // that is Math.round(−26.25) = −26, so currentOffset becomes 26.
                int value = Math.round(distance * interpolator.getInterpolation(passed / 1000f));

                currentOffset = startOffset - value;

                // Above the top of the screen, or below the bottom band, and away from both side
                // edges, the image is shifted vertically by seven times the offset.
                if(layoutParams.y < 0 && layoutParams.x != 0 && layoutParams.x != screenWidth){
                    floatImage.scrollTo(0, currentOffset*7);
                }

                if(layoutParams.y > screenHeight - statusBarHeight - 30 && layoutParams.x != 0 && layoutParams.x != screenWidth){
                    floatImage.scrollTo(0, -currentOffset*7);
                }

                //左右部收缩
                if(layoutParams.x == 0){
                    // A positive scrollX moves the content left, hiding part of the image beyond
                    // the left edge.
                    floatImage.scrollTo(currentOffset, 0);
                }else if(layoutParams.x == screenWidth){
                    //往右部收缩scrollX设置为负数
                    floatImage.scrollTo(-currentOffset, 0);
                }else{
                    isDocked = true;
                    floatImage.setAlpha(180 / 255f);
                    windowManager.updateViewLayout(floatView, layoutParams);
                    return;
                }
            }

            // Stops only when the offset equals endOffset exactly; the clamp to 1000 guarantees
            // that the last frame reaches it.
            if (endOffset != currentOffset) {
                handler.postDelayed(this, 8);
            } else {
                isDocked = true;
                // 180/255 is about 0.71, the opacity of a docked button.
                floatImage.setAlpha(180 / 255f);

                windowManager.updateViewLayout(floatView, layoutParams);
            }
        }
    }

    /**
     * Replaces any pending docking run with a new 150 ms animation from 0 to hideOffset/2.
     */
    public void scheduleAutoDock(boolean isNow) {
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
        // 展开到收缩
        hideRunnable = new HalfRunnable(0, hideOffset / 2, 150);
        // true means a 3000 ms delay and clears isDocked; false starts the animation on the next
        // message loop turn.
        if (isNow) {
            // 静止后延时隐藏
            isDocked = false;
            handler.postDelayed(hideRunnable, 3000);
        } else {
            // 立即执行收缩动画
            handler.post(hideRunnable);
        }
    }

    /**
     * 取消停靠动画，复位到初始状态
     */
    @SuppressLint({"NewApi", "Range"})
    public void resetAlpha() {
        // Restores full opacity and scroll and cancels pending docking, but leaves isDocked as it
        // is.
        floatImage.setAlpha(1f);
        floatImage.scrollTo(0, 0);
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }
}
