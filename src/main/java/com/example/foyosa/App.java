/*
 * Application class whose only startup work is the OSApplication onCreate.
 */
package com.example.foyosa;

import com.melretec.ossdk.agent.ui.OSApplication;

public class App extends OSApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
