package com.quavilio.clipboardtools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start of com.quavilio.clipboardtools.MainActivity, the Unity player activity, through the Unity
 * stand-in under Robolectric. Run: mvn -q test -Dtest=UnityPlayerStart
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerStart {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The superclass is printed to show what the activity extends. isFinishing false means
        // setup did not finish it.
        System.out.println(activity.getClass().getName() + " started, a "
                + activity.getClass().getSuperclass().getName() + ", resumed: " + !activity.isFinishing());
    }
}
