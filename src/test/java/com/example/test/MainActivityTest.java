/*
 * Checks MainActivity under Robolectric. Its layout and options menu come up, and the static ctx
 * field is set while it lives and cleared once it is destroyed. ClickShake and
 * AndroidUtility.Vibrate both reach the system vibrator, whose last pattern is read back from its
 * shadow.
 */
package com.example.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The shadow of the application's vibrator keeps the pattern of its latest vibrate call, so
     * each test reads it right after the one call it checks.
     */
    private long[] pattern(MainActivity activity) {
        return shadowOf((Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    @Test
    public void showsItsLayoutAndInflatesItsMenu() {
        MainActivity activity = start();
        assertTrue(activity.findViewById(android.R.id.content) instanceof FrameLayout);
        assertTrue(((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
        assertNotNull(MainActivity.ctx);
    }

    @Test
    public void aDestroyedActivityIsNotKeptInCtx() {
        // Calling setup and then destroy runs the full lifecycle through onDestroy, after which
        // ctx must no longer hold the activity.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertNull(MainActivity.ctx);
    }

    @Test
    public void clickShakeVibratesWithItsPattern() {
        MainActivity activity = start();
        activity.ClickShake();
        assertArrayEquals(new long[]{100, 10, 100, 100}, pattern(activity));
    }

    @Test
    public void vibrateHandsThePatternToTheVibrator() {
        MainActivity activity = start();
        AndroidUtility.Vibrate(activity, new long[]{0, 250});
        assertArrayEquals(new long[]{0, 250}, pattern(activity));
    }
}
