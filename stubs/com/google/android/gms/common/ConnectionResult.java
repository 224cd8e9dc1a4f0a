// Sign-in stand-in for Google Play services (com.google.android.gms), which only talks to the Play
// services app and Google's servers: the availability codes the SDK compares with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 7;
    public static final int INTERNAL_ERROR = 8;
}
