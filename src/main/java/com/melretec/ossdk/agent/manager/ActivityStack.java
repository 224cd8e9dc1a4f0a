package com.melretec.ossdk.agent.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK screens that are open, so they can be closed together when a flow ends.
 */
public class ActivityStack {

    /**
     * The list holds strong references, so a screen stays reachable until it is removed;
     * BaseActivity removes it in its onDestroy.
     */
    private static final ActivityStack instance = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open SDK screen.
     */
    public void finishAll() {
        // The loop runs over a copy, so changes to the list cannot break the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The list is emptied at once; the later onDestroy remove() of each screen finds nothing
        // and leaves the list unchanged.
        activities.clear();
    }

    /**
     * Finishes the open screens of that class.
     */
    public void finishActivity(Class<?> activityClass) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Only an exact class match counts, so subclasses of activityClass stay open.
            if (activity.getClass() == activityClass) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}
