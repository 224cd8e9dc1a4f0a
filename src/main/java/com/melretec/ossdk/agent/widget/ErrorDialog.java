/*
 * Builds an alert saying Google Play services cannot be used for paying, with the status number
 * formatted into its message. Only type 200 gets an update button, which opens the Play services
 * page in the store. Any other type gets a retry button with no listener, so that button just
 * closes the dialog. The constructor is private, which leaves create as the only way to get an
 * instance.
 */
package com.melretec.ossdk.agent.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.melretec.ossdk.agent.util.ResourceLib;

/**
 * Tells that Google Play services cannot be used for paying: type 100 offers to try again later,
 * type 200 to update Play services from the store.
 */
public class ErrorDialog {
    private final AlertDialog dialog;

    private ErrorDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static ErrorDialog create(final Activity activity, int type, int status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(ResourceLib.getStringId("fyos_play_services_unavailable"), status));
        if (type == 200) {
            builder.setPositiveButton(ResourceLib.getStringId("fyos_update"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.gms")));
                }
            });
        } else {
            builder.setPositiveButton(ResourceLib.getStringId("fyos_retry"), null);
        }
        return new ErrorDialog(builder.create());
    }

    public void show() {
        dialog.show();
    }
}
