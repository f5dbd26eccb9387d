/*
 * Wraps an AlertDialog holding three NumberPicker wheels for hours, minutes and seconds, preset to
 * the given values. Confirming passes the three wheel values to the listener's onOk. The Cancel
 * button and a cancel by back press or outside touch both report onCancel. Callers either call
 * show or take the dialog from getDialog.
 */
package com.cytalia.gametimer.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.cytalia.gametimer.R;
import com.cytalia.gametimer.TimeNumberFormatter;

public class NumberPickerDialog {

    final NumberPicker hoursPicker;
    final NumberPicker minutesPicker;
    final NumberPicker secondsPicker;
    final AlertDialog dialog;
    /**
     * May be null; every callback checks it before use.
     */
    final NumberPickerHelper.OnNumberPickerListener listener;

    /**
     * Needs API 11 or newer for NumberPicker; NumberPickerHelper builds this class only on such
     * devices.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NumberPickerDialog(Context context, int hours, int minutes, int seconds, NumberPickerHelper.OnNumberPickerListener _listener) {

        listener = _listener;
        View layout = LayoutInflater.from(context).inflate(R.layout.number_picker, null);
        hoursPicker = (NumberPicker) layout.findViewById(R.id.hours_picker);
        minutesPicker = (NumberPicker) layout.findViewById(R.id.minutes_picker);
        secondsPicker = (NumberPicker) layout.findViewById(R.id.seconds_picker);
        TimeNumberFormatter formatter = new TimeNumberFormatter();
        hoursPicker.setMinValue(0);
        // Hours run from 0 to 24, and minutes and seconds from 0 to 59. With wrapping off,
        // scrolling stops at either end instead of rolling over.
        hoursPicker.setMaxValue(24);
        hoursPicker.setWrapSelectorWheel(false);
        hoursPicker.setValue(hours);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setWrapSelectorWheel(false);
        // Minutes and seconds are displayed through the same formatter; hours keep the picker's
        // default display.
        minutesPicker.setFormatter(formatter);
        minutesPicker.setValue(minutes);
        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);
        secondsPicker.setWrapSelectorWheel(false);
        secondsPicker.setFormatter(formatter);
        secondsPicker.setValue(seconds);

        dialog = new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The wheel values are read only at this moment, so scrolling without
                        // confirming changes nothing for the caller.
                        if (listener != null) {
                            listener.onOk(hoursPicker.getValue(), minutesPicker.getValue(), secondsPicker.getValue());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
        // The custom layout is attached after create, with zero spacing on all four sides.
        dialog.setView(layout, 0, 0, 0, 0);

    }

    public void show() {
        dialog.show();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

}
