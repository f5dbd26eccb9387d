/*
 * Builds the same hours, minutes and seconds dialog as NumberPickerDialog, but with three
 * free-text fields; NumberPickerHelper uses it below Honeycomb. On OK the typed text is parsed and
 * empty fields count as zero. Overflowing seconds and minutes carry into the next unit, and the
 * result goes to the listener's onOk. The Cancel button and a dialog cancel both report onCancel.
 */
package com.cytalia.gametimer.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cytalia.gametimer.R;

public class NumberPickerDialogOld {

    /**
     * These hold raw text; nothing is read or checked until OK is pressed.
     */
    final EditText hoursEditText;
    final EditText minutesEditText;
    final EditText secondsEditText;
    final AlertDialog dialog;
    final NumberPickerHelper.OnNumberPickerListener listener;

    public NumberPickerDialogOld(Context context, int hours, int minutes, int seconds, NumberPickerHelper.OnNumberPickerListener _listener) {

        listener = _listener;
        final View layout = LayoutInflater.from(context).inflate(R.layout.number_picker_old, null);
        hoursEditText = (EditText) layout.findViewById(R.id.hours_old);
        minutesEditText = (EditText) layout.findViewById(R.id.minutes_old);
        secondsEditText = (EditText) layout.findViewById(R.id.seconds_old);
        // The fields start as plain decimal text with no zero padding, so 5 minutes shows as 5.
        hoursEditText.setText(String.valueOf(hours));
        minutesEditText.setText(String.valueOf(minutes));
        secondsEditText.setText(String.valueOf(seconds));

        dialog = new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        if (listener != null) {

                            //retrieve values
                            int finalHours, finalMinutes, finalSeconds;
                            // A field left empty keeps its zero.
                            finalHours = finalMinutes = finalSeconds = 0;
                            String hoursString, minutesString, secondsString;

                            hoursString = hoursEditText.getText().toString();
                            minutesString = minutesEditText.getText().toString();
                            secondsString = secondsEditText.getText().toString();

                            if (hoursString != null && hoursString.length() > 0) {
                                finalHours = Integer.valueOf(hoursString);
                            }
                            if (minutesString != null && minutesString.length() > 0) {
                                finalMinutes = Integer.valueOf(minutesString);
                            }
                            if (secondsString != null && secondsString.length() > 0) {
                                finalSeconds = Integer.valueOf(secondsString);
                            }

                            //adjust values (all number fields can be higher than wanted)
                            //e.g. user can enter 0:15:75
                            //or user can enter 0:130:0
                            finalMinutes += finalSeconds / 60;
                            finalSeconds = finalSeconds % 60;

                            // Seconds are folded first, so their carry can push minutes past 59
                            // and then into hours. For example, 0:59:75 becomes 0:60:15 and then
                            // 1:0:15.
                            finalHours += finalMinutes / 60;
                            // Hours are never reduced, so the result can pass the wheel dialog's
                            // top of 24. For example, 0:1500:0 is reported as 25:0:0.
                            finalMinutes = finalMinutes % 60;

                            // For non-negative input, the minutes and seconds passed here always
                            // lie between 0 and 59.
                            listener.onOk(finalHours, finalMinutes, finalSeconds);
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
        // The layout is attached after create with zero spacing, the same as in the wheel dialog.
        dialog.setView(layout, 0, 0, 0, 0);

    }

    public void show() {
        dialog.show();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

}
