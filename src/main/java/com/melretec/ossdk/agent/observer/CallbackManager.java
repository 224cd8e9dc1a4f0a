/*
 * Keeps a list of ChangeListener objects and calls onChanged on each one, in the order they were
 * added, when notifyListeners runs. The list is a static field filled by the private constructor,
 * so it exists once getInstance has first run.
 */
package com.melretec.ossdk.agent.observer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallbackManager {

    private static List<ChangeListener> listeners;

    public static class SingletonHolder {

        private static CallbackManager instance = new CallbackManager();
    }

    private CallbackManager() {
        listeners = new ArrayList<>();
    }

    public static CallbackManager getInstance() {
        return CallbackManager.SingletonHolder.instance;
    }

    public void notifyListeners() {
        if (listeners != null) {
            for (ChangeListener listener : listeners) {
                listener.onChanged();
            }
        }
    }

    /**
     * Removes every entry that is the same object, compared with ==, so a listener added twice is
     * removed completely.
     */
    public void removeListener(ChangeListener listener) {
        if (listeners.isEmpty()) {
            return;
        }
        Iterator<ChangeListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ChangeListener l = iterator.next();
            if (l == listener) {
                iterator.remove();
            }
        }
    }

    /**
     * Duplicates are allowed, and each copy gets its own onChanged call.
     */
    public void addListener(ChangeListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }
}
