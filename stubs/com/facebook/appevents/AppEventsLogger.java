// Sign-in stand-in for the Facebook SDK (com.facebook): app activation is only logged, no events
// leave the device.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("facebook", "app activated: " + application.getPackageName());
    }
}
