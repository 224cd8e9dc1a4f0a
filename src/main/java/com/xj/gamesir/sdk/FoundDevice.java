/*
 * Pairs a Bluetooth device with its name so that both can travel in an Intent. writeToParcel
 * writes the name and then the device, and CREATOR reads them back in that order.
 */
package com.xj.gamesir.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pad found over Bluetooth, with its name; it travels in Intents to the SPP service.
 */
public class FoundDevice implements Parcelable {
    private final String name;
    private final BluetoothDevice bluetoothDevice;

    public FoundDevice(String name, BluetoothDevice bluetoothDevice) {
        this.name = name;
        this.bluetoothDevice = bluetoothDevice;
    }

    public String getName() {
        return name;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeParcelable(bluetoothDevice, flags);
    }

    public static final Creator<FoundDevice> CREATOR = new Creator<FoundDevice>() {
        @Override
        public FoundDevice createFromParcel(Parcel in) {
            // The reads must match the order in which writeToParcel writes: name first, then the
            // device, which is unparcelled with BluetoothDevice's own class loader.
            return new FoundDevice(in.readString(), in.readParcelable(BluetoothDevice.class.getClassLoader()));
        }

        @Override
        public FoundDevice[] newArray(int size) {
            return new FoundDevice[size];
        }
    };
}
