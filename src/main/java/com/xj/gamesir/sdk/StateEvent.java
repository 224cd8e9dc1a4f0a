package com.xj.gamesir.sdk;

/**
 * A connection or scan state: 1 search started, 2 search finished, 4 a bonded pad found, 7 and 8
 * HID connected and disconnected, 9 and 10 SPP, 11 and 12 BLE, 13 the device has no BLE.
 */
public class StateEvent {
    private int state;
    /**
     * Null unless set; nothing here ties it to the state code, so check it before use.
     */
    private FoundDevice foundDevice;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public FoundDevice getFoundDevice() {
        return foundDevice;
    }

    public void setFoundDevice(FoundDevice foundDevice) {
        this.foundDevice = foundDevice;
    }
}
