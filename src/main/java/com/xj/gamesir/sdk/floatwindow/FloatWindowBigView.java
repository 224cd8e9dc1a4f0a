/*
 * Builds the expanded floating panel for Bluetooth device connections: a top row of four tappable
 * columns (BLE, HID and SPP connect toggles plus a hide action) above a status bar with
 * key-mapping and Bluetooth-settings buttons. The constructor builds every view in code, loads
 * icons from app assets, and reads platform features and config flags to decide which column gets
 * a badge and whether the BLE column is enabled. Column clicks call the shared BluetoothInstance
 * singleton, and static flags on MyWindowManager decide whether a click connects or disconnects. A
 * query of connected HID devices updates those flags, and refreshConnectStatus then rewrites the
 * button and status labels from them.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;
import com.xj.gamesir.sdk.bluetooth.InputDeviceUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The constructor sizes the panel at 360 by 150 dp. The static viewWidth and viewHeight publish
 * that size in pixels, so other classes can read it without holding an instance.
 */
public class FloatWindowBigView extends LinearLayout{

	/**
	 * Used only during construction, to open the six icon files by name from the app's assets.
	 */
	private AssetManager assets;

	/**
	 * 大悬浮窗口的宽度
	 */
	public static int viewWidth;
	/**
	 * 大悬浮窗口的高度
	 */
	public static int viewHeight;
	/**
	 * Each new instance overwrites this with its constructor's context, so it holds the context of
	 * the most recently built panel.
	 */
	public static Context mContext;

	/**
	 * Rounds to the nearest pixel by adding 0.5 before the int cast. For example, 360 dp at
	 * density 2.0 gives 720.5, which becomes 720. Negative inputs truncate toward zero instead, so
	 * -5 dp at density 2.0 gives -9.5, which becomes -9.
	 */
	public int dip2px(Context context, float dpValue) {  
	        final float scale = context.getResources().getDisplayMetrics().density;  
	        return (int) (dpValue * scale + 0.5f);  
	    }  

