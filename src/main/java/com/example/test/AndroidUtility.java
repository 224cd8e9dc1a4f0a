/*
 * Plays a vibration pattern once via the application's Vibrator service; repeat index -1 disables
 * looping.
 */
package com.example.test;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class AndroidUtility
{
    public static void Vibrate(Activity activity, long[] pattern)
    {
        ((Vibrator) activity.getApplication().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(pattern, -1);
    }
}
