/*
 * Provides the in-game editor that maps each gamepad button code to an ordered list of target
 * codes. The mapping lives in the static map keymap, shared with the static helpers and any other
 * class that reads it, and is saved to an app-private file with Java serialization. Display tags
 * for codes live in a second static map, also saved to its own file. The constructor loads both
 * maps, fills the list of selectable codes and builds a grid of controller buttons. A tap opens an
 * overlay of tagged codes to toggle, a long press shows the current tags until the finger lifts,
 * and the done label saves and closes the window. The on/off flag and the per-button limit are
 * stored in SharedPreferences.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;
import com.xj.gamesir.sdk.model.GameSirButtonCode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements OnTouchListener so every editable button can register this view, which hides the
 * long-press tag popup when the finger lifts.
 */
public class CustomKeyMapView extends RelativeLayout implements View.OnTouchListener {
	/**
	 * Static, so every instance and every static helper reads and writes the same map. Once it
	 * holds entries, getKeyMaps(Context) returns it without reading the file again, so it lasts
	 * for the process unless ResetKeyMap clears it.
	 */
	public static Map<Integer, List<Integer>> keymap = new LinkedHashMap<Integer, List<Integer>>();
	/**
	 * Code-to-tag map for display. loadMapKeyTag clears it and then swaps in a whole new map
	 * object, so code that caches this reference can end up holding a stale map.
	 */
	public static Map<Integer, String>  mapKeyTag=new LinkedHashMap<Integer, String>();
	/**
	 * Captured from the layout parameters at the end of each rebuildLayout. showSelectView uses
	 * viewWidth to center its cancel button.
	 */
	public static int viewWidth;
	public static int viewHeight;
	private static String custMapEnabledKey="enablecustmap";
	/**
	 * Holds the context of the most recently constructed instance, because the constructor
	 * overwrites it.
	 */
	public static Context mContext;
	public static boolean simplify=true;
	/**
	 * When true, eight higher codes are left out of both the selectable list and the default map.
	 * Set it before the first constructor call, because initKeyCodes and the first getKeyMaps each
	 * read it only once.
	 */
	public static boolean simplify2=true;
	/**
	 * Upper bound on how many targets a non-stick button may hold. showSelectView2 reloads it from
	 * preferences every time it opens, so a value assigned here directly lasts only until the next
	 * panel opens.
	 */
	public static int MaxSkillNum=100;
	/**
	 * Each rebuild in edit mode creates these row containers again, so the fields always point at
	 * the latest pass.
	 */
	RelativeLayout l2R2Row;
	RelativeLayout l1R1Row;
	RelativeLayout selectStartRow;
	RelativeLayout dpadRow;
	RelativeLayout dpadLayout;
	RelativeLayout stickRow;
	RelativeLayout faceButtonLayout;
	//可选的按键列表
	private List<Integer> keyCodes = new ArrayList<Integer>();
	SharedPreferences preferences = null;
	RelativeLayout actionBar = null;
	LinearLayout controlsContainer = null;
	RelativeLayout buttonBar=null;
	ScrollView scrollView = null;
	private AssetManager assets;
	/**
	 * Starts as true and no method here assigns it, so rebuildLayout builds the button grid. The
	 * else branch builds the list editor instead.
	 */
	private boolean editMode=true;
	/**
	 * Each overlay field is non-null only while that overlay is attached. The matching remove
	 * method detaches it and sets the field back to null.
	 */
	private RelativeLayout selectPanel = null;
	private RelativeLayout selectOverlay = null;
	private RelativeLayout tagInfoLayout=null;
	/**
	 * Starts at 1, so the first id handed out is 1.
	 */
	private static final AtomicInteger viewIdCounter = new AtomicInteger(1);


	/**
	 * Returns the current counter value and advances it, wrapping to 1 after 0x00FFFFFF.
	 * compareAndSet fails if another thread moved the counter between get and set, and the loop
	 * then retries, so each concurrent caller gets a distinct value.
	 */
	public static int generateViewId() {

	    for (;;) {
	        int result = viewIdCounter.get();
	        // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
	        int newValue = result + 1;
	        if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
	        if (viewIdCounter.compareAndSet(result, newValue)) {
	            return result;
	        }
	    }
	}