	/**
	 * All view building runs inside one try block. An exception at any step stops the remaining
	 * views from being built and is only logged. The finally block then publishes the size, closes
	 * whatever streams were opened and starts Bluetooth initialisation.
	 */
	@SuppressWarnings("deprecation")
	public FloatWindowBigView(final Context context) {
		super(context);
		mContext=context;
		assets=context.getAssets();
		this.setOrientation(VERTICAL);
		int w=dip2px(context,360);
		int h=dip2px(context,150);
		// Because this local is named LayoutParams, later reads such as LayoutParams.MATCH_PARENT
		// go through the variable. They still give the same static constants, and new
		// LayoutParams(...) still names the type.
		LayoutParams LayoutParams = new LayoutParams(w, h);
		// The streams start as null so the finally block can try to close each one, whether or not
		// its open call was reached.
		InputStream input_hid=null;
		InputStream input_spp=null;
		InputStream input_help=null;
		InputStream input_hide=null;
		InputStream input_bluetoothsetting=null;
		InputStream input_CustonKey=null;

		try {
			// The assets are opened in this order. If one open throws, every stream after it stays
			// null, and the panel is not built.
			input_hid=assets.open("gamesir_conn_hid.png");
			input_spp=assets.open("gamesir_conn_spp.png");
			input_help=assets.open("gamesir_conn_help.png");
			input_hide=assets.open("gamesir_conn_hide.png");
			input_bluetoothsetting=assets.open("gamesir_bluetoothsetting.png");
			input_CustonKey=assets.open("gamesir_CustonKey.png");
			this.setLayoutParams(LayoutParams);

			// The root background is a translucent rounded rectangle with a 1 dp light border. Its
			// radius of 20 is in raw pixels, not dp.
			GradientDrawable gradientDrawable=new GradientDrawable();
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setColor(Color.parseColor("#C0211b1a"));
			gradientDrawable.setCornerRadius(20);
			gradientDrawable.setStroke(dip2px(context, 1), Color.parseColor("#FFEBEBEB"));
			this.setBackground(gradientDrawable);
			// The top row is 100 dp tall. Its horizontal children are centred, and each holds an
			// icon above a label.
			LinearLayout lv0=new LinearLayout(context);
			int lv0h=dip2px(context,100);
			LinearLayout.LayoutParams lv0params=new LayoutParams(LayoutParams.MATCH_PARENT,lv0h);
			lv0.setOrientation(HORIZONTAL);
			lv0.setGravity(Gravity.CENTER);

			GradientDrawable GameSirstatus0=new GradientDrawable();
			GameSirstatus0.setShape(GradientDrawable.RECTANGLE);
			// setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
			// bottom-left. So this rounds only the top-left corner, matching the panel's corner
			// above the first column.
			GameSirstatus0.setCornerRadii(new float[]{20,20,0,0,0,0,0,0});
			GameSirstatus0.setColor(Color.parseColor("#FFFD8900"));


			GradientDrawable GameSirstatus1=new GradientDrawable();
			GameSirstatus1.setShape(GradientDrawable.RECTANGLE);
			GameSirstatus1.setColor(Color.parseColor("#FFFD8900"));

			GradientDrawable GameSirstatus2=new GradientDrawable();
			GameSirstatus2.setShape(GradientDrawable.RECTANGLE);
			// This rounds only the top-right corner, for the last column. The middle columns use a
			// plain rectangle.
			GameSirstatus2.setCornerRadii(new float[]{0,0,20,20,0,0,0,0});
			GameSirstatus2.setColor(Color.parseColor("#FFFD8900"));

			// Only the pressed, focused and selected states have a drawable. In the idle state no
			// entry matches, so the column draws nothing and the root background shows through.
			StateListDrawable stateListDrawable0 = new StateListDrawable();
			stateListDrawable0.addState(View.PRESSED_STATE_SET,GameSirstatus0);
			stateListDrawable0.addState(View.FOCUSED_STATE_SET,GameSirstatus0);
			stateListDrawable0.addState(View.SELECTED_STATE_SET,GameSirstatus0);

			StateListDrawable stateListDrawable1 = new StateListDrawable();
			stateListDrawable1.addState(View.PRESSED_STATE_SET,GameSirstatus1);
			stateListDrawable1.addState(View.FOCUSED_STATE_SET,GameSirstatus1);
			stateListDrawable1.addState(View.SELECTED_STATE_SET,GameSirstatus1);

			// The SPP column gets its own StateListDrawable wrapping the same shape, because each
			// view needs its own state-tracking drawable instance.
			StateListDrawable sppStateListDrawable = new StateListDrawable();
			sppStateListDrawable.addState(View.PRESSED_STATE_SET,GameSirstatus1);
			sppStateListDrawable.addState(View.FOCUSED_STATE_SET,GameSirstatus1);
			sppStateListDrawable.addState(View.SELECTED_STATE_SET,GameSirstatus1);

			StateListDrawable stateListDrawable2 = new StateListDrawable();
			stateListDrawable2.addState(View.PRESSED_STATE_SET,GameSirstatus2);
			stateListDrawable2.addState(View.FOCUSED_STATE_SET,GameSirstatus2);
			stateListDrawable2.addState(View.SELECTED_STATE_SET,GameSirstatus2);

			LinearLayout lvlv0 = new LinearLayout(context);
			// A width of 0 with weight 1 makes each of the four columns take an equal share of the
			// row. The 1 dp dividers are taken out first.
			LinearLayout.LayoutParams lvlparams0=new LayoutParams(0,LayoutParams.MATCH_PARENT);
			lvlparams0.weight=1;
			lvlv0.setGravity(Gravity.CENTER);
			lvlv0.setClickable(true);
			lvlv0.setOrientation(LinearLayout.VERTICAL);
			lvlv0.setBackground(stateListDrawable0);

			TextView connectText = new TextView(context);
			LinearLayout.LayoutParams TextParams0=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			connectText.setTextColor(Color.WHITE);
			connectText.setId(10004);
			connectText.setText("连接");
			connectText.setGravity(Gravity.CENTER);

			ImageView iv0=new ImageView(context);
			int ivw0=dip2px(context, 60);
			int ivh0=dip2px(context,40);
			LinearLayout.LayoutParams ivlparams0=new LayoutParams(ivw0, ivh0);
			iv0.setBackground(inputStream2Drawable(input_help));

			PackageManager pm0 = context.getPackageManager();
			// At most one column gets the badge. It goes on BLE when the device has Bluetooth LE.
			// It goes on HID when there is no LE, HID is recommended in config and HID is
			// supported. It goes on SPP when there is neither LE nor HID support.
			boolean hasBle0 = pm0.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
			if(hasBle0){

				GradientDrawable tuijianbg=new GradientDrawable();
				tuijianbg.setShape(GradientDrawable.RECTANGLE);
				tuijianbg.setColor(Color.parseColor("#C0FF0000"));
				tuijianbg.setCornerRadius(20);

				TextView tuijian_tv0 =new TextView(context);
				LayoutParams tuijian_params0 =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				tuijian_params0.gravity= Gravity.TOP| Gravity.RIGHT;
				tuijian_params0.rightMargin=dip2px(context,8);
				tuijian_params0.topMargin=dip2px(context,8);
				// The negative bottom margin pulls the icon up under the badge. With it, badge,
				// icon and label still fit the 100 dp column.
				tuijian_params0.bottomMargin=dip2px(context,-5);
				tuijian_tv0.setTextColor(Color.WHITE);
				tuijian_tv0.setText("推荐");
				tuijian_tv0.setTextSize(10);
				tuijian_tv0.setPadding(15, 3, 15, 3);
				tuijian_tv0.setBackground(tuijianbg);

				// With a badge, the column centres only horizontally, so the badge stays at the
				// top instead of the whole stack being centred vertically.
				lvlv0.setGravity(Gravity.CENTER_HORIZONTAL);
				lvlv0.addView(tuijian_tv0,tuijian_params0);
			}else{
				// A disabled view still takes touches but does not call its click listener, so BLE
				// connect clicks are ignored on devices without LE.
				lvlv0.setEnabled(false);
				lvlv0.setGravity(Gravity.CENTER);
				connectText.setText("不支持GCM");
			}
			// The icon and label are added after any badge, so the badge sits above them in the
			// vertical stack.
			lvlv0.addView(iv0, ivlparams0);
			lvlv0.addView(connectText,TextParams0);

			
			LinearLayout lvlv1=new LinearLayout(context);
			LinearLayout.LayoutParams lvlparams1=new LayoutParams(0, LayoutParams.MATCH_PARENT);
			lvlparams1.weight=1;
			// This is the exact negation of the HID badge condition below. Columns without a badge
			// stay fully centred.
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || !FloatWindowConfig.getRecommendHID() || !MyWindowManager.isHIDSupport) {
				lvlv1.setGravity(Gravity.CENTER);
			}else {
				lvlv1.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			lvlv1.setClickable(true);
			lvlv1.setOrientation(LinearLayout.VERTICAL);
			lvlv1.setBackground(stateListDrawable1);

			TextView hidConnectText=new TextView(context);
			LinearLayout.LayoutParams TextParams1=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			hidConnectText.setTextColor(Color.WHITE);
			hidConnectText.setId(10001);
			hidConnectText.setText("连接");
			hidConnectText.setGravity(Gravity.CENTER);

			ImageView iv1=new ImageView(context);
			int ivw1=dip2px(context,60);
			int ivh1=dip2px(context,40);
			LinearLayout.LayoutParams ivlparams1=new LayoutParams(ivw1, ivh1);
			iv1.setBackground(inputStream2Drawable(input_hid));

			boolean hasBle1 = pm0.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
			// The badge is added only when LE is missing, HID is recommended in config and HID is
			// supported.
			if(!hasBle1 && FloatWindowConfig.getRecommendHID() && MyWindowManager.isHIDSupport){
				GradientDrawable tuijianbg=new GradientDrawable();
				tuijianbg.setShape(GradientDrawable.RECTANGLE);
				tuijianbg.setColor(Color.parseColor("#C0FF0000"));
				tuijianbg.setCornerRadius(20);

				TextView tuijian_tv1 =new TextView(context);
				LayoutParams tuijian_params1 =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				tuijian_params1.gravity= Gravity.TOP| Gravity.RIGHT;
				tuijian_params1.rightMargin=dip2px(context,8);
				tuijian_params1.topMargin=dip2px(context,8);
				tuijian_params1.bottomMargin=dip2px(context,-5);
				tuijian_tv1.setTextColor(Color.WHITE);
				tuijian_tv1.setText("推荐");
				tuijian_tv1.setTextSize(10);
				tuijian_tv1.setPadding(15, 3, 15, 3);
				tuijian_tv1.setBackground(tuijianbg);

				lvlv1.addView(tuijian_tv1,tuijian_params1);
			}

			lvlv1.addView(iv1,ivlparams1);
			lvlv1.addView(hidConnectText,TextParams1);

			
			LinearLayout lvlv2=new LinearLayout(context);
			LinearLayout.LayoutParams lvlparams2=new LayoutParams(0, LayoutParams.MATCH_PARENT);
			lvlparams2.weight=1;
			// This is the negation of the SPP badge condition, so SPP centres horizontally only
			// when it carries the badge.
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || MyWindowManager.isHIDSupport) {
				lvlv2.setGravity(Gravity.CENTER);
			}else {
				lvlv2.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			lvlv2.setClickable(true);
			lvlv2.setOrientation(LinearLayout.VERTICAL);
			lvlv2.setBackground(sppStateListDrawable);
			
			TextView sppConnectText=new TextView(context);
			LinearLayout.LayoutParams TextParams2=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			sppConnectText.setTextColor(Color.WHITE);
			sppConnectText.setId(10002);
			sppConnectText.setText("连接");
			sppConnectText.setGravity(Gravity.CENTER);
			
			ImageView iv2=new ImageView(context);
			int ivw2=dip2px(context,60);
			int ivh2=dip2px(context,40);
			LinearLayout.LayoutParams ivlparams2=new LayoutParams(ivw2, ivh2);
			iv2.setBackground(inputStream2Drawable(input_spp));

			boolean hasBle2 = pm0.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
			// With neither LE nor HID support, SPP is the column that gets the badge.
			if(!hasBle2 && !MyWindowManager.isHIDSupport){
				GradientDrawable tuijianbg=new GradientDrawable();
				tuijianbg.setShape(GradientDrawable.RECTANGLE);
				tuijianbg.setColor(Color.parseColor("#C0FF0000"));
				tuijianbg.setCornerRadius(20);

				TextView tuijian_tv2 =new TextView(context);
				LayoutParams tuijian_params2 =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				tuijian_params2.gravity= Gravity.TOP| Gravity.RIGHT;
				tuijian_params2.rightMargin=dip2px(context,8);
				tuijian_params2.topMargin=dip2px(context,8);
				tuijian_params2.bottomMargin=dip2px(context,-5);
				tuijian_tv2.setTextColor(Color.WHITE);
				tuijian_tv2.setText("推荐");
				tuijian_tv2.setTextSize(10);
				tuijian_tv2.setPadding(15, 3, 15, 3);
				tuijian_tv2.setBackground(tuijianbg);

				lvlv2.addView(tuijian_tv2,tuijian_params2);
			}

			lvlv2.addView(iv2,ivlparams2);
			lvlv2.addView(sppConnectText, TextParams2);
			
			
			

			LinearLayout lvlv3=new LinearLayout(context);
			LinearLayout.LayoutParams lvlparams3=new LayoutParams(0, LayoutParams.MATCH_PARENT);
			lvlparams3.weight=1;
			// The hide column never carries a badge, so it is always fully centred.
			lvlv3.setGravity(Gravity.CENTER);
			lvlv3.setClickable(true);
			lvlv3.setOrientation(LinearLayout.VERTICAL);
			lvlv3.setBackground(stateListDrawable2);
			TextView tv3=new TextView(context);
			LinearLayout.LayoutParams TextParams3=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			tv3.setTextColor(Color.WHITE);
			tv3.setText("隐藏");
			tv3.setGravity(Gravity.CENTER);
			
			ImageView iv3=new ImageView(context);
			int ivw3=dip2px(context,60);
			int ivh3=dip2px(context,40);
			LinearLayout.LayoutParams ivlparams3=new LayoutParams(ivw3, ivh3);
			iv3.setBackground(inputStream2Drawable(input_hide));
			lvlv3.addView(iv3, ivlparams3);
			lvlv3.addView(tv3,TextParams3);

			// The 50 dp bottom bar layers a full-size status text over two 16 dp icon buttons
			// aligned to the right.
			RelativeLayout rly0=new RelativeLayout(context);
			int rlyh0=dip2px(context,50);
			LinearLayout.LayoutParams rlyparams0 = new LayoutParams(LayoutParams.MATCH_PARENT, rlyh0);
			ImageButton imageButton0=new ImageButton(context);
			int ibw0=dip2px(context, 16);
			int ibh0=dip2px(context,16);
			RelativeLayout.LayoutParams ibparamsparams0=new RelativeLayout.LayoutParams(ibw0, ibh0);
			ibparamsparams0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ibparamsparams0.addRule(RelativeLayout.CENTER_VERTICAL);
			// A right margin of 40 dp here and 10 dp on the settings button places the key-map
			// button just left of the settings button.
			ibparamsparams0.rightMargin=dip2px(context, 40);
			imageButton0.setBackground(inputStream2Drawable(input_CustonKey));
			imageButton0.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The big window is removed before the key-map window is created, so the two
					// are not shown at the same time.
					MyWindowManager.removeBigWindow(context);
					MyWindowManager.createKeyMapWindow(context);
				}
			});
			rly0.addView(imageButton0,ibparamsparams0);

			ImageButton imageButton=new ImageButton(context);
			int ibw=dip2px(context, 16);
			int ibh=dip2px(context,16);
			RelativeLayout.LayoutParams ibparamsparams=new RelativeLayout.LayoutParams(ibw, ibh);
			ibparamsparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ibparamsparams.addRule(RelativeLayout.CENTER_VERTICAL);
			ibparamsparams.rightMargin=dip2px(context, 10);
			imageButton.setBackground(inputStream2Drawable(input_bluetoothsetting));
			imageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyWindowManager.removeBigWindow(context);
					Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
					// FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a
					// context that is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			rly0.addView(imageButton,ibparamsparams);
			TextView tv4=new TextView(context);
			tv4.setId(10003);
			tv4.setText("请在上方选择手柄连接模式");
			tv4.setTextColor(Color.WHITE);
			tv4.setGravity(Gravity.CENTER);
			// The status text fills the whole bar and is added last, so it is drawn above the two
			// buttons and centred across the full width.
			RelativeLayout.LayoutParams tv4params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			tv4params.addRule(RelativeLayout.CENTER_IN_PARENT);
			rly0.addView(tv4,tv4params);

			
			View view0=new View(context);
			int vw0=dip2px(context, 1);
			// view0, view1 and view2 share this one params object. Changing it changes all three
			// vertical dividers.
			LayoutParams vparams0=new LayoutParams(vw0, LayoutParams.MATCH_PARENT);
			view0.setBackgroundColor(Color.parseColor("#38D9DED9"));
			view0.setLayoutParams(vparams0);
			
			View view1=new View(context);
			view1.setBackgroundColor(Color.parseColor("#38D9DED9"));
			view1.setLayoutParams(vparams0);
			
			View view2=new View(context);
			view2.setBackgroundColor(Color.parseColor("#38D9DED9"));
			view2.setLayoutParams(vparams0);
			
			View view3=new View(context);
			int vh1=dip2px(context, 1);
			LayoutParams vparams3=new LayoutParams(LayoutParams.MATCH_PARENT, vh1);
			view3.setBackgroundColor(Color.parseColor("#38D9DED9"));
			view3.setLayoutParams(vparams3);

			// Columns and dividers alternate: BLE, divider, HID, divider, SPP, divider, hide.
			lv0.addView(lvlv0,lvlparams0);
			lv0.addView(view0);
			lv0.addView(lvlv1,lvlparams1);
			lv0.addView(view1);
			lv0.addView(lvlv2,lvlparams2);
			lv0.addView(view2);
			lv0.addView(lvlv3,lvlparams3);
			
			// The root stacks the 100 dp row, the 1 dp horizontal divider and the 50 dp bar, from
			// top to bottom.
			this.addView(lv0, lv0params);
			this.addView(view3);
			this.addView(rly0,rlyparams0);
			
			lvlv1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// If Bluetooth is off, the click only starts initialisation, and the user must
					// tap again to connect. If it is on, the shared HID flag decides whether to
					// disconnect or auto-connect.
					if(BluetoothInstance.getInstance().isOn()){
						if(MyWindowManager.isHIDConnnected){
							BluetoothInstance.getInstance().disConnectHID(context);
						}else{
							BluetoothInstance.getInstance().autoConnectToHID(context);
						}
					}else{
						BluetoothInstance.getInstance().initBluetooth();
					}
				}
			});
			
			lvlv2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// This is the same toggle as the HID column, driven by the SPP connected flag.
					if(BluetoothInstance.getInstance().isOn()){
						if(MyWindowManager.isSPPConnnected){
							BluetoothInstance.getInstance().disConnectSPP(context);
						}else{
							BluetoothInstance.getInstance().autoConnectToSPP(context);
						}
					}else{
						BluetoothInstance.getInstance().initBluetooth();
					}

				}
			});
			
			lvlv0.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Unlike the HID and SPP columns, this does not check whether Bluetooth is on
					// before connecting or disconnecting.
					if(MyWindowManager.isBLEConnnected){
						BluetoothInstance.getInstance().disConnectBLE(context);
					}else{
						BluetoothInstance.getInstance().autoConnectToBLE(context);
					}
				}
			});
			
			
			
			
			lvlv3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The big window is always removed. The small window replaces it only when the
					// config allows the connect icon.
					MyWindowManager.removeBigWindow(context);
					if(FloatWindowConfig.displayConnectIcon){
						MyWindowManager.createSmallWindow(context);
					}
				}
			});

			// This asks for the currently connected HID devices so the labels reflect the real
			// state when the panel opens. The callback captures the four text views built above.
			new HidConncetUtil(context.getApplicationContext()).getHidConncetList(new HidConncetUtil.GetHidConncetListListener() {
				@Override
				public void getSuccess(ArrayList<BluetoothDevice> hidConncetList) {
					// Every device whose name passes the name check sets the shared HID flag and
					// device name. When several match, the last one's name stays.
					for(BluetoothDevice dev : hidConncetList){
						if(GamesirUtil.checkHidDeviceName(dev.getName())){
							MyWindowManager.isHIDConnnected=true;
							MyWindowManager.conn_dev_name=dev.getName();
							refreshConnectStatus(tv4,hidConnectText,sppConnectText,connectText);
						}
					}
					
					
					// The input device list is refreshed before the final relabel. This covers
					// connection states that were not set by the HID loop.
					InputDeviceUtil.updateInputDeviceList(context);
					refreshConnectStatus(tv4,hidConnectText,sppConnectText,connectText);
				}
			});

		} catch (Exception e) {
			// The exception is printed and logged but not rethrown, so the panel may be left
			// partly built.
			e.printStackTrace();
			LogUtil.e(GamesirUtil.LOGTAG, e.toString());
		}finally{
			// Runs even when the try block failed partway, so the static size is read from the
			// params made before the try, which exist whether or not setLayoutParams was reached.
			FloatWindowBigView.viewWidth=LayoutParams.width;
			FloatWindowBigView.viewHeight=LayoutParams.height;
			// Each close has its own try, so a null stream from a failed open, or a close error,
			// does not stop the other streams from being closed.
			try {
				input_hid.close();
			} catch (Exception e) {}
			try {
				input_spp.close();
			} catch (Exception e) {}
			try {
				input_help.close();
			} catch (Exception e) {}
			try {
				input_hide.close();
			} catch (Exception e) {}
			try {
				input_bluetoothsetting.close();
			} catch (Exception e) {}
			try {
				input_CustonKey.close();
			} catch (Exception e) {}
			// Bluetooth initialisation starts at the end of every construction, including one that
			// failed partway.
			BluetoothInstance.getInstance().initBluetooth();
		}
	}
	
	/**
	 * This method does not close the stream. The constructor's finally block owns closing it.
	 */
	public Drawable inputStream2Drawable(InputStream is){
		Bitmap bt=InputStream2Bitmap(is);
		Drawable d=bitmap2Drawable(bt);
		return d;
	}
	
	 public Drawable bitmap2Drawable(Bitmap bitmap){
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		return bd;
	}

	 public Bitmap InputStream2Bitmap(InputStream is){
		// decodeStream returns null when the data cannot be decoded as an image.
		Bitmap bm = BitmapFactory.decodeStream(is);
		return bm;
    }
	 /**
     * Description ：刷新连接状态
     */
    private void refreshConnectStatus(TextView statusTextView,TextView hidTextView,TextView sppTextView,TextView bleTextView){
    	// Each connection button shows one label while connected and the other while not, based on
    	// the shared MyWindowManager flags.
    	if(MyWindowManager.isHIDConnnected){
    		hidTextView.setText("断开");
		}else{
			hidTextView.setText("连接");
		}
		if(MyWindowManager.isSPPConnnected){
			sppTextView.setText("断开");
		}else{
			sppTextView.setText("连接");
		}
		if(MyWindowManager.isBLEConnnected){
			bleTextView.setText("断开");
		}else{
			// When BLE is not connected, the label falls back to the "not supported" text on
			// devices without Bluetooth LE. This matches the label chosen at construction.
			if(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				bleTextView.setText("连接");
			}else{
				bleTextView.setText("不支持GCM");
			}
		}
		// These checks run in order, and each true one overwrites the previous message, so the
		// last true flag wins. For example, if HID and USB are both connected, the USB message is
		// shown. If no flag is set, the status text is left as it was.
		if(MyWindowManager.isHIDConnnected)		statusTextView.setText(MyWindowManager.conn_dev_name + " HID模式已连接");
		
		if(MyWindowManager.isSPPConnnected)		statusTextView.setText(MyWindowManager.conn_dev_name + " SPP模式已连接");
		
		if(MyWindowManager.isBLEConnnected)		statusTextView.setText(MyWindowManager.conn_dev_name + " GCM模式已连接");
		
		if(MyWindowManager.isUSBConnnected)		statusTextView.setText(MyWindowManager.conn_dev_name + " " + "已连接");
				
	}

}
