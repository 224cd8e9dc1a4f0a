package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.xj.gamesir.sdk.FoundDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * The SPP (RFCOMM) connection to a pad, on its own thread. It connects, retrying every 3 s until
 * stopRetryConnect, records the pad as connected and broadcasts ACTION_SPP_CONNECTED; when the
 * link ends it removes the pad and broadcasts ACTION_SPP_DISCONNECTED, both with the device. The
 * pad's packet format is not known here, so what it sends is read and not decoded.
 */
public class GamesirBTConnector {
    private static final long RETRY_DELAY_MS = 3000;
    private final FoundDevice foundDevice;
    private final UUID uuid;
    private final Context context;
    /**
     * Written by stopRetryConnect, close and sleep and read by the connection thread, hence
     * volatile.
     */
    private volatile boolean retry = true;
    /**
     * Volatile so that close, on another thread, sees the socket and can unblock a pending connect
     * or read.
     */
    private volatile BluetoothSocket socket;

    public GamesirBTConnector(FoundDevice foundDevice, String uuid, Context context) {
        this.foundDevice = foundDevice;
        // Throws IllegalArgumentException for a malformed UUID string, before any thread starts.
        this.uuid = UUID.fromString(uuid);
        // Keeps the application context, so a connector that outlives an Activity does not hold on
        // to it.
        this.context = context.getApplicationContext();
    }

    /**
     * Each call starts a new thread and a new connection attempt; call it once per connector.
     */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectAndRead();
            }
        }, "gamesir-spp").start();
    }

    /**
     * Stops further connect attempts only; an open link stays up until close, or until the pad
     * drops it.
     */
    public void stopRetryConnect() {
        retry = false;
    }

    /**
     * Ends the connection and its retries.
     */
    public void close() {
        retry = false;
        BluetoothSocket open = socket;
        if (open != null) {
            try {
                open.close();
            } catch (IOException e) {
                LogUtil.e(GamesirUtil.LOGTAG, "SPP close: " + e);
            }
        }
    }

    /**
     * Loops only while connecting fails. Once a link has been up, its end returns without
     * reconnecting.
     */
    private void connectAndRead() {
        BluetoothDevice device = foundDevice.getBluetoothDevice();
        while (retry) {
            try {
                socket = device.createRfcommSocketToServiceRecord(uuid);
                socket.connect();
            } catch (IOException e) {
                LogUtil.e(GamesirUtil.LOGTAG, "SPP connect to " + device.getAddress() + " failed: " + e);
                sleep();
                continue;
            }
            BluetoothInstance.getInstance().putDeviceToConnectedDevice(device.getAddress());
            broadcast("ACTION_SPP_CONNECTED", device);
            try {
                InputStream in = socket.getInputStream();
                byte[] packet = new byte[64];
                // read blocks until data arrives, returns -1 at end of stream, and throws once
                // close shuts the socket.
                while (in.read(packet) != -1) {
                    LogUtil.d(GamesirUtil.LOGTAG, "SPP packet from " + device.getAddress());
                }
            } catch (IOException e) {
                LogUtil.d(GamesirUtil.LOGTAG, "SPP link ended: " + e);
            }
            // Reached after both a clean end and an IOException, so every connected broadcast gets
            // a matching disconnect.
            BluetoothInstance.getInstance().removeDeviceFromConnectedDevice(device.getAddress(), device.getAddress().hashCode());
            broadcast("ACTION_SPP_DISCONNECTED", device);
            return;
        }
    }

    private void broadcast(String action, BluetoothDevice device) {
        context.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private void sleep() {
        try {
            Thread.sleep(RETRY_DELAY_MS);
        } catch (InterruptedException e) {
            // An interrupt ends the retries instead of looping on.
            retry = false;
        }
    }
}
