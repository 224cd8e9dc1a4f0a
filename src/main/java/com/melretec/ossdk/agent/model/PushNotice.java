package com.melretec.ossdk.agent.model;

import android.graphics.Bitmap;

/**
 * A push message to show as a notification; notices with the same messageId replace each other.
 */
public class PushNotice {
    public String title;
    public String body;
    public Bitmap image;
    public int messageId;
}
