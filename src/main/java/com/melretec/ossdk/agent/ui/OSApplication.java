package com.melretec.ossdk.agent.ui;

import android.app.Application;
import android.content.Context;

import com.melretec.ossdk.agent.common.CrashHandler;

/**
 * The SDK's application base: it keeps the application context for the SDK's static helpers and
 * starts the crash handler.
 */
public class OSApplication extends Application {
  public static Context sContext;

  @Override public void onCreate() {
    super.onCreate();
    // sContext is set before the crash handler starts. It is set only when the app's Application
    // is this class or extends it.
    sContext = this;
    CrashHandler.getInstance().init(this);
  }
}
