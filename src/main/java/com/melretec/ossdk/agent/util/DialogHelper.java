package com.melretec.ossdk.agent.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melretec.ossdk.agent.manager.ActivityStack;

/**
 * SDK dialogs. Showing and dismissing take null, and skip a dialog whose activity is going away,
 * since network replies can arrive after their screen closed.
 */
public class DialogHelper {

    public static Dialog createLoadingDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // The back key cannot close it, so it stays until dismissDialog is called.
        dialog.setCancelable(false);
        return dialog;
    }

    public static void showDialog(Dialog dialog) {
        // The isShowing check keeps a second call from showing it again.
        if (dialog != null && !dialog.isShowing() && isAlive(dialog.getContext())) {
            dialog.show();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window went away with its activity.
            }
        }
    }

    /**
     * Tells the new account's email; its confirm completes the login and closes the SDK screens.
     */
    public static Dialog createRegisterSuccessDialog(Context context, String email) {
        return new AlertDialog.Builder(context)
                .setMessage(context.getString(ResourceLib.getStringId("fyos_register_success"), email))
                .setCancelable(false)
                .setPositiveButton(ResourceLib.getStringId("fyos_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The game hears of the login before the SDK screens are finished.
                        dialog.dismiss();
                        LoginCallbacks.notifyLoginSuccess();
                        ActivityStack.getInstance().finishAll();
                    }
                })
                .create();
    }

    private static boolean isAlive(Context context) {
        // A dialog's context is usually a wrapper such as ContextThemeWrapper, so it is unwrapped
        // down to the activity.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        // A context that is not an activity counts as alive.
        return !(context instanceof Activity) || !(((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
