package com.xj.gamesir.sdk.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.xj.gamesir.sdk.FoundDevice;
import com.xj.gamesir.sdk.GamesirIndex;
import com.xj.gamesir.sdk.IGameSirEventListener;
import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.StateEvent;
import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton holding the Bluetooth adapter, the SPP/HID/BLE connection entry points
 * and the set of connected MAC addresses. None of its state is synchronized, so calls are expected
 * from one thread.
 */
public class BluetoothInstance {
    private static BluetoothInstance instance;
    /**
     * Read once when the class loads. It stays null on hardware without Bluetooth until
     * doesBluetoothExist() retries, and most methods dereference it without checking.
     */
    private static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public static final int DISCOVERY_ADAPTER_NULL = 0;
    public static final int DISCOVERY_ALREADY_ONGOING = 1;
    public static final int DISCOVERY_STARTED = 2;
    public static final int DISCOVERY_RESTARTED = 3;
    /**
     * 创建实例时是否强制打开蓝牙（默认false）
     */
    public static boolean forceOpenBluetooth = false;
    /**
     * Keys are MAC addresses. The value is only a presence marker, and isConnected() tests for a
     * non-null value.
     */
    private HashMap<String, String> connectedDevices = new HashMap<String, String>();
    private IGameSirEventListener eventListener;
    private FoundDevice foundDevice;

    private BluetoothBLeService bleService;
    private String deviceAddress;
    private boolean leScanning;
    /**
     * The callback of the scan that scanLeDevice started last, so that a call with enable false
     * stops that scan.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * Not used for the BLE scan, which stops after InputInterceptor.scanTime instead.
     */
    private static final long scanTimeoutMs = 10 * 1000;
    private boolean bleServiceBound=false;
    private Context context;
    /**
     * Runs after autoConnectToBLE binds the BLE service. It connects to whatever deviceAddress
     * holds at that moment, so the scan callback must set the address before calling bindService.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder s) {
            LogUtil.d(GamesirUtil.LOGTAG, "autoConnectToBLE  --- onServiceConnected");
            bleService = ((BluetoothBLeService.LocalBinder) s).getService();
            bleService.initialize();
            bleService.connect(deviceAddress);
            // Set only after connect() is called, so a throw from initialize() or connect() leaves
            // the flag false.
            bleServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
            bleServiceBound = false;
        }
    };
    
    
    private boolean bluetoothEnabledByApp = false;
    /**
     * Private so that getInstance() stays the only creator. forceOpenBluetooth must be set before
     * the first getInstance() call, because it is read only here.
     */
    private BluetoothInstance() {
        if (forceOpenBluetooth) {
            ensureBluetoothOn();
        }
    }

    public void setGamesirEventListener(IGameSirEventListener eventListener) {
        this.eventListener = eventListener;
    }

    private boolean connSPP = false;

    public boolean isConnSPP() {
        return connSPP;
    }

    public void setConnSPP(boolean connSPP) {
        this.connSPP = connSPP;
    }

