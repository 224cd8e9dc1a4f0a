/*
 * Starts MainActivity under Robolectric and prints what it shows: the class of the layout root in
 * the content frame, whether onCreateOptionsMenu accepted a RoboMenu and how many items it added,
 * and the pattern ClickShake gave the vibrator's shadow. It asserts nothing and only prints.
 */
package com.example.test;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.Menu;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * Start of com.example.test under Robolectric: MainActivity with its layout and options menu, then
 * ClickShake. Run: mvn -q test -Dtest=TestAppStart
 */
@RunWith(RobolectricTestRunner.class)
public class TestAppStart {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("MainActivity shows its layout: " + content.getChildAt(0).getClass().getSimpleName());
        Menu menu = new RoboMenu(activity);
        // menu.size() is evaluated after onCreateOptionsMenu in this concatenation, so it counts
        // the items that call inflated.
        System.out.println("options menu inflated: " + activity.onCreateOptionsMenu(menu) + " (" + menu.size() + " items)");
        activity.ClickShake();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        System.out.println("ClickShake vibrated with pattern " + Arrays.toString(shadowOf(vibrator).getPattern()));
    }
}
