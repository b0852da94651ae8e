/*
 * Builds AlertDialogs and toasts and wraps each in a DialogBuilder whose show() runs a stored
 * Runnable, so a dialog is created when create is called but appears only when show() is called.
 * The ApiResult variant turns a result without a message into a direct confirm with no dialog.
 * Callback and DismissCallback give empty default handlers, so callers override only what they
 * need.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.mpay.oversea.common.ApiResult;

/**
 * The SDK's message, error and confirm dialogs.
 */
public class DialogHelper {
    /** The dialog's button: onConfirm, then onClose. */
    public interface Callback {
        /**
         * Both defaults do nothing. The ApiResult dialog calls onConfirm and then onClose on the
         * same instance.
         */
        default void onConfirm() {
        }

        default void onClose() {
        }
    }

    /**
     * Implementers supply only onDismiss, which the default onClose forwards to, so it runs right
     * after onConfirm.
     */
    public interface DismissCallback extends Callback {
        void onDismiss();

        @Override
        default void onClose() {
            onDismiss();
        }
    }

    public static AlertDialog createDialog(Activity activity, String message, String ok, DialogInterface.OnClickListener onOk,
                                           String cancel, DialogInterface.OnClickListener onCancel) {
        // Not cancelable: the back key and touches outside do not close it, so the user leaves it
        // through one of the two buttons and its listener.
        return new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(ok, onOk).setNegativeButton(cancel, onCancel).create();
    }

    public static AlertDialog createPlainDialog(Activity activity, String message, String ok, DialogInterface.OnClickListener onOk) {
        return new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(ok, onOk).create();
    }

    public static class DialogBuilder {
        /**
         * The deferred action that show() runs; it may show a prepared dialog, post a toast or
         * call a callback directly.
         */
        private final Runnable shower;

        private DialogBuilder(Runnable shower) {
            this.shower = shower;
        }

        public void show() {
            shower.run();
        }

        /**
         * An error dialog with the result's message; confirming calls the callback. A result with no
         * message shows nothing and goes on as if confirmed.
         */
        public static DialogBuilder create(Activity activity, ApiResult result, final Callback callback) {
            // A null callback makes confirming do nothing; otherwise onConfirm runs before
            // onClose.
            final Runnable confirm = new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onConfirm();
                        callback.onClose();
                    }
                }
            };
            // With no result or an empty message no dialog is built, and show() runs confirm at
            // once, so callers get the same callbacks either way.
            if (result == null || TextUtils.isEmpty(result.message)) {
                return new DialogBuilder(confirm);
            }
            final AlertDialog dialog = createPlainDialog(activity, result.message,
                    activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirm.run();
                        }
                    });
            return new DialogBuilder(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }

        /** A message with a confirm and a cancel button. */
        public static DialogBuilder create(Activity activity, String message, String ok, DialogInterface.OnClickListener onOk,
                                           String cancel, DialogInterface.OnClickListener onCancel) {
            final AlertDialog dialog = createDialog(activity, message, ok, onOk, cancel, onCancel);
            return new DialogBuilder(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }

        public static DialogBuilder createAlert(Activity activity, String message, String button, DialogInterface.OnClickListener listener) {
            final AlertDialog dialog = createPlainDialog(activity, message, button, listener);
            return new DialogBuilder(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }

        public static DialogBuilder createMessage(Activity activity, String message) {
            // A null listener means the OK button only closes the dialog, since AlertDialog
            // dismisses itself on a button click.
            return createAlert(activity, message, activity.getString(android.R.string.ok), null);
        }

        public static DialogBuilder createToast(final Activity activity, final String message) {
            return new DialogBuilder(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