    /**
     * Lazy creation with no locking. Two threads racing on the first call could each build an
     * instance.
     */
    public static BluetoothInstance getInstance() {
        if (instance == null) {
            instance = new BluetoothInstance();
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Turns the Bluetooth adapter on if it is not already on
     *
     * @return true if the adapter is on or enabling was started
     */
    private boolean ensureBluetoothOn() {
        // isOn() treats a null adapter as off, so initBluetooth() then gets a chance to look the
        // adapter up again.
        if (!isOn()) {
            return initBluetooth();
        } else {
            return true;
        }
    }

    /**
     * @return Name of the Bluetooth adapter
     */
    public String getDeviceName() {
        // Unlike isOn(), getters such as this one do not guard against a null adapter.
        return adapter.getName();
    }

    /**
     * This public method sets name for Bluetooth adapter.
     * It's better to use it after {@link #initBluetooth()} or {@link #ensureBluetoothOn()} successful return
     *
     * When this function returns, there is no guarantee
     * that the name has been changed.  Often this request
     * will take a second or two to go through.  To get
     * callbacks for substantive changes to the Bluetooth
     * configuration, see BroadcastReceiver
     *
     * @param s New Bluetooth adapter name.
     */
    public void setDeviceName(String s) {
        adapter.setName(s);
    }

    public String getDeviceAddress() {
        return adapter.getAddress();
    }

    public boolean isOn() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean isDiscovering() {
        return adapter.isDiscovering();
    }

    /**
     * @return boolean true if Bluetooth adapter has been successfully initialized
     */
    public boolean doesBluetoothExist() {
        // Retries the lookup because the static field may have been null at class load.
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        return (adapter != null);
    }

    public Set<BluetoothDevice> getBondedDevices() {

        return adapter.getBondedDevices();
    }

    public BluetoothDevice getDeviceByMAC(String macAddress) {
        return adapter.getRemoteDevice(macAddress);
    }

    /**
     * This method tries to initialize and enable the Bluetooth adapter if one exists
     *
     * @return boolean true if Bluetooth exist and initialized without exception errors
     */
    public boolean initBluetooth() {
        if (doesBluetoothExist()) {
            //如果蓝牙关闭，就打开蓝牙
            if (!adapter.isEnabled()) {
                // Returns whether enabling was started. The adapter is not yet on when this
                // returns.
                return adapter.enable();
            }
            return true;
        } else {
            return false;
        }
    }

    public void connectToSpp(Context context, FoundDevice foundDevice) {
        LogUtil.d(GamesirUtil.LOGTAG, "BluetoothInstance -->connectToSpp() id = " + Thread.currentThread().getId());
        // The standard Serial Port Profile UUID.
        String sppUUID = "00001101-0000-1000-8000-00805f9b34fb";
        GamesirBTConnector btConnector = new GamesirBTConnector(foundDevice, sppUUID, context);
        // Registered on the singleton before execute() so that forceDiscovery() can stop this
        // connector's retries.
        BluetoothInstance.getInstance().setBTConnector(btConnector);
        btConnector.execute();
    }
    
    
     /**
      * Disconnects asynchronously. Only HID devices whose name passes checkHidDeviceName are
      * dropped.
      */
     public void disConnectHID(Context context) {
        final HidConncetUtil hidpUtil = new HidConncetUtil(context.getApplicationContext());
        hidpUtil.getHidConncetList(new HidConncetUtil.GetHidConncetListListener() {

            @Override
            public void getSuccess(ArrayList<BluetoothDevice> deviceList) {
                // 断开已连接的手柄
                for (final BluetoothDevice hidPad : deviceList) {
                	if(GamesirUtil.checkHidDeviceName(hidPad.getName())){
                		hidpUtil.disconnect(hidPad);
                	}
                }
            }
        });
    }

    public void connectToHid(Context context, FoundDevice foundDevice) {
        HidConncetUtil hidpUtil = new HidConncetUtil(context.getApplicationContext());
        BluetoothDevice adapter = foundDevice.getBluetoothDevice();
        hidpUtil.connect(adapter);
    }

    public void autoConnectToSPP(Context context) {
    	// Marks the SPP mode before any connection attempt starts, and autoConnectToHID clears it
    	// again.
    	setConnSPP(true);
        LogUtil.d(GamesirUtil.LOGTAG, "1--> connectToSPPFromPairedDevices");
        Set<BluetoothDevice> pairedDevices = getBondedDevices();
        if (pairedDevices.size() > 0) {
            boolean hasConnect = false;
            LogUtil.d(GamesirUtil.LOGTAG, "pairedDevices.size() = " + pairedDevices.size());
            for (BluetoothDevice device : pairedDevices) {
            	if(GamesirUtil.checkHidDeviceName(device.getName())){
					FoundDevice foundDevice = new FoundDevice(device.getName(),
							device);
					// Skips pads already in connectedDevices, so calling this again does not start
					// a duplicate service for the same device.
					if (!isConnected(device.getAddress())) {
						LogUtil.d(GamesirUtil.LOGTAG,
								"2--> connectToSPPFromPairedDevices--> startServiceConnectToSPP");
						startServiceConnectToSPP(context, foundDevice);
						hasConnect = true;
					} else {
						LogUtil.e(GamesirUtil.LOGTAG, device.getAddress()
								+ "  has connected");
					}
            	}
            }
            // Discovery runs only when no paired pad needed a new connection.
            if (!hasConnect) {
                forceDiscovery();
            }
        } else {
            LogUtil.d(GamesirUtil.LOGTAG, "pairedDevices.size()< =0----forceDiscovery");
            forceDiscovery();
        }

    }
    
    @SuppressLint("NewApi")
    public void scanLeDevice(final Context context, final boolean enable) {
		// Only a log line. Nothing here checks for location permission or whether location
		// services are on.
		if (Build.VERSION.SDK_INT >= 23) {
			LogUtil.e(GamesirUtil.LOGTAG, "对于少部分手机，为了能找到手柄，要打开位置信息服务");
		}
		// The LeScanCallback API exists from API 18, so on older versions this method does
		// nothing.
		if (Build.VERSION.SDK_INT >= 18) {

			// A new callback object is created on every call; a started scan's callback is kept in
			// leScanCallback for the stopLeScan in the else branch below.
			final BluetoothAdapter.LeScanCallback leCallback = new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(BluetoothDevice device, int rssi,
						byte[] scanRecord) {
					LogUtil.d(GamesirUtil.LOGTAG, "find device "
							+ device.getName() + " "
							+ device.getAddress().toString());

					// Only the first advertiser whose name contains "gamesir" (case-insensitive)
					// with a non-empty address is used. The scan is stopped before binding so
					// later results do not rebind.
					if (!TextUtils.isEmpty(device.getAddress())&&!TextUtils.isEmpty(device.getName())&&device.getName().toLowerCase().contains("gamesir")) {
						adapter.stopLeScan(this);
						// Must be written before bindService, because onServiceConnected reads it.
						deviceAddress = device.getAddress();
						if(bleService==null){
							// Uses the context stored by autoConnectToBLE, not the scanLeDevice
							// parameter. A call to scanLeDevice without autoConnectToBLE first
							// leaves this null.
							Intent gattServiceIntent = new Intent(BluetoothInstance.this.context,
									BluetoothBLeService.class);
							BluetoothInstance.this.context.bindService(gattServiceIntent,
									serviceConnection, Context.BIND_AUTO_CREATE);
						}else if( deviceAddress != null  ) {
							LogUtil.d(GamesirUtil.LOGTAG, "call connect "
									+ device.getName() + " "
									+ device.getAddress().toString());
							bleService.connect(deviceAddress);
						}
						
					}
				}
			};
			if (enable) {
				final Timer timer = new Timer();
				// Auto-stops the scan after InputInterceptor.scanTime ms and broadcasts
				// ACTION_BLE_SCAN_STOP, even if a device was found earlier; then the timer's thread
				// ends.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						try {
							leScanning = false;
							LogUtil.d(GamesirUtil.LOGTAG,
									"autoConnectToBLE --- stopLeScan");
							adapter.stopLeScan(leCallback);
							Intent intent = new Intent(
									"ACTION_BLE_SCAN_STOP");
							context.sendBroadcast(intent);
						} catch (Exception e) {
							LogUtil.e(
									GamesirUtil.LOGTAG,
									"autoConnectToBLE  --- stopLeScan, "
											+ e.toString());
						}
					}
				}, InputInterceptor.scanTime);
				leScanning = true;
				leScanCallback = leCallback;
				LogUtil.d(GamesirUtil.LOGTAG,
						"autoConnectToBLE  --- startLeScan");
				adapter.startLeScan(leCallback);
				Intent intent = new Intent(
						"ACTION_BLE_SCAN_START");
				context.sendBroadcast(intent);
			} else {
				leScanning = false;

				adapter.stopLeScan(leScanCallback);
			}
		}
	}
    
    /**
	 * Parses a MAC address string to a byte array
	 * 
	 * @param mac
	 *            in format xx:xx:xx:xx:xx:xx
	 * @return byte array of the mac address
	 */
	private byte[] parseMacAddress(String mac) {
		byte[] macArray = new byte[] { 0, 0, 0, 0, 0, 0 };
		int strLen = mac.length();
		int i = 0;
		int j = 0;
		while (i < strLen && j < 6) {
			String sub = mac.substring(i, i + 1) + mac.substring(i + 1, i + 2);
			macArray[j] = (byte) Integer.parseInt(sub, 16);
			i += 3;
			j++;
		}
		return macArray;
	}

	/**
	 * The context is stored first because the scan callback binds the service through it.
	 */
	public void autoConnectToBLE(Context context) {
		this.context=context;
		try {
			LogUtil.d(GamesirUtil.LOGTAG, "autoConnectToBLE  --- START");
			if (!context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {

				Log.e("sdk", "该设备不支持GCM");
				StateEvent stateEvent = new StateEvent();
				// State 13 signals that the device has no BLE support. The listener must already
				// be set, or the resulting NullPointerException is caught and only logged below.
				stateEvent.setState(13);
				eventListener.onGamesirStateEvent(stateEvent);
				return;
			}
			scanLeDevice(context, true);

		} catch (Exception e) {
			LogUtil.e(GamesirUtil.LOGTAG,
					"autoConnectToBLE  --- START exception " + e.getMessage());
		}
	}
	
	public void disConnectBLE(Context context) {
		this.context=context;
		LogUtil.d(GamesirUtil.LOGTAG, "----disBleConnect  ");
		// Before a pad was found the service is not bound and there is nothing to disconnect.
		if (bleService != null) {
			bleService.disconnect();
		}
	}
	
	public void Alert(){
		bleService.Alert();
	}
	
    public void autoConnectToHID(Context context) {
    	setConnSPP(false);
        LogUtil.d(GamesirUtil.LOGTAG, "connectToHIDFromPairedDevices  --- START");
        Set<BluetoothDevice> pairedDevices = getBondedDevices();
        if (pairedDevices.size() > 0) {
            LogUtil.d(GamesirUtil.LOGTAG, "pairedDevices.size() = " + pairedDevices.size());
            for (BluetoothDevice device : pairedDevices) {
            	if(GamesirUtil.checkHidDeviceName(device.getName())){
					FoundDevice foundDevice = new FoundDevice(device.getName(),device);
					LogUtil.d(GamesirUtil.LOGTAG,
							"connectToHIDFromPairedDevices-->connectToHID");
					connectToHid(context, foundDevice);
            	}
            }
            // Discovery starts even after connecting to paired pads, unlike autoConnectToSPP.
            forceDiscovery();
        }  else {
            LogUtil.d(GamesirUtil.LOGTAG, "pairedDevices.size()< =0----forceDiscovery");
            forceDiscovery();
        }

    }


    public void startServiceConnectToSPP(Context context, FoundDevice foundDevice) {
        Intent service = new Intent(context, GamesirService.class);
        // FoundDevice is passed as an Intent extra, so it must be Parcelable or Serializable.
        service.putExtra("SPP_DEVICE", foundDevice);
        context.startService(service);
    }

    public void disConnectSPP(Context context) {
        LogUtil.d(GamesirUtil.LOGTAG, "dis--> 1 --> disConnectSPP");
        Intent service = new Intent(context, GamesirService.class);
        context.stopService(service);
    }

    /**
     * This internal method starts the Bluetooth discovery process and returns an integer value according to the
     * current state of the Bluetooth adapter
     *
     * @param forceRestart whether a discovery that is already running should be restarted
     * @return integer value, one of the discovery state
     */
    private int startDiscoveryInternal(boolean forceRestart) {
        if (adapter == null)
            return DISCOVERY_ADAPTER_NULL;
        int result = DISCOVERY_STARTED;

        if (adapter.isDiscovering()) {
            if (forceRestart) {
                adapter.cancelDiscovery();
                result = DISCOVERY_RESTARTED;
            } else
                return DISCOVERY_ALREADY_ONGOING;

        }
        adapter.startDiscovery();
        return result;

    }

    /**
     * This method starts the Bluetooth discovery process, but does not force it if it already running
     * @return integer value, one of the discovery state
     */
    public int startDiscovery() {
        return startDiscoveryInternal(false);
    }

    /**
     * This method stops the Bluetooth discovery process, public method.  It doesn't do checks if discovery already running
     *
     * @return boolean value: <b>true</b> if the discovery is being cancelled, otherwise <b>false</b>
     */
    public boolean stopDiscovery() {
        // Called only to retry the adapter lookup. If it is still null, the next line throws.
        doesBluetoothExist();
        return adapter.cancelDiscovery();
    }

    /**
     * This public method starts the Bluetooth discovery process.
     * If process already running, this method tries to stop it and start again.
     *
     * @return integer value, one of the discovery state
     */
    public int forceDiscovery() {
        // Stops SPP retry attempts first, which would otherwise compete with discovery.
        if (getBTConnector() != null) {
            getBTConnector().stopRetryConnect();
        }
        return startDiscoveryInternal(true);
    }


    /**
     * Internal method which switches off the Bluetooth adapter
     *
     * @param gracefully false cancels a running discovery before disabling the adapter
     * @return result of disabling the adapter, true if the adapter is null, false if it was re-enabled instead
     */
    private boolean turnOffBluetoothInternal(boolean gracefully) {
        if (adapter == null)//如果蓝牙适配器为空就直接返回
            return true;
        if (gracefully) {
            // bluetoothEnabledByApp is never set to true in this class, so this branch never
            // re-enables the adapter as written.
            if (bluetoothEnabledByApp && !adapter.isEnabled()) {
                //enableBT and return false
                adapter.enable();
                return false;
            }
        } else {
            if (adapter.isDiscovering())//如果蓝牙正处于搜索状态
                adapter.cancelDiscovery();//关闭搜索
        }
        return adapter.disable();//关闭蓝牙
    }

    /**
     * This public method tries to switch off the bluetooth adapter
     * According to the logics of this internal method if process is no be gracefully - it just switches off the adapter
     *
     * @return boolean value of internal operation - true if bluetooth turned off
     * @see #turnOffBluetoothInternal(boolean)
     */
    public boolean turnOffBluetooth() {
        return turnOffBluetoothInternal(false);
    }

    /**
     * This public method tries to switch off the bluetooth adapter
     *
     * @return boolean value of internal operation - true if bluetooth turned off
     * @see #turnOffBluetoothInternal(boolean)
     */
    public boolean turnOffBluetoothGracefully() {
        return turnOffBluetoothInternal(true);
    }

    public FoundDevice getFoundDevice() {
        return foundDevice;
    }

    public void setFoundDevice(FoundDevice foundDevice) {
        this.foundDevice = foundDevice;
    }

    public void putDeviceToConnectedDevice(String macAddress) {
        LogUtil.d(GamesirUtil.LOGTAG, "4--> putDeviceToConnectedDevice put macAddress " + macAddress);
        // Adding an address twice has no effect.
        if (connectedDevices.get(macAddress) == null) {
            connectedDevices.put(macAddress, "1");
            LogUtil.d(GamesirUtil.LOGTAG, "4--> putDeviceToConnectedDevice put macAddress " + macAddress + " ok");
        }
    }

    public void removeDeviceFromConnectedDevice(String macAddress, int hashCode) {
        LogUtil.d(GamesirUtil.LOGTAG, "dis--> 4 --> removeDeviceFromConnectedDevice  mac = " + macAddress + "  hashCode = " + hashCode);
        if (connectedDevices.get(macAddress) != null) {
            LogUtil.d(GamesirUtil.LOGTAG, "dis--> 4 --> removeDeviceFromConnectedDevice  mac = " + macAddress + "  hashCode = " + hashCode + " OK");
            connectedDevices.remove(macAddress);
        }
        // The gamepad index is released even when the MAC was not recorded as connected.
        GamesirIndex.removeGamapadIndex(hashCode);
    }

    public boolean isConnected(String macAddress) {
        return connectedDevices.get(macAddress) != null;
    }

    private GamesirBTConnector btConnector;

    public void setBTConnector(GamesirBTConnector btConnector) {
        this.btConnector = btConnector;
    }

    public GamesirBTConnector getBTConnector() {
        return btConnector;
    }

}
