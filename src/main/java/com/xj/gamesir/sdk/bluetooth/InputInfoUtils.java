/*
 * Parses the kernel's input device listing into DeviceInfo records. In that listing each device is
 * a block of "X: ..." lines, and blank lines separate the blocks. getInputDeviceList walks the
 * lines and starts a new record at the first line after a break. It hands each line's letter and
 * payload to parse, which fills the matching fields, with numbers read as hexadecimal. A line that
 * fails to parse is logged and skipped, and its record is kept. A read error ends the walk, and
 * whatever was gathered so far is returned.
 */
package com.xj.gamesir.sdk.bluetooth;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the kernel's input device list (/proc/bus/input/devices), for Android versions whose
 * InputDevice gives no vendor and product ids.
 */
public class InputInfoUtils {

    public List<DeviceInfo> getInputDeviceList() {
        List<DeviceInfo> devices = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/bus/input/devices"))) {
            DeviceInfo device = null;
            for (String line; (line = reader.readLine()) != null; ) {
                // Lines shorter than three characters, such as the blank separators, end the
                // current record. A bare "I:" ends it as well.
                if (line.length() < 3) {
                    device = null;
                    continue;
                }
                if (device == null) {
                    device = new DeviceInfo();
                    devices.add(device);
                }
                try {
                    // substring(3) drops the letter, colon and space. For N: Name="Pad", kind is
                    // 'N' and value is Name="Pad".
                    parse(device, line.charAt(0), line.substring(3).trim());
                } catch (NumberFormatException e) {
                    LogUtil.d(GamesirUtil.LOGTAG, "input device line not read: " + line);
                }
            }
        } catch (IOException e) {
            LogUtil.e(GamesirUtil.LOGTAG, "input device list not read: " + e);
        }
        return devices;
    }

    /**
     * One "X: ..." line of a device record.
     */
    private static void parse(DeviceInfo device, char kind, String value) {
        switch (kind) {
            case 'I':
                // For "Bus=0003 Vendor=1a2b", Vendor becomes 0x1a2b = 6699. Each value is parsed
                // before its key is checked, so a non-hex value under any key throws and the rest
                // of the line is not read.
                for (String field : value.split("\\s+")) {
                    String[] pair = field.split("=", 2);
                    if (pair.length < 2) continue;
                    int number = Integer.parseInt(pair[1], 16);
                    if ("Bus".equals(pair[0])) device.setBus(number);
                    else if ("Vendor".equals(pair[0])) device.setVendor(number);
                    else if ("Product".equals(pair[0])) device.setProduct(number);
                    else if ("Version".equals(pair[0])) device.setVersion(number);
                }
                break;
            case 'N':
                // Quotes are removed, so Name="Pad X" gives Pad X.
                device.setName(afterEquals(value).replace("\"", ""));
                break;
            case 'P':
                device.setPhys(afterEquals(value));
                break;
            case 'U':
                device.setUniq(afterEquals(value));
                break;
            case 'H':
                // "Handlers=event5 js0" gives the array [event5, js0], and the same array is also
                // passed to setEventId.
                String[] handlers = afterEquals(value).split("\\s+");
                device.setHandlers(handlers);
                device.setEventId(handlers);
                break;
            case 'B':
                // The value is whatever follows the first '='. PROP, REL, MSC and LED are read as
                // hex numbers, EV stays as text, and KEY and ABS become arrays of space-separated
                // words.
                String[] pair = value.split("=", 2);
                if (pair.length < 2) break;
                if ("PROP".equals(pair[0])) device.setPROP(Integer.parseInt(pair[1], 16));
                else if ("EV".equals(pair[0])) device.setEV(pair[1]);
                else if ("KEY".equals(pair[0])) device.setKEY(pair[1].split("\\s+"));
                else if ("REL".equals(pair[0])) device.setREL(Integer.parseInt(pair[1], 16));
                else if ("ABS".equals(pair[0])) device.setABS(pair[1].split("\\s+"));
                else if ("MSC".equals(pair[0])) device.setMSC(Integer.parseInt(pair[1], 16));
                else if ("LED".equals(pair[0])) device.setLED(Integer.parseInt(pair[1], 16));
                break;
            default:
                break;
        }
    }

    private static String afterEquals(String value) {
        // Without an '=', the whole value is returned.
        int equals = value.indexOf('=');
        return equals < 0 ? value : value.substring(equals + 1);
    }
}
