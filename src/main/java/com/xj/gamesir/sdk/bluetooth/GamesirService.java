/*
 * A started service that passes the pad in its start Intent to BluetoothInstance for an SPP
 * connection. On destroy it closes the connector that BluetoothInstance holds.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xj.gamesir.sdk.FoundDevice;

/**
 * Keeps the SPP connection to the pad it is started with ("SPP_DEVICE"); stopping it closes the
 * connection.
 */
public class GamesirService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent, or one without SPP_DEVICE, starts nothing.
        FoundDevice foundDevice = intent == null ? null : (FoundDevice) intent.getParcelableExtra("SPP_DEVICE");
        if (foundDevice != null) {
            BluetoothInstance.getInstance().connectToSpp(this, foundDevice);
        }
        // Not sticky: if the process is killed, the system does not restart the service by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        GamesirBTConnector connector = BluetoothInstance.getInstance().getBTConnector();
        if (connector != null) {
            connector.close();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused.
        return null;
    }
}
