package com.example.foyosa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Unity host example: starts the platform server stand-in, launches FoyoSAActivity with App
 * (each UnitySendMessage is printed), then makes the FoyoSAActivity calls given in -Dcalls, in
 * order, separated by ";", each as Name or Name(arg,arg,...), and prints the screens they open and
 * the toasts they show.
 * Run: mvn -q test -Dtest=UnityHostStart -Dcalls="Login;Logout"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostStart {

    @Test
    public void start() throws Exception {
        SdkHost host = new SdkHost();
        System.out.println("platform server stand-in at " + host.server.baseUrl());
        host.launch();
        // Settling after launch prints the init replies and any opened screens before the first
        // call.
        settle(host);
        // Without -Dcalls, only Login is called.
        for (String call : System.getProperty("calls", "Login").split(";")) {
            call = call.trim();
            int open = call.indexOf('(');
            String name = open < 0 ? call : call.substring(0, open);
            Object[] args = open < 0 ? new Object[0]
                    : call.substring(open + 1, call.lastIndexOf(')')).split(",", -1);
            System.out.println("Unity calls FoyoSAActivity." + call);
            // Resetting the toasts means only the toast shown by this call is printed.
            ShadowToast.reset();
            // invoke is given a null target, so only static methods can be called.
            method(name, args.length).invoke(null, args);
            settle(host);
        }
        host.close();
    }

    private static Method method(String name, int arity) {
        // getMethods includes inherited public methods. Among overloads with the same argument
        // count, the first one listed is used.
        for (Method method : FoyoSAActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arity) {
                return method;
            }
        }
        throw new IllegalArgumentException("FoyoSAActivity has no static " + name + " with " + arity + " arguments");
    }

    /** Lets the main looper run while replies arrive, then prints the screens that opened and the toast shown. */
    private static void settle(SdkHost host) throws InterruptedException {
        // This is a fixed wait of 100 × 20 ms, about 2 s, with no condition checked.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The loop drains the queue of started activities, so each screen is printed once.
        for (Intent started; (started = shadowOf(host.activity).getNextStartedActivity()) != null; ) {
            System.out.println("screen opened: " + started.getComponent().getClassName());
        }
    }
}
