package com.xj.gamesir.sdk.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The connection windows over the game (the small connect icon, the connection dialog, the
 * key-map editor) and the connection state they show. The status texts of the dialog have the
 * ids 10001 (HID), 10002 (SPP), 10003 (status line) and 10004 (GCM); updating them does nothing
 * while the dialog is not showing.
 */
public class MyWindowManager {
	/**
	 * Flags read by updateConnIcon; the icon only changes colour when that method is called after
	 * a flag changes.
	 */
	public static boolean isBLEConnnected = false;
	public static boolean isHIDConnnected = false;
	public static boolean isSPPConnnected = false;
	public static boolean isUSBConnnected = false;
	public static boolean isHIDSupport = false;
	public static String conn_dev_name = "";

	private static TextView smallWindow;
	private static FloatWindowBigView bigWindow;
	private static CustomKeyMapView keyMapWindow;

	private static WindowManager windowManager(Context context) {
		return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	private static WindowManager.LayoutParams params(int width, int height, int gravity) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Overlays from API 26 on must use TYPE_APPLICATION_OVERLAY; older versions take
		// TYPE_PHONE.
		params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		// A translucent format keeps the corners around the round icon see-through instead of
		// opaque.
		params.format = PixelFormat.RGBA_8888;
		// Not focusable, so key and back events keep going to the game beneath.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.width = width;
		params.height = height;
		params.gravity = gravity;
		return params;
	}

	/**
	 * The small connect icon, at FloatWindowConfig.ICON_LOCATION; a tap opens the dialog. It shows
	 * only when configured, and not over the dialog or the key-map editor.
	 */
	public static void createSmallWindow(final Context context) {
		// The null checks also stop the same view being added twice, which WindowManager refuses
		// with an exception.
		if (!FloatWindowConfig.displayConnectIcon || smallWindow != null || bigWindow != null
				|| keyMapWindow != null) {
			return;
		}
		smallWindow = new TextView(context);
		smallWindow.setText("GameSir");
		smallWindow.setTextColor(Color.WHITE);
		smallWindow.setGravity(Gravity.CENTER);
		smallWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is removed first; createBigWindow leaves it in place.
				removeSmallWindow(context);
				createBigWindow(context);
			}
		});
		// Runs after smallWindow is set, since updateConnIcon returns early while it is null.
		updateConnIcon();
		int size = CustomKeyMapView.dip2px(context, 56);
		int[] gravities = {Gravity.LEFT | Gravity.TOP, Gravity.RIGHT | Gravity.TOP,
				Gravity.LEFT | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM};
		int location = FloatWindowConfig.ICON_LOCATION;
		// Any location outside 0 to 3 falls back to the top left, e.g. 4 or -1 gives LEFT|TOP.
		int gravity = location >= 0 && location < gravities.length ? gravities[location] : gravities[0];
		windowManager(context).addView(smallWindow, params(size, size, gravity));
	}

	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			windowManager(context).removeView(smallWindow);
			// Cleared so a later createSmallWindow can add the icon again.
			smallWindow = null;
		}
	}

	public static void createBigWindow(Context context) {
		if (bigWindow != null) {
			return;
		}
		bigWindow = new FloatWindowBigView(context);
		windowManager(context).addView(bigWindow,
				params(FloatWindowBigView.viewWidth, FloatWindowBigView.viewHeight, Gravity.CENTER));
	}

	public static void removeBigWindow(Context context) {
		if (bigWindow != null) {
			windowManager(context).removeView(bigWindow);
			bigWindow = null;
		}
	}

	/**
	 * The key-map editor, over the whole screen; it takes touches but not key focus.
	 */
	public static void createKeyMapWindow(Context context) {
		if (keyMapWindow != null) {
			return;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The static sizes are set before the view is built and also give the window its
		// full-screen size.
		CustomKeyMapView.viewWidth = metrics.widthPixels;
		CustomKeyMapView.viewHeight = metrics.heightPixels;
		keyMapWindow = new CustomKeyMapView(context);
		windowManager(context).addView(keyMapWindow,
				params(CustomKeyMapView.viewWidth, CustomKeyMapView.viewHeight, Gravity.LEFT | Gravity.TOP));
	}

	/**
	 * Closes the key-map editor; the connect icon shows again when configured.
	 */
	public static void removeKeyMapWindow(Context context) {
		if (keyMapWindow != null) {
			windowManager(context).removeView(keyMapWindow);
			keyMapWindow = null;
			// keyMapWindow must be null before this call, or the guard in createSmallWindow would
			// skip the icon.
			createSmallWindow(context);
		}
	}

	public static void updateHidStatus(String text) {
		setStatus(10001, text);
	}

	public static void updateSppStatus(String text) {
		setStatus(10002, text);
	}

	public static void updateConnLog(String text) {
		setStatus(10003, text);
	}

	public static void updateBleStatus(String text) {
		setStatus(10004, text);
	}

	/**
	 * Green while a pad is connected in any mode, grey otherwise.
	 */
	public static void updateConnIcon() {
		if (smallWindow == null) {
			return;
		}
		boolean connected = isHIDConnnected || isSPPConnnected || isBLEConnnected || isUSBConnnected;
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(Color.parseColor(connected ? "#FF2E7D32" : "#FF616161"));
		smallWindow.setBackground(circle);
	}

	private static void setStatus(int id, String text) {
		// Null when the dialog is closed or has no view with that id; the text is then dropped.
		TextView status = bigWindow == null ? null : (TextView) bigWindow.findViewById(id);
		if (status != null) {
			status.setText(text);
		}
	}
}
