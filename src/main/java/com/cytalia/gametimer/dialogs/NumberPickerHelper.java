/*
 * Picks the wheel dialog on Honeycomb and newer and the text-field dialog on older devices,
 * keeping only the resulting AlertDialog. OnNumberPickerListener is the callback contract that
 * both dialogs report through.
 */
package com.cytalia.gametimer.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

public class NumberPickerHelper {

    AlertDialog dialog;

    public NumberPickerHelper(Context context, int hours, int minutes, int seconds, OnNumberPickerListener listener) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog = new NumberPickerDialog(context, hours, minutes, seconds, listener).getDialog();
        } else {
            dialog = new NumberPickerDialogOld(context, hours, minutes, seconds, listener).getDialog();
        }

    }

    public void show() {
        dialog.show();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * onOk receives the chosen hours, minutes and seconds; onCancel fires when the dialog closes
     * without confirming.
     */
    public interface OnNumberPickerListener {
        public void onOk(int hours, int minutes, int seconds);
        public void onCancel();
    }

}
