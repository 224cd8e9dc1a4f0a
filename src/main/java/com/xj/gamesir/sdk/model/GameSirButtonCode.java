/*
 * Turns one key-map code into the label shown for it, using one switch case per code. Any code
 * without a case falls back to its decimal digits.
 */
package com.xj.gamesir.sdk.model;

/**
 * Display labels of the key-map codes: the buttons and the stick pseudo-codes.
 */
public class GameSirButtonCode {

    /**
     * Each listed code is a single bit, so a value with several bits set matches no case. For
     * example, 3 (1 | 2) comes back as "3". 65536 and 524288 also reach the default.
     */
    public static String getKeyCodeStr(int code) {
        switch (code) {
            case 1:
                return "上";
            case 2:
                return "下";
            case 4:
                return "左";
            case 8:
                return "右";
            case 16:
                return "SELECT";
            case 32:
                return "START";
            case 64:
                return "A";
            case 128:
                return "B";
            case 256:
                return "X";
            case 512:
                return "Y";
            case 1024:
                return "L1";
            case 2048:
                return "R1";
            case 4096:
                return "L2";
            case 8192:
                return "R2";
            case 16384:
                return "L3";
            case 32768:
                return "R3";
            // The two whole-stick codes are bits 17 and 18, just above the sixteen button bits
            // from 1 to 32768.
            case 131072:
                return "左摇杆";
            case 262144:
                return "右摇杆";
            // From bit 20 up, each stick has four direction bits, the left stick first.
            case 1048576:
                return "左摇杆左";
            case 2097152:
                return "左摇杆上";
            case 4194304:
                return "左摇杆右";
            case 8388608:
                return "左摇杆下";
            case 16777216:
                return "右摇杆左";
            case 33554432:
                return "右摇杆上";
            case 67108864:
                return "右摇杆右";
            case 134217728:
                return "右摇杆下";
            default:
                return String.valueOf(code);
        }
    }
}
