/*
 * Receives broadcasts from the Bluetooth gamepad side and turns them into listener callbacks.
 * Connection and scan actions update the floating window's shared status and yield state events;
 * any other action is read as an input packet of button states plus eight axis values. Button
 * arrays are compared against the last known state per gamepad, so only press and release edges
 * are sent, and each edge also updates a per-slot bitmask that names composite buttons. When
 * custom key mapping is on, both buttons and stick directions are rerouted through the key map
 * before reaching the listener. Slot state lives in static arrays and maps shared by every
 * instance.
 */
package com.xj.gamesir.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import com.xj.gamesir.sdk.AxisEvent;
import com.xj.gamesir.sdk.ButtonEvent;
import com.xj.gamesir.sdk.CompositeButtonEvent;
import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.IGameSirEventListener;
import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.StateEvent;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;
import com.xj.gamesir.sdk.floatwindow.CustomKeyMapView;
import com.xj.gamesir.sdk.floatwindow.MyWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CodeReceiverHelper extends BroadcastReceiver{
	
	/**
	 * Held-button bitmask per slot, where slot is (gamepad index - 1) % 4; indices 1 to 4 use
	 * slots 0 to 3, and index 6 shares slot 1 with index 2. Static, so all instances share it.
	 */
	private static int[] pressedMask = new int[]{0, 0, 0, 0};
	/**
	 * Per slot, 0 until the first input packet for that slot has been seen; parserGamesirKeyEvent
	 * uses it to skip that packet.
	 */
	private static int[] firstEventFlag = new int[]{0, 0, 0, 0};
	
	/**
	 * Holds 1 while a virtual stick direction counts as pressed, so axisEventInterceptor sends one
	 * down and one up per push.
	 */
	private static Map<Integer, Integer> axisKeyStates = new HashMap<Integer, Integer>();
	/**
	 * Mode 1 makes onReceive ignore every broadcast; any other value handles them.
	 */
	private int receiverMode = 2;
	private IGameSirEventListener listener;
	public CodeReceiverHelper(int receiverMode,IGameSirEventListener listener) {
		this.receiverMode = receiverMode;
		this.listener = listener;
		// Field initializers, including codeStates below, run before this body, so the array
		// already exists here.
		for (int i = 0; i < codeStates.length; i++) {
			codeStates[i] = 0;
		}
	}
	
	/**
	 * Composite button names per gamepad index (not slot), keyed inside by the exact bitmask that
	 * must be held; e.g. an entry at 192 matches buttons coded 64 and 128 held together with
	 * nothing else.
	 */
	private SparseArray<SparseArray<String>> allCompositeButton = new SparseArray<>();
	/**
	 * Last seen state of each button index, 1 pressed or 0 released, per gamepad index; created on
	 * that gamepad's first packet.
	 */
	private SparseArray<SparseIntArray> gamepadButtonStates = new SparseArray<>();
	public SparseArray<SparseArray<String>> getAllCompositeButton() {
		return allCompositeButton;
	}
	/**
	 * Replaces the whole table; onKeyDown and onKeyUp read it on every press and release.
	 */
	public void setAllCompositeButton(SparseArray<SparseArray<String>> allCompositeButton) {
		this.allCompositeButton = allCompositeButton;
	}
	
	private int[] codeStates = new int[17];
	
	/**
	 * Compares each entry of keyStates with the stored state and reports only changes, so a button
	 * held across many packets yields one down and one up. An entry of 1 means pressed; any other
	 * value counts as released.
	 */
	public void parserGamesirKeyEvent(int[] keyStates, ButtonEvent event){		
		if (gamepadButtonStates.get(event.getGamepadIndex()) == null) {
			SparseIntArray temp = new SparseIntArray();
			gamepadButtonStates.put(event.getGamepadIndex(), temp);
		}
		
		// The first packet for a slot is dropped without being recorded, so a button already held
		// in it is reported down only in the next packet that still shows it held.
		if (firstEventFlag[(event.getGamepadIndex() - 1) % 4] == 0) {
			firstEventFlag[(event.getGamepadIndex() - 1) % 4] = 1;
		} else {
			for (int i = 0; i < keyStates.length; i++) {
				if (keyStates[i] == 1) {
					// SparseIntArray.get returns 0 for a missing index, so buttons with no stored
					// state count as released and their first press is reported.
					if (gamepadButtonStates.get(event.getGamepadIndex()).get(i) != 1) {
						// Index i becomes its bit code here; e.g. index 10 is sent as 1 and index
						// 0 as 64.
						handlerGamesirButtonEvent(MotionEvent.ACTION_DOWN, getCodeByIndex(i), event);
						gamepadButtonStates.get(event.getGamepadIndex()).put(i, 1);
					}
				} else {
					if (gamepadButtonStates.get(event.getGamepadIndex()).get(i) != 0) {
						handlerGamesirButtonEvent(MotionEvent.ACTION_UP, getCodeByIndex(i), event);
						gamepadButtonStates.get(event.getGamepadIndex()).put(i, 0);
					}
				}
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(1==receiverMode)return;
		// The shared connected flags are set before the listener hears state 11, so code run from
		// the listener already sees the device as connected.
		if ("ACTION_BLE_CONNECTED".equals(intent.getAction())) {
			MyWindowManager.isBLEConnnected = true;
			MyWindowManager.conn_dev_name = intent.getStringExtra("BLE_DEVICE_NAME");
			MyWindowManager.updateBleStatus("断开");
			MyWindowManager.updateConnLog(MyWindowManager.conn_dev_name + " GCM模式连接成功");
			MyWindowManager.updateConnIcon();
			InputInterceptor.gamesirBLEConnected = true;
			InputInterceptor.report_usage(MyWindowManager.conn_dev_name, android.os.Build.MODEL, "ble_model");
			StateEvent stateEvent = new StateEvent();
			stateEvent.setState(11);
			listener.onGamesirStateEvent(stateEvent);
		}else if ("ACTION_BLE_DISCONNECTED".equals(intent.getAction())) {
			MyWindowManager.isBLEConnnected = false;
			MyWindowManager.conn_dev_name = intent.getStringExtra("BLE_DEVICE_NAME");
			MyWindowManager.updateBleStatus("连接");
			MyWindowManager.updateConnLog(MyWindowManager.conn_dev_name + " GCM模式断开连接");
			MyWindowManager.updateConnIcon();
			InputInterceptor.gamesirBLEConnected = false;
			StateEvent stateEvent = new StateEvent();
			stateEvent.setState(12);
			listener.onGamesirStateEvent(stateEvent);
		}else if ("ACTION_BLE_SCAN_START".equals(intent.getAction())) {
			MyWindowManager.updateConnLog("正在搜索GCM设备...");
			StateEvent stateEvent = new StateEvent();
			stateEvent.setState(1);
			listener.onGamesirStateEvent(stateEvent);
		}else if ("ACTION_BLE_SCAN_STOP".equals(intent.getAction())) {
			// While a device is connected, the end of a scan produces no log line and no state 2
			// event.
			if (!MyWindowManager.isBLEConnnected) {
				MyWindowManager.updateConnLog("搜索GCM设备结束");
				StateEvent stateEvent = new StateEvent();
				stateEvent.setState(2);
				listener.onGamesirStateEvent(stateEvent);
			}
		}else {
			// Any other action is treated as an input packet: KEY_CODE holds one state per button
			// index, KEY_3D at least eight axis values in the order read below, and both must be
			// present.
			int[] key_code = intent.getIntArrayExtra("KEY_CODE");
			float[] key_3d = intent.getFloatArrayExtra("KEY_3D");
			// In debug mode the arrays are logged with their values joined without separators.
			if(InputInterceptor.isDebug){
				String temp="";
				for (int i = 0; i < key_code.length; i++) {
					temp+=key_code[i];
				}
				String temp2="";
				for (int i = 0; i < key_3d.length; i++) {
					temp2+=key_3d[i];
				}
				LogUtil.d(GamesirUtil.LOGTAG, "Key_code:"+temp+", key_3d:"+temp2);
			}
			// A missing KEY_INDEX extra gives 10000, which is passed on to GamesirIndex like any
			// other index.
			int gamepadIndex = intent.getIntExtra("KEY_INDEX", 10000);
			AxisEvent axisEvent = new AxisEvent();
			axisEvent.setEventTime(System.currentTimeMillis());
			axisEvent.setGamepadIndex(GamesirIndex.getGamapadIndex(gamepadIndex));
			axisEvent.setLeft3DX(key_3d[0]);
            axisEvent.setLeft3DY(key_3d[1]);
            axisEvent.setRight3DZ(key_3d[2]);
            axisEvent.setRight3DRZ(key_3d[3]);
            axisEvent.setL2(key_3d[4]);
            axisEvent.setR2(key_3d[5]);
            axisEvent.setHatX(key_3d[6]);
            axisEvent.setHatY(key_3d[7]);
            // With custom mapping off the axis event goes straight to the listener; with it on,
            // axisEventInterceptor rewrites and delivers it. Axes are handled before buttons in
            // each packet.
            if (!InputInterceptor.enableKeyCustMap)listener.onGamesirAxisEvent(axisEvent);
            else axisEventInterceptor(axisEvent, listener);
            
            ButtonEvent event = new ButtonEvent();
            event.setEventTime(System.currentTimeMillis());
            event.setGamepadIndex(GamesirIndex.getGamapadIndex(gamepadIndex));
            parserGamesirKeyEvent(key_code, event);
		}
	}
	
	/**
	 * Turns stick movement into virtual direction keys, reports their press and release edges as
	 * mapped button events, then rebuilds the axis event from the key map and delivers it once.
	 * The incoming event is cleared and reused as the output.
	 */
	public static void axisEventInterceptor(AxisEvent axisEvent, IGameSirEventListener listener){
		float lx = axisEvent.getLeft3DX();
		float ly = axisEvent.getLeft3DY();
		float rx = axisEvent.getRight3DZ();
		float ry = axisEvent.getRight3DRZ();
		Map<Integer, Float> pair = new HashMap<Integer, Float>();
		
		// In simplify2 mode each stick becomes one key, 131072 for left and 262144 for right,
		// worth 1 when either of its axes passes the 0.1 dead zone; otherwise each stick gives
		// four direction keys whose value is the distance from centre as a positive number.
		if (CustomKeyMapView.simplify2) {
			if (Math.abs(lx) > 0.1 || Math.abs(ly) > 0.1) {
				pair.put(131072, 1f);
			} else
				pair.put(131072, 0f);
			if (Math.abs(rx) > 0.1 || Math.abs(ry) > 0.1) {
				pair.put(262144, 1f);
			} else
				pair.put(262144, 0f);
		} else {
			if (axisEvent.getLeft3DY() > 0.1) {
				pair.put(8388608, axisEvent.getLeft3DY());
			} else {
				pair.put(8388608, 0f);
			}
			// Negative directions store the negated reading; e.g. left X of -0.5 puts 0.5 under
			// 1048576 and 0 under 4194304.
			if (axisEvent.getLeft3DX() < -0.1) {
				pair.put(1048576, -axisEvent.getLeft3DX());
			} else {
				pair.put(1048576, 0f);
			}
			if (axisEvent.getLeft3DY() < -0.1) {
				pair.put(2097152, -axisEvent.getLeft3DY());
			} else {
				pair.put(2097152, 0f);
			}
			if (axisEvent.getLeft3DX() > 0.1) {
				pair.put(4194304, axisEvent.getLeft3DX());
			} else {
				pair.put(4194304, 0f);
			}
			if (axisEvent.getRight3DZ() > 0.1) {
				pair.put(67108864, axisEvent.getRight3DZ());
			} else {
				pair.put(67108864, 0f);
			}
			if (axisEvent.getRight3DZ() < -0.1) {
				pair.put(16777216, -axisEvent.getRight3DZ());
			} else {
				pair.put(16777216, 0f);
			}
			if (axisEvent.getRight3DRZ() > 0.1) {
				pair.put(134217728, axisEvent.getRight3DRZ());
			} else {
				pair.put(134217728, 0f);
			}
			if (axisEvent.getRight3DRZ() < -0.1) {
				pair.put(33554432, -axisEvent.getRight3DRZ());
			} else {
				pair.put(33554432, 0f);
			}
		}
		
		// Edge detection runs only when simplify is off. Values inside the dead zone were stored
		// as exactly 0, so the val == 0 test below ends a press once the stick returns inside it.
		if (!CustomKeyMapView.simplify) {
			ButtonEvent buttonEvent = new ButtonEvent();
			buttonEvent.setEventTime(System.currentTimeMillis());
			buttonEvent.setGamepadIndex(axisEvent.getGamepadIndex());
			for (Entry<Integer, Float> entry: pair.entrySet()) {
				Integer key = entry.getKey();
				Float val = entry.getValue();
				// Missing entries start as released. This map is static and shared by all helper
				// instances; each gamepad slot has its own entry, the key's bit times 4 plus the slot.
				Integer stateKey = key * 4 + (axisEvent.getGamepadIndex() - 1) % 4;
				if (!axisKeyStates.containsKey(stateKey)) {
					axisKeyStates.put(stateKey, 0);
				}
				buttonEvent.setKeyCode(key);
				// A press needs more than 0.1 and a release exactly 0, so each push of a direction
				// gives one action 0 and one action 1.
				if (axisKeyStates.get(stateKey) == 0) {
					if (val > 0.1F) {
						buttonEvent.setAction(0);
						axisKeyStates.put(stateKey, 1);
						// fromKey is false, so only mapped button events are sent and no axis
						// event is built from them.
						keyEventInterceptor(buttonEvent, false, listener);
					}
				} else {
					if (val == 0) {
						buttonEvent.setAction(1);
						axisKeyStates.put(stateKey, 0);
						keyEventInterceptor(buttonEvent, false, listener);
					}
				}
			}
		}
		
		// All eight axes start at 0, so any axis that no mapping targets is delivered as 0,
		// including the original triggers and hat.
		axisEvent.setL2(0);
		axisEvent.setR2(0);
		axisEvent.setHatY(0);
		axisEvent.setHatX(0);
		axisEvent.setLeft3DX(0);
		axisEvent.setLeft3DY(0);
		axisEvent.setRight3DZ(0);
		axisEvent.setRight3DRZ(0);
		for (Entry<Integer, Float> entry: pair.entrySet()) {
			int key = entry.getKey();
			float val = entry.getValue();
			// Keys below 0.1 are skipped and leave their targets at 0.
			if (val < 0.1F) {
				continue;
			}
			List<Integer> values = CustomKeyMapView.getKeyMaps(key);
			// The key map applies here only when a target of this key is an axis, trigger or hat
			// code; keys mapped solely to buttons add nothing.
			if (values != null && 
					(values.contains(4096) || 
							values.contains(8192) || 
							values.contains(4) || 
							values.contains(8) || 
							values.contains(1) || 
							values.contains(2) || 
							values.contains(131072) || 
							values.contains(262144) || 
							values.contains(1048576) || 
							values.contains(2097152) || 
							values.contains(4194304) || 
							values.contains(8388608) || 
							values.contains(16777216) || 
							values.contains(33554432) || 
							values.contains(67108864) || 
							values.contains(134217728))) {
				// Triggers take the key's value; hat codes 4 and 8 set X to minus or plus the
				// value, 1 and 2 do so for Y, and when both codes of a pair are present the later
				// check wins.
				if (!CustomKeyMapView.simplify) {
					if (values.contains(4096)) {
						axisEvent.setL2(val);
					}
					if (values.contains(8192)) {
						axisEvent.setR2(val);
					}
					if (values.contains(4)) {
						axisEvent.setHatX(-val);
					}
					if (values.contains(8)) {
						axisEvent.setHatX(val);
					}
					if (values.contains(1)) {
						axisEvent.setHatY(-val);
					}
					if (values.contains(2)) {
						axisEvent.setHatY(val);
					}
				}
				// The whole stick is copied with raw values and signs to the stick it maps to;
				// e.g. the left stick key mapped to 262144 moves the right stick by lx and ly.
				if (CustomKeyMapView.simplify2) {
					if (key == 131072) {
						if (values.contains(131072)) {
							axisEvent.setLeft3DX(lx);
							axisEvent.setLeft3DY(ly);
						}
						if (values.contains(262144)) {
							axisEvent.setRight3DZ(lx);
							axisEvent.setRight3DRZ(ly);
						}
					} else if (key == 262144) {
						if (values.contains(131072)) {
							axisEvent.setLeft3DX(rx);
							axisEvent.setLeft3DY(ry);
						}
						if (values.contains(262144)) {
							axisEvent.setRight3DZ(rx);
							axisEvent.setRight3DRZ(ry);
						}
					}
				} else {
					// Each direction code writes its signed value to one axis; when several keys
					// target the same axis, the one iterated last in the HashMap wins, and that
					// order is not defined.
					if (values.contains(1048576)) {
						axisEvent.setLeft3DX(-val);
					}
					if (values.contains(2097152)) {
						axisEvent.setLeft3DY(-val);
					}
					if (values.contains(4194304)) {
						axisEvent.setLeft3DX(val);
					}
					if (values.contains(8388608)) {
						axisEvent.setLeft3DY(val);
					}
					if (values.contains(16777216)) {
						axisEvent.setRight3DZ(-val);
					}
					if (values.contains(33554432)) {
						axisEvent.setRight3DRZ(-val);
					}
					if (values.contains(67108864)) {
						axisEvent.setRight3DZ(val);
					}
					if (values.contains(134217728)) {
						axisEvent.setRight3DRZ(val);
					}
				}
			}
		}
		// One axis event is delivered per call, even when no mapping applied.
		listener.onGamesirAxisEvent(axisEvent);
	}
	
	/**
	 * Adds the button's bit to the slot's mask and returns the composite name matching the whole
	 * mask, if any; e.g. holding 64 then pressing 128 looks up 192. The mask is updated even when
	 * the gamepad has no composite table.
	 */
	public String onKeyDown(int gamepadIndex, int keyCode) {
		pressedMask[(gamepadIndex - 1) % 4] |= (keyCode);
		if (allCompositeButton.get(gamepadIndex) != null) {
			return allCompositeButton.get(gamepadIndex).get(pressedMask[(gamepadIndex - 1) % 4]);
		}
		return null;
	}

	/**
	 * Looks the name up with the mask as it was before this release, so releasing any button of a
	 * composite reports it; e.g. releasing 128 from 192 looks up 192, then releasing 64 looks up
	 * 64.
	 */
	public String onKeyUp(int gamepadIndex, int keyCode) {
		if (allCompositeButton.get(gamepadIndex) != null) {
			int no_keyup_mask[] = pressedMask.clone();
			// Clears the bit, also for a release with no recorded press.
			pressedMask[(gamepadIndex - 1) % 4] &= ~(keyCode);

	        return allCompositeButton.get(gamepadIndex).get(no_keyup_mask[(gamepadIndex - 1) % 4]);
		} else {
			pressedMask[(gamepadIndex - 1) % 4] &= ~(keyCode);
		}
        return null;
	}
	
	/**
	 * Sets action and key code on the event, reports any composite change first, then delivers the
	 * button event directly or through the key map. Any action other than ACTION_DOWN is handled
	 * as a release.
	 */
	public void handlerGamesirButtonEvent(int action,int keycode,ButtonEvent event){
		event.setAction(action);
		event.setKeyCode(keycode);
		if (action == MotionEvent.ACTION_DOWN) {
            //compositeBtn
            CompositeButtonEvent compositeButtonEvent = null;
            String btn = onKeyDown(event.getGamepadIndex(), keycode);
            if (btn != null) {
            	compositeButtonEvent = new CompositeButtonEvent();
                compositeButtonEvent.setCompositeName(btn);
                compositeButtonEvent.setEventTime(System.currentTimeMillis());
                compositeButtonEvent.setAction(MotionEvent.ACTION_DOWN);
                compositeButtonEvent.setGamepadIndex(event.getGamepadIndex());
				listener.onGamesirCompositeButtonEvent(compositeButtonEvent);
            }
        } else {
            //compositeBtn
            CompositeButtonEvent compositeButtonEvent = null;
            String btn = onKeyUp(event.getGamepadIndex(), keycode);
            if (btn != null) {
            	compositeButtonEvent = new CompositeButtonEvent();
                compositeButtonEvent.setCompositeName(btn);
                compositeButtonEvent.setEventTime(System.currentTimeMillis());
                compositeButtonEvent.setAction(MotionEvent.ACTION_UP);
                compositeButtonEvent.setGamepadIndex(event.getGamepadIndex());
				listener.onGamesirCompositeButtonEvent(compositeButtonEvent);
            }
        }
		if (!InputInterceptor.enableKeyCustMap) listener.onGamesirButtonEvent(event);
		else keyEventInterceptor(event, true, listener);
	}
	
	/**
	 * Delivers the event once per mapped target code, changing its key code in place, so the
	 * listener gets the same object each time and afterwards it carries the last target. A code
	 * with no mapping produces no event at all.
	 */
	public static void keyEventInterceptor(ButtonEvent event, boolean fromKey, IGameSirEventListener listener){
		List<Integer> values = CustomKeyMapView.getKeyMaps(event.getKeyCode());
		if (values != null) {
			for (Integer integer : values) {
				event.setKeyCode(integer);
				listener.onGamesirButtonEvent(event);
			}

			// Calls from axisEventInterceptor stop here, because that method builds its own axis
			// event.
			if (!fromKey)return;
			
			// This list lacks 131072 and 262144, so keys mapped only to whole-stick codes yield no
			// axis event.
			if (values.contains(4096) || 
					values.contains(8192) || 
					values.contains(4) || 
					values.contains(8) || 
					values.contains(1) || 
					values.contains(2) || 
					values.contains(1048576) || 
					values.contains(2097152) || 
					values.contains(4194304) || 
					values.contains(8388608) || 
					values.contains(16777216) || 
					values.contains(33554432) || 
					values.contains(67108864) || 
					values.contains(134217728)) {
				// Action 0 sets a target to its full value and any other action sets it to 0; axes
				// not named in the mapping keep whatever the new AxisEvent starts with.
				AxisEvent axisEvent = new AxisEvent();
				axisEvent.setEventTime(System.currentTimeMillis());
				axisEvent.setGamepadIndex(event.getGamepadIndex());
				if (values.contains(4096)) {
					if (event.getAction() == 0)
						axisEvent.setL2(1f);
					else
						axisEvent.setL2(0f);
				}
				if (values.contains(8192)) {
					if (event.getAction() == 0)
						axisEvent.setR2(1f);
					else
						axisEvent.setR2(0f);
				}
				if (values.contains(4)) {
					if (event.getAction() == 0)
						axisEvent.setHatX(-1f);
					else
						axisEvent.setHatX(0f);
				}
				if (values.contains(8)) {
					if (event.getAction() == 0)
						axisEvent.setHatX(1f);
					else
						axisEvent.setHatX(0f);
				}
				if (values.contains(1)) {
					if (event.getAction() == 0)
						axisEvent.setHatY(-1f);
					else
						axisEvent.setHatY(0f);
				}
				if (values.contains(2)) {
					if (event.getAction() == 0)
						axisEvent.setHatY(1f);
					else
						axisEvent.setHatY(0f);
				}
				// Buttons drive stick directions only when simplify is off.
				if (!CustomKeyMapView.simplify) {
					if (values.contains(1048576)) {
						if (event.getAction() == 0)
							axisEvent.setLeft3DX(-1f);
						else
							axisEvent.setLeft3DX(0f);
					}
					if (values.contains(2097152)) {
						if (event.getAction() == 0)
							axisEvent.setLeft3DY(-1f);
						else
							axisEvent.setLeft3DY(0f);
					}
					if (values.contains(4194304)) {
						if (event.getAction() == 0)
							axisEvent.setLeft3DX(1f);
						else
							axisEvent.setLeft3DX(0f);
					}
					if (values.contains(8388608)) {
						if (event.getAction() == 0)
							axisEvent.setLeft3DY(1f);
						else
							axisEvent.setLeft3DY(0f);
					}
					
					if (values.contains(16777216)) {
						if (event.getAction() == 0)
							axisEvent.setRight3DZ(-1f);
						else
							axisEvent.setRight3DZ(0f);
					}
					if (values.contains(33554432)) {
						if (event.getAction() == 0)
							axisEvent.setRight3DRZ(-1f);
						else
							axisEvent.setRight3DRZ(0f);
					}
					if (values.contains(67108864)) {
						if (event.getAction() == 0)
							axisEvent.setRight3DZ(1f);
						else
							axisEvent.setRight3DZ(0f);
					}
					if (values.contains(134217728)) {
						if (event.getAction() == 0)
							axisEvent.setRight3DRZ(1f);
						else
							axisEvent.setRight3DRZ(0f);
					}
				}
				listener.onGamesirAxisEvent(axisEvent);
			}
		}
	}

	// each button index maps to its own bit, so pressed buttons can be combined into a mask
	public int getCodeByIndex(int index){
		// Indices outside 0 to 16 fall back to 64, the same code as index 0.
		switch (index) {
		case 0:
			return 64;
		case 1:
			return 128;
		case 2:
			return 256;
		case 3:
			return 512;
		case 4:
			return 1024;
		case 5:
			return 2048;
		case 6:
			return 4096;
		case 7:
			return 8192;
		case 8:
			return 16;
		case 9:
			return 32;
		case 10:
			return 1;
		case 11:
			return 2;
		case 12:
			return 4;
		case 13:
			return 8;
		case 14:
			return 16384;
		case 15:
			return 32768;
		case 16:
			return 65536;
			
		default:
			return 64;
		}
	}

	/**
	 * Inverse of getCodeByIndex; any code not in the table, including combined masks, returns 0,
	 * the same as 64.
	 */
	public int getIndexByCode(int keyCode){
		switch (keyCode) {
		case 64:
			return 0;
		case 128:
			return 1;
		case 256:
			return 2;
		case 512:
			return 3;
		case 1024:
			return 4;
		case 2048:
			return 5;
		case 4096:
			return 6;
		case 8192:
			return 7;
		case 16:
			return 8;
		case 32:
			return 9;
		case 1:
			return 10;
		case 2:
			return 11;
		case 4:
			return 12;
		case 8:
			return 13;
		case 16384:
			return 14;
		case 32768:
			return 15;
		case 65536:
			return 16;
			
		default:
			return 0;
		}
	}
	
}
