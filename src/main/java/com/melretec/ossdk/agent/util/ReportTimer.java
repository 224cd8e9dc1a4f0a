/*
 * Schedules repeated statistic reports with code "110" through ApiClient, using two
 * java.util.Timer threads. startTimers first calls stopTimers, which cancels running timers and
 * tasks and resets the counters and interval, so a second call restarts the schedule from zero.
 * The first timer fires at 10 s and 30 s and then cancels itself; the second fires at 60 s and
 * every 60 s after that. The interval sent with each report equals the seconds since the previous
 * one: 10, 20, 30, then 60.
 */
package com.melretec.ossdk.agent.util;

import com.melretec.ossdk.agent.net.ApiClient;

import java.util.Timer;
import java.util.TimerTask;

public class ReportTimer {

  private static Timer firstTimer;
  private static TimerTask firstTask;
  private static Timer secondTimer;
  private static TimerTask secondTask;
  /**
   * Both tasks share this value and set it just before each report.
   */
  private static int interval = 10;
  private static int firstCount = 0;
  private static int secondCount = 0;

  public static void startTimers() {
    stopTimers();
    if (firstTimer == null) {
      firstTimer = new Timer();
    }
    if (secondTimer == null) {
      secondTimer = new Timer();
    }
    firstTask = new TimerTask() {
      @Override
      public void run() {
        firstCount += 1;
        if (firstCount == 1) {
          interval = 10;
        }
        if (firstCount > 1) {
          interval = 20;
        }
        ApiClient.getInstance().reportStatistic("110", null, interval);
        if (firstCount >= 2) {
          firstTimer.cancel();
          firstTimer = null;
        }
      }
    };
    secondTask = new TimerTask() {
      @Override
      public void run() {
        secondCount += 1;
        if (secondCount == 1) {
          interval = 30;
        }
        if (secondCount > 1) {
          interval = 60;
        }
        ApiClient.getInstance().reportStatistic("110", null, interval);
      }
    };
    // Delays and periods are in milliseconds.
    firstTimer.schedule(firstTask, 10000, 20000);
    secondTimer.schedule(secondTask, 60000, 60000);
  }

  public static void stopTimers() {
    if (firstTimer != null) {
      firstTimer.cancel();
      firstTimer = null;
    }
    if (firstTask != null) {
      firstTask.cancel();
      firstTimer = null;
    }
    if (secondTimer != null) {
      secondTimer.cancel();
      secondTimer = null;
    }
    if (secondTask != null) {
      secondTask.cancel();
      secondTask = null;
    }
    interval = 10;
    firstCount = 0;
    secondCount = 0;
  }

}
