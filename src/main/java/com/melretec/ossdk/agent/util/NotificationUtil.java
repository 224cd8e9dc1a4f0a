package com.melretec.ossdk.agent.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melretec.ossdk.agent.model.PushNotice;

public class NotificationUtil {

  /**
   * Builds and posts a notification for a push notice. Any failure is caught and only printed, so
   * nothing is posted; this includes an unknown activity name or a null body.
   */
  public static void sendNotification2(Context context, PushNotice notice) {

    Log.e("OSSDK", "NotificationUtil sendNotification()");

    try {

      // An empty or unknown stored name makes Class.forName throw, which ends the method before
      // anything is posted.
      String gameMainActivityName = PrefsUtil.getString("cp_main_activity_name");

      Log.d("OSSDK", "game main activity : " + gameMainActivityName);

      Class<?> activityClass = null;

      // Resolve the game's main activity, opened when the notification is tapped
      activityClass = Class.forName(gameMainActivityName);

      // Small icon comes from a drawable named "default_notification_icon"
      int drawableNotificationIcon = ResourceLib
          .getDrawableId("default_notification_icon");

      int messageLength = notice.body.length();

      Intent intent = new Intent(context, activityClass);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once;
      // FLAG_IMMUTABLE is required when targeting Android 12 or later.
      PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
          PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

      Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

      NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context,
          "default").setContentTitle(notice.title).setAutoCancel(true)
          .setSound(defaultSoundUri).setContentIntent(pIntent);

      if (null != notice.image) {
        notiBuilder.setLargeIcon(notice.image);
      }

      // Messages longer than 40 characters use the expandable big text style
      if (messageLength > 40) {
        notiBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notice.body));
      } else {
        notiBuilder.setContentText(notice.body);
      }

      // When the drawable lookup returns 0, no small icon is set on the builder.
      if (drawableNotificationIcon != 0) {
        notiBuilder.setSmallIcon(drawableNotificationIcon);
      }

      NotificationManager notificationManager = (NotificationManager) context
          .getSystemService(Context.NOTIFICATION_SERVICE);

      // Android 8.0+ requires a notification channel
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

        // The channel id must match the "default" id passed to the builder. Creating a channel
        // whose id already exists does not add a second channel.
        NotificationChannel channel = new NotificationChannel(
            "default", "Channel human readable title",
            NotificationManager.IMPORTANCE_DEFAULT);

        notificationManager.createNotificationChannel(channel);

      }

      // Notifications with the same message id replace each other
      notificationManager.notify(notice.messageId, notiBuilder.build());

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

}