    /**
     * Order matters here. keymap and the tags must be loaded, and keyCodes filled, before
     * rebuildLayout wires up buttons whose panels read all three.
     */
    public CustomKeyMapView(Context context) {
        super(context);
        assets = context.getAssets();
        mContext=context;
        keymap=getKeyMaps(mContext);
		loadMapKeyTag(context);
        initKeyCodes();
        rebuildLayout(context);
    }
    public static float scale = -1; //屏幕密度
	/**
	 * Caches the screen density in the static scale on the first call. Later calls ignore their
	 * context. Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 gives
	 * 7.5 + 0.5 = 8.0, which truncates to 8.
	 */
	public static int dip2px(Context context, float dpValue) {
		if(scale < 0)
			scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * The order of insertion here is the order codes appear in both selection panels. The method
	 * appends to the field list, so calling it twice on one instance would list every code twice.
	 */
	private void initKeyCodes() {
		keyCodes.add(64);
		keyCodes.add(128);
		keyCodes.add(256);
		keyCodes.add(512);
		keyCodes.add(1);
		keyCodes.add(2);
		keyCodes.add(4);
		keyCodes.add(8);
		keyCodes.add(16384);
		keyCodes.add(32768);
		keyCodes.add(2048);
		keyCodes.add(8192);
		keyCodes.add(1024);
		keyCodes.add(4096);
		keyCodes.add(16);
		keyCodes.add(32);
		
		// The eight codes added here are the same ones getKeyMaps seeds only when simplify2 is
		// false, which keeps the selectable list and the default map in step.
		if(!simplify2) {
			keyCodes.add(1048576);
			keyCodes.add(2097152);
			keyCodes.add(4194304);
			keyCodes.add(8388608);
			keyCodes.add(16777216);
			keyCodes.add(33554432);
			keyCodes.add(67108864);
			keyCodes.add(134217728);
		}
		
		//左摇杆
		keyCodes.add(131072);
		//右摇杆
		keyCodes.add(262144);
	}

	/**
	 * Detaches the views left by the previous pass and builds the current mode's layout again. The
	 * whole body runs inside one try block, so an exception partway through leaves a half-built
	 * layout and only prints the stack trace.
	 */
	@TargetApi(19)
	private void rebuildLayout(Context context) {
		try {
			// Only the views that belong to the current mode are removed, which keeps repeated
			// rebuilds from stacking duplicate bars.
			if(editMode){
				if(actionBar!=null){
					this.removeView(actionBar);
					actionBar=null;
				}
				if(controlsContainer!=null){
					this.removeView(controlsContainer);
					controlsContainer=null;
				}
			}else {
				if(scrollView!=null){
					this.removeView(scrollView);
					scrollView=null;
				}
				if(buttonBar!=null){
					this.removeView(buttonBar);
					buttonBar=null;
				}
			}
			
			
			
			
			
			
			// The background is replaced with a new drawable on every rebuild.
			GradientDrawable gradientDrawable=new GradientDrawable();
			gradientDrawable.setShape(GradientDrawable.RECTANGLE);
			gradientDrawable.setColor(Color.parseColor("#f7f7f7"));
			this.setBackground(gradientDrawable);
			if(editMode){
				//---------------------提前创建出背景样式-------------------

				//编辑块背景样式
				GradientDrawable btnGradiDrawable=new GradientDrawable();
				// One drawable instance is shared by every rectangular button. Each of these shape
				// drawables is built once per rebuild and passed to several views.
				btnGradiDrawable.setShape(GradientDrawable.RECTANGLE);
				btnGradiDrawable.setColor(Color.parseColor("#FFFFFF"));
				btnGradiDrawable.setCornerRadius(dip2px(context, 5));
				btnGradiDrawable.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));
	
				//编辑块背景样式
				GradientDrawable roundDrawable=new GradientDrawable();
				roundDrawable.setShape(GradientDrawable.RECTANGLE);
				roundDrawable.setColor(Color.parseColor("#FFFFFF"));
				// A 5000dp corner radius is larger than any button here, and GradientDrawable
				// limits the radius to half the shorter side, so the 36dp face buttons draw as
				// circles.
				roundDrawable.setCornerRadius(dip2px(context, 5000));
				roundDrawable.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));
				//编辑块背景样式
				GradientDrawable stickGradiDrawable=new GradientDrawable();
				stickGradiDrawable.setShape(GradientDrawable.RECTANGLE);
				stickGradiDrawable.setColor(Color.parseColor("#FFFFFF"));
				stickGradiDrawable.setCornerRadius(dip2px(context, 5));
				stickGradiDrawable.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));
				//编辑块背景样式
				GradientDrawable stickRoundDrawable=new GradientDrawable();
				stickRoundDrawable.setShape(GradientDrawable.RECTANGLE);
				stickRoundDrawable.setColor(Color.parseColor("#FFFFFF"));
				stickRoundDrawable.setCornerRadius(dip2px(context, 5000));
				stickRoundDrawable.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));
				//全局间距
				int space5=dip2px(context, 20);
				int space3=dip2px(context, 3);
		
				
				//---------------------------操作栏--------------------------
				//初始化ActionBar
				if (actionBar==null){
					// Given a generated id so that controlsContainer can be placed BELOW it. A
					// RelativeLayout rule needs a real view id as its anchor.
					actionBar=new RelativeLayout(context);
					actionBar.setBackgroundColor(Color.parseColor("#4e92cf"));
					actionBar.setId(CustomKeyMapView.generateViewId());
					LayoutParams layoutParams=new LayoutParams(LayoutParams.FILL_PARENT, dip2px(context, 60));
					layoutParams.addRule(ALIGN_PARENT_TOP, TRUE);
					this.addView(actionBar,layoutParams);
				}
				{
					{//创建完毕按钮
						TextView textView=new TextView(context);
						textView.setText("＜ 调整完毕");
						textView.setTextColor(Color.parseColor("#FFFFFF"));
						textView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Writes keymap to the file first and then closes the window, so
								// the saved mapping survives the view being removed.
								CustomKeyMapView.saveCustKeyMap(context);
								MyWindowManager.removeKeyMapWindow(context);
							}
						});
						LayoutParams layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						layoutParams.leftMargin=space5;
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
						actionBar.addView(textView, layoutParams);
					}
					{//手柄按键调整文字
						TextView textView=new TextView(context);
						textView.setText("手柄按键调整");
						textView.setTextColor(Color.parseColor("#FFFFFF"));
						LayoutParams layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
						actionBar.addView(textView, layoutParams);
					}
					{//恢复默认文字
						TextView textView=new TextView(context);
						textView.setText("恢复默认");
						textView.setTextColor(Color.parseColor("#FFFFFF"));
						textView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only resets the data. The grid shows button labels and no mapped
								// codes, so nothing here needs a rebuild.
								CustomKeyMapView.ResetKeyMap(context);
							}
						});
						LayoutParams layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						layoutParams.rightMargin=space5;
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
						actionBar.addView(textView, layoutParams);
					}
				}
		
				//---------------------------下面是摇杆按键行-----------------------
				//初始化ControlsContainer容器
				if(controlsContainer==null){
					// Vertical stack that holds the trigger, shoulder, select/start and pad rows,
					// in the order they are added below.
					controlsContainer=new LinearLayout(context);
					controlsContainer.setOrientation(LinearLayout.VERTICAL);
					controlsContainer.setBackgroundColor(Color.parseColor("#f7f7f7"));
					LayoutParams layoutParams=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.BELOW, actionBar.getId());
					this.addView(controlsContainer, layoutParams);
				}
				{//  ----------L2,R2按钮行------------------
					// Each shoulder row places its left button 90dp from the left edge and its
					// right button 90dp from the right edge, so the pair mirror each other.
					l2R2Row=new RelativeLayout(context);
					l2R2Row.setId(CustomKeyMapView.generateViewId());
					LayoutParams rowLayoutParams=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					controlsContainer.addView(l2R2Row, rowLayoutParams);
					{//L2
						TextView textView=new TextView(context);
						textView.setText("L2");
						textView.setTextColor(Color.BLACK);
						textView.setBackground(btnGradiDrawable);
						textView.setGravity(Gravity.CENTER);
						textView.setPadding(0, 0, 0, 0);
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 // The number passed is the keymap key whose target list the
								 // overlay edits. getKeyMaps seeds that key as mapped to itself by
								 // default.
								 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 4096);
							}
						});
						textView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// Returning true consumes the long press, so the click listener
								// does not also open the selection overlay.
								CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 4096);
								return true;
							}
						});
						// The shared touch listener returns false, so click and long-click
						// handling still run after it sees each event.
						textView.setOnTouchListener(this);
						LayoutParams layoutParams=new LayoutParams(dip2px(context, 80), dip2px(context, 30));
						layoutParams.setMargins(CustomKeyMapView.dip2px(context, 90), space5, 0, space3);
						l2R2Row.addView(textView, layoutParams);
					}
					{//R2
						TextView textView=new TextView(context);
						textView.setText("R2");
						textView.setTextColor(Color.BLACK);
						textView.setBackground(btnGradiDrawable);
						textView.setPadding(0, 0, 0, 0);
						textView.setGravity(Gravity.CENTER);
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 8192);
							}
						});
						textView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 8192);
								return true;
							}
						});
						textView.setOnTouchListener(this);
						LayoutParams layoutParams=new LayoutParams(dip2px(context, 80), dip2px(context, 30));
						layoutParams.setMargins(0, space5, CustomKeyMapView.dip2px(context, 90), space3);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
						l2R2Row.addView(textView, layoutParams);
					}
				}
				 //    ----------L1,R1按钮行------------------
				{
					l1R1Row=new RelativeLayout(context);
					l1R1Row.setId(CustomKeyMapView.generateViewId());
					LayoutParams rowLayoutParams=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					controlsContainer.addView(l1R1Row, rowLayoutParams);
					{//L1
						TextView textView=new TextView(context);
						textView.setText("L1");
						textView.setTextColor(Color.BLACK);
						textView.setBackground(btnGradiDrawable);
						textView.setPadding(0, 0, 0, 0);
						textView.setGravity(Gravity.CENTER);
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 1024);
							}
						});
						textView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 1024);
								return true;
							}
						});
						textView.setOnTouchListener(this);
						LayoutParams layoutParams=new LayoutParams(dip2px(context, 80), dip2px(context, 30));
						layoutParams.setMargins(CustomKeyMapView.dip2px(context, 90), space3, 0, space3);
						l1R1Row.addView(textView, layoutParams);
					}
					{//R1
						TextView textView=new TextView(context);
						textView.setText("R1");
						textView.setTextColor(Color.BLACK);
						textView.setBackground(btnGradiDrawable);
						textView.setPadding(0, 0, 0, 0);
						textView.setGravity(Gravity.CENTER);
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 2048);
							}
						});
						textView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 2048);
								return true;
							}
						});
						textView.setOnTouchListener(this);
						LayoutParams layoutParams=new LayoutParams(dip2px(context, 80), dip2px(context, 30));
						layoutParams.setMargins(0, space3, CustomKeyMapView.dip2px(context, 90), space3);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
						l1R1Row.addView(textView, layoutParams);
					}
				}
				//      ----------select或start按钮行------------------
				{
					selectStartRow=new RelativeLayout(context);
					selectStartRow.setId(CustomKeyMapView.generateViewId());
					LayoutParams rowLayoutParams=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					controlsContainer.addView(selectStartRow, rowLayoutParams);
					{//select
						TextView textView=new TextView(context);
						textView.setText("select");
						textView.setId(CustomKeyMapView.generateViewId());
						textView.setTextColor(Color.BLACK);
						textView.setBackground(btnGradiDrawable);
						textView.setPadding(0, 0, 0, 0);
						textView.setGravity(Gravity.CENTER);
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 16);
							}
						});
						textView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 16);
								return true;
							}
						});
						textView.setOnTouchListener(this);
						LayoutParams layoutParams=new LayoutParams(dip2px(context, 80), dip2px(context, 30));
						// Select and start sit 200dp in from opposite edges, closer to the centre
						// than the shoulder buttons.
						layoutParams.setMargins(CustomKeyMapView.dip2px(context, 200), space3, 0, space3);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
						selectStartRow.addView(textView, layoutParams);
					}
					{//start
						TextView textView=new TextView(context);
						textView.setText("start");
						textView.setTextColor(Color.BLACK);
						textView.setBackground(btnGradiDrawable);
						textView.setPadding(0, 0, 0, 0);
						textView.setGravity(Gravity.CENTER);
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 32);
							}
						});
						textView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 32);
								return true;
							}
						});
						textView.setOnTouchListener(this);
						LayoutParams layoutParams=new LayoutParams(dip2px(context, 80), dip2px(context, 30));
						layoutParams.setMargins(0, space3, CustomKeyMapView.dip2px(context, 200), space3);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
						selectStartRow.addView(textView, layoutParams);
					}
				}
				//        --------十字按键行--------------------
				{
					{//--------|-----▲-----|---------------
						dpadRow=new RelativeLayout(context);
						dpadRow.setId(CustomKeyMapView.generateViewId());
						LayoutParams rowLayoutParams=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						controlsContainer.addView(dpadRow, rowLayoutParams);
						// The pad is a 3x3 grid drawn with RelativeLayout rules. Each cell anchors
						// on an earlier child by getChildAt index, so the children must be added
						// in this exact order: 0 invisible top-left, 1 up, 2 left, 3 invisible
						// centre, 4 right, 5 down.
						dpadLayout=new RelativeLayout(context);
						dpadLayout.setId(CustomKeyMapView.generateViewId());
						LayoutParams dpadLayoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						dpadLayoutParams.setMargins(space5,space3,0,0);
						dpadLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
						dpadRow.addView(dpadLayout, dpadLayoutParams);
						{//第一行
							{//左上角空白
								// INVISIBLE, not GONE, so this spacer still takes up its 36dp cell
								// and the other cells can anchor on it.
								TextView textView=new TextView(context);
								textView.setText("上左");
								textView.setTextColor(Color.BLACK);
								textView.setId(CustomKeyMapView.generateViewId());
								textView.setVisibility(View.INVISIBLE);
								textView.setBackground(stickGradiDrawable);
								textView.setGravity(Gravity.CENTER);
								LayoutParams layoutParams=new LayoutParams(dip2px(context, 36), dip2px(context, 36));
								layoutParams.setMargins(space3, space3, space3, space3);
								dpadLayout.addView(textView, layoutParams);
							}
							{//上
								TextView textView=new TextView(context);
								textView.setText("上");
								textView.setPadding(0, 0, 0, 0);
								textView.setTextColor(Color.BLACK);
								textView.setId(CustomKeyMapView.generateViewId());
								textView.setBackground(stickGradiDrawable);
								textView.setGravity(Gravity.CENTER);
								textView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 1);
									}
								});
								textView.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 1);
										return true;
									}
								});
								textView.setOnTouchListener(this);
								LayoutParams layoutParams=new LayoutParams(dip2px(context, 36), dip2px(context, 36));
								// RIGHT_OF child 0 places up in column 2 of row 1.
								layoutParams.addRule(RelativeLayout.RIGHT_OF,dpadLayout.getChildAt(0).getId());
								layoutParams.setMargins(space3, space3, space3, space3);
								dpadLayout.addView(textView, layoutParams);
							}
						}
						{//第二行
							{//左
								TextView textView=new TextView(context);
								textView.setText("左");
								textView.setPadding(0, 0, 0, 0);
								textView.setTextColor(Color.BLACK);
								textView.setId(CustomKeyMapView.generateViewId());
								textView.setBackground(stickGradiDrawable);
								textView.setGravity(Gravity.CENTER);
								textView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 4);
									}
								});
								textView.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 4);
										return true;
									}
								});
								textView.setOnTouchListener(this);
								LayoutParams layoutParams=new LayoutParams(dip2px(context, 36), dip2px(context, 36));
								// BELOW child 0 with no horizontal rule places left in row 2,
								// column 1.
								layoutParams.addRule(RelativeLayout.BELOW,dpadLayout.getChildAt(0).getId());
								layoutParams.setMargins(space3, space3, space3, space3);
								dpadLayout.addView(textView, layoutParams);
							}
							{//中
								TextView textView=new TextView(context);
								textView.setText("中");
								textView.setPadding(0, 0, 0, 0);
								textView.setTextColor(Color.BLACK);
								textView.setId(CustomKeyMapView.generateViewId());
								textView.setVisibility(View.INVISIBLE);
								textView.setBackground(stickGradiDrawable);
								textView.setGravity(Gravity.CENTER);
								LayoutParams layoutParams=new LayoutParams(dip2px(context, 36), dip2px(context, 36));
								layoutParams.addRule(RelativeLayout.BELOW,dpadLayout.getChildAt(0).getId());
								// Anchored right of child 2, the left button, so this invisible
								// cell fills the centre of the grid.
								layoutParams.addRule(RelativeLayout.RIGHT_OF,dpadLayout.getChildAt(2).getId());
								layoutParams.setMargins(space3, space3, space3, space3);
								dpadLayout.addView(textView, layoutParams);
							}
							{//右
								TextView textView=new TextView(context);
								textView.setText("右");
								textView.setPadding(0, 0, 0, 0);
								textView.setTextColor(Color.BLACK);
								textView.setId(CustomKeyMapView.generateViewId());
								textView.setBackground(stickGradiDrawable);
								textView.setGravity(Gravity.CENTER);
								textView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 8);
									}
								});
								textView.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 8);
										return true;
									}
								});
								textView.setOnTouchListener(this);
								LayoutParams layoutParams=new LayoutParams(dip2px(context, 36), dip2px(context, 36));
								layoutParams.addRule(RelativeLayout.BELOW,dpadLayout.getChildAt(0).getId());
								// RIGHT_OF child 3, the invisible centre, puts right in column 3
								// of row 2.
								layoutParams.addRule(RelativeLayout.RIGHT_OF,dpadLayout.getChildAt(3).getId());
								layoutParams.setMargins(space3, space3, space3, space3);
								dpadLayout.addView(textView, layoutParams);
							}
						}
						{//第三行
							{//下
								TextView textView=new TextView(context);
								textView.setText("下");
								textView.setPadding(0, 0, 0, 0);
								textView.setTextColor(Color.BLACK);
								textView.setId(CustomKeyMapView.generateViewId());
								textView.setBackground(stickGradiDrawable);
								textView.setGravity(Gravity.CENTER);
								textView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 2);
									}
								});
								textView.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 2);
										return true;
									}
								});
								textView.setOnTouchListener(this);
								LayoutParams layoutParams=new LayoutParams(dip2px(context, 36), dip2px(context, 36));
								// BELOW child 3 puts this cell in row 3, and RIGHT_OF child 0 puts
								// it in column 2, directly under the centre.
								layoutParams.addRule(RelativeLayout.BELOW,dpadLayout.getChildAt(3).getId());
								layoutParams.addRule(RelativeLayout.RIGHT_OF,dpadLayout.getChildAt(0).getId());
								layoutParams.setMargins(space3, space3, space3, space3);
								dpadLayout.addView(textView, layoutParams);
							}
						}
					}
				}
				//---------------------------中间是摇杆行-----------------------
				//初始化摇杆容器
				stickRow=new RelativeLayout(context);
				// Added to dpadRow and centred there, between the pad on the left and the face
				// buttons aligned right.
				stickRow.setId(CustomKeyMapView.generateViewId());
				LayoutParams stickLayoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				stickLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,TRUE);
				stickLayoutParams.setMargins(0, space3, 0,0);
				dpadRow.addView(stickRow, stickLayoutParams);

				{//中
					// Child 0 of stickRow is the hint text, and both stick circles anchor BELOW
					// it.
					TextView textView=new TextView(context);
					textView.setText("  点击按键，调整关联技能  \n长按按钮可查看当前关联技能");
					textView.setTextColor(Color.parseColor("#acacac"));
					textView.setId(CustomKeyMapView.generateViewId());
					textView.setGravity(Gravity.CENTER);
					textView.setPadding(0, 0,0,0);
					LayoutParams tvLayoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tvLayoutParams.setMargins(0, dip2px(context, 10), 0,0);
					tvLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,TRUE);
					stickRow.addView(textView, tvLayoutParams);
				}
				{//         --------摇杆行--------------------
					{//摇杆行
						TextView textView=new TextView(context);
						textView.setText("左摇杆");
						textView.setPadding(0, 0, 0, 0);
						textView.setTextColor(Color.BLACK);
						textView.setId(CustomKeyMapView.generateViewId());
						textView.setBackground(stickRoundDrawable);
						textView.setGravity(Gravity.CENTER);
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 131072);
							}
						});
						textView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 131072);
								return true;
							}
						});
						textView.setOnTouchListener(this);
						// A 90dp square with the 5000dp radius draws as a circle. The 26dp right
						// margin plus the right stick's 26dp left margin leave a 52dp gap between
						// the two sticks.
						LayoutParams layoutParams=new LayoutParams(dip2px(context, 90), dip2px(context, 90));
						layoutParams.rightMargin=dip2px(context, 26);
						layoutParams.topMargin=dip2px(context, 32);
						layoutParams.addRule(RelativeLayout.BELOW,stickRow.getChildAt(0).getId());
						stickRow.addView(textView, layoutParams);
					}
					{
						TextView textView=new TextView(context);
						textView.setText("右摇杆");
						textView.setPadding(0, 0, 0, 0);
						textView.setTextColor(Color.BLACK);
						textView.setId(CustomKeyMapView.generateViewId());
						textView.setBackground(stickRoundDrawable);
						textView.setGravity(Gravity.CENTER);
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 262144);
							}
						});
						textView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 262144);
								return true;
							}
						});
						textView.setOnTouchListener(this);
						LayoutParams layoutParams=new LayoutParams(dip2px(context, 90), dip2px(context, 90));
						layoutParams.leftMargin=dip2px(context, 26);
						layoutParams.topMargin=dip2px(context, 32);
						// RIGHT_OF child 1 anchors on the left stick, so the left stick must be
						// added first.
						layoutParams.addRule(RelativeLayout.RIGHT_OF,stickRow.getChildAt(1).getId());
						layoutParams.addRule(RelativeLayout.BELOW, stickRow.getChildAt(0).getId());
						stickRow.addView(textView, layoutParams);
					}
				}

				//---------------------------字母按钮区-----------------------
				{
					// Uses the same six-cell grid as the pad, with the same index anchors: X on
					// top, Y on the left, A on the right, B at the bottom.
					faceButtonLayout=new RelativeLayout(context);
					faceButtonLayout.setId(CustomKeyMapView.generateViewId());
					LayoutParams faceLayoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					faceLayoutParams.addRule(ALIGN_PARENT_RIGHT,TRUE);
					faceLayoutParams.setMargins(0, space3, space5, 0);
					dpadRow.addView(faceButtonLayout, faceLayoutParams);
					{//第一行
						{//左上角空白
							// Invisible spacer at child 0 that the other face cells anchor on.
							TextView textView=new TextView(context);
							textView.setText("上左1");
							textView.setTextColor(Color.BLACK);
							textView.setId(CustomKeyMapView.generateViewId());
							textView.setVisibility(View.INVISIBLE);
							textView.setBackground(roundDrawable);
							textView.setGravity(Gravity.CENTER);
							LayoutParams layoutParams=new LayoutParams(dip2px(context, 36), dip2px(context, 36));
							layoutParams.setMargins(space3, space3, space3, space3);
							faceButtonLayout.addView(textView, layoutParams);
						}
						{//X
							TextView textView=new TextView(context);
							textView.setText("X");
							textView.setPadding(0, 0, 0, 0);
							textView.setTextColor(Color.BLACK);
							textView.setId(CustomKeyMapView.generateViewId());
							textView.setBackground(roundDrawable);
							textView.setGravity(Gravity.CENTER);
							textView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 256);
								}
							});
							textView.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 256);
									return true;
								}
							});
							textView.setOnTouchListener(this);
							LayoutParams layoutParams=new LayoutParams(dip2px(context, 36), dip2px(context, 36));
							layoutParams.addRule(RelativeLayout.RIGHT_OF,faceButtonLayout.getChildAt(0).getId());
							layoutParams.setMargins(space3, space3, space3, space3);
							faceButtonLayout.addView(textView, layoutParams);
						}
					}
					{//第二行
						{//Y
							TextView textView=new TextView(context);
							textView.setText("Y");
							textView.setPadding(0, 0, 0, 0);
							textView.setTextColor(Color.BLACK);
							textView.setId(CustomKeyMapView.generateViewId());
							textView.setBackground(roundDrawable);
							textView.setGravity(Gravity.CENTER);
							textView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 512);
								}
							});
							textView.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 512);
									return true;
								}
							});
							textView.setOnTouchListener(this);
							LayoutParams layoutParams=new LayoutParams(dip2px(context, 36), dip2px(context, 36));
							layoutParams.addRule(RelativeLayout.BELOW,faceButtonLayout.getChildAt(0).getId());
							layoutParams.setMargins(space3, space3, space3, space3);
							faceButtonLayout.addView(textView, layoutParams);
						}
						{//中
							TextView textView=new TextView(context);
							textView.setText("中");
							textView.setTextColor(Color.BLACK);
							textView.setId(CustomKeyMapView.generateViewId());
							textView.setVisibility(View.INVISIBLE);
							textView.setBackground(roundDrawable);
							textView.setGravity(Gravity.CENTER);
							LayoutParams layoutParams=new LayoutParams(dip2px(context, 36), dip2px(context, 36));
							layoutParams.addRule(RelativeLayout.BELOW,faceButtonLayout.getChildAt(0).getId());
							layoutParams.addRule(RelativeLayout.RIGHT_OF,faceButtonLayout.getChildAt(2).getId());
							layoutParams.setMargins(space3, space3, space3, space3);
							faceButtonLayout.addView(textView, layoutParams);
						}
						{//A
							TextView textView=new TextView(context);
							textView.setText("A");
							textView.setPadding(0, 0, 0, 0);
							textView.setTextColor(Color.BLACK);
							textView.setId(CustomKeyMapView.generateViewId());
							textView.setBackground(roundDrawable);
							textView.setGravity(Gravity.CENTER);
							textView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 64);
								}
							});
							textView.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 64);
									return true;
								}
							});
							textView.setOnTouchListener(this);
							LayoutParams layoutParams=new LayoutParams(dip2px(context, 36), dip2px(context, 36));
							layoutParams.addRule(RelativeLayout.BELOW,faceButtonLayout.getChildAt(0).getId());
							layoutParams.addRule(RelativeLayout.RIGHT_OF,faceButtonLayout.getChildAt(3).getId());
							layoutParams.setMargins(space3, space3, space3, space3);
							faceButtonLayout.addView(textView, layoutParams);
						}
					}
					{//第三行
						{//B
							TextView textView=new TextView(context);
							textView.setText("B");
							textView.setPadding(0, 0, 0, 0);
							textView.setTextColor(Color.BLACK);
							textView.setId(CustomKeyMapView.generateViewId());
							textView.setBackground(roundDrawable);
							textView.setGravity(Gravity.CENTER);
							textView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									 CustomKeyMapView.this.showSelectView2(context,CustomKeyMapView.this, 128);
								}
							});
							textView.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									CustomKeyMapView.this.showKeyTagInfo(context,CustomKeyMapView.this, 128);
									return true;
								}
							});
							textView.setOnTouchListener(this);
							LayoutParams layoutParams=new LayoutParams(dip2px(context, 36), dip2px(context, 36));
							layoutParams.addRule(RelativeLayout.BELOW,faceButtonLayout.getChildAt(3).getId());
							layoutParams.addRule(RelativeLayout.RIGHT_OF,faceButtonLayout.getChildAt(0).getId());
							layoutParams.setMargins(space3, space3, space3, space3);
							faceButtonLayout.addView(textView, layoutParams);
						}
					}
				}
			}else{

				// List-editor branch. The four buttons share one bar and are placed only by left
				// margins of 24, 108, 192 and 276 dp, a step of 84dp for each 60dp-wide button.
				buttonBar=new RelativeLayout(context);
				LayoutParams lp=new LayoutParams(LayoutParams.FILL_PARENT,dip2px(context, 50));
				this.addView(buttonBar,lp);
				
				Button saveBtn=new Button(context);
				saveBtn.setText("保存");
				LayoutParams savelp=new LayoutParams(dip2px(context, 60),dip2px(context, 50));
				savelp.setMargins(dip2px(context, 24), 0, 0, 0);
				saveBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CustomKeyMapView.saveCustKeyMap(context);
						MyWindowManager.removeKeyMapWindow(context);
					}
				});
				buttonBar.addView(saveBtn,savelp);
				Button cancelBtn=new Button(context);
				cancelBtn.setText("取消");
				LayoutParams cancellp=new LayoutParams(dip2px(context, 60),dip2px(context, 50));
				cancellp.setMargins(dip2px(context, 108), 0, 0, 0);
				cancelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MyWindowManager.removeKeyMapWindow(context);
					}
				});
				buttonBar.addView(cancelBtn,cancellp);
				
				Button resetBtn=new Button(context);
				resetBtn.setText("重置");
				LayoutParams resetlp=new LayoutParams(dip2px(context, 60),dip2px(context, 50));
				resetlp.setMargins(dip2px(context, 192), 0, 0, 0);
				resetBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rebuilds after the reset so the list shows the default mapping that
						// ResetKeyMap put back into keymap.
						CustomKeyMapView.ResetKeyMap(context);
						try {
							rebuildLayout(context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				buttonBar.addView(resetBtn,resetlp);
				

				Button enableBtn=new Button(context);
				if(InputInterceptor.enableKeyCustMap){
					enableBtn.setText("禁用");
				}else{
					enableBtn.setText("开启");
				}
				LayoutParams enablelp=new LayoutParams(dip2px(context, 60),dip2px(context, 50));
				enablelp.setMargins(dip2px(context, 276), 0, 0, 0);
				enableBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							// Writes the flipped flag and then reads it back.
							// InputInterceptor.enableKeyCustMap therefore matches what is stored,
							// and it falls back to false if reading fails.
							enableCustMap(context, !InputInterceptor.enableKeyCustMap);
							InputInterceptor.enableKeyCustMap=CustomKeyMapView.getCustMapEnabled(context);
							// Rebuilding refreshes the button text between 禁用 and 开启.
							rebuildLayout(context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				buttonBar.addView(enableBtn,enablelp);
				
				scrollView=new ScrollView(context);
				LayoutParams slp=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				slp.setMargins(dip2px(context, 10), dip2px(context, 10), dip2px(context, 10), dip2px(context, 10));
				this.addView(scrollView,slp);
				RelativeLayout tempContainer=new RelativeLayout(context);
				LayoutParams tcp=new LayoutParams(LayoutParams.FILL_PARENT,dip2px(context, 500));
				scrollView.addView(tempContainer,tcp);
				// Rows follow keymap's iteration order, which for a LinkedHashMap is the order the
				// keys were inserted by the defaults or by the deserialized map.
				Iterator<Map.Entry<Integer, List<Integer>>> it=keymap.entrySet().iterator();
				int line=0;
				while(it.hasNext()) {
					Map.Entry<Integer, List<Integer>> entry=it.next();
					
					TextView textViewCode=new TextView(context);
					textViewCode.setText(GameSirButtonCode.getKeyCodeStr(entry.getKey()));
					textViewCode.setPadding(dip2px(context, 5), 0, 0, 0);
					textViewCode.setBackgroundColor(Color.parseColor("darkgray"));
					LayoutParams lcode=new LayoutParams(dip2px(context, 150),dip2px(context, 20));
					// Every row sits at line × 30dp from the top. Each label is 20dp tall, which
					// leaves a 10dp gap.
					lcode.setMargins(0, dip2px(context, line*30), 0, 0);
					tempContainer.addView(textViewCode, lcode);
					TextView textViewAdd=new TextView(context);
					textViewAdd.setText("+");
					textViewAdd.setGravity(Gravity.CENTER);
					// The source code travels in the view tag, so the click listener does not
					// depend on the loop variable.
					textViewAdd.setTag(entry.getKey());
					textViewAdd.setBackgroundColor(Color.parseColor("darkgray"));
					LayoutParams ladd=new LayoutParams(dip2px(context, 30),dip2px(context, 20));
					ladd.setMargins(dip2px(context, 152), dip2px(context, line*30), 0, 0);
					textViewAdd.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Integer keycode=(Integer) arg0.getTag();
							 // Opens the add panel and then rebuilds the list behind it.
							 CustomKeyMapView.this.showSelectView(context,CustomKeyMapView.this, keycode);
							rebuildLayout(context);
						}
					});
					tempContainer.addView(textViewAdd, ladd);
					List<Integer> ccList=entry.getValue();
					for(int x=0;x<ccList.size();x++){
						TextView tv=new TextView(context);
						tv.setText(x+":"+GameSirButtonCode.getKeyCodeStr(ccList.get(x))+CustomKeyMapView.getKeyTag(ccList.get(x)));
						tv.setBackgroundColor(Color.parseColor("darkgray"));
						// The tag encodes "source:target" so that the removal listener can recover
						// both numbers.
						tv.setTag(entry.getKey() + ":" + ccList.get(x));
						tv.setPadding(dip2px(context, 5), 0, 0, 0);
						LayoutParams lparams=new LayoutParams(dip2px(context, 150), dip2px(context, 20));
						lparams.setMargins(dip2px(context, 152+32), dip2px(context, line * 30), 0, 0);
						tempContainer.addView(tv, lparams);
						tv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String entryKey = (String) v.getTag();
								String[] keys = entryKey.split(":");
								// Only a tag that splits into exactly two parts is acted on. Any
								// other tag leaves the mapping as it is.
								if (keys.length == 2) {
									Integer key = Integer.parseInt(keys[0]);
									Integer value = Integer.parseInt(keys[1]);
									// value is an Integer, so List.remove(Object) deletes the
									// matching element, not an index. For [64, 2], removing
									// Integer 2 leaves [64].
									CustomKeyMapView.keymap.get(key).remove(value);
									// 刷新面板
									rebuildLayout(context);
								}
							}
						});
						// Each mapped target moves the next target one row down.
						line++;
					}
					// After an entry, line advances by max(n, 1) for n targets. With 2 targets
					// starting at row 4 the loop ends at 6, +1 gives 7, -1 gives 6. An entry with
					// no targets still uses one row.
					line++;
					if(ccList.size()>0){
						line-=1;
					}
				}
			}
			// Records the size this view was given in its layout parameters for later overlay
			// positioning.
			viewWidth = this.getLayoutParams().width;
			viewHeight = this.getLayoutParams().height;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a panel listing every selectable code. A tap appends that code to the given source
	 * key's list.
	 */
	public void showSelectView(Context context,ViewGroup currentView,Integer keyCode){
		// Only one panel at a time. A second call while a panel is shown does nothing.
		if(selectPanel != null)return;
		selectPanel=new RelativeLayout(context);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dip2px(context, 300));
		selectPanel.setBackgroundColor(Color.parseColor("#FF211b1a"));
		lp.setMargins(10, 10, 10, 10);
		currentView.addView(selectPanel,lp);

		TextView tvtitle=new TextView(context);
		tvtitle.setBackgroundColor(Color.parseColor("darkgray"));
		tvtitle.setText("为 "+GameSirButtonCode.getKeyCodeStr(keyCode) + " 增加映射按键");
		tvtitle.setGravity(Gravity.CENTER);
		LayoutParams lptitle=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, dip2px(context,  20));
		selectPanel.addView(tvtitle,lptitle);

		ScrollView scrollView=new ScrollView(context);
		RelativeLayout.LayoutParams slp=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		slp.setMargins(dip2px(context, 10), dip2px(context, 30), dip2px(context, 10), dip2px(context, 10));
		selectPanel.addView(scrollView,slp);

		RelativeLayout tempContainer=new RelativeLayout(context);
		RelativeLayout.LayoutParams tcp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dip2px(context, 400));
		tcp.setMargins(10, 10, 10, 10);
		scrollView.addView(tempContainer, tcp);

		int line=0;
		for(int i=0;i<keyCodes.size();i++){
			TextView tv=new TextView(context);
			tv.setText(i+":"+GameSirButtonCode.getKeyCodeStr(keyCodes.get(i))+CustomKeyMapView.getKeyTag(keyCodes.get(i)));
			tv.setBackgroundColor(Color.parseColor("darkgray"));
			tv.setPadding(dip2px(context, 5), 0, 0, 0);
			tv.setTag(keyCodes.get(i));
			RelativeLayout.LayoutParams lp3=new RelativeLayout.LayoutParams(dip2px(context, 150),dip2px(context, 20));
			// Two columns: even indexes at x = 0, odd ones at 180dp, with y = (line / 2) × 30dp.
			// For i = 3, 3 / 2 = 1, which gives y = 30dp and x = 180dp.
			if(line % 2 ==0){
				lp3.setMargins(0, dip2px(context,line/2*30+0), 0, 0);
			} else{
				lp3.setMargins(dip2px(context,152+28), dip2px(context,line/2*30+0) , 0, 0);
			}
			tempContainer.addView(tv,lp3);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Integer value=(Integer)arg0.getTag();
					// Assumes keyCode is already a key in keymap.
					keymap.get(keyCode).add(value);
					removeSelectView(context,currentView);
					rebuildLayout(context);
				}
			});
			line++;
		}
		//底部取消
		Button cancelBtn=new Button(context);
		cancelBtn.setText("取消");
		LayoutParams lpcancel=new RelativeLayout.LayoutParams(dip2px(context, 100),dip2px(context, 50));
		// Centres the 100dp button horizontally using the captured viewWidth.
		lpcancel.setMargins((viewWidth-dip2px(context, 100))/2, dip2px(context, 250), 0, 0);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeSelectView(context,currentView);
			}
		});
		selectPanel.addView(cancelBtn,lpcancel);

	}
	/**
	 * Detaches the panel if one is shown and clears the field so showSelectView can open again.
	 */
	public void removeSelectView(Context context,ViewGroup currentView){
		if(selectPanel != null){
			currentView.removeView(selectPanel);
			selectPanel = null;
		}
	}

	/**
	 * Opens a modal card that lists candidate target codes as a two-column grid. Each tap toggles
	 * a code in keyCode's list and saves at once, and the confirm button only closes the card and
	 * rebuilds.
	 */
	@TargetApi(16)
	public void showSelectView2(Context context,ViewGroup currentView,Integer keyCode){
		// Reloads the tags and the limit on every open, so values saved elsewhere through
		// setKeyTag or saveMaxSkillNum show up without recreating this view.
		loadMapKeyTag(context);
		loadMaxSkillNum(context);
		// Drops any previous overlay so that two overlays never stack.
		if(selectOverlay != null){
			this.removeView(selectOverlay);
			selectOverlay=null;
		}


		//全局透明覆盖层
		GradientDrawable gradientDrawableSelectOverlay=new GradientDrawable();
		gradientDrawableSelectOverlay.setShape(GradientDrawable.RECTANGLE);
		gradientDrawableSelectOverlay.setColor(Color.parseColor("#000000"));
		// An alpha of 200 out of 255 makes the black layer about 78% opaque, so the grid behind
		// still shows through dimly.
		gradientDrawableSelectOverlay.setAlpha(200);

		selectOverlay=new RelativeLayout(context);
		selectOverlay.setBackground(gradientDrawableSelectOverlay);
		// Returning true consumes every touch that falls outside the card, so the buttons
		// underneath cannot be pressed while the overlay is up.
		selectOverlay.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;

			}
		});


		LayoutParams lc= new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lc.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lc.addRule(RelativeLayout.RIGHT_OF);
		currentView.addView(selectOverlay, lc);


		//覆盖层白色卡片
		GradientDrawable overlayCard=new GradientDrawable();
		overlayCard.setShape(GradientDrawable.RECTANGLE);
		overlayCard.setColor(Color.parseColor("#ffffff"));
		overlayCard.setCornerRadius(dip2px(context, 5));
		overlayCard.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));

		RelativeLayout overlayCardLayout=new RelativeLayout(context);
		overlayCardLayout.setBackground(overlayCard);
		// The card is 400 × 200dp. The 156dp scroll area at the top plus the 44dp bar at the
		// bottom add up to exactly 200dp, so the two do not overlap.
		LayoutParams olcl=new LayoutParams(dip2px(context, 400),dip2px(context, 200));//content
		olcl.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
		selectOverlay.addView(overlayCardLayout, olcl);

		//技能栏
		ScrollView scrollView=new ScrollView(context);
		scrollView.setId(CustomKeyMapView.generateViewId());
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setBackgroundColor(Color.parseColor("#ffffff"));
		RelativeLayout.LayoutParams slp=new RelativeLayout.LayoutParams(dip2px(context, 360),dip2px(context, 156));
		slp.addRule(ALIGN_PARENT_TOP,TRUE);
		slp.addRule(CENTER_HORIZONTAL,TRUE);
		overlayCardLayout.addView(scrollView,slp);
		//技能栏Layout
		RelativeLayout overlayCardScrollLayout=new RelativeLayout(context);
		overlayCardScrollLayout.setId(CustomKeyMapView.generateViewId());
		overlayCardScrollLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		RelativeLayout.LayoutParams scl= new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		scl.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);

		scrollView.addView(overlayCardScrollLayout, scl);
		//技能btnGradiDrawable
		GradientDrawable btnGradiDrawable=new GradientDrawable();
		btnGradiDrawable.setShape(GradientDrawable.RECTANGLE);
		btnGradiDrawable.setColor(Color.parseColor("#FFFFFF"));
		btnGradiDrawable.setCornerRadius(dip2px(context, 5));
		btnGradiDrawable.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));
		//技能selectedGradiDrawable
		GradientDrawable selectedGradiDrawable=new GradientDrawable();
		selectedGradiDrawable.setShape(GradientDrawable.RECTANGLE);
		selectedGradiDrawable.setColor(Color.parseColor("#4c9be5"));
		selectedGradiDrawable.setCornerRadius(dip2px(context, 5));
		selectedGradiDrawable.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));

		//全局间距
		int spaceTopBottom=dip2px(context, 5);
		int spaceLeftRight=dip2px(context, 5);
		int spaceOutLeft=dip2px(context, 0);
		int line=0;
		for(int i=0;i<keyCodes.size();i++){
			TextView textView=new TextView(context);
			Integer valuekey=keyCodes.get(i);
			String textStr=CustomKeyMapView.getKeyTag(keyCodes.get(i));

			//如果是摇杆添加摇杆KEYCODE
			if(keyCode==131072||keyCode==262144){
				// A stick source is offered only the two stick codes. getKeyTag gives those codes
				// fallback labels, so they appear even when no tags are stored.
				if(valuekey==262144||valuekey==131072){
					textView.setText(textStr);
				}else{
					continue;
				}
			}
			//如果不是摇杆，去掉系统KEYCODE
			else{
				// Any other source is offered only codes that have a non-empty stored tag and are
				// not stick codes, so with an empty tag map this list shows no choices.
				if(!textStr.isEmpty()&&valuekey!=131072&&valuekey!=262144){
					textView.setText(textStr);
				}else{
					continue;
				}
			}
			textView.setTextColor(Color.BLACK);
			textView.setPadding(0, 0, 0, 0);
			textView.setGravity(Gravity.CENTER);
			textView.setTag(valuekey);
			//根据不同keyCode匹配tag，添加按钮选中反馈
			if(keymap.get(keyCode).contains(valuekey)){
				textView.setBackground(selectedGradiDrawable);
			} else{
				textView.setBackground(btnGradiDrawable);
			}

			// Final copies let the click listener change this particular cell's background.
			final GradientDrawable finalbtnGradiDrawable=btnGradiDrawable;
			final GradientDrawable finalselectedGradiDrawable=selectedGradiDrawable;
			final TextView finaltextView=textView;

			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Integer value=(Integer)arg0.getTag();
					if(keymap.get(keyCode).contains(value)){//如果已经选中
						// Removes by Integer value, as in the list editor. Deselecting never
						// touches the limit check.
						keymap.get(keyCode).remove(value);
						finaltextView.setBackground(finalbtnGradiDrawable);
					}else{
						// Sticks may hold one target and other buttons up to MaxSkillNum. When a
						// stick already has a target, taps on other codes change nothing until
						// that target is deselected.
						int maxnum=0;
						//判断摇杆单独最大值
						if(keyCode==131072||keyCode==262144){
							maxnum=1;
						}else{
							maxnum= CustomKeyMapView.MaxSkillNum;
						}

						//判断是否超过最大值
						if(keymap.get(keyCode).size()<maxnum){
							keymap.get(keyCode).add(value);
							finaltextView.setBackground(finalselectedGradiDrawable);
						}
					}
					// Saves after every tap, including taps that hit the limit and changed
					// nothing.
					saveCustKeyMap(context);
				}
			});

			RelativeLayout.LayoutParams lp3=new RelativeLayout.LayoutParams(dip2px(context, 168), dip2px(context, 32));
			if(line % 2 ==0){
				/**
				 * 各种逻辑判断，
				 * 偶数在左边
				 */
				lp3.setMargins(spaceOutLeft+0, dip2px(context,line/2*42)+spaceTopBottom, 0, spaceLeftRight);
			} else{
				/**
				 * 各种逻辑判断，
				 * 奇数在右边
				 */
				lp3.setMargins(spaceOutLeft+dip2px(context,188), dip2px(context,line/2*42)+spaceTopBottom , 0, spaceLeftRight);
			}
			// line counts only the cells actually shown, so skipped codes leave no holes in the
			// grid.
			line++;
			overlayCardScrollLayout.addView(textView,lp3);
		}


		//底部按钮布局
		GradientDrawable overlayCardCloseGradientDrawable=new GradientDrawable();
		overlayCardCloseGradientDrawable.setShape(GradientDrawable.RECTANGLE);
		overlayCardCloseGradientDrawable.setColor(Color.parseColor("#ffffff"));
		// The eight values are x/y radius pairs for top-left, top-right, bottom-right and
		// bottom-left, so only the two bottom corners are rounded.
		overlayCardCloseGradientDrawable.setCornerRadii(new float[]{0,0,0,0,20,20,20,20});
		overlayCardCloseGradientDrawable.setStroke(dip2px(context, 1), Color.parseColor("#e5e5e5"));

		RelativeLayout overlayCardCloseLayout=new RelativeLayout(context);
		overlayCardCloseLayout.setBackground(overlayCardCloseGradientDrawable);
		RelativeLayout.LayoutParams closeLayoutLp=new RelativeLayout.LayoutParams(dip2px(context, 400),dip2px(context, 44));
		closeLayoutLp.addRule(ALIGN_PARENT_BOTTOM,TRUE);
		overlayCardLayout.addView(overlayCardCloseLayout,closeLayoutLp);


		//提示文字
		TextView myKeyTextView=new TextView(context);
		myKeyTextView.setTextColor(Color.parseColor("#8e8e93"));
		myKeyTextView.setBackgroundColor(Color.parseColor("#f7f7f7"));
		myKeyTextView.setText("选择你要关联的技能, 可关联"+MaxSkillNum+"个技能");
		myKeyTextView.setPadding(0, 0, 0, 0);
		myKeyTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams mykeyLp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mykeyLp.leftMargin=dip2px(context, 20);
		mykeyLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		mykeyLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		overlayCardCloseLayout.addView(myKeyTextView,mykeyLp);


		GradientDrawable confirmGradientDrawable=new GradientDrawable();
		confirmGradientDrawable.setShape(GradientDrawable.RECTANGLE);
		confirmGradientDrawable.setColor(Color.parseColor("#4c9be5"));
		confirmGradientDrawable.setCornerRadius(dip2px(context, 5));
		confirmGradientDrawable.setStroke(dip2px(context, 0.5f), Color.parseColor("#e5e5e5"));

		//确定按钮
		Button confirmButton=new Button(context);
		confirmButton.setText("确定");
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextSize(14);
		confirmButton.setPadding(0, 0, 0, 0);
		confirmButton.setBackground(confirmGradientDrawable);
		// Every toggle has already been saved, so confirming only closes the overlay and rebuilds.
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CustomKeyMapView.this.removeSelectView2(context,currentView);
				rebuildLayout(context);
			}
		});
		RelativeLayout.LayoutParams confirmLp=new RelativeLayout.LayoutParams(dip2px(context, 80),dip2px(context, 28));
		confirmLp.rightMargin=dip2px(context, 20);
		confirmLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		confirmLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		overlayCardCloseLayout.addView(confirmButton,confirmLp);

	}

	/**
	 * Counterpart of showSelectView2. It must receive the same parent view that the overlay was
	 * added to.
	 */
	public void removeSelectView2(Context context,ViewGroup currentView){
		if(selectOverlay != null){
			currentView.removeView(selectOverlay);
			selectOverlay = null;
		}
	}
	/**
	 * BitmapFactory.decodeStream returns null for data it cannot decode, and that null is passed
	 * straight on to the drawable.
	 */
	public Drawable inputStream2Drawable (InputStream is){		
		return bitmap2Drawable(InputStream2Bitmap(is));
	}
	public  Drawable bitmap2Drawable (Bitmap bm){
		return new BitmapDrawable(bm);		
	}
	public  Bitmap InputStream2Bitmap (InputStream is){		
		return BitmapFactory.decodeStream(is);		
	}
	/**
	 * 读取自定义按键映射
	 * @param context
	 * @return
	 */
	public static Map<Integer, List<Integer>> getKeyMaps(Context context){
		// A map already in memory wins over the file. The file is read only while keymap is empty.
		if(keymap.size()>0) {
			return keymap;
		}
		FileInputStream fis=null;
		try{
			// Reads a Java-serialized map from app-private storage. The cast is unchecked, so the
			// file's content decides the real key and value types.
			fis=context.openFileInput("keymapdatas.txt");
			ObjectInput ois = new ObjectInputStream(fis);
			// Replaces the static reference itself rather than filling the existing map.
			keymap=(Map<Integer, List<Integer>>) ois.readObject();
			ois.close();
		}catch (Exception e){
			// A file that cannot be read back is closed here.
			try { if (fis != null) fis.close(); } catch (Exception ignored) {}
		}
		// Seeds an identity mapping whenever nothing was loaded, whether the file is missing,
		// unreadable or holds an empty map. For example, 64 becomes [64].
		if(keymap.size()==0){
			keymap.put(64, new ArrayList<Integer>());
			keymap.get(64).add(64);
			
			keymap.put(128, new ArrayList<Integer>());
			keymap.get(128).add(128);
			
			keymap.put(256, new ArrayList<Integer>());
			keymap.get(256).add(256);
			
			keymap.put(512, new ArrayList<Integer>());
			keymap.get(512).add(512);
			
			keymap.put(1, new ArrayList<Integer>());
			keymap.get(1).add(1);
			
			keymap.put(2, new ArrayList<Integer>());
			keymap.get(2).add(2);
			
			keymap.put(4, new ArrayList<Integer>());
			keymap.get(4).add(4);
			
			keymap.put(8, new ArrayList<Integer>());
			keymap.get(8).add(8);
			
			keymap.put(16384, new ArrayList<Integer>());
			keymap.get(16384).add(16384);
			
			keymap.put(32768, new ArrayList<Integer>());
			keymap.get(32768).add(32768);
			
			keymap.put(2048, new ArrayList<Integer>());
			keymap.get(2048).add(2048);
			
			keymap.put(8192, new ArrayList<Integer>());
			keymap.get(8192).add(8192);
			
			keymap.put(1024, new ArrayList<Integer>());
			keymap.get(1024).add(1024);
			
			keymap.put(4096, new ArrayList<Integer>());
			keymap.get(4096).add(4096);

			keymap.put(16, new ArrayList<Integer>());
			keymap.get(16).add(16);

			keymap.put(32, new ArrayList<Integer>());
			keymap.get(32).add(32);

			// Mirrors the simplify2 gate in initKeyCodes.
			if(!CustomKeyMapView.simplify2) {
				keymap.put(1048576, new ArrayList<Integer>());
				keymap.get(1048576).add(1048576);

				keymap.put(2097152, new ArrayList<Integer>());
				keymap.get(2097152).add(2097152);

				keymap.put(4194304, new ArrayList<Integer>());
				keymap.get(4194304).add(4194304);

				keymap.put(8388608, new ArrayList<Integer>());
				keymap.get(8388608).add(8388608);

				keymap.put(16777216, new ArrayList<Integer>());
				keymap.get(16777216).add(16777216);

				keymap.put(33554432, new ArrayList<Integer>());
				keymap.get(33554432).add(33554432);

				keymap.put(67108864, new ArrayList<Integer>());
				keymap.get(67108864).add(67108864);

				keymap.put(134217728, new ArrayList<Integer>());
				keymap.get(134217728).add(134217728);
			}

			keymap.put(131072, new ArrayList<Integer>());
			keymap.get(131072).add(131072);
			
			keymap.put(262144, new ArrayList<Integer>());
			keymap.get(262144).add(262144);
		}
		return keymap;
	}


	/**
	 * Stores the flag in the "sp_demo" preferences. Any exception is logged and the flag stays as
	 * it was.
	 */
	public static void enableCustMap(Context context,boolean enable){
		try {
			SharedPreferences sp=context.getSharedPreferences("sp_demo", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed=sp.edit();
            ed.putBoolean(custMapEnabledKey, enable);
            // commit writes synchronously, so the getCustMapEnabled call that follows in the
            // enable button sees the new value.
            ed.commit();
		}catch (Exception e){
			LogUtil.e(GamesirUtil.LOGTAG, e.toString());
		}
	}

	public static boolean getCustMapEnabled(Context context){
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences("sp_demo", Context.MODE_PRIVATE);
			// Returns false when the flag has never been stored, and also when reading fails.
			return sharedPreferences.getBoolean(custMapEnabledKey,false);
		}catch (Exception e){
			LogUtil.e(GamesirUtil.LOGTAG, e.toString());
		}
		return false;

	}
	
	/**
	 * Returns the live list, or null for a code that has no entry. Changes made to the list alter
	 * keymap directly.
	 */
	public static List<Integer> getKeyMaps(int keyCode){
		return keymap.get(keyCode);
	}

	/**
	 * 重置
	 * @param context
	 */
	public static void ResetKeyMap(Context context){
		// Clears the map, writes that empty map to the file, and then lets getKeyMaps put the
		// defaults back into memory. Tags in mapKeyTag are left alone.
		try {
			keymap.clear();
			FileOutputStream fos=context.openFileOutput("keymapdatas.txt", Context.MODE_PRIVATE);
			ObjectOutput oout = new ObjectOutputStream(fos);
			oout.writeObject(keymap);
			oout.close();
			// The defaults exist only in memory until the next save. Reading the empty file later
			// also falls through to the same defaults, so both paths end with the same mapping.
			getKeyMaps(context);

			
		} catch (Exception e) {
			Log.e("hys","catch error ResetKeyMap");
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存自定义映射
	 * @param context
	 */
	public static void saveCustKeyMap(Context context){
		// Overwrites the whole file with the current keymap. On failure the error is logged and
		// the old file may remain.
		try {
			FileOutputStream fos=context.openFileOutput("keymapdatas.txt", Context.MODE_PRIVATE);
			ObjectOutput oout = new ObjectOutputStream(fos);
			oout.writeObject(keymap);
			oout.close();
		} catch (Exception e) {
			Log.e("hys","saveCustKeyMap error");
			e.printStackTrace();
		}
	}
	
	public static void addKey(Context context,int origin,int value){
		// Skips duplicates. Only a real addition triggers a save. origin must already be a key in
		// keymap.
		if(keymap.get(origin).contains(value)){
			return;
		}
		keymap.get(origin).add(value);
		//保存数据
		saveCustKeyMap(context);
	}
	
	public static void removeKey(Context context,int origin,Integer removeValue){
		if(keymap.get(origin).contains(removeValue)){
			// removeValue is an Integer, so this removes by value, not by index. The save runs
			// even when nothing was removed.
			keymap.get(origin).remove(removeValue);
		}
		//保存数据
		saveCustKeyMap(context);
	}
	
	public static int getCustKeyMapSize(int origin){
		// origin must already be a key in keymap.
		return keymap.get(origin).size();

	}

	/**
	 * Updates the static field first and then persists the value under "MaxSkillNum" in the "sdk"
	 * preferences.
	 */
	public static void saveMaxSkillNum(Context context,int maxSkillNum){
		MaxSkillNum=maxSkillNum;
		SharedPreferences sp=context.getSharedPreferences("sdk", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed=sp.edit();
		ed.putInt("MaxSkillNum",MaxSkillNum);
		ed.commit();
	}
	public static  int loadMaxSkillNum(Context context){
		SharedPreferences sp=context.getSharedPreferences("sdk", Context.MODE_MULTI_PROCESS);
		// Defaults to 100 when nothing is stored and overwrites the static field with whatever it
		// reads.
		MaxSkillNum=sp.getInt("MaxSkillNum",100);
		return MaxSkillNum;
	}
	public static void setKeyTag(Context context,int keyCode,String tag){
		// Each call saves the whole tag map again, not just the changed entry.
		mapKeyTag.put(keyCode,tag);
		saveMapKeyTag(context);
	}

	public static String getKeyTag(int keyCode){
		// A stored non-empty tag wins. Otherwise the two stick codes get built-in labels, and
		// every other code gets "", which the panels treat as untagged.
		String tag= mapKeyTag.get(keyCode);
		if(tag!=null&&!tag.isEmpty()){
			return tag;
		}

		if(keyCode== 131072){
			return  "左摇杆";
		}
		if(keyCode== 262144){
			return  "右摇杆";
		}

		return "";
	}

	public static void resetKeyTag(Context context){
		// Clears the tags in memory and saves the empty map.
		mapKeyTag.clear();
		saveMapKeyTag(context);
	}

	private void logKeyTags(){
		for (Map.Entry<Integer, String> entry : mapKeyTag.entrySet()
		) {
			int key=entry.getKey();
			String tag=entry.getValue();

		}
	}

	/**
	 * Serializes the whole tag map into its own file, separate from the key map file.
	 */
	public static void saveMapKeyTag(Context context){
		try {
			FileOutputStream fos=context.openFileOutput("mapkeytag.txt", Context.MODE_PRIVATE);
			ObjectOutput oout = new ObjectOutputStream(fos);
			oout.writeObject(mapKeyTag);
			oout.close();
		} catch (Exception e) {
			Log.e("hys","saveMapKeyTag error");
			e.printStackTrace();
		}
	}

	public static void loadMapKeyTag(Context context){
		// Clears first, so a missing or unreadable file leaves the map empty rather than keeping
		// old tags.
		mapKeyTag.clear();
		FileInputStream fis=null;
		try{
			fis=context.openFileInput("mapkeytag.txt");
			ObjectInput ois = new ObjectInputStream(fis);
			// Replaces the static reference with the deserialized map object.
			mapKeyTag=(Map<Integer, String>) ois.readObject();
			ois.close();
		}catch (Exception e){
			try { if (fis != null) fis.close(); } catch (Exception ignored) {}
		}
	}
	/**
	 * Builds the text for keyCode's targets and shows it as a centred popup over a transparent
	 * full-size layer. The popup stays until a touch on that layer or the button's ACTION_UP hides
	 * it.
	 */
	@TargetApi(16)
	public void showKeyTagInfo(Context context,ViewGroup currentView,int keyCode){
		// Uses the int overload, which returns null for an unknown code. That case is handled as
		// having no targets.
		List<Integer> keyList=getKeyMaps(keyCode);
		String desc="";
		boolean hasKey=false;
		if(keyList!=null){//有按钮映射
			int step=0;
			for (Integer key:keyList
			) {
				String tagName=getKeyTag(key);
				if(!tagName.isEmpty()){
					// Untagged targets are skipped, and tagged ones are joined with newlines. For
					// targets tagged "a" and "b" in that order the text is "a\nb".
					if(step==0){
						desc=tagName;
					}else{
						desc+="\n"+tagName;
					}
					step++;
					hasKey=true;
				}
			}
		}
		// Shown when no target has a non-empty tag, including when the list is null or empty.
		if(!hasKey){
			desc="暂无技能";
		}

		GradientDrawable gradientDrawable=new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setColor(Color.parseColor("#ffffff"));
		// An alpha of 0 makes the full-size layer invisible while it still receives touches.
		gradientDrawable.setAlpha(0);
		// Removes any earlier popup so they do not pile up. After this the field is always null,
		// so the next check always creates a new layout.
		if(tagInfoLayout!=null){
            currentView.removeView(tagInfoLayout);
            tagInfoLayout=null;
        }
		if(tagInfoLayout==null){
			tagInfoLayout=new RelativeLayout(context);
		}
		tagInfoLayout.setBackground(gradientDrawable);
		// Any touch on the layer hides it and returns false, so the event keeps going.
		tagInfoLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(tagInfoLayout!=null) {
					tagInfoLayout.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});
		LayoutParams layoutParams=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		currentView.addView(tagInfoLayout,layoutParams);

		GradientDrawable descDrawable=new GradientDrawable();
		descDrawable.setShape(GradientDrawable.RECTANGLE);
		descDrawable.setColor(Color.parseColor("#2e2e2e"));
		descDrawable.setCornerRadius(20);

		TextView descView=new TextView(context);
		descView.setGravity(Gravity.CENTER);
		descView.setMinHeight(dip2px(context, 56));
		descView.setMinWidth(dip2px(context, 112));
		descView.setText(desc);
		descView.setTextColor(Color.WHITE);
		descView.setPadding(10,10,10,10);
		descView.setBackground(descDrawable);
		// Returning false leaves the popup text with no touch handling of its own.
		descView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT,TRUE);
		tagInfoLayout.addView(descView,params);

	}
	/**
	 * Shared by every editable button. On ACTION_UP it hides the tag popup, so the popup is
	 * visible only while the finger is held down after a long press. Returning false lets click
	 * and long-click detection still run.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//松开时隐藏技能提示
		if(event.getAction()== MotionEvent.ACTION_UP){
			if(tagInfoLayout!=null){
				tagInfoLayout.setVisibility(View.GONE);
			}
		}
		return false;
	}
}
