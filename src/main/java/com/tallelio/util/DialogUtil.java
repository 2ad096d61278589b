/*
 * Each builder starts from getDialog and adds a title, a message, buttons or a list of items;
 * overloads delegate to one another and then chain more settings. Callers receive the builder, or
 * the wait dialog, unshown, so they can add further settings before showing it.
 */
package com.tallelio.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Builders of the app's dialogs; callers show them.
 */
public class DialogUtil {

    public static AlertDialog.Builder getDialog(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static ProgressDialog getWaitDialog(Context context, String message) {
        // No title and not shown; the caller shows and dismisses it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        return dialog;
    }

    public static AlertDialog.Builder getMessageDialog(Context context, String title, String message,
                                                       DialogInterface.OnClickListener onClickListener) {
        // A single positive button; with a null listener, tapping it only closes the dialog.
        return getDialog(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", onClickListener);
    }

    public static AlertDialog.Builder getConfirmDialog(Context context, String message,
                                                       DialogInterface.OnClickListener onOkClickListener) {
        // Passes a null cancel listener, so the negative button only closes the dialog.
        return getConfirmDialog(context, message, onOkClickListener, null);
    }

    public static AlertDialog.Builder getConfirmDialog(Context context, String message,
                                                       DialogInterface.OnClickListener onOkClickListener,
                                                       DialogInterface.OnClickListener onCancelClickListener) {
        return getDialog(context).setMessage(message)
                .setPositiveButton("确定", onOkClickListener)
                .setNegativeButton("取消", onCancelClickListener);
    }

    public static AlertDialog.Builder getConfirmDialog(Context context, String title, String message,
                                                       DialogInterface.OnClickListener onOkClickListener) {
        // The title is set on the same builder after the message and buttons.
        return getConfirmDialog(context, message, onOkClickListener).setTitle(title);
    }

    /**
     * A notice with its title and one button.
     */
    public static AlertDialog.Builder getConfirmDialogs(Context context, String title, String message,
                                                        DialogInterface.OnClickListener onOkClickListener) {
        // Builds exactly what getMessageDialog builds.
        return getMessageDialog(context, title, message, onOkClickListener);
    }

    public static AlertDialog.Builder getSelectDialog(Context context, String title, String[] items,
                                                      DialogInterface.OnClickListener onClickListener) {
        return getSelectDialog(context, items, onClickListener).setTitle(title);
    }

    public static AlertDialog.Builder getSelectDialog(Context context, String[] items,
                                                      DialogInterface.OnClickListener onClickListener) {
        // Tapping an item calls the listener with the item's index, and the dialog closes.
        return getDialog(context).setItems(items, onClickListener);
    }
}
